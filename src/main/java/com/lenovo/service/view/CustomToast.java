package com.lenovo.service.view;

import android.content.Context;
import android.widget.Toast;

/**
 * The app's one place that makes toasts.
 */
public class CustomToast {

	public static Toast makeText(Context context, CharSequence text, int duration) {
		return Toast.makeText(context, text, duration);
	}
}
