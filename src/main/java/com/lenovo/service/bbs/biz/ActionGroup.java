/*
 * Fetches the forum category list. doAction sets the configured group URL on the request, sends
 * it, parses the reply into its own mForumJsonObject rather than m_JSONResult, and returns the
 * "count1" integer. getJSONArray reads "catlist" from that same object, so it needs a completed
 * doAction.
 */
package com.lenovo.service.bbs.biz;

import android.content.Context;

import com.lenovo.service.R;
import com.lenovo.service.bbs.http.HttpRequest;
import com.lenovo.service.bbs.json.ExtJSONArray;
import com.lenovo.service.bbs.json.ExtJSONObject;
import com.lenovo.service.bbs.utility.AppUtility;

import org.json.JSONException;

public class ActionGroup extends ActionBase {

	private Context mContext;
	private long mId;
	private String mResponseString;
	/**
	 * Holds the parsed reply; null until doAction parses a response.
	 */
	private ExtJSONObject mForumJsonObject;

	public ActionGroup(Context pContext) {
		mContext = pContext;
	}

	@Override
	public int doAction() {
		// -1 is returned for a null reply; a parse failure or missing "count1" also leaves -1.
		int result = -1;
		String url = getApiUrl();
		HttpRequest request = getHttpRequest();
		request.setUrl(url);

		mResponseString = request.send();
		if (mResponseString == null) {
			return result;
		}

		try {
			mForumJsonObject = new ExtJSONObject(mResponseString);
			result = mForumJsonObject.getInt("count1");
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return result;
	}

	@Override
	public ExtJSONArray getJSONArray() {
		ExtJSONArray oExtJSONArray = null;
		try {
			oExtJSONArray = mForumJsonObject.getExtJSONArray("catlist");
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return oExtJSONArray;
	}

	@Override
	protected void initHttpRequest() {
		String url = getApiUrl(mId);
		HttpRequest oRequest = getHttpRequest();
		oRequest.setUrl(url);
	}

	@Override
	public String getApiUrl() {
		// Reads the URL through an AppUtility built on the stored Context, not through the static
		// helper the other actions use.
		String url = new AppUtility(mContext).getMyResourceString(R.string.apigroupurl);

		return url;
	}

	@Override
	public String getApiUrl(long p_Fid) {
		return null;
	}
}
