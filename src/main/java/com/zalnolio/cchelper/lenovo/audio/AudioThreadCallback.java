package com.zalnolio.cchelper.lenovo.audio;

/**
 * Called from the worker threads on every loop pass, not from the thread that set it.
 */
public interface AudioThreadCallback {
	public void onSendReady();

	public void onPlayReady();
}
