/*
 * Builds one multipart POST request: parts go into a lazily created browser-compatible multipart
 * entity, and send posts it to the URL through a new client from HttpRequestClient and returns the
 * trimmed response body. Per-request timeouts, when positive, are written into HttpRequestClient's
 * static settings before the client is built, so they also apply to every later request from any
 * caller. Failures while adding parts or sending are printed and swallowed, and send then returns
 * null. The connection manager is shut down after each send, so each client serves one request.
 */
package com.pelsavex.framework.http;

import java.io.File;
import java.io.InputStream;
import java.nio.charset.Charset;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.InputStreamBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

/**
 * HttpRequest封装的HTTP请求
 */
public class HttpRequest {
    // HTTP请求请求的URL地址
    private String m_Url;
    
    // 连接超时
    private int m_ConnectionTimeout = -1;

    // Socket超时
    private int m_SocketTimeout = -1;
    
    // 请求内容
    private MultipartEntity m_HttpEntity;
    
    public HttpRequest() {
    }
    
    public HttpRequest(String p_Url) {
        setUrl(p_Url);
    }
    
    // ================================================
    //                       方法
    // ================================================
    /**
     * 发送请求
     * 
     * @return
     */
    public String send() {
        String url = getUrl();
        
        // 1、创建连接参数
        int connectionTimeout = getConnectionTimeout();
        int socketTimeout = getSocketTimeout();
        // Only positive values override the shared settings; the default of -1 leaves them as they
        // are.
        if (connectionTimeout > 0) {
            HttpRequestClient.setConnectionTimeout(connectionTimeout);
        }
        if (socketTimeout > 0) {
            HttpRequestClient.setSocketTimeout(socketTimeout);
        }
        
        DefaultHttpClient oHttpClient = HttpRequestClient.getHttpClient();
        
        HttpPost oHttpPost = new HttpPost(url);
        
        // 2、发送请求并返回结果
        String responseString = null;
        try {
        	// If no part was ever added, m_HttpEntity is still null and the POST is sent without a
        	// body.
        	oHttpPost.setEntity(m_HttpEntity);
            HttpResponse oResponse = oHttpClient.execute(oHttpPost);
            
            // A response with no entity makes toString throw; the catch below handles it and send
            // returns null.
            responseString = EntityUtils.toString(oResponse.getEntity()).trim();
            
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            // This runs whether execute succeeded or not, releasing the connections of this
            // single-use client.
            oHttpClient.getConnectionManager().shutdown();
        }
        
        return responseString;
    }
    
    /**
     * 添加一个文本消息体的内容, 文本内容默认采用UTF-8编码
     * 
     * @param p_Name
     * @param p_Value
     */
    public void addStringPart(String p_Name, String p_Value) {
    	addStringPart(p_Name, p_Value, "UTF-8");
    }
    
    /**
     * 添加一个文本消息体的内容
     * 
     * @param p_Name
     * @param p_Value
     */
    public void addStringPart(String p_Name, String p_Value, String p_Chartset) {
        try {
        	MultipartEntity oEntity = getHttpEntity();
        	// An unknown charset name makes Charset.forName throw; the part is then skipped and
        	// only a stack trace is printed.
        	StringBody oContentBody = new StringBody(p_Value, Charset.forName(p_Chartset));
        	oEntity.addPart(p_Name, oContentBody);
        	
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
    
    /**
     * 添加一个文件消息体的内容
     * 
     * @param p_Name
     * @param p_FilePath
     */
    public void addFilePart(String p_Name, String p_FilePath) {
    	try {
	    	File oFile = new File(p_FilePath);
	    	// A path that does not exist is skipped without notice, so no part is added under that
	    	// name.
	    	if (oFile.exists()) {
	    		MultipartEntity oEntity = getHttpEntity();
	    		FileBody oContentBody = new FileBody(oFile);
	    		oEntity.addPart(p_Name, oContentBody);
	    	}
    	} catch (Exception ex) {
    		ex.printStackTrace();
    	}
    }
    
    /**
     * 添加一个二进制流消息体的内容
     * 
     * @param p_Name
     * @param p_Stream
     * @param p_Length
     */
    public void addStreamPart(String p_Name, InputStream p_Stream, 
    		String p_FileName, long p_Length) {
    	try {
    		MultipartEntity oEntity = getHttpEntity();
    		// The wrapper reports p_Length as the part's length, so the multipart entity's
    		// computed length relies on p_Length matching the bytes the stream really yields.
    		InputStreamBody oStreamBody = new PelsavexInputStreamBody(p_FileName, p_Stream, p_Length);
    		oEntity.addPart(p_Name, oStreamBody);
    		
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    // ================================================
    //                       变量
    // ================================================
    public String getUrl() {
        return m_Url;
    }

    public void setUrl(String p_Url) {
        m_Url = p_Url;
    }

    public int getConnectionTimeout() {
        return m_ConnectionTimeout;
    }

    public void setConnectionTimeout(int p_Value) {
        m_ConnectionTimeout = p_Value;
    }

    public int getSocketTimeout() {
        return m_SocketTimeout;
    }

    public void setSocketTimeout(int p_Value) {
        m_SocketTimeout = p_Value;
    }
    
    // ================================================
    //                       辅助方法
    // ================================================
    /**
     * 获取HttpEntity
     * 
     * @return
     */
    protected MultipartEntity getHttpEntity() {
    	if (m_HttpEntity == null) {
    		// A null boundary and charset make the entity generate its own boundary and use its
    		// default charset.
    		m_HttpEntity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE, null, null);
    	}
    	
    	return m_HttpEntity;
    }
}
