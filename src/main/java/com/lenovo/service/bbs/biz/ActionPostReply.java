/*
 * Sends a reply to thread tid with a message text and empty attachment fields keyed by key, then
 * returns the integer "result" from the server's JSON answer. doAction builds the form through
 * initHttpRequest, sends it, and stores the parsed response in m_JSONResult.
 */
package com.lenovo.service.bbs.biz;

import android.content.Context;

import com.lenovo.service.R;
import com.lenovo.service.bbs.http.HttpRequest;
import com.lenovo.service.bbs.json.ExtJSONObject;
import com.lenovo.service.bbs.utility.AppUtility;

import org.json.JSONException;

public class ActionPostReply extends ActionBase{
	
	private  long tid = 0;
	private String attachnew;
	private String message = null;
	
	private Context mContext;
	private String key;
	
	/**
	 * key goes inside each attachnew field name; for example, key "12" gives
	 * "attachnew[12][price]".
	 */
	public ActionPostReply(Context pContext,long pId,String pMsg, String key){
		 tid = pId;
		 message = pMsg;
		 mContext = pContext;
		 this.key = key;
	}
	
	@Override
	public int doAction() {
		
		// Stays -100 when there is no response, the body isn't parsed to an object, or it has no
		// integer "result".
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
		HttpRequest oHttpRequest = this.getHttpRequest();
		String oId = String.valueOf(tid);
		oHttpRequest.addStringPart("tid", oId);
		oHttpRequest.addStringPart("message", this.getMessage());
		oHttpRequest.addStringPart("attachnew["+key+"][description]", "");
		oHttpRequest.addStringPart("attachnew["+key+"][price]", "");
		oHttpRequest.addStringPart("attachnew["+key+"][readperm]", "");
        // Here the reply parts are added before super.initHttpRequest() runs, whereas ActionQuote
        // calls it first.
        super.initHttpRequest();
    }
	@Override
	public String getApiUrl() {
		String url=AppUtility.getResourceString(R.string.apireplyurl);
		return url;
	}

	@Override
	public String getApiUrl(long p_Fid) {
		return null;
	}

	public long getTid() {
		return tid;
	}

	@Override
	public String getMessage() {
		return message;
	}

}
