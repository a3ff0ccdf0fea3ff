/*
 * Loads a private message conversation with one user. initHttpRequest adds the other user's id as
 * "touid", and doAction sends the request, stores the parsed reply in m_JSONResult and returns its
 * "result" integer. getChatList then copies the "list" array of that stored reply into a Java
 * list.
 */
package com.lenovo.service.bbs.biz;

import com.lenovo.service.R;
import com.lenovo.service.bbs.http.HttpRequest;
import com.lenovo.service.bbs.json.ExtJSONArray;
import com.lenovo.service.bbs.json.ExtJSONObject;
import com.lenovo.service.bbs.utility.AppUtility;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

public class ActionLoadPmChatList extends ActionBase {

	/**
	 * Other party's user id, sent unchanged as "touid".
	 */
	String mId;

	public ActionLoadPmChatList(String id) {
		mId = id;
	}

	@Override
	public String getApiUrl() {
		String url = AppUtility.getResourceString(R.string.apipmchatlisturl);
		return url;
	}

	@Override
	public String getApiUrl(long p_Fid) {
		return null;
	}

	@Override
	public int doAction() {
		// -100 remains when no parseable reply with an integer "result" comes back.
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
	protected void initHttpRequest() {
		super.initHttpRequest();
		HttpRequest oHttpRequest = getHttpRequest();

		oHttpRequest.addStringPart("touid", mId);

	}

	@Override
	public ExtJSONArray getJSONArray() {
		try {
			m_JSONResult.getExtJSONArray("list");
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return super.getJSONArray();
	}

	public List<ExtJSONObject> getChatList() {
		List<ExtJSONObject> oList = new ArrayList<ExtJSONObject>();
		// If getExtJSONArray returns null instead of throwing, a single empty object is added, so
		// the list holds one entry in that case; a thrown exception instead leaves the list empty.
		ExtJSONObject oDefaultObject = new ExtJSONObject();
		try {
			ExtJSONArray oArray = m_JSONResult.getExtJSONArray("list");
			if(oArray!=null){
				// Elements are copied in order; a non-object element ends the loop, keeping the
				// elements already added.
				for (int i = 0; i < oArray.length(); i++) {
					ExtJSONObject object = oArray.getExtJSONObject(i);
					oList.add(object);
				}
			}else{
				oList.add(oDefaultObject);
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return oList;
	}
}
