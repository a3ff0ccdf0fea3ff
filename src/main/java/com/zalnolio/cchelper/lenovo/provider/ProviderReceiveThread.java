/*
 * Names a PollThread over the given client; ProviderManager starts one after each provider
 * connect.
 */
package com.zalnolio.cchelper.lenovo.provider;

import com.zalnolio.cchelper.lenovo.SocketClient;
import com.zalnolio.cchelper.lenovo.thread.PollThread;

public class ProviderReceiveThread extends PollThread {

	public ProviderReceiveThread(SocketClient socketClient) {
		super(socketClient);
		setName("ProviderReceiveThread");
	}

}
