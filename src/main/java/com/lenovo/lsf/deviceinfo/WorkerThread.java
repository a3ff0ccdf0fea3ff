/*
 * Lazily started singleton thread that runs a Looper and hands out a Handler bound to it, so
 * callers can post work to one background thread. run creates the handler under handlerLock and
 * notifies waiters. getHandler waits at most one second for that notification.
 */
package com.lenovo.lsf.deviceinfo;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

/**
 * 工作线程类
 */
public final class WorkerThread extends Thread {

    private static WorkerThread instance = null;
    private static WorkerThread secondaryInstance = null;

    private Handler handler = null;

    private Object handlerLock = new Object();

    private WorkerThread() {

    }

    
    /**
     * 获取实例
     * 
     * @return 工作线程对象
     */
    public synchronized static WorkerThread getInstance() {
        if (instance == null) {
            instance = new WorkerThread();
            instance.start();
        }

        return instance;
    }

    /**
     * 获取处理对象
     * 
     * @return 处理对象
     */
    public Handler getHandler() {
        // Waits only if the handler is not set yet. After one second or an interrupt it returns
        // whatever is set, possibly null, so callers must check for null.
        synchronized (handlerLock) {
            if (handler == null) {
                try {
                    handlerLock.wait(1000);
                } catch (InterruptedException ignore) {
                }
            }
        }

        Log.d("WorkerThread", "Return handler = " + handler);
        return handler;
    }

    @Override
    public void run() {
        long start = System.currentTimeMillis();
        // Looper.prepare must run before new Handler(), because the no-argument Handler binds to
        // the current thread's looper.
        Looper.prepare();

        synchronized (handlerLock) {
            handler = new Handler();
            handlerLock.notify();
        }

        long end = System.currentTimeMillis();
        Log.d("WorkerThread", "New handler time = " + (end - start));
        // loop blocks for the thread's whole life, handling messages posted through the handler.
        Looper.loop();
    }
}
