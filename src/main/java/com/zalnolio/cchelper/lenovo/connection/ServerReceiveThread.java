/*
 * Names a PollThread over the given client; ServerManager starts one after each login.
 */
package com.zalnolio.cchelper.lenovo.connection;

import com.zalnolio.cchelper.lenovo.SocketClient;
import com.zalnolio.cchelper.lenovo.thread.PollThread;

public class ServerReceiveThread extends PollThread {

	public ServerReceiveThread(SocketClient socketClient) {
		super(socketClient);
		setName("ServerReceiveThread");
	}

}
