/*
 * InputStreamBody subclass that reports a length given by the caller instead of the parent's
 * value, so a multipart entity holding stream parts can report a total length for the stream parts
 * added this way.
 */
package com.pelsavex.framework.http;

import java.io.InputStream;

import org.apache.http.entity.mime.content.InputStreamBody;

/**
 * 输入流处理类
 */
public class PelsavexInputStreamBody extends InputStreamBody {
    // 内容的长度
    protected long m_ContentLength;
    
    // 构造函数
    public PelsavexInputStreamBody(String p_FileName, InputStream p_InputStream, long p_ContentLength) {
        super(p_InputStream, p_FileName);
        setContentLength(p_ContentLength);
    }
    
    public PelsavexInputStreamBody(String p_FileName, String p_MimeType, 
            InputStream p_InputStream, long p_ContentLength) {
        super(p_InputStream, p_MimeType, p_FileName);
        setContentLength(p_ContentLength);
    }
    
    // ================================================
    //                      方法
    // ================================================
    @Override
    public long getContentLength() {
        return m_ContentLength;
    }
    
    /**
     * The constructors pass a long, which is boxed into this Long parameter and unboxed again
     * here; a caller passing a null Long gets a NullPointerException.
     */
    public void setContentLength(Long p_ContentLength) {
        m_ContentLength = p_ContentLength;
    }
}
