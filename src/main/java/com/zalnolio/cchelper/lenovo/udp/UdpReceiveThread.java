/*
 * Daemon loop thread named ServerUdpReceiveThread that calls UdpClient.receive() on each pass. Its
 * step throws no IOException, so only requestStop() ends the loop.
 */
package com.zalnolio.cchelper.lenovo.udp;

import com.zalnolio.cchelper.lenovo.thread.LoopThread;

/**
 * Udp 接收线程
 */
public class UdpReceiveThread extends LoopThread {
    private UdpClient client;

    public UdpReceiveThread(UdpClient client) {
        this.client = client;
        setDaemon(true);
        setName("ServerUdpReceiveThread");
    }

    @Override
    public void step() {
        synchronized (this) {
            if (client != null)
                client.receive();
        }
    }
}
