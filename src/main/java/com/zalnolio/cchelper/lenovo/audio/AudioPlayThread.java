package com.zalnolio.cchelper.lenovo.audio;

import com.zalnolio.cchelper.lenovo.CcLog;

public class AudioPlayThread extends WorkerThread {
	private boolean wasIdle = false;

	public AudioPlayThread() {
		super();

		setName("AudioPlayThread");
		setDaemon(true);
	}

	@Override
	public void run() {
		// Before the first tick and after each pause, it waits up to 500 ms (less if interrupted)
		// so the queue can fill. After that, ticks run back to back with no delay.
		while (!stopped) {
			if (paused) {
				synchronized (this) {
					wasIdle = false;
					try {
						CcLog.debug("Thread " + Thread.currentThread().getName() + " paused!");
						wait();
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}

			CcLog.debug("play thread");
			if (!wasIdle) {
				wasIdle = true;
				synchronized (this) {
					try {
						wait(500);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			} 

			onTick();
		}
		CcLog.debug("Thread " + Thread.currentThread().getName() + " stopped!");
	}

	@Override
	protected void onTick() {
		if (callback != null) {
			callback.onPlayReady();
		}
	}
}
