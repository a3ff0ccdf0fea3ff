/* Stand-in for the Baidu mobile statistics SDK: takes session and event calls and reports nothing. */
package com.baidu.mobstat;

import android.content.Context;

public class StatService {
	public static void onResume(Context context) {
	}

	public static void onPause(Context context) {
	}

	public static void onEvent(Context context, String event, String label) {
	}
}
