/*
 * Fetches the newest topics with a plain request to a URL from the stored Context's resources.
 * doAction sets that URL on the request, sends it and keeps the raw text in mResponseString. It
 * parses the text into m_JSONResult and returns the "count" field, or -1 on any failure.
 * getJSONArray later reads "threadlist" from the stored object.
 */
package com.lenovo.service.bbs.biz;

import android.content.Context;

import com.lenovo.service.R;
import com.lenovo.service.bbs.http.HttpRequest;
import com.lenovo.service.bbs.json.ExtJSONArray;
import com.lenovo.service.bbs.json.ExtJSONObject;

import org.json.JSONException;

public class ActionNewestTopic extends ActionBase {
    private long mId;

    private String mResponseString;

    private Context mContext;

    public ActionNewestTopic(Context pContext) {
        mContext = pContext;
    }

    @Override
    public int doAction() {
        // -1 covers no response, unparseable text and a missing or non-integer "count".
        int result = -1;
        final String url = getApiUrl();
        HttpRequest request = getHttpRequest();
        request.setUrl(url);
        mResponseString = request.send();
        if (mResponseString == null) {
            return result;
        }
        try {
            // If only the "count" lookup fails, this freshly parsed object stays stored, so
            // getJSONArray can still read it.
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
            // Needs a prior doAction; a missing "threadlist" is logged and null is returned.
            oExtJSONArray = m_JSONResult.getExtJSONArray("threadlist");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return oExtJSONArray;
    }

    @Override
    public String getApiUrl() {
        return mContext.getString(R.string.apinewesttopicurl);
    }

    @Override
    public String getApiUrl(long p_Fid) {
        return null;
    }

}
