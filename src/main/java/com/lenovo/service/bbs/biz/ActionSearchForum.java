/*
 * Searches forum threads for a text on a given page and returns the server's integer "result". The
 * page goes into the URL and the search text into the posted form. The parsed reply stays in
 * m_JSONResult, which getExtJsonList and getJSONData read after doAction.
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

public class ActionSearchForum extends ActionBase {
	
	private String m_key;
	private int m_page;
	@Override
	public int doAction() {
		// -100 when there is no response, no parsed object, or no integer "result".
		int result = -100;
		this.initHttpRequest();
	    HttpRequest oRequest = getHttpRequest();
		String responseString = oRequest.send();
		if(responseString!=null) {
			ExtJSONObject oJSON = AppUtility.getJSONObject(responseString);
			if(oJSON!=null){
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
	public ActionSearchForum(String p_key,int page){
		m_key=p_key;
		m_page=page;
	}
	@Override
	public String getApiUrl() {
		// The URL ends with "page=", so the page number completes it.
		String url=AppUtility.getResourceString(R.string.apisearchforumurl)+m_page;
		return url;
	}
	@Override
	protected void initHttpRequest(){
		super.initHttpRequest();
		HttpRequest oHttpRequest = this.getHttpRequest();
		// The search text is posted; the page number is in the URL.
		oHttpRequest.addStringPart("srchtxt", m_key);
    }
	/**
	 * Copies each object of the stored reply's "threadlist" array into a new list. On a
	 * JSONException the list built so far is returned: empty if the array itself is missing,
	 * partial if an element can't be read.
	 */
	public List<ExtJSONObject> getExtJsonList(){
		List<ExtJSONObject> objects=new ArrayList<ExtJSONObject>();
		try {
			ExtJSONArray oArray=m_JSONResult.getExtJSONArray("threadlist");
			for (int i = 0; i < oArray.length(); i++) {
				ExtJSONObject object = oArray.getExtJSONObject(i);
				objects.add(object);
			}
			return objects;
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		return objects;
	}
	@Override
    public ExtJSONObject getJSONData() {
        return m_JSONResult;
    }
	@Override
	public String getApiUrl(long p_Fid) {
		return null;
	}
}
