/*
 * Deletes all short messages of one user by appending the uid to the URL from resource
 * apideleteallpmurl and sending it. doAction returns the response's "result" field, or -100 when
 * there is no response, the body is unparsable, or the field is missing.
 */
package com.lenovo.service.bbs.biz;

import android.util.Log;

import com.lenovo.service.R;
import com.lenovo.service.bbs.http.HttpRequest;
import com.lenovo.service.bbs.json.ExtJSONObject;
import com.lenovo.service.bbs.utility.AppUtility;

import org.json.JSONException;

/**
 * 删除所有短消息
 *
 */
public class ActionDeleteAllPm extends ActionBase {
	private String mUid;

	public ActionDeleteAllPm(String uid) {
		mUid = uid;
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
		// The uid is concatenated exactly as given, with no encoding, and a null uid puts the text
		// "null" into the URL.
		String url = AppUtility.getResourceString(R.string.apideleteallpmurl)
				+ mUid;
		Log.i("TAG", "url = " + url);
		return url;
	}

	@Override
	public String getApiUrl(long p_Fid) {
		return null;
	}

}
