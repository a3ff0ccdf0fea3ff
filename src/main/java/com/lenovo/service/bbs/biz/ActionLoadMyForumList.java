/*
 * Loads one page of the current user's forum posts. initHttpRequest adds the page number, and
 * doAction sends the request, stores the parsed reply in m_JSONResult, returns its "result" and
 * records the total item count. getJSONArray and getAllcount read what doAction left behind.
 */
package com.lenovo.service.bbs.biz;

import android.content.Context;
import android.util.Log;

import com.lenovo.service.R;
import com.lenovo.service.bbs.http.HttpRequest;
import com.lenovo.service.bbs.json.ExtJSONArray;
import com.lenovo.service.bbs.json.ExtJSONObject;
import com.lenovo.service.bbs.utility.AppUtility;

import org.json.JSONException;

public class ActionLoadMyForumList extends ActionBase {

	private Context mContext;
	private int mPage;
	/**
	 * Total count from the last reply; 0 until a doAction call gets result 1.
	 */
	private int mAllcount = 0;

	public ActionLoadMyForumList(Context pContext, int page) {
		mContext = pContext;
		mPage = page;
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
						// If "count" is missing while result is 1, the exception is logged but
						// result already holds 1, so the caller gets 1 and mAllcount keeps its
						// earlier value.
						result = oJSON.getInt("result");
						// Only result 1 carries a meaningful "count"; any other code resets the
						// total, e.g. result 0 makes getAllcount() return 0.
						if (result == 1) {
							int myresult = oJSON.getInt("count");
							Log.i("TAG", "count=" + myresult);
							mAllcount = myresult;
						} else {
							mAllcount = 0;
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				
			}

		}

		return result;
	}
	
	
	@Override
	public ExtJSONArray getJSONArray() {
		ExtJSONArray oArray = null;
		try {
			// Items sit under "list"; if the key is absent the exception is logged and null is
			// returned.
			oArray = m_JSONResult.getExtJSONArray("list");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return oArray;
	}

	@Override
	protected void initHttpRequest() {
		super.initHttpRequest();
		HttpRequest oHttpRequest = getHttpRequest();
		String page = String.valueOf(mPage);
		oHttpRequest.addStringPart("page", page);

	}
	
	@Override
	public String getApiUrl() {
		String url = AppUtility.getResourceString(R.string.apiloadmyforumlisturl);
		return url;
	}

	@Override
	public String getApiUrl(long p_Fid) {
		return null;
	}
	
	public int getAllcount() {
		return mAllcount;
	}
}
