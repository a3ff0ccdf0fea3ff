/*
 * Loads one page of threads from a forum. initHttpRequest adds the forum id, page and page size as
 * string parts, doAction sends the request and stores the parsed reply in m_JSONResult, and the
 * accessors read "threadlist" or the kept "message" text from what doAction stored. doAction must
 * therefore run before the accessors.
 */
package com.lenovo.service.bbs.biz;

import android.content.Context;
import android.util.Log;

import com.lenovo.service.R;
import com.lenovo.service.bbs.http.HttpRequest;
import com.lenovo.service.bbs.json.ExtJSONArray;
import com.lenovo.service.bbs.json.ExtJSONObject;
import com.lenovo.service.bbs.utility.AppUtility;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

public class ActionForumlist extends ActionBase {

	private long mId;
	private long mPage;
	private long mPageSize;
	private Context mContext;
	/**
	 * Set only when the reply has a "result" key; otherwise it stays null.
	 */
	private String message;

	public ActionForumlist(Context pContext, long pId, long page, long pageSize) {
		mContext = pContext;
		mId = pId;
		mPage = page;
		mPageSize = pageSize;
	}

	public List<ExtJSONObject> getJsonList() {
		List<ExtJSONObject> objects = new ArrayList<ExtJSONObject>();
		try {
			ExtJSONArray oArray = m_JSONResult.getExtJSONArray("threadlist");
			for (int i = 0; i < oArray.length(); i++) {
				ExtJSONObject object = oArray.getExtJSONObject(i);
				objects.add(object);
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return objects;
	}

	@Override
	public String getApiUrl() {
		String url = AppUtility.getResourceString(R.string.apiforumsurl);

		return url;
	}

	@Override
	public int doAction() {
		// -100 marks a null or unparseable reply, or a failed "count" lookup.
		int result = -100;
		initHttpRequest();

		HttpRequest oRequest = getHttpRequest();
		String responseString = oRequest.send();

		if (responseString != null) {
			ExtJSONObject oJSON = AppUtility.getJSONObject(responseString);

			if (oJSON != null) {
				m_JSONResult = oJSON;
				// Replies carrying "result" are treated as status replies, keeping the code and
				// message; otherwise the "count" value becomes the return value, so the caller
				// gets either a status code or a thread count, e.g. {"count":25,...} returns 25.
				if (oJSON.has("result")) {
					result = oJSON.optInt("result");
					message = oJSON.optString("message");

				} else {

					try {
						result = oJSON.getInt("count");
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}

		}

		return result;
	}

	
	@Override
	public ExtJSONArray getJSONArray() {
		ExtJSONArray oExtJSONArray=null;
		try {
			oExtJSONArray= m_JSONResult.getExtJSONArray("threadlist");
			
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return oExtJSONArray;
	}

	@Override
	protected void initHttpRequest() {
		super.initHttpRequest();
		HttpRequest oRequest = getHttpRequest();
		// The numbers are sent as decimal strings, e.g. page 2 and page size 20 become "2" and
		// "20".
		String oFid = String.valueOf(mId);
		String oPage = String.valueOf(mPage);
		String oPageSize = String.valueOf(mPageSize);

		oRequest.addStringPart("fid", oFid);
		oRequest.addStringPart("page", oPage);
		oRequest.addStringPart("pagesize", oPageSize);

	}

	/**
	 * 从统一资源中初始化Url
	 */
	@Override
	public String getApiUrl(long p_Fid) {
		// Unlike getApiUrl(), this reads the string through the stored Context and appends the
		// forum id directly, e.g. id 42 gives the configured text followed by "42".
		String pUrl = mContext.getString(R.string.apiforumsurl);
		pUrl = pUrl + p_Fid;
		Log.i("TAG", "Url " + pUrl);

		return pUrl;
	}

	@Override
	public ExtJSONObject getJSONData() {
		return m_JSONResult;
	}

	@Override
	public String getMessage() {
		return message;
	}
}
