/*
 * Adds a thread to favorites together with a title. The base sets the URL from resource
 * apifavoriteurl, the "id" and "description" form parts are added, and doAction returns the
 * response's "result" field, or -100 without a usable response. Both values are read through
 * getters when the request is built, so setmId and setmDescription take effect if they are called
 * before doAction.
 */
package com.lenovo.service.bbs.biz;

import com.lenovo.service.R;
import com.lenovo.service.bbs.http.HttpRequest;
import com.lenovo.service.bbs.json.ExtJSONObject;
import com.lenovo.service.bbs.utility.AppUtility;

import org.json.JSONException;

/**
 * 帖子收藏
 *
 */
public class ActionFavoriteForum extends ActionBase {

	private long mId;
	private String mDescription;

	public ActionFavoriteForum(long p_id, String p_Description) {

		mId = p_id;
		mDescription = p_Description;

	}

	/**
	 * 设置描述信息（标题）
	 * 
	 * @param mDescription
	 */
	public void setmDescription(String mDescription) {
		this.mDescription = mDescription;
	}

	@Override
	protected void initHttpRequest() {
		super.initHttpRequest();

		HttpRequest oHttpRequest = getHttpRequest();

		// The id is sent as its decimal string, so 1001 becomes "1001".
		long id = getmId();
		String oId = String.valueOf(id);

		oHttpRequest.addStringPart("id", oId);
		oHttpRequest.addStringPart("description", getmDescription());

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
		String url = AppUtility.getResourceString(R.string.apifavoriteurl);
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

	public String getmDescription() {
		return mDescription;
	}

}
