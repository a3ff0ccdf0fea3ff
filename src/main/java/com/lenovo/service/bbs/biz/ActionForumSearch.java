/*
 * Runs a forum text search for one page of results. doAction prepares the request with the search
 * text, sends it, parses the reply into the inherited m_JSONResult and returns its "result"
 * integer. getJSONData, getJSONArray and getExtJsonList then read that stored reply, the last two
 * through its "threadlist" array, so they only work after doAction has stored a reply.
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

public class ActionForumSearch extends ActionBase {

	private Context mContext;
	private String mSrchtxt = null;
	private int mPage;

	public ActionForumSearch(Context pContext, String pSearchText, int page) {
		mSrchtxt = pSearchText;
		mContext = pContext;
		mPage = page;
	}

	@Override
	public int doAction() {
		// -100 comes back unchanged when the reply is null, cannot be parsed, or has no integer
		// "result".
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

		return m_JSONResult.optExtJSONArray("threadlist");
	}

	@Override
	protected void initHttpRequest() {
		super.initHttpRequest();
		HttpRequest oHttpRequest = getHttpRequest();
		oHttpRequest.addStringPart("srchtxt", mSrchtxt);

	}

	public List<ExtJSONObject> getExtJsonList() {
		List<ExtJSONObject> objects = new ArrayList<ExtJSONObject>();
		try {
			// A missing or non-array "threadlist" throws, is logged, and leaves the returned list
			// empty; an element that is not an object stops the loop, keeping the elements already
			// added.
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
		// The page number is appended directly onto the configured URL text, e.g. page 3 gives
		// that text followed by "3".
		String url = AppUtility.getResourceString(R.string.apisearchforumurl)
				+ mPage;
		return url;
	}

	@Override
	public String getApiUrl(long p_Fid) {
		return null;
	}

}
