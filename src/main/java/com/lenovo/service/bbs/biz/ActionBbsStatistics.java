/*
 * Fetches forum statistics from the URL in resource apibbsstatisticsurl. doAction returns the
 * response's "result" field, and getJSONData returns the whole parsed response rather than a
 * sub-field.
 */
package com.lenovo.service.bbs.biz;

import android.content.Context;

import com.lenovo.service.R;
import com.lenovo.service.bbs.http.HttpRequest;
import com.lenovo.service.bbs.json.ExtJSONObject;
import com.lenovo.service.bbs.utility.AppUtility;

import org.json.JSONException;

/**
 * 论坛统计
 *
 */
public class ActionBbsStatistics extends ActionBase{
	private Context mContext; // 上下文

	public ActionBbsStatistics(Context pContext) {
		mContext = pContext;
	}

	@Override
	public String getApiUrl(){
		String url=AppUtility.getResourceString(R.string.apibbsstatisticsurl);
		return url;
	}
	
	@Override
	public int doAction() {
		// -100 when nothing was received, the body is not JSON, or "result" is missing.
		// m_JSONResult is set only in the last of these cases.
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
