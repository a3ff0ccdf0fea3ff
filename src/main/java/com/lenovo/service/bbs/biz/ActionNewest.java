/*
 * Requests the home feed from a URL held in resources, using the base request setup with no extra
 * parts. doAction stores the parsed response in m_JSONResult and returns its "result" integer, or
 * -100 on failure. getJSONArray reads the array named by getDataFieldName ("home_data") out of
 * getResponseJSON. It returns null when there is no response object or no such array. getJSONData
 * hands back the raw stored object.
 */
package com.lenovo.service.bbs.biz;

import android.content.Context;

import com.lenovo.service.R;
import com.lenovo.service.bbs.http.HttpRequest;
import com.lenovo.service.bbs.json.ExtJSONArray;
import com.lenovo.service.bbs.json.ExtJSONObject;
import com.lenovo.service.bbs.utility.AppUtility;

import org.json.JSONException;

public class ActionNewest extends ActionBase {

    private long tid;

    private long reTid;

    private Context mContext;

    public ActionNewest(Context pContext) {
        mContext = pContext;
    }

    public long getTid() {
        return tid;
    }

    public long getReTid() {
        return reTid;
    }

    @Override
    public String getApiUrl() {
        final String url =AppUtility.getResourceString(R.string.apinewesturl);
        return url;
    }

    @Override
    public int doAction() {
        // -100 marks no response, unparseable text, or a missing or non-integer "result". In the
        // last case m_JSONResult has already been replaced.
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
    public ExtJSONObject getJSONData() {
        // Returns the object stored by the most recent successful parse in doAction.
        return m_JSONResult;
    }

    @Override
    public String getApiUrl(long p_Fid) {
        return null;
    }

    @Override
    public ExtJSONArray getJSONArray(){
        // The key comes from getDataFieldName, so overriding that one method changes which array
        // is read.
        final String dataFieldName = getDataFieldName();
        final ExtJSONObject oResponseJSON = getResponseJSON();
        ExtJSONArray oDataJSON = null;
        if (oResponseJSON != null) {
            // The lookup runs only when a response object exists; otherwise the method returns
            // null.
            oDataJSON = oResponseJSON.optExtJSONArray(dataFieldName);
        }

        return oDataJSON;
    }
    @Override
    protected String getDataFieldName(){
        return "home_data";
    }
}
