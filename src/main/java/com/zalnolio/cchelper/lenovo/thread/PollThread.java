/*
 * Daemon loop thread that asks its SocketClient to receive one command on each pass, so it does
 * not keep the process alive on its own.
 */
package com.zalnolio.cchelper.lenovo.thread;

import com.zalnolio.cchelper.lenovo.SocketClient;

import java.io.IOException;

/**
 * Socket接收线程
 */
public class PollThread extends LoopThread {
    private SocketClient mSocketClient;

    public PollThread(SocketClient socketClient) {
        mSocketClient = socketClient;
        setDaemon(true);
    }

    @Override
    public void step() throws IOException {
        synchronized (this) {
            // With a null client a pass does nothing and returns at once.
            if (mSocketClient != null)
                mSocketClient.receiveCommand();
        }
    }
}
