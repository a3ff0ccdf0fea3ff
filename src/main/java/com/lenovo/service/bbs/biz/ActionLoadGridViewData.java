/*
 * Fetches grid view items. doAction prepares the base request, sends it, keeps the parsed reply in
 * m_JSONResult, logs it and returns its "result" integer. getJSONArray then reads "gridlist" from
 * the stored reply.
 */
package com.lenovo.service.bbs.biz;

import android.util.Log;

import com.lenovo.service.R;
import com.lenovo.service.bbs.http.HttpRequest;
import com.lenovo.service.bbs.json.ExtJSONArray;
import com.lenovo.service.bbs.json.ExtJSONObject;
import com.lenovo.service.bbs.utility.AppUtility;

import org.json.JSONException;

public class ActionLoadGridViewData extends ActionBase {
	
	@Override
	public String getApiUrl() {
		String url=AppUtility.getResourceString(R.string.apiloadgridviewdataurl);
		return url;
	}

	@Override
	public int doAction() {
		// -100 signals that no usable "result" was obtained: the reply was null, unparseable, or
		// lacked an integer "result".
		int result = -100;
		initHttpRequest();

		HttpRequest oRequest = getHttpRequest();
		String responseString = oRequest.send();

		if (responseString != null) {
			ExtJSONObject oJSON = AppUtility.getJSONObject(responseString);
			if (oJSON != null) {
				m_JSONResult = oJSON;
				// Writes the whole parsed reply to the log at info level.
				Log.i("TAG", m_JSONResult.toString());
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
	public String getApiUrl(long p_Fid) {
		return null;
	}

	@Override
	public ExtJSONArray getJSONArray() {
		 ExtJSONArray oArray = null;
		try {
			// A missing or non-array "gridlist" is logged and null is returned.
			oArray = m_JSONResult.getExtJSONArray("gridlist");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return oArray;
	}

}
