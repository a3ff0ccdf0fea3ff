/*
 * Keeps one partial wake lock per action name in a static map, so repeated acquires for the same
 * action share one lock. Both methods are synchronized on the class, which guards the map. A lock
 * is removed from the map after release, so the next acquire builds a fresh one.
 */
package com.lenovo.lsf.deviceinfo;

import android.content.Context;
import android.os.PowerManager;
import android.os.PowerManager.WakeLock;
import android.util.Log;

import java.util.HashMap;

/**
 * 唤醒锁管理类
 */
public final class PushWakeLock {

    private static HashMap<String, Object> wakeLocks = new HashMap<String, Object>();

    /**
     * 申请唤醒锁
     * 
     * @param context
     *            上下文
     * @param action
     *            动作
     */
    public synchronized static void acquireWakeLock(Context context, String action) {
        try {
            WakeLock wakeLock = (WakeLock)wakeLocks.get(action);
            if (wakeLock == null) {
                PowerManager pm = (PowerManager)context.getSystemService(Context.POWER_SERVICE);
                wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, action);
                // Not reference counted, so several acquires need only one release. Each acquire
                // sets a 30-second timeout after which the system drops the lock.
                wakeLock.setReferenceCounted(false);
                wakeLocks.put(action, wakeLock);
            }
            wakeLock.acquire(30000L);
        } catch (RuntimeException e) {
            Log.e("PushWakeLock", "wakeLock acquire failed.");
        }
    }

    /**
     * 释放唤醒锁
     * 
     * @param action
     *            动作
     */
    public synchronized static void releaseWakeLock(String action) {
        try {
            WakeLock wakeLock = (WakeLock)wakeLocks.get(action);
            // A lock that already timed out is no longer held, so it is neither released nor
            // removed and stays in the map for reuse.
            if (wakeLock != null && wakeLock.isHeld()) {
                wakeLock.release();
                wakeLocks.remove(action);
            }
        } catch (RuntimeException e) {
            Log.e("PushWakeLock", "wakeLock release failed.");
        }
    }

}
