/*
 * Fetches a list of top threads with a plain request to a resource URL. doAction sets the URL
 * itself from getApiUrl() instead of going through initHttpRequest. It sends the request, keeps
 * the raw text in mResponseString and parses it into m_JSONResult. It returns the "count" field.
 * getJSONArray reads "threadlist" from the stored object.
 */
package com.lenovo.service.bbs.biz;

import android.content.Context;

import com.lenovo.service.R;
import com.lenovo.service.bbs.http.HttpRequest;
import com.lenovo.service.bbs.json.ExtJSONArray;
import com.lenovo.service.bbs.json.ExtJSONObject;

import org.json.JSONException;

public class ActionNewestTop extends ActionBase {

    private long mId;

    private String mResponseString;

    private Context mContext;

    public ActionNewestTop(Context pContext) {
        mContext = pContext;
    }

    @Override
    public int doAction() {
        // -1 is returned when no response arrived or when "count" cannot be read.
        int result = -1;
        final String url = getApiUrl();
        HttpRequest request = getHttpRequest();
        request.setUrl(url);
        mResponseString = request.send();
        if (mResponseString == null) {
            return result;
        }
        try {
            // If parsing throws, m_JSONResult keeps its previous value. If only the "count" lookup
            // throws, the new object is already stored and -1 is still returned.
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
            // A missing "threadlist" is logged and null is returned; a prior doAction must have
            // set m_JSONResult.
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
        // The URL comes from the stored Context's resources, so the Context must be non-null.
        return mContext.getString(R.string.apinewesttopurl);
    }

    @Override
    public String getApiUrl(long p_Fid) {

        return null;
    }

}
