/*
 * Shows one long, centered toast at a time from a string resource: the static field keeps the last
 * toast so the next call cancels it first.
 */
package com.zalnolio.cchelper.lenovo.util;

import android.content.Context;
import android.view.Gravity;
import android.widget.Toast;

public class ToastUtils {
	private static Toast toast = null;

	public static void show(Context context, int resId) {
		if (context != null) {
			if (toast != null) {
				toast.cancel();
			}

			toast = Toast.makeText(context.getApplicationContext(), resId,
					Toast.LENGTH_LONG);
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();
		}
	}
}
