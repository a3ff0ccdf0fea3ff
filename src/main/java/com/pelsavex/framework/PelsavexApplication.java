/*
 * Android Application subclass that stores the application context in a static field when the app
 * is created, so code that holds no Context, such as the file cookie store, can reach it. The
 * version helpers look up the package info of the current package through that stored context, so
 * they need onCreate to have run first.
 */
package com.pelsavex.framework;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

/**
 * Bivin框架的Application类,子类可以直接继承该类来获得框架的
 * 一些基本支持,比如Context对象
 */
public class PelsavexApplication extends Application {
    // 全局静态变量
    protected static Context m_Context = null;
    
    @Override
    public void onCreate() {
        // The application context is kept rather than an activity context, so the stored reference
        // stays valid for the life of the process.
        Context oContext = getApplicationContext();
        setContext(oContext);
    }
    
    // ================================================
    //                      普通方法
    // ================================================
    /**
     * 获取Context对象
     * 
     * @return
     */
    public static Context getContext() {
        return m_Context;
    }
    
    /**
     * 设置Context对象
     * 
     * @param p_Context
     */
    protected static void setContext(Context p_Context) {
        m_Context = p_Context;
    }

    // --------------------------------------------------
    /**
     * 获取当前应用的版本号
     * 
     * @return
     */
    static public int getVersionCode() {
        // -1 is returned when the package lookup throws NameNotFoundException.
        int versionCode = -1;
        
        try {
            Context oContext = getContext();
            // If onCreate has not run yet, the stored context is null and this line throws
            // NullPointerException, which the catch below does not handle.
            PackageManager oPackageManager = oContext.getPackageManager();
            String packageName = oContext.getPackageName();
            PackageInfo oPackageInfo = oPackageManager.getPackageInfo(packageName, 
                                            PackageManager.GET_META_DATA);
            versionCode = oPackageInfo.versionCode;
            
        } catch (PackageManager.NameNotFoundException ex) {
            ex.printStackTrace();
        }
        
        return versionCode;
    }

    /**
     * 获取当前应用的版本名称
     * 
     * @return
     */
    static public String getVersionName() {
        // null is returned when the package lookup throws NameNotFoundException.
        String versionName = null;
        
        try {
            Context oContext = getContext();
            PackageManager oPackageManager = oContext.getPackageManager();
            String packageName = oContext.getPackageName();
            PackageInfo oPackageInfo;
            oPackageInfo = oPackageManager.getPackageInfo(packageName, 
                                PackageManager.GET_META_DATA);
            versionName = oPackageInfo.versionName;
        
        } catch (PackageManager.NameNotFoundException ex) {
            ex.printStackTrace();
        }
        
        return versionName;
    }
}
