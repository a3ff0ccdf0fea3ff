/*
 * Loads a list of picture threads. doAction uses the base request setup, sends the request to the
 * URL resolved through the stored Context, and stores the parsed response. It returns the "result"
 * integer, or -100 when nothing usable came back. getJSONArray then pulls the "threadlist" array
 * from that stored object.
 */
package com.lenovo.service.bbs.biz;

import android.content.Context;

import com.lenovo.service.R;
import com.lenovo.service.bbs.http.HttpRequest;
import com.lenovo.service.bbs.json.ExtJSONArray;
import com.lenovo.service.bbs.json.ExtJSONObject;
import com.lenovo.service.bbs.utility.AppUtility;

import org.json.JSONException;

public class ActionNewestPicture extends ActionBase {
    private long mId;

    private String mResponseString;

    /**
     * Used only to resolve the URL string resource in getApiUrl, so it must be non-null before
     * doAction runs.
     */
    private Context mContext;

    public ActionNewestPicture(Context pContext) {
        mContext = pContext;
    }

    @Override
    public int doAction() {
        // -100 covers no response, unparseable text and a missing or non-integer "result".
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
    public ExtJSONArray getJSONArray() {
        ExtJSONArray oExtJSONArray = null;
        try {
            // Relies on m_JSONResult from a prior doAction. A missing "threadlist" is logged and
            // null is returned.
            oExtJSONArray = m_JSONResult.getExtJSONArray("threadlist");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return oExtJSONArray;
    }

    @Override
    public String getApiUrl() {
        return mContext.getString(R.string.apinewestpictureurl);
    }

    @Override
    public String getApiUrl(long p_Fid) {
        return null;
    }
}
