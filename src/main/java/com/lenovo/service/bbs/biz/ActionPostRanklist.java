/*
 * Fetches a ranking list. doAction sets the URL from the stored Context's resources, sends the
 * request and keeps the raw text. It parses the text into m_JSONResult and returns the "count"
 * field, or -1 on any failure. getJSONArray reads the "ranklist" array from the stored object
 * afterwards.
 */
package com.lenovo.service.bbs.biz;

import android.content.Context;

import com.lenovo.service.R;
import com.lenovo.service.bbs.http.HttpRequest;
import com.lenovo.service.bbs.json.ExtJSONArray;
import com.lenovo.service.bbs.json.ExtJSONObject;

import org.json.JSONException;

/**
 * 排行版
 * 
 * 
 */
public class ActionPostRanklist extends ActionBase {
    private long mId;

    private String mResponseString;

    private Context mContext;

    public ActionPostRanklist(Context pContext) {
        mContext = pContext;
    }

    @Override
    public int doAction() {
        // -1 covers no response, unparseable text, and a missing or non-integer "count".
        int result = -1;
        final String url = getApiUrl();
        HttpRequest request = getHttpRequest();
        request.setUrl(url);
        mResponseString = request.send();
        if (mResponseString == null) {
            return result;
        }
        try {
            // A failed parse leaves the earlier m_JSONResult in place; a failed "count" lookup
            // keeps the new object.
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
            // A missing "ranklist" is logged and null is returned; doAction must have run first.
            oExtJSONArray = m_JSONResult.getExtJSONArray("ranklist");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return oExtJSONArray;
    }

    @Override
    public String getApiUrl() {
        return mContext.getString(R.string.apipostrankurl);
    }

    @Override
    public String getApiUrl(long p_Fid) {
        return null;
    }

}
