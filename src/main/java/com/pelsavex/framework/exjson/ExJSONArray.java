/*
 * JSONArray subclass whose object elements can be read as ExJSONObject copies. Each wrapper is
 * built by turning the element into text and parsing it again, so changes to the returned object
 * do not reach this array; the opt variant returns null for a missing or non-object element
 * instead of throwing.
 */
package com.pelsavex.framework.exjson;

import java.util.Collection;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * 扩展的JSONArray, 元素可以以ExJSONObject的形式获取
 */
public class ExJSONArray extends JSONArray {
    // 构造函数
    public ExJSONArray() {
        super();
    }
    
    public ExJSONArray(Collection copyFrom) {
        super(copyFrom);
    }
    
    public ExJSONArray(JSONTokener readFrom) throws JSONException {
        super(readFrom);
    }
    
    public ExJSONArray(String json) throws JSONException {
        super(json);
    }
    
    /**
     * Copies by parsing the source array's text, so the new array shares no nested objects with
     * the source.
     */
    public ExJSONArray(JSONArray jsonArray) throws JSONException {
        super(jsonArray.toString());
    }
    
    // ================================================
    //                      方法
    // ================================================
    /**
     * 获取JSONObject元素
     * 
     * @param index
     * @return
     */
    public ExJSONObject getExtJSONObject(int index) throws JSONException {
        // getJSONObject throws JSONException for a bad index or a non-object element, and the
        // exception propagates to the caller.
        JSONObject oJSONObject = getJSONObject(index);
        
        return new ExJSONObject(oJSONObject);
    }
    
    /**
     * 安全获取JSONObject元素
     * 
     * @param index
     * @return
     */
    public ExJSONObject optExtJSONObject(int index) {
        ExJSONObject oExtJSONObject = null;
        JSONObject oJSONObject = optJSONObject(index);
        
        if (oJSONObject != null) {
            try {
                oExtJSONObject = new ExJSONObject(oJSONObject);
                
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        
        return oExtJSONObject;
    }
}
