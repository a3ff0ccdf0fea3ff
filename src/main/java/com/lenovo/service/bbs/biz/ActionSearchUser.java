/*
 * Searches users by name and returns the server's integer "result". Unlike ActionSearchForum, both
 * the name ("username") and the page number ("page") are posted as form parts on a fixed URL.
 * doAction keeps the parsed reply in m_JSONResult, which getExtJsonList and getJSONData read
 * afterwards.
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

public class ActionSearchUser extends ActionBase{

	private String m_key;
	private int mPage;
	public ActionSearchUser(String p_key,int page){
		m_key = p_key;
		mPage = page;
	}
	@Override
	public String getApiUrl() {
		String url=AppUtility.getResourceString(R.string.apisearchuserurl);
		return url;
	}

	@Override
	public String getApiUrl(long p_Fid) {
		return null;
	}
	
	/**
	 * Collects the objects of the stored reply's "userlist" array. A JSONException ends the copy
	 * and returns what was gathered, so a missing array yields an empty list.
	 */
	public List<ExtJSONObject> getExtJsonList(){
		List<ExtJSONObject> objects=new ArrayList<ExtJSONObject>();
		try {
			ExtJSONArray oArray=m_JSONResult.getExtJSONArray("userlist");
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
	protected void initHttpRequest(){
		super.initHttpRequest();
		HttpRequest oHttpRequest = this.getHttpRequest();
		oHttpRequest.addStringPart("username", m_key);
		// The page is posted as its decimal text; for example, page 2 is sent as "2".
		String oPage = String.valueOf(mPage);
		oHttpRequest.addStringPart("page", oPage);
	}
	@Override
	public int doAction() {
		// -100 if nothing was received, parsed, or found as an integer under "result".
		int result = -100;
		this.initHttpRequest();
	    HttpRequest oRequest = this.getHttpRequest();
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
	
	@Override
    public ExtJSONObject getJSONData() {
        return this.m_JSONResult;
    }

}
