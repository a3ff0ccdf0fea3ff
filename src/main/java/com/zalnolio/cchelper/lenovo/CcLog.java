package com.zalnolio.cchelper.lenovo;

import android.util.Log;

public class CcLog {
	private static final String TAG = "CChelper";
	private static boolean debug = false;

	public static void setDebug(boolean open) {
		debug = open;
	}

	public static void debug(String msg) {
		if (debug) {
			Log.d(TAG, msg);
		}
	}

	public static void info(String msg) {
		Log.i(TAG, msg);
	}

	public static void error(String msg) {
		Log.e(TAG, msg);
	}
}
