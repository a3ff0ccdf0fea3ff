/*
 * Lists online users page by page. initHttpRequest adds the page as a string part, and doAction
 * sends the request, stores the parsed reply in m_JSONResult and returns its "result" integer.
 * getJSONData and getJSONArray read that stored reply, the latter through its "userlist" array.
 */
package com.lenovo.service.bbs.biz;

import android.content.Context;

import com.lenovo.service.R;
import com.lenovo.service.bbs.http.HttpRequest;
import com.lenovo.service.bbs.json.ExtJSONArray;
import com.lenovo.service.bbs.json.ExtJSONObject;
import com.lenovo.service.bbs.utility.AppUtility;

import org.json.JSONException;

public class ActionLoadOnlineUser extends ActionBase {

	private Context mContext;
	/**
	 * Page number, sent as its decimal string, e.g. 1 becomes "1".
	 */
	private long mPage;
	
	public ActionLoadOnlineUser(Context pContext, long page) {
		mContext = pContext;
		mPage = page;
	}
	
	@Override
	public String getApiUrl() {
		String url=AppUtility.getResourceString(R.string.apiuseronlineurl);
		
		return url;
	}

	@Override
	public int doAction() {
		// -100 stays when the reply is null, fails to parse, or has no integer "result".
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
	public ExtJSONObject getJSONData() {
		return m_JSONResult;
	}
	
	@Override
	public ExtJSONArray getJSONArray() {
		
		ExtJSONArray oJsonArray = null;
		try {
			// A missing "userlist" is logged and null is returned, so callers must handle null.
			oJsonArray = m_JSONResult.getExtJSONArray("userlist");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return oJsonArray;
	}

	@Override
	public String getApiUrl(long p_Fid) {
		return null;
	}
	
	@Override
	protected void initHttpRequest() {
		super.initHttpRequest();
		HttpRequest oHttpRequest = getHttpRequest();
		String opage = String.valueOf(mPage);
		oHttpRequest.addStringPart("page", opage);
	}

}
