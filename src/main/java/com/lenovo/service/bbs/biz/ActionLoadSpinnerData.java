/*
 * Fetches the choices for a spinner in one forum. initHttpRequest adds the forum id as "fid", and
 * doAction sends the request, stores the parsed reply in m_JSONResult and returns its "result"
 * integer. getJSONArray and getSpinnerDatas both read the "type" array of that stored reply, the
 * first returning the raw array and the second copying it into an ArrayList.
 */
package com.lenovo.service.bbs.biz;

import com.lenovo.service.R;
import com.lenovo.service.bbs.http.HttpRequest;
import com.lenovo.service.bbs.json.ExtJSONArray;
import com.lenovo.service.bbs.json.ExtJSONObject;
import com.lenovo.service.bbs.utility.AppUtility;

import java.util.ArrayList;

import org.json.JSONException;

public class ActionLoadSpinnerData extends ActionBase {
	
	/**
	 * Boxed forum id; String.valueOf turns a null value into the text "null" when the request is
	 * built.
	 */
	private Long mFid;
	public ActionLoadSpinnerData(Long fid) {
		mFid=fid;
	}

	@Override
	public int doAction() {
		// -100 is returned when the reply is absent, unparseable, or lacks an integer "result".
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
	public String getApiUrl() {
		String url=AppUtility.getResourceString(R.string.apiloadspinnerurl);
		return url;
	}

	@Override
	public String getApiUrl(long p_Fid) {
		return null;
	}
	@Override
	public ExtJSONArray getJSONArray() {
		ExtJSONArray oJsonArray=null;
		try {
			oJsonArray=m_JSONResult.getExtJSONArray("type");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return oJsonArray;
	}
	
	public ArrayList<ExtJSONObject> getSpinnerDatas(){
		ArrayList<ExtJSONObject> oList = new ArrayList<ExtJSONObject>();
		try {
			// A missing "type" is logged and gives an empty list; a bad element stops the copy,
			// keeping earlier entries.
			ExtJSONArray oArray = m_JSONResult.getExtJSONArray("type");
			
			for (int i = 0; i < oArray.length(); i++) {
				ExtJSONObject object = oArray.getExtJSONObject(i);
				oList.add(object);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return oList;
	}
	
	@Override
	protected void initHttpRequest() {
		super.initHttpRequest();
		HttpRequest oHttpRequest = getHttpRequest();
		String oid = String.valueOf(mFid);
		oHttpRequest.addStringPart("fid", oid);
	}

}
