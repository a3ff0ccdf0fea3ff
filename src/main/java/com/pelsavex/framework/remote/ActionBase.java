/*
 * Runs one remote API call and reads its JSON reply. doAction takes the URL from the subclass's
 * getApiUrl, puts it on a reused HttpRequest, sends the request, parses the reply and stores the
 * parsed object in m_JSONResult. getMessage, getJSONData and getResponseJSON read only that stored
 * object. They return an empty string or null until some doAction call has parsed a reply.
 * Subclasses supply the URL and may change the name of the data field.
 */
package com.pelsavex.framework.remote;

import com.pelsavex.framework.exjson.ExJSONObject;
import com.pelsavex.framework.http.HttpRequest;
import com.pelsavex.framework.utility.AppUtility;

import org.json.JSONException;

/**
 * 
 * @ClassName: ActionBase
 * @Description: TODO(API动作基础类)
 * 
 */
public abstract class ActionBase {

    /**
     * Set only when a reply parses, so a later call whose reply fails to parse leaves the earlier
     * reply in place.
     */
    protected ExJSONObject m_JSONResult;
    protected HttpRequest m_HttpRequest;

    /**
     * 
     * @ClassName: getApiUrl
     * @Description: TODO(获取API访问URL)
     * @return String
     * 
     */
    public abstract String getApiUrl();

    /**
     * 
     * @ClassName: doAction
     * @Description: TODO(执行动作)
     * @return int
     * 
     */
    public int doAction() {

        String sResponseJSON;
        // -100 goes back to the caller when send returns null, when the reply does not parse, or
        // when "result" cannot be read as an int.
        int iResult = -100;

        // 初始化Http请求
        initHttpRequest();

        // 发送请求
        HttpRequest oRequest = getHttpRequest();
        sResponseJSON = oRequest.send();

        // 解析返回JSON
        if (sResponseJSON != null) {
            ExJSONObject oJSON = AppUtility.getJSONObject(sResponseJSON);
            if (oJSON != null) {
                // Stored before "result" is read, so getMessage and getJSONData still see the
                // reply when the result field is missing.
                this.m_JSONResult = oJSON;
                // 获取执行结果编码
                try {
                    iResult = oJSON.getInt("result");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        return iResult;
    }

    /**
     * 
     * @ClassName: getMessage
     * @Description: TODO(获取执行结果信息)
     * @return String
     * 
     */
    public String getMessage() {
        // Stays empty when no reply has been parsed or when the reply has no readable "message"
        // field.
        String sMessage = "";
        ExJSONObject oJSON = getResponseJSON();
        if (oJSON != null) {
            try {
                sMessage = oJSON.getString("message");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return sMessage;
    }

    /**
     * @ClassName: getJSONData
     * @Description: TODO(获取JSON数据)
     * @return ExJSONObject
     * 
     */
    public ExJSONObject getJSONData() {
        // The field name is "data" unless a subclass overrides getDataFieldName, and the result is
        // null while no reply is stored.
        String sDataField = getDataFieldName();
        ExJSONObject oResponseJSON = getResponseJSON();
        ExJSONObject oDataJSON = null;
        if (oResponseJSON != null) {
            oDataJSON = oResponseJSON.optExtJSONObject(sDataField);
        }
        return oDataJSON;
    }

    /**
     * 
     * @ClassName: getResponseJSON
     * @Description: TODO(获取返回的JSON内容)
     * @return ExJSONObject
     * 
     */
    public ExJSONObject getResponseJSON() {
        return this.m_JSONResult;
    }

    /**
     * 
     * @ClassName: initHttpRequest
     * @Description: TODO(初始化Http请求)
     * @return void
     * 
     */
    protected void initHttpRequest() {
        String sUrl = getApiUrl();
        HttpRequest oRequest = getHttpRequest();
        oRequest.setUrl(sUrl);
    }

    /**
     * 
     * @ClassName: getHttpRequest
     * @Description: TODO(获取HttpRequest对象)
     * @return HttpRequest
     * 
     */
    protected HttpRequest getHttpRequest() {
        // Created on first use and then kept, so each doAction call sends through the same request
        // object with whatever a subclass has set on it.
        if (this.m_HttpRequest == null) {
            this.m_HttpRequest = new HttpRequest();
        }
        return this.m_HttpRequest;
    }

    /**
     * 
     * @ClassName: getDataFieldName
     * @Description: TODO(数据字段名)
     * @return String
     * 
     */
    protected String getDataFieldName() {
        return "data";
    }
}
