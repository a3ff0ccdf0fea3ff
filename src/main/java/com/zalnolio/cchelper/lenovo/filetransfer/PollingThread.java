package com.zalnolio.cchelper.lenovo.filetransfer;

import com.zalnolio.cchelper.lenovo.CcLog;

/**
 * PollingThread class is a simple abstraction for a thread wants to stop when its
 * requested.
 */
public abstract class PollingThread extends Thread {

    private volatile boolean stopped = false;

    /**
     * Request the thread to stop.
     */
    public void requestStop() {
        stopped = true;
    }

    /**
     * Gets whether the stopping of the thread is requested.
     * @return true if the thread should be stopped, otherwise return false
     */
    public boolean isStopRequested() {
        return stopped;
    }

    /**
     * Called repeatedly until a stop is requested. Each call must return for the request to take
     * effect.
     */
    public abstract void poll();

    /** {@inheritDoc} */
    @Override
    public void run() {

        CcLog.debug(Thread.currentThread().getName() + " start");

        while (!stopped) {
            poll();
        }

        CcLog.debug(Thread.currentThread().getName() + " stop");

    }

}
