/*
 * Posts a reply to thread tid like ActionPostReply, with one more form part, "noticetrimstr",
 * carrying pNot. The parts, including empty attachnew fields keyed by key, are added before
 * super.initHttpRequest() runs. doAction then sends the form, keeps the parsed reply in
 * m_JSONResult and returns its integer "result".
 */
package com.lenovo.service.bbs.biz;

import android.content.Context;

import com.lenovo.service.R;
import com.lenovo.service.bbs.http.HttpRequest;
import com.lenovo.service.bbs.json.ExtJSONObject;
import com.lenovo.service.bbs.utility.AppUtility;

import org.json.JSONException;

public class ActionReply extends ActionBase{

	private  long tid = 0;
	private String message = null;
	private String mNoticetrimstr;
	
	private Context mContext;
	private String key;
	
	/**
	 * pNot becomes the "noticetrimstr" part and key the index inside each attachnew field name;
	 * for example, key "5" yields "attachnew[5][description]".
	 */
	public ActionReply(Context pContext,long pId,String pMsg,String pNot, String key){
		 tid = pId;
		 mNoticetrimstr = pNot;
		 message = pMsg;
		 mContext = pContext;
		 this.key = key;
	}
	
	public String getmNoticetrimstr() {
		return mNoticetrimstr;
	}


	@Override
	public int doAction() {
		
		// -100 is returned when there is no response, no parsed object, or no integer "result".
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
		oHttpRequest.addStringPart("noticetrimstr", this.getmNoticetrimstr());
		oHttpRequest.addStringPart("attachnew["+key+"][description]", "");
		oHttpRequest.addStringPart("attachnew["+key+"][price]", "");
		oHttpRequest.addStringPart("attachnew["+key+"][readperm]", "");
        super.initHttpRequest();
    }
	@Override
	public String getApiUrl() {
		// Shares the reply URL resource with ActionPostReply.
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
