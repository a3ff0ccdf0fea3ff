/*
 * Deletes one favorite. The base initHttpRequest sets the URL from resource apideletefavoriteurl,
 * the favorite id is then added as the form part "favid", and doAction sends the request and
 * returns the response's "result" field.
 */
package com.lenovo.service.bbs.biz;

import android.content.Context;

import com.lenovo.service.R;
import com.lenovo.service.bbs.http.HttpRequest;
import com.lenovo.service.bbs.json.ExtJSONObject;
import com.lenovo.service.bbs.utility.AppUtility;

import org.json.JSONException;

/**
 * 删除收藏
 *
 */
public class ActionDeleteFavorite extends ActionBase {
	private long mId;
	private Context mContext;

	public ActionDeleteFavorite(Context pContext, long pId) {
		mId = pId;
		mContext = pContext;
	}

	@Override
	protected void initHttpRequest() {
		// This must run first so the URL is set before the part is added. The id is sent as its
		// decimal string, so 42 becomes "42".
		super.initHttpRequest();

		String id = String.valueOf(mId);
		getHttpRequest().addStringPart("favid", id);
	}

	@Override
	public String getApiUrl() {
		String url = AppUtility.getResourceString(R.string.apideletefavoriteurl);
		return url;
	}

	@Override
	public String getApiUrl(long p_Fid) {
		return null;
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
}
