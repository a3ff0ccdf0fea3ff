/*
 * Loads one page of the user's favorites. The base sets the URL from resource apifavoritelisturl,
 * a "page" form part is added, and doAction returns the response's "result" field. After doAction,
 * getJSONArray and getExtJsonList read the "list" array from the stored response, and getJSONData
 * returns the whole response.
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
 * 收藏
 *
 */
public class ActionFavorite extends ActionBase {
	private ExtJSONArray mJsonArray;
	private ExtJSONObject mForumJsonObject;
	private String mResponseString;
	private List<ExtJSONObject> mJsonObjects;
	private long mId;
	private int mAllcount = 0;

	private Context mContext;
	private int mPage;

	public ActionFavorite(Context pContext, int page) {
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
	public ExtJSONArray getJSONArray() {
		ExtJSONArray oExtJSONArray = null;
		try {
			oExtJSONArray = m_JSONResult.getExtJSONArray("list");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return oExtJSONArray;
	}

	@Override
	public ExtJSONObject getJSONData() {
		return m_JSONResult;
	}

	@Override
	protected void initHttpRequest() {
		// The URL must be set before any part is added. The page number is sent as its decimal
		// string, so 3 becomes "3".
		super.initHttpRequest();

		HttpRequest oHttpRequest = getHttpRequest();

		String page = String.valueOf(mPage);
		oHttpRequest.addStringPart("page", page);
	}

	@Override
	public String getApiUrl() {
		return AppUtility.getResourceString(R.string.apifavoritelisturl);
	}

	@Override
	public String getApiUrl(long p_Fid) {
		return null;
	}

	/**
	 * 从数据中取ExtJSONObject列表，方便适配器直接使用
	 */
	public List<ExtJSONObject> getExtJsonList() {
		// Returns an empty list, not null, when "list" is missing. Elements that cannot be read as
		// objects are skipped after the error is printed, so the list may be shorter than the
		// array.
		List<ExtJSONObject> oList = new ArrayList<ExtJSONObject>();
		ExtJSONArray oArray = null;
		try {
			// Needs doAction to have stored a response first.
			oArray = m_JSONResult.getExtJSONArray("list");
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		if (oArray == null) {
			return oList;
		}
		for (int i = 0; i < oArray.length(); i++) {
			try {
				ExtJSONObject oExtJSONObject = oArray.getExtJSONObject(i);
				oList.add(oExtJSONObject);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		return oList;
	}

	public int getAllcount() {
		return mAllcount;
	}

}
