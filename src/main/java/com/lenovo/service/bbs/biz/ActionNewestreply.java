/*
 * Fetches the newest replies. doAction sets the resource URL on the request directly, sends it and
 * keeps the raw text in mResponseString. It parses the text into m_JSONResult and returns the
 * "count" field, or -1 when any step fails. getJSONArray reads "threadlist" from the stored
 * object, so it must follow doAction.
 */
package com.lenovo.service.bbs.biz;

import android.content.Context;

import com.lenovo.service.R;
import com.lenovo.service.bbs.http.HttpRequest;
import com.lenovo.service.bbs.json.ExtJSONArray;
import com.lenovo.service.bbs.json.ExtJSONObject;

import org.json.JSONException;

public class ActionNewestreply extends ActionBase {

    private long mId;

    private String mResponseString;

    private Context mContext;

    public ActionNewestreply(Context pContext) {
        mContext = pContext;
    }

    @Override
    public int doAction() {
        // -1 covers no response, unparseable text and a missing or non-integer "count".
        int result = -1;
        // The URL comes straight from getApiUrl(); the initHttpRequest override is not used on
        // this path.
        final String url = getApiUrl();
        HttpRequest request = getHttpRequest();
        request.setUrl(url);
        mResponseString = request.send();
        if (mResponseString == null) {
            return result;
        }
        try {
            // If only the "count" lookup throws, this parsed object is already stored.
            m_JSONResult = new ExtJSONObject(mResponseString);
            result = m_JSONResult.getInt("count");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }

    @Override
    public ExtJSONArray getJSONArray() {
        ExtJSONArray oExtJSONArray = null;
        try {
            // A missing "threadlist" is logged and null is returned.
            oExtJSONArray = m_JSONResult.getExtJSONArray("threadlist");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return oExtJSONArray;
    }

    @Override
    protected void initHttpRequest() {
        final String url = getApiUrl(mId);
        HttpRequest oRequest = getHttpRequest();
        oRequest.setUrl(url);
    }

    @Override
    public String getApiUrl() {
        return mContext.getString(R.string.apinewestreplyurl);
    }

    @Override
    public String getApiUrl(long p_Fid) {
        return null;
    }
}
