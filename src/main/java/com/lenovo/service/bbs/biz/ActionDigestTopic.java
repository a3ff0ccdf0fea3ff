/*
 * Fetches digest topics from the URL in resource apidigesttopicurl, reading that string through
 * the stored Context rather than AppUtility. It sets the URL itself instead of going through
 * initHttpRequest, returns the response's "count" field, and exposes the response's "threadlist"
 * array.
 */
package com.lenovo.service.bbs.biz;

import android.content.Context;

import com.lenovo.service.R;
import com.lenovo.service.bbs.http.HttpRequest;
import com.lenovo.service.bbs.json.ExtJSONArray;
import com.lenovo.service.bbs.json.ExtJSONObject;

import org.json.JSONException;

/**
 * APP 用户API GET 得到精华。
 * 
 *
 */
public class ActionDigestTopic extends ActionBase {
	private Context mContext; // 上下文
	private long mId;
	private String mResponseString;

	public ActionDigestTopic(Context pContext) {
		mContext = pContext;
	}

	@Override
	public int doAction() {
		// Starts at -1 here rather than -100, and is returned when nothing was received. If
		// parsing fails, m_JSONResult keeps its earlier value. If only "count" is missing, the new
		// JSON is kept and -1 is still returned.
		int result = -1;

		String url = getApiUrl();
		HttpRequest request = getHttpRequest();
		request.setUrl(url);

		mResponseString = request.send();
		if (mResponseString == null) {
			return result;
		}
		try {
			// 提取返回的JSON成员变量
			m_JSONResult = new ExtJSONObject(mResponseString);
			// 提取返回代码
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
			// Requires a response stored by doAction. A missing "threadlist" prints the exception
			// and returns null.
			oExtJSONArray = m_JSONResult.getExtJSONArray("threadlist");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return oExtJSONArray;
	}

	@Override
	public String getApiUrl() {
		String url = mContext.getString(R.string.apidigesttopicurl);
		return url;
	}

	@Override
	public String getApiUrl(long p_Fid) {
		return null;
	}
}
