/*
 * Static factory for configured Apache HttpClient instances that share one cookie store. Each
 * getHttpClient call builds a new DefaultHttpClient from the current static user agent and
 * timeouts (30000 ms each by default) and attaches the shared store, so cookies received by one
 * request are sent by later ones. The store defaults to an in-memory BasicCookieStore created on
 * first use; setCookieStore can replace it, for example with a file-backed store, and clients
 * built afterwards use the replacement.
 */
package com.pelsavex.framework.http;

import org.apache.http.client.CookieStore;
import org.apache.http.impl.client.BasicCookieStore;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;

/**
 * HttpClient方法, 实现静态方式的HTTP请求
 */
public class HttpRequestClient {
    // 默认的Cookie存储
    private static CookieStore m_CookieStore = null;
    
    // 设置请求UserAgent
    private static String m_UserAgent = "Pelsavex HttpClient";

    // 连接超时
    private static int m_ConnectionTimeout = 30000;

    // Socket超时
    private static int m_SocketTimeout = 30000;

    // ================================================
    //                     静态方法
    // ================================================    
    /**
     * 获取默认的HttpClient
     * 
     * @return
     */
    public static DefaultHttpClient getHttpClient() {
        // UserAgent等设置
        HttpParams params = new BasicHttpParams();

        String userAgent = getUserAgent();
        HttpProtocolParams.setUserAgent(params, userAgent);
        
        int connectionTimeout = getConnectionTimeout();
        // Timeouts are in milliseconds, so the default 30000 is 30 seconds; a value of 0 would
        // mean no timeout.
        HttpConnectionParams.setConnectionTimeout(params, connectionTimeout);
        
        int socketTimeout = getSocketTimeout();
        HttpConnectionParams.setSoTimeout(params, socketTimeout);
        
        // 每次创建新的HttpClient
        DefaultHttpClient client = new DefaultHttpClient(params);
        
        // 共享的Cookie仓库
        CookieStore oCookieStore = getCookieStore(true);
        client.setCookieStore(oCookieStore);
        
        return client;
    }
    
    // --------------------------------------------------
    /**
     * 获取默认的CookieStore
     * 
     * @return
     */
    static public CookieStore getCookieStore() {
    	return getCookieStore(false);
    }
    
    /**
     * 获取默认的CookieStore
     * 
     * @param p_Create
     * @return
     */
    static synchronized public CookieStore getCookieStore(boolean p_Create) {
        // p_Create has no effect: whenever no store is set, a new in-memory BasicCookieStore is
        // created and kept.
        if (m_CookieStore == null) {
        	m_CookieStore = new BasicCookieStore();
        }
        
        return m_CookieStore;
    }
    
    /**
     * 设置默认的CookieStore
     * 
     * @param p_CookieStore
     */
    static public void setCookieStore(CookieStore p_CookieStore) {
        // Passing null makes the next getCookieStore call create a fresh, empty in-memory store.
        m_CookieStore = p_CookieStore;
    }
    
    /**
     * 清除CookieStore
     */
    static public void clearCookieStore() {
        if (m_CookieStore != null) {
            // On a FileCookieStore clear also rewrites its file with an empty list; on a
            // BasicCookieStore it only empties memory.
            m_CookieStore.clear();
        }
    }
    
    // --------------------------------------------------
    /**
     * 获取HTTP请求的UserAgent
     * 
     * @return
     */
    public static String getUserAgent() {
        return m_UserAgent;
    }
    
    /**
     * 设置HTTP请求的UserAgent
     * 
     * @param p_UserAgent
     */
    public static void setUserAgent(String p_UserAgent) {
        m_UserAgent = p_UserAgent;
    }

    // --------------------------------------------------
    /**
     * 获取连接超时间隔
     * 
     * @return
     */
    public static int getConnectionTimeout() {
        return m_ConnectionTimeout;
    }
    
    /**
     * 设置连接超时间隔
     * 
     * @param p_Value
     */
    public static void setConnectionTimeout(int p_Value) {
        m_ConnectionTimeout = p_Value;
    }
    
    // --------------------------------------------------
    /**
     * 获取Socket超时间隔
     * 
     * @return
     */
    public static int getSocketTimeout() {
        return m_SocketTimeout;
    }
    
    /**
     * 设置Socket超时间隔
     * 
     * @param p_SocketTimeout
     */
    public static void setSocketTimeout(int p_SocketTimeout) {
        m_SocketTimeout = p_SocketTimeout;
    }
}
