/*
 * Logs a user in by posting "username", "password" and a fixed "cookietime" value as form parts to
 * the login URL from resources. doAction builds the request, sends it and stores the parsed
 * response in m_JSONResult. It returns the "result" field. Unlike the sibling actions, it reads
 * that field with optInt, so a parsed response that lacks "result" gives 0 rather than -100.
 */
package com.lenovo.service.bbs.biz;

import android.util.Log;

import com.lenovo.service.R;
import com.lenovo.service.bbs.http.HttpRequest;
import com.lenovo.service.bbs.json.ExtJSONObject;
import com.lenovo.service.bbs.utility.AppUtility;

public class ActionLogin extends ActionBase {

    private String m_UserName;

    private String m_Password;

    public ActionLogin(String p_UserName, String p_Password) {
        setUserName(p_UserName);
        setPassword(p_Password);
    }

    @Override
    protected void initHttpRequest() {
        // Base setup runs before the credential parts are added. The setters may change the
        // credentials up to this point, since the getters are read here.
        super.initHttpRequest();
        final HttpRequest oHttpRequest = getHttpRequest();
        oHttpRequest.addStringPart("username", getUserName());
        oHttpRequest.addStringPart("password", getPassword());
        oHttpRequest.addStringPart("cookietime", "315360000");
        // Only the request URL is logged, not the form parts.
        Log.i("TAG", "url"+oHttpRequest.getUrl());
    }
    @Override
    public String getApiUrl() {
        final String url =AppUtility.getResourceString(R.string.apiloginurl);
        return url;
    }

    public String getUserName() {
        return m_UserName;
    }

    public void setUserName(String p_UserName) {
        this.m_UserName = p_UserName;
    }

    public String getPassword() {
        return m_Password;
    }

    public void setPassword(String p_Password) {
        this.m_Password = p_Password;
    }

    @Override
    public String getApiUrl(long p_Fid) {
        return null;
    }

    @Override
    public int doAction() {
        // -100 is returned only when no response text arrived or it did not parse. Otherwise the
        // value is whatever optInt yields, such as 0 for a missing key.
        int result = -100;
        initHttpRequest();
        final HttpRequest oRequest = getHttpRequest();
        final String responseString = oRequest.send();
        if (responseString != null) {
            final ExtJSONObject oJSON = AppUtility
                    .getJSONObject(responseString);
            if (oJSON != null) {
                m_JSONResult = oJSON;
                result = oJSON.optInt("result");
            }
        }
        return result;
    }
}
