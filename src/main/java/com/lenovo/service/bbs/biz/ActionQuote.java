/*
 * Asks the quote API about a reply. It posts thread id tid as "tid" and the quoted post id reTid
 * as "repostid", sends the request, and returns the integer "result". The whole parsed response is
 * kept in m_JSONResult and handed back by getJSONData, so callers read it only after doAction.
 */
package com.lenovo.service.bbs.biz;

import android.content.Context;

import com.lenovo.service.R;
import com.lenovo.service.bbs.http.HttpRequest;
import com.lenovo.service.bbs.json.ExtJSONObject;
import com.lenovo.service.bbs.utility.AppUtility;

import org.json.JSONException;

public class ActionQuote extends ActionBase {

	
	private Context mContext;
	private long tid;
	private long reTid;
	
	public ActionQuote(Context pContext,long pId,long reId){
		mContext=pContext;
		this.tid=pId;
		this.reTid=reId;
	}
	
	public long getTid() {
		return tid;
	}

	

	public long getReTid() {
		return reTid;
	}

	

	@Override
	public String getApiUrl() {
		String url=AppUtility.getResourceString(R.string.apiquoteurl);
		return url;
	}

	@Override
	public int doAction() {
		// -100 if nothing came back, the body wasn't parsed to an object, or "result" is missing
		// or not an integer.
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

	@Override
	protected void initHttpRequest(){
		super.initHttpRequest();
		HttpRequest oHttpRequest = this.getHttpRequest();
		String otId = String.valueOf(tid);
		oHttpRequest.addStringPart("tid", otId);
		String oreTid = String.valueOf(reTid);
	    oHttpRequest.addStringPart("repostid", oreTid);
    }
	@Override
    public ExtJSONObject getJSONData() {
        // Null until doAction has stored a parsed response.
        return m_JSONResult;
    }
	@Override
	public String getApiUrl(long p_Fid) {
		return null;
	}
}
