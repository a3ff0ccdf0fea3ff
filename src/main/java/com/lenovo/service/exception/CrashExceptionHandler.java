package com.lenovo.service.exception;

import android.content.Context;
import android.util.Log;

/**
 * Logs an uncaught exception, then hands it to the handler that was the default before init.
 */
public class CrashExceptionHandler implements Thread.UncaughtExceptionHandler {
	private static final String TAG = "CrashExceptionHandler";
	private static CrashExceptionHandler instance = new CrashExceptionHandler();
	private Thread.UncaughtExceptionHandler defaultHandler;
	private Context context;

	private CrashExceptionHandler() {
	}

	public static CrashExceptionHandler getInstance() {
		return instance;
	}

	/**
	 * A second call keeps the handler saved by the first, so the chain never points at itself.
	 */
	public void init(Context context) {
		this.context = context;
		if (Thread.getDefaultUncaughtExceptionHandler() != this) {
			defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
			Thread.setDefaultUncaughtExceptionHandler(this);
		}
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		Log.e(TAG, "crash in " + thread.getName() + " (" + context.getPackageName() + ")", ex);
		if (defaultHandler != null) {
			defaultHandler.uncaughtException(thread, ex);
		}
	}
}
