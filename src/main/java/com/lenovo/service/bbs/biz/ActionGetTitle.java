/*
 * Fetches the title data for a single thread. initHttpRequest adds the thread id as "tid", and
 * doAction sends the request, stores the parsed reply in m_JSONResult and returns its "result"
 * integer. getJSONData hands back that stored reply afterwards.
 */
package com.lenovo.service.bbs.biz;

import android.content.Context;

import com.lenovo.service.R;
import com.lenovo.service.bbs.http.HttpRequest;
import com.lenovo.service.bbs.json.ExtJSONObject;
import com.lenovo.service.bbs.utility.AppUtility;

import org.json.JSONException;

public class ActionGetTitle extends ActionBase {

	private Context mContext;
	String mId;

	public ActionGetTitle(Context pContext, String id) {
		mId = id;
		mContext = pContext;
	}

	@Override
	public String getApiUrl() {
		String url = AppUtility.getResourceString(R.string.apigettitleurl);
		return url;
	}

	@Override
	public String getApiUrl(long p_Fid) {
		return null;
	}

	@Override
	public int doAction() {
		// Stays -100 when there is no reply, the reply fails to parse, or "result" is missing or
		// not an integer.
		int result = -100;
		initHttpRequest();

		HttpRequest oRequest = getHttpRequest();
		String responseString = oRequest.send();

		if (responseString != null) {
			ExtJSONObject oJSON = AppUtility.getJSONObject(responseString);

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
	protected void initHttpRequest() {
		super.initHttpRequest();
		HttpRequest oHttpRequest = getHttpRequest();
		
		// The id string is passed through exactly as given to the constructor.
		oHttpRequest.addStringPart("tid", mId);
		

	}
	@Override
	public ExtJSONObject getJSONData() {
		return m_JSONResult;
	}
}
