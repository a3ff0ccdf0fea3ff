package com.zalnolio.cchelper.lenovo.audio;

import com.zalnolio.cchelper.lenovo.CcLog;

/**
 * Calls onTick until requestStop. While paused it waits for resumeWork's notifyAll or an
 * interrupt. After any wake-up, onTick runs once before paused is checked again.
 */
public abstract class WorkerThread extends Thread {
	protected AudioThreadCallback callback;
	protected volatile boolean stopped = false;
	protected volatile boolean paused = false;

	public WorkerThread() {
		super();
	}

	public void setCallback(AudioThreadCallback cb) {
		callback = cb;
	}

	public synchronized void requestStop() {
		stopped = true;
		notifyAll();
	}

	public synchronized void pause() {
		paused = true;
	}

	public synchronized void resumeWork() {
		CcLog.debug("resumeWork time->" + System.currentTimeMillis());
		paused = false;
		notifyAll();
	}

	public synchronized boolean isPaused() {
		return paused;
	}

	@Override
	public void run() {
		while (!stopped) {
			if (paused) {
				synchronized (this) {
					try {
						CcLog.debug("Thread " + Thread.currentThread().getName() + " paused!");
						wait();
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}
			onTick();
		}
		CcLog.debug("Thread " + Thread.currentThread().getName() + " stopped!");
	}

	protected abstract void onTick();

}
