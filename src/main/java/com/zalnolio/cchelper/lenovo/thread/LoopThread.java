/*
 * Runs step() over and over on its own thread until a stop is requested. The stop comes either
 * from requestStop() on another thread or from step() throwing an IOException. The flag is
 * volatile, so a request is seen at the next loop check, but a step already running is not
 * interrupted.
 */
package com.zalnolio.cchelper.lenovo.thread;

import com.zalnolio.cchelper.lenovo.CcLog;

import java.io.IOException;

/**
 * 抽象的循环处理线程
 */
public abstract class LoopThread extends Thread {
    protected volatile boolean mStopRequested = false;

    public void requestStop() {
        mStopRequested = true;
    }

    public boolean isStopRequested() {
        return mStopRequested;
    }

    @Override
    public void run() {
        CcLog.debug(Thread.currentThread().getName() + " start");
        while (!mStopRequested) {
            try {
                step();
            } catch (IOException e) {
                e.printStackTrace();
                // Any I/O failure ends the loop after this pass instead of retrying it.
                requestStop();
            }
        }
        CcLog.debug(Thread.currentThread().getName() + " stop");
    }

    /**
     * 具体的操作
     *
     * @throws IOException
     */
    public abstract void step() throws IOException;
}
