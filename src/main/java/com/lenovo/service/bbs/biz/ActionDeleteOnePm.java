/*
 * Deletes one short message by building a URL from resource apideleteonepmurl with the message id
 * in deletepm_pmid[] plus deletesubmit=1. doAction then returns the response's "result" field.
 */
package com.lenovo.service.bbs.biz;

import android.util.Log;

import com.lenovo.service.R;
import com.lenovo.service.bbs.http.HttpRequest;
import com.lenovo.service.bbs.json.ExtJSONObject;
import com.lenovo.service.bbs.utility.AppUtility;

import org.json.JSONException;

/**
 * 删除短消息
 *
 */
public class ActionDeleteOnePm extends ActionBase {

	private String mPmid;

	public ActionDeleteOnePm(String pmid) {

		mPmid = pmid;

	}

	@Override
	public int doAction() {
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
	public String getApiUrl() {
		// Example: with pmid "7", the resource URL gets "&deletepm_pmid[]=7&deletesubmit=1"
		// appended. The id is not encoded, and the leading & assumes the resource URL already
		// carries a query string.
		String url = AppUtility.getResourceString(R.string.apideleteonepmurl)
				+ "&deletepm_pmid[]=" + mPmid + "&deletesubmit=1";

		Log.i("TAG", "url = " + url);
		return url;
	}

	@Override
	public String getApiUrl(long p_Fid) {
		return null;
	}

}
