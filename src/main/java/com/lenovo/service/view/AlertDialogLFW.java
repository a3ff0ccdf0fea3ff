/*
 * Builds an AlertDialog.Builder for the given context, using the device-default light theme on Ice
 * Cream Sandwich and later and the plain constructor on older releases.
 */
package com.lenovo.service.view;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.os.Build;

// 根据版本创建AlertDialog.Builder
@SuppressLint("NewApi")
public class AlertDialogLFW {
	public static AlertDialog.Builder createAlertDialogBuilder(Context context){
		AlertDialog.Builder builder = null;
		if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			builder=new AlertDialog.Builder(context, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
		} else {
			builder=new AlertDialog.Builder(context);
		}
		return builder;
	}
}
