package com.pelsavex.framework.http;

import android.content.Context;

import com.pelsavex.framework.PelsavexApplication;
import com.pelsavex.framework.exjson.ExJSONArray;
import com.pelsavex.framework.exjson.ExJSONObject;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.client.CookieStore;
import org.apache.http.cookie.Cookie;
import org.apache.http.impl.cookie.BasicClientCookie;
import org.json.JSONException;

/**
 * 基于文件的永久存储Cookie
 */
public class FileCookieStore implements CookieStore {
    // 缓存的Cookies
    protected List<Cookie> m_CookieList = new ArrayList<Cookie>();
    
    // 存储的文件名
    protected String m_FileName = null;
    
    // 构造函数
    public FileCookieStore() {
    }
    
    /**
     * The file name must be set before any add, clear or get. Saving and reading open this name in
     * the app's private storage through PelsavexApplication's context.
     */
    public FileCookieStore(String p_FileName) {
        m_FileName = p_FileName;
    }
    
    // ================================================
    //                    CookieStore方法
    // ================================================
    @Override
    public synchronized void addCookie(Cookie cookie) {
        // Cookies are matched by name, domain and path. A cookie with the same name, domain and
        // path replaces the stored one, and only the first match is removed. The new cookie always
        // goes to the end of the list.
        for (int i = 0; i < m_CookieList.size(); i++) {
            Cookie oCookie = m_CookieList.get(i);
            if (oCookie.getName().equals(cookie.getName())
                    && sameText(oCookie.getDomain(), cookie.getDomain())
                    && sameText(oCookie.getPath(), cookie.getPath())) {
                m_CookieList.remove(i);
                break;
            }
        }
        m_CookieList.add(cookie);
        
        // Every add rewrites the whole file with the full list.
        mysaveCookie(m_CookieList);
    }

    private static boolean sameText(String a, String b) {
        return a == null ? b == null : a.equals(b);
    }

    @Override
    public synchronized void clear() {
        m_CookieList.clear();
        // With a null list the writer emits "[]", so the file stays parseable and later reads give
        // an empty list.
        mysaveCookie(null);
    }

    @Override
    public synchronized boolean clearExpired(Date date) {
        // Nothing is removed: expired cookies stay in memory and in the file, and the call always
        // reports true.
        return true;
    }

    @Override
    public synchronized List<Cookie> getCookies() {
        List<Cookie> oCookieList = m_CookieList;
        // An empty in-memory list triggers a reload from the file. On that first load the freshly
        // read list is returned, which is a different object from m_CookieList. Later calls return
        // m_CookieList itself.
        if (oCookieList == null || oCookieList.size() == 0) {
            oCookieList = readCookie();
            for (int i = 0; i < oCookieList.size(); i++) {
                m_CookieList.add(oCookieList.get(i));
            }
            
            return oCookieList; 
        }
        
        return oCookieList;
    }
    
    // ================================================
    //                      普通方法
    // ================================================
    /**
     * 保存cookie
     * 
     * @param p_CookieList
     */
    @SuppressWarnings("deprecation")
    protected synchronized void mysaveCookie(List<Cookie> p_CookieList) {
        // 1、构造cookie的JSON格式数据
        StringBuilder oCookieJSONBuilder = new StringBuilder();
        // Keys are unquoted and string values are single-quoted, which org.json's lenient parser
        // accepts. Backslashes and single quotes in the cookie name and value are escaped; other
        // values are inserted without escaping. A null field such as comment is written as 'null'
        // and read back as the string "null". Version is written but not restored, and expiry is
        // not saved at all.
        oCookieJSONBuilder.append("[");
        List<Cookie> oCookieList = p_CookieList;
        for (int i = 0;  oCookieList != null && i < oCookieList.size(); i++) {
            Cookie oCookie = oCookieList.get(i);
            
            // 构造当前cookie内容
            if (i > 0) {
                oCookieJSONBuilder.append(", {");    
            } else {
                oCookieJSONBuilder.append("{");
            }
            
            int version = oCookie.getVersion();
            oCookieJSONBuilder.append(String.format("version:%d,", version));
            
            String name = oCookie.getName();
            if (name != null) {
                name = name.replace("\\", "\\\\").replace("'", "\\'");
            }
            oCookieJSONBuilder.append(String.format("name:'%s',", name));
            
            String value = oCookie.getValue();
            if (value != null) {
                value = value.replace("\\", "\\\\").replace("'", "\\'");
            }
            oCookieJSONBuilder.append(String.format("value:'%s',", value));
            
            String domain = oCookie.getDomain();
            oCookieJSONBuilder.append(String.format("domain:'%s',", domain));
            
            String path = oCookie.getPath();
            oCookieJSONBuilder.append(String.format("path:'%s',", path));
            
            String comment = oCookie.getComment();
            oCookieJSONBuilder.append(String.format("comment:'%s',", comment));
            
            String commentUrl = oCookie.getCommentURL();
            oCookieJSONBuilder.append(String.format("commentUrl:'%s'", commentUrl));
            
            oCookieJSONBuilder.append("}");
        }
        oCookieJSONBuilder.append("]");
        
        // 2、保存JSON数据到指定的内容
        try {
            String fileName = getFileName();
            String cookieString = oCookieJSONBuilder.toString();
            
            Context oContext = PelsavexApplication.getContext();
            // MODE_PRIVATE replaces the previous file contents on each save.
            FileOutputStream fos = oContext.openFileOutput(fileName, Context.MODE_PRIVATE);
            // Encodes with the platform default charset. readCookie decodes with the same default
            // through InputStreamReader.
            try {
                fos.write(cookieString.getBytes());
            } finally {
                fos.close();
            }
            
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
    
    /**
     * 读取cookie
     * 
     * @return
     */
    protected List<Cookie> readCookie() {
        List<Cookie> oCookieList = new ArrayList<Cookie>();
        
        // 打开文件的输入流
        try {
            String fileName = getFileName();
            Context oContext = PelsavexApplication.getContext();
            // A missing file, meaning nothing has been saved yet, yields an empty list.
            FileInputStream fis = oContext.openFileInput(fileName);
            BufferedReader oReader = new BufferedReader(new InputStreamReader(fis));
            
            // 读取文件的所有内容
            StringBuilder oStringBuilder = new StringBuilder();
            String line = null;
            try {
                // readLine drops line breaks. The writer emits none, so joining the lines loses
                // nothing.
                while ((line = oReader.readLine()) != null) {
                    oStringBuilder.append(line);
                }
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                try {
                    oReader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            
            // 解析Cookie的JSON格式数据, 这里采用的是一个简单的解析
            try {
                // If the text fails to parse, the JSONException is caught and an empty list is
                // returned.
                ExJSONArray oCookieArrayJSON = new ExJSONArray(oStringBuilder.toString());
                for (int i = 0; i < oCookieArrayJSON.length(); i++) {
                    ExJSONObject oCookieJSON = oCookieArrayJSON.getExtJSONObject(i);
                    BasicClientCookie oCookie = new BasicClientCookie(oCookieJSON.optString("name"), 
                                                        oCookieJSON.optString("value"));
                    oCookie.setDomain(oCookieJSON.optString("domain"));
                    oCookie.setPath(oCookieJSON.optString("path"));
                    
                    oCookie.setComment(oCookieJSON.optString("comment"));
                    
                    oCookieList.add(oCookie);
                }
                
            } catch (JSONException e) {
                e.printStackTrace();
            }
            
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        
        return oCookieList;
    }
    
    // ================================================
    //                        方法
    // ================================================
    public String getFileName() {
        return m_FileName;
    }
    
    public void setFileName(String p_FileName) {
        m_FileName = p_FileName;
    }
}
