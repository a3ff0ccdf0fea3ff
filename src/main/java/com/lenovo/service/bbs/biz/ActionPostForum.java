/*
 * Submits a new post by building form parts for the forum id, subject, message and a "typeid"
 * taken from the label. It also adds three empty-valued parts whose names embed the caller's key.
 * doAction sends these to the URL from resources, stores the parsed response in m_JSONResult and
 * returns its "result", or -100 when nothing usable came back.
 */
package com.lenovo.service.bbs.biz;

import com.lenovo.service.R;
import com.lenovo.service.bbs.http.HttpRequest;
import com.lenovo.service.bbs.json.ExtJSONObject;
import com.lenovo.service.bbs.utility.AppUtility;

import org.json.JSONException;

/**
 * 发帖
 * 
 * 
 */
public class ActionPostForum extends ActionBase {

    /**
     * Forum id kept as text and sent unchanged as "fid".
     */
    private String mFid;
    private String mSubject;
    private String mContent;
    /**
     * Boxed value; String.valueOf on a null Long yields the text "null", which is then sent as
     * "typeid".
     */
    private Long mLabel;
    /**
     * Spliced into three part names; for example, key "7" gives "attachnew[7][description]",
     * "attachnew[7][price]" and "attachnew[7][readperm]".
     */
    private String key;

    public ActionPostForum(String p_Fid, String p_Subject,
            String p_Content,Long oLabel,String key) {
        setmFid(p_Fid);
        setmContent(p_Content);
        setmSubject(p_Subject);
        mLabel=oLabel;
        this.key = key;
    }

    @Override
    protected void initHttpRequest() {
        // Base setup runs first. The getters are read here, so setter changes made before doAction
        // take effect.
        super.initHttpRequest();
        final HttpRequest oHttpRequest = getHttpRequest();
        oHttpRequest.addStringPart("fid", getmFid());
        oHttpRequest.addStringPart("subject", getmSubject());
        oHttpRequest.addStringPart("message", getmContent());
        String oLabel=String.valueOf(mLabel);
        oHttpRequest.addStringPart("typeid", oLabel);
        // Each of these three parts is sent with an empty string as its value.
        oHttpRequest.addStringPart("attachnew["+key+"][description]", "");
        oHttpRequest.addStringPart("attachnew["+key+"][price]", "");
        oHttpRequest.addStringPart("attachnew["+key+"][readperm]", "");

    }

    @Override
    public String getApiUrl() {
        final String url = AppUtility
                .getResourceString(R.string.apipostforumurl);
        return url;
    }

    @Override
    public String getApiUrl(long p_Fid) {
        return null;
    }

    public String getmSubject() {
        return mSubject;
    }

    public void setmSubject(String mSubject) {
        this.mSubject = mSubject;
    }

    public String getmContent() {
        return mContent;
    }

    public void setmContent(String mContent) {
        this.mContent = mContent;
    }

    public String getmFid() {
        return mFid;
    }

    public void setmFid(String mFid) {
        this.mFid = mFid;
    }

    @Override
    public int doAction() {
        // -100 covers no response, unparseable text, and a missing or non-integer "result".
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
}
