/*
 * Requests the author-id data for the home page from the URL in resource apiuserauthorurl, and
 * keeps the whole parsed response as its data. Unlike the base action, it reads success from the
 * response's "result" field rather than "count".
 */
package com.lenovo.service.bbs.biz;

import android.content.Context;

import com.lenovo.service.R;
import com.lenovo.service.bbs.http.HttpRequest;
import com.lenovo.service.bbs.json.ExtJSONObject;
import com.lenovo.service.bbs.utility.AppUtility;

import org.json.JSONException;

/**
 * 我的主页下作者ID
 *
 */
public class ActionAuthorID extends ActionBase{
	private Context mContext; // 上下文

	public ActionAuthorID(Context pContext) {
		mContext = pContext;
	}

	@Override
	public String getApiUrl(){
		String url=AppUtility.getResourceString(R.string.apiuserauthorurl);
		return url;
	}
	
	@Override
	public int doAction() {
		// Stays -100 when there is no response, the body does not parse to JSON, or "result" is
		// not an integer. In that last case the parsed JSON is still stored.
		int result = -100;
		initHttpRequest();
		HttpRequest oRequest = getHttpRequest();
		String responseString = oRequest.send();
		if (responseString != null) {
			ExtJSONObject oJSON = AppUtility.getJSONObject(responseString);
			if (oJSON != null) {
				m_JSONResult = oJSON;
				try {
					// 提取返回代码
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
		// 必须先调用doAction
		return m_JSONResult;
	}

	@Override
	public String getApiUrl(long p_Fid) {
		return null;
	}
}
