package com.zalnolio.cchelper.lenovo.thread;

import com.zalnolio.cchelper.lenovo.SocketClient;

import java.io.IOException;

/**
 * Socket接收线程
 */
public class PollThread extends LoopThread {
    private SocketClient mListener;

    public PollThread(SocketClient listener) {
        mListener = listener;
        // This is a daemon thread, so a blocked receive never keeps the JVM from exiting.
        setDaemon(true);
    }

    @Override
    public void step() throws IOException {
        synchronized (this) {
            if (mListener != null)
                mListener.receiveCommand();
        }
    }
}
