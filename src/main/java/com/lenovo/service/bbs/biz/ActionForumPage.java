/*
 * Fetches one page of a thread list. The URL is the resource pageurl followed by a caller-supplied
 * path and then the page number, and doAction sends it and returns the response's "result" field.
 * After doAction, getJSONData returns the whole response, and getJSONArray and getExtJsonList read
 * its "threadlist" array.
 */
package com.lenovo.service.bbs.biz;

import android.content.Context;

import com.lenovo.service.R;
import com.lenovo.service.bbs.http.HttpRequest;
import com.lenovo.service.bbs.json.ExtJSONArray;
import com.lenovo.service.bbs.json.ExtJSONObject;
import com.lenovo.service.bbs.utility.AppUtility;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

/**
 * APP 分页请求API
 * 
 *
 */
public class ActionForumPage extends ActionBase {
	private Context mContext;
	private int mPage;

	private String mUrl;

	private String mSrchtxt = null;

	public ActionForumPage(Context pContext, String url, int page) {
		mContext = pContext;
		mUrl = url;
		mPage = page;
	}

	@Override
	public int doAction() {
		int result = -100;
		// 初始化URL
		initHttpRequest();
		// 请求API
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
		return m_JSONResult;
	}

	@Override
	public ExtJSONArray getJSONArray() {
		// Requires doAction to have stored a response first.
		return m_JSONResult.optExtJSONArray("threadlist");
	}

	@Override
	protected void initHttpRequest() {
		super.initHttpRequest();
		getHttpRequest();
	}

	/**
	 * 从数据中取ExtJSONObject列表，方便适配器直接使用
	 */
	public List<ExtJSONObject> getExtJsonList() {
		// If "threadlist" is missing or any element cannot be read, the exception is printed and
		// the objects gathered so far are returned. The list is therefore never null but may be
		// partial.
		List<ExtJSONObject> objects = new ArrayList<ExtJSONObject>();
		try {
			ExtJSONArray oArray = m_JSONResult.getExtJSONArray("threadlist");
			for (int i = 0; i < oArray.length(); i++) {
				ExtJSONObject object = oArray.getExtJSONObject(i);
				objects.add(object);
			}
			return objects;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return objects;

	}

	@Override
	public String getApiUrl() {
		// Built by plain concatenation. For example, with url "abc" and page 3 the result is the
		// pageurl resource followed by "abc3", so mUrl must end exactly where the page number
		// belongs.
		String url = AppUtility.getResourceString(R.string.pageurl) + mUrl + mPage;
		
		return url;
	}

	@Override
	public String getApiUrl(long p_Fid) {
		return null;
	}
}
