/*
 * Loads a user's profile by posting an optional "uid", sending the request, storing the parsed
 * reply in m_JSONResult and returning its integer "result". getJSONData and getMessage read
 * "userinfo" and "message" from that stored reply, so call them only after doAction has parsed an
 * object.
 */
package com.lenovo.service.bbs.biz;

import com.lenovo.service.R;
import com.lenovo.service.bbs.http.HttpRequest;
import com.lenovo.service.bbs.json.ExtJSONObject;
import com.lenovo.service.bbs.utility.AppUtility;

import org.json.JSONException;

public class ActionUserDetail extends ActionBase {
	/**
	 * Defaults to 0 until setUserID is called. 0 sends no id, and the server answers for the
	 * logged-in user.
	 */
	protected long m_UserID = 0;
	
	@Override
	public int doAction() {
		 // -100 when there is no response, no parsed object, or no integer "result".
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
	protected void initHttpRequest() {
		super.initHttpRequest();
		// A set user id is posted as "uid", as ActionLoadPersonCenter posts it.
		if (m_UserID != 0) {
			this.getHttpRequest().addStringPart("uid", String.valueOf(m_UserID));
		}
	}

	@Override
	public String getMessage(){
		// Null is returned when "message" is absent or can't be read as a string.
		String msg = null;
		try {
			msg = m_JSONResult.getString("message");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return msg;
	}
	
	@Override
    public ExtJSONObject getJSONData() {
        // Returns the "userinfo" sub-object rather than the whole reply.
        return m_JSONResult.optExtJSONObject("userinfo");
    }
	
	@Override
	public String getApiUrl() {
		String url=AppUtility.getResourceString(R.string.apiloaduserdetailurl);
		return url;
	}

	public long getUserID() {
		return m_UserID;
	}

	public void setUserID(long p_UserID) {
		this.m_UserID = p_UserID;
	}

	@Override
	protected String getDataFieldName() {
		// Names the same key that getJSONData reads.
		return "userinfo";
	}

	@Override
	public String getApiUrl(long p_Fid) {
		return null;
	}

}
