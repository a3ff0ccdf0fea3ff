/*
 * Fetches the newest users. doAction sets the URL from the stored Context's resources, sends the
 * request and keeps the raw text. It parses the text into m_JSONResult and returns the "count"
 * field, or -1 on any failure. getJSONArray reads "userlist" rather than a thread list from the
 * stored object.
 */
package com.lenovo.service.bbs.biz;

import android.content.Context;

import com.lenovo.service.R;
import com.lenovo.service.bbs.http.HttpRequest;
import com.lenovo.service.bbs.json.ExtJSONArray;
import com.lenovo.service.bbs.json.ExtJSONObject;

import org.json.JSONException;

public class ActionNewestUser extends ActionBase {
    private long mId;

    private String mResponseString;

    private Context mContext;

    public ActionNewestUser(Context pContext) {
        mContext = pContext;
    }

    @Override
    public int doAction() {
        // -1 is returned for no response, unparseable text, or a missing or non-integer "count".
        int result = -1;
        final String url = getApiUrl();
        HttpRequest request = getHttpRequest();
        request.setUrl(url);
        mResponseString = request.send();
        if (mResponseString == null) {
            return result;
        }
        try {
            // On a parse failure the previous m_JSONResult stays in place. Only a successful parse
            // replaces it.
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
            // A missing "userlist" is logged and null is returned; doAction must have run first.
            oExtJSONArray = m_JSONResult.getExtJSONArray("userlist");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return oExtJSONArray;
    }

    @Override
    public String getApiUrl() {
        return mContext.getString(R.string.apinewestuserurl);
    }

    @Override
    public String getApiUrl(long p_Fid) {
        return null;
    }

}
