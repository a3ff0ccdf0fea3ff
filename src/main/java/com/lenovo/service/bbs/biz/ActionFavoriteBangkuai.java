/*
 * Adds a board to favorites. The base sets the URL from resource apifavoritebangkuaiurl, the id is
 * added as the form part "id", and doAction returns the response's "result" field, or -100 when no
 * usable response arrived.
 */
package com.lenovo.service.bbs.biz;

import com.lenovo.service.R;
import com.lenovo.service.bbs.http.HttpRequest;
import com.lenovo.service.bbs.json.ExtJSONObject;
import com.lenovo.service.bbs.utility.AppUtility;

import org.json.JSONException;

/**
 * 版块收藏
 *
 */
public class ActionFavoriteBangkuai extends ActionBase {

	private long mId;

	public ActionFavoriteBangkuai(long p_id) {
		mId = p_id;
	}

	@Override
	protected void initHttpRequest() {
		super.initHttpRequest();

		HttpRequest oHttpRequest = getHttpRequest();

		// The id is read through getmId when the request is built, so a setmId call made before
		// doAction changes which id is sent.
		long id = getmId();
		String oId = String.valueOf(id);

		oHttpRequest.addStringPart("id", oId);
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
		String url = AppUtility.getResourceString(R.string.apifavoritebangkuaiurl);
		return url;
	}

	@Override
	public String getApiUrl(long p_Fid) {
		return null;
	}

	public long getmId() {
		return mId;
	}

	public void setmId(long mId) {
		this.mId = mId;
	}

}
