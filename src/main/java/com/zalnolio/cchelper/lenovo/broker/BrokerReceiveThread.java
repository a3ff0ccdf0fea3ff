/*
 * A poll thread named "BrokerReceiveThread" that BrokerManager starts after each successful
 * connection to receive the broker's replies.
 */
package com.zalnolio.cchelper.lenovo.broker;

import com.zalnolio.cchelper.lenovo.SocketClient;
import com.zalnolio.cchelper.lenovo.thread.PollThread;

/**
 * broker 接收数据Thread
 * 
 */
class BrokerReceiveThread extends PollThread {

    /**
     * 构造函数
     * 
     * @param socketClient
     *            SocketClient对象
     */
    public BrokerReceiveThread(SocketClient socketClient) {
        super(socketClient);
        setName("BrokerReceiveThread");
    }

}
