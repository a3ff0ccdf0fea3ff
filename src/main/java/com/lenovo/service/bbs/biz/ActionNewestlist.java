/*
 * Fetches the newest thread list. doAction sets the URL returned by getApiUrl(), which also logs
 * it, then sends the request and keeps the raw text. It parses the text into m_JSONResult and
 * returns the "count" field, or -1. getJSONArray reads "threadlist" from that stored object.
 */
package com.lenovo.service.bbs.biz;

import android.content.Context;
import android.util.Log;

import com.lenovo.service.R;
import com.lenovo.service.bbs.http.HttpRequest;
import com.lenovo.service.bbs.json.ExtJSONArray;
import com.lenovo.service.bbs.json.ExtJSONObject;

import org.json.JSONException;

public class ActionNewestlist extends ActionBase {

    private long mId;

    private String mResponseString;

    private Context mContext;

    public ActionNewestlist(Context pContext) {
        mContext = pContext;
    }

    @Override
    public int doAction() {
        // -1 is returned when no response arrived, the text did not parse, or "count" was missing
        // or not an integer.
        int result = -1;
        // The URL is taken here and set directly on the request; doAction does not call the
        // initHttpRequest override below.
        final String url = getApiUrl();
        HttpRequest request = getHttpRequest();
        request.setUrl(url);
        mResponseString = request.send();
        if (mResponseString == null) {
            return result;
        }
        try {
            // If the constructor throws, the earlier m_JSONResult remains. If only getInt throws,
            // the new object is kept.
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
        String pUrl = mContext.getString(R.string.apinewestlist);
        // Every call logs the resolved URL, including the one from doAction.
        Log.i("TAG","Url "+pUrl);
        return pUrl;
    }

    @Override
    public String getApiUrl(long p_Fid) {
        return null;
    }
}
