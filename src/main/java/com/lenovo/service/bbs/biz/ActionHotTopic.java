/*
 * Loads the hot topic list. doAction points the request at the configured URL, sends it, parses
 * the reply into m_JSONResult and returns its "count". getJSONArray then reads "threadlist" from
 * that stored reply.
 */
package com.lenovo.service.bbs.biz;

import android.content.Context;

import com.lenovo.service.R;
import com.lenovo.service.bbs.http.HttpRequest;
import com.lenovo.service.bbs.json.ExtJSONArray;
import com.lenovo.service.bbs.json.ExtJSONObject;

import org.json.JSONException;

public class ActionHotTopic extends ActionBase {
	private Context mContext;
	private long mId;
	private String mResponseString;

	public ActionHotTopic(Context pContext) {
		mContext = pContext;
	}

	@Override
	public int doAction() {
		// -1 is kept for a null reply, bad JSON, or a missing "count".
		int result = -1;
		String url = getApiUrl();
		HttpRequest request = getHttpRequest();
		request.setUrl(url);

		mResponseString = request.send();
		if (mResponseString == null) {
			return result;
		}

		try {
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
			oExtJSONArray = m_JSONResult.getExtJSONArray("threadlist");
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return oExtJSONArray;
	}

	@Override
	public String getApiUrl() {
		// The URL comes from the Context's string resources, so mContext must be non-null.
		return mContext.getString(R.string.apihottopicurl);
	}

	@Override
	public String getApiUrl(long p_Fid) {
		return null;
	}

}
