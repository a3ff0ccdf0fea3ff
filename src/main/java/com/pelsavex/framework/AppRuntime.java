/*
 * Keeps process-wide user state in static fields: a user ID and the cached user data object.
 * getUserID derives the ID lazily from the data's "uid" key whenever the stored ID is not
 * positive, and setUserData clears the ID so it is derived again from the new data.
 */
package com.pelsavex.framework;

import com.pelsavex.framework.exjson.ExJSONObject;

public class AppRuntime {
    // APP全局静态变量
    public final static boolean DEBUG = true;
    
    // 用户全局变量
    protected static int m_UserID = -1;
    
    protected static ExJSONObject m_UserData = null;
    
    // ================================================
    //                    静态方法
    // ================================================
    /**
     * 获取当前用户的ID
     * 
     * @return
     */
    public static int getUserID() {
        // A missing uid gives 0 from optInt, which is still not positive, so the lookup repeats on
        // each call until a positive ID is found.
        if (m_UserID <= 0) {
            ExJSONObject oUserData = getUserData();
            if (oUserData != null) {
                m_UserID = oUserData.optInt("uid");
            }
        }
        
        return m_UserID;
    }
    
    /**
     * 设置当前用户的ID
     * 
     * @param p_UserID
     */
    public static void setUserID(int p_UserID) {
        m_UserID = p_UserID;
    }
    
    // --------------------------------------------------
    /**
     * 获取缓存的用户数据
     * 
     * @return
     */
    public static ExJSONObject getUserData() {
        return m_UserData;
    }
    
    /**
     * 设置缓存的用户数据
     * 
     * @param p_UserData
     */
    public static void setUserData(ExJSONObject p_UserData) {
        m_UserID = -1;
        m_UserData = p_UserData;
    }
}
