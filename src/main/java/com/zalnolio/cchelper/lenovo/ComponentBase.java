package com.zalnolio.cchelper.lenovo;

import android.content.Context;

import com.zalnolio.cchelper.lenovo.thread.PollThread;

/**
 * A manager of one socket connection and its receive thread.
 */
public abstract class ComponentBase {
	protected Context mContext;
	protected SocketClient socketClient;
	protected PollThread worker;

	public void stop() {
		stopWorker();
		if (socketClient != null) {
			socketClient.close();
		}
	}

	protected void stopWorker() {
		if (worker != null) {
			worker.requestStop();
			worker = null;
		}
	}
}
