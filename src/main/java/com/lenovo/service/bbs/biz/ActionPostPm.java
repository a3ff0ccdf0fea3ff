/*
 * Sends a message to one user. It posts the target id as "touid" and the text as "message" to a
 * URL from resources. doAction builds the request through initHttpRequest, sends it and stores the
 * parsed response in m_JSONResult. It returns the "result" field, or -100. The setters can change
 * either value before doAction, because initHttpRequest reads them through the getters at call
 * time.
 */
package com.lenovo.service.bbs.biz;

import com.lenovo.service.R;
import com.lenovo.service.bbs.http.HttpRequest;
import com.lenovo.service.bbs.json.ExtJSONObject;
import com.lenovo.service.bbs.utility.AppUtility;

import org.json.JSONException;

/**
 * 私信
 * 
 * 
 */

public class ActionPostPm extends ActionBase {

    /**
     * Id of the receiving user, sent as "touid".
     */
    private long mAuthorId;
    private String mMessage;

    public ActionPostPm(long p_Authorid, String p_Message) {
        mAuthorId = p_Authorid;
        mMessage = p_Message;
    }

    @Override
    protected void initHttpRequest() {
        // Base setup first, then the two message parts are added to the same request.
        super.initHttpRequest();
        final HttpRequest oHttpRequest = getHttpRequest();
        // The id is sent as decimal text; for example, 1024 becomes "1024".
        String oAuthor=String.valueOf(getmAuthorId());
        oHttpRequest.addStringPart("touid", oAuthor);
        oHttpRequest.addStringPart("message", getmMessage());
    }

    @Override
    public int doAction() {
        // -100 is returned for no response, unparseable text, or a missing or non-integer
        // "result".
        int result = -100;
        initHttpRequest();
        final HttpRequest oRequest = getHttpRequest();
        final String responseString = oRequest.send();
        if (responseString != null) {
            final ExtJSONObject oJSON = AppUtility
                    .getJSONObject(responseString);
            if (oJSON != null) {
                m_JSONResult = oJSON;
                try {
                    result = oJSON.getInt("result");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        return result;
    }

    @Override
    public String getApiUrl() {
        final String url = AppUtility
                .getResourceString(R.string.apipostpmurl);
        return url;
    }

    @Override
    public String getApiUrl(long p_Fid) {
        return null;
    }

    public long getmAuthorId() {
        return mAuthorId;
    }

    public void setmAuthorId(long mAuthorId) {
        this.mAuthorId = mAuthorId;
    }

    public String getmMessage() {
        return mMessage;
    }

    public void setmMessage(String mMessage) {
        this.mMessage = mMessage;
    }

}
