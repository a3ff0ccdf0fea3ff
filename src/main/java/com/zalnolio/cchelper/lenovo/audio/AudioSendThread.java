package com.zalnolio.cchelper.lenovo.audio;

import android.os.Process;

public class AudioSendThread extends WorkerThread {
	public AudioSendThread() {
		super();

		setDaemon(true);
		setName("AudioSendThread");
	}

	@Override
	public void run() {
		Process.setThreadPriority(Process.THREAD_PRIORITY_URGENT_AUDIO);
		super.run();
	}

	/**
	 * The loop never sleeps; its pace comes from the capture read inside onSendReady.
	 */
	@Override
	protected void onTick() {
		if (callback != null) {
			callback.onSendReady();
		}
	}

}
