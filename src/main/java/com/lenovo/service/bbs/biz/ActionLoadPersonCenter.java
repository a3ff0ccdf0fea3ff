/*
 * Loads a user's personal center data. initHttpRequest adds the author id as "uid", and doAction
 * sends the request, keeps both the raw reply text and the parsed m_JSONResult, and returns the
 * "result" integer. getJSONData parses the kept text again and returns its "space" object, the
 * field named by getDataFieldName, so it needs doAction to have run first.
 */
package com.lenovo.service.bbs.biz;

import android.util.Log;

import com.lenovo.service.R;
import com.lenovo.service.bbs.http.HttpRequest;
import com.lenovo.service.bbs.json.ExtJSONObject;
import com.lenovo.service.bbs.utility.AppUtility;

import org.json.JSONException;

public class ActionLoadPersonCenter extends ActionBase {

	public ActionLoadPersonCenter(long p_AuthorId) {
		mAuthorId = p_AuthorId;
	}

	private long mAuthorId;
	/**
	 * Raw reply text, kept so getJSONData can parse it again.
	 */
	private String responseString;
	/**
	 * Last extracted "space" object; if the reply cannot be parsed, getJSONData returns this
	 * earlier value, which starts as null.
	 */
	private ExtJSONObject mExtJSONObject;

	@Override
	public int doAction() {
		int result = -100;
		initHttpRequest();

		HttpRequest oRequest = getHttpRequest();
		responseString = oRequest.send();
		if (responseString != null) {
			ExtJSONObject oJSON = AppUtility.getJSONObject(responseString);

			if (oJSON != null) {
				m_JSONResult = oJSON;
				// Logs the full parsed reply.
				Log.i("TAG", "数据 " + m_JSONResult.toString());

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
	protected void initHttpRequest() {
		super.initHttpRequest();
		HttpRequest oHttpRequest = getHttpRequest();
		String oAuthorId = String.valueOf(mAuthorId);
		oHttpRequest.addStringPart("uid", oAuthorId);
	}

	@Override
	public String getApiUrl() {
		String url = AppUtility
				.getResourceString(R.string.apiloadpersoncenterurl);
		return url;
	}

	@Override
	public String getApiUrl(long p_Fid) {
		return null;
	}

	@Override
	public ExtJSONObject getJSONData() {
		String dataFieldName = getDataFieldName();
		// Parses the stored text afresh instead of reusing m_JSONResult; malformed text yields
		// null, so the extraction is skipped.
		ExtJSONObject oDataJSON = responseJsonObject(responseString);
		if (oDataJSON != null) {
			mExtJSONObject = oDataJSON.optExtJSONObject(dataFieldName);
		}
		return mExtJSONObject;
	}

	public ExtJSONObject responseJsonObject(String responString) {
		ExtJSONObject oExtJSONObject = null;

		try {
			// A JSONException from bad text is logged and null is returned.
			oExtJSONObject = new ExtJSONObject(responString);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return oExtJSONObject;
	}

	@Override
	protected String getDataFieldName() {
		return "space";
	}

}
