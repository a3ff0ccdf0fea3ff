/*
 * JSONObject subclass that adds cached Spanned values for string fields and accessors that return
 * nested objects and arrays as the Ex types. getSpanned and optSpanned look in a per-instance map
 * first; on a miss they build the Spanned from the field text through SpannedBuilder and store it
 * under the field name. Nothing here clears that map, so a field changed with put after its first
 * read keeps returning the earlier Spanned. Nested accessors copy through the text form, so edits
 * to returned children do not reach this object.
 */
package com.pelsavex.framework.exjson;

import android.text.Spanned;

import com.pelsavex.framework.spanned.SpannedBuilder;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 扩展的JSONObject, 支持缓存的Spanned字段以及扩展的子对象获取
 */
public class ExJSONObject extends JSONObject {
    // 扩展的数据字段
    protected HashMap<String, Spanned> m_SpannedHash = null;
    
    // 构造函数
    public ExJSONObject() {
        super();
    }
    
    public ExJSONObject(String p_JSON) throws JSONException {
        super(p_JSON);
    }
    
    public ExJSONObject(JSONObject p_JSONObject) throws JSONException {
        // Copies by turning the source into text and parsing it again; the Spanned cache of a
        // source ExJSONObject is not carried over, so the copy starts with no cached values.
        super(p_JSONObject.toString());
    }
    
    // ================================================
    //                     普通方法
    // ================================================
    /**
     * 获取HTML格式处理完成的字符串
     * 
     * @param name
     * @return
     */
    public Spanned getSpanned(String name) throws JSONException {
        Spanned oSpanned = getSpannedCache(name);
        if (oSpanned == null) {
            // getString throws JSONException for a missing key, so in that case nothing is built
            // or cached.
            String content = getString(name);
            oSpanned = buildSpanned(content);
            addSpannedCache(name, oSpanned);
        }
        
        return oSpanned;
    }
    
    /**
     * 获取HTML格式处理完成的字符串
     * 
     * @param name
     * @return
     */
    public Spanned optSpanned(String name) {
        Spanned oSpanned = getSpannedCache(name);
        if (oSpanned == null) {
            // A missing key does not throw here; a Spanned is built from optString's fallback text
            // and cached under the name like a real value.
            String content = optString(name);
            oSpanned = buildSpanned(content);
            addSpannedCache(name, oSpanned);
        }
        
        return oSpanned;
    }
    
    // --------------------------------------------------
    /**
     * 获取JSONObject
     * 
     * @param name
     * @return
     */
    public ExJSONObject getExtJSONObject(String name) throws JSONException {
        JSONObject oJSONObject = getJSONObject(name);
        ExJSONObject oExtJSONObject = new ExJSONObject(oJSONObject);
        
        return oExtJSONObject;
    }
    
    /**
     * 获取JSONObject
     * 
     * @param name
     * @return
     */
    public ExJSONObject optExtJSONObject(String name) {
        ExJSONObject oExtJSONObject = null;
        
        // A null name returns null at once, without any lookup.
        if (name != null) {
            JSONObject oJSONObject = optJSONObject(name);
            if (oJSONObject != null) {
                try {
                    oExtJSONObject = new ExJSONObject(oJSONObject);
                    
                } catch(JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        
        return oExtJSONObject;
    }
    
    /**
     * 获取JSONArray
     * 
     * @param name
     * @return
     */
    public ExJSONArray getExtJSONArray(String name) throws JSONException {
        JSONArray oJSONArray = getJSONArray(name);
        
        return new ExJSONArray(oJSONArray);
    }
    
    /**
     * 安全获取JSONArray
     * 
     * @param name
     * @return
     */
    public ExJSONArray optExtJSONArray(String name) {
        JSONArray oJSONArray = optJSONArray(name);
        ExJSONArray oExtJSONArray = null;
        if (oJSONArray != null) {
            try {
                oExtJSONArray = new ExJSONArray(oJSONArray);
            
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        
        return oExtJSONArray;
    }
    
    // ================================================
    //                     辅助组件
    // ================================================
    /**
     * 根据指定的字符串生成Spanned的实例
     * 
     * @param p_Content
     * @return
     */
    protected Spanned buildSpanned(String p_Content) {
        return SpannedBuilder.fromString(p_Content);
    }
    
    // --------------------------------------------------   
    /**
     * 根据指定的键名获取一个缓存的Spanned实例
     * 
     * @param p_Name
     * @return
     */
    protected Spanned getSpannedCache(String p_Name) {
        Spanned oSpanned = null;
        HashMap<String, Spanned> oSpannedHash = getSpannedHash();
        
        // If a null Spanned was stored under the name, this still returns null, and the caller
        // treats it as a miss and builds it again.
        if (oSpannedHash.containsKey(p_Name)) {
            oSpanned = oSpannedHash.get(p_Name);
        }
        
        return oSpanned;
    }
    
    /**
     * 添加一个Spanned实例进行缓存
     * 
     * @param p_Name
     * @param p_Spanned
     */
    protected void addSpannedCache(String p_Name, Spanned p_Spanned) {
        HashMap<String, Spanned> oSpannedHash = getSpannedHash();
        oSpannedHash.put(p_Name, p_Spanned);
    }
    
    /**
     * 获取缓存的SpannedHashMap
     * 
     * @return
     */
    protected HashMap<String, Spanned> getSpannedHash() {
        // The map is created on first use, so objects that are never asked for a Spanned carry no
        // map.
        if (m_SpannedHash == null) {
            m_SpannedHash = new HashMap<String, Spanned>();
        }
        
        return m_SpannedHash;
    }
}
