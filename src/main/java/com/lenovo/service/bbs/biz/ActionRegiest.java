/*
 * Registers a new account by posting the username, both password entries and the email to the
 * register API. doAction builds the form, sends it, and reads "result" into its return value and
 * "message" into m_msg, so getMsg is meaningful only after doAction. The setters take effect only
 * if called before doAction, since initHttpRequest reads the fields through the getters when the
 * request is built.
 */
package com.lenovo.service.bbs.biz;

import android.util.Log;

import com.lenovo.service.R;
import com.lenovo.service.bbs.http.HttpRequest;
import com.lenovo.service.bbs.json.ExtJSONObject;
import com.lenovo.service.bbs.utility.AppUtility;

/**
 * 注册
 */
public class ActionRegiest extends ActionBase {
	private  String m_username;
	private String m_password1;
	private String m_password2;
	private String m_email;
	/**
	 * Server's "message" text from the last reply; null before doAction or when no object was
	 * parsed.
	 */
	private String m_msg;

	public String getMsg() {
		return m_msg;
	}

	public ActionRegiest(String p_username,String p_password1,String p_password2,String p_email){
		m_username = p_username;
		m_password1 = p_password1;
		m_password2 = p_password2;
		m_email = p_email;
	}
	
	
	@Override
	public String getApiUrl() {
		String url=AppUtility.getResourceString(R.string.apiregisterurl);
		return url;
	}
	@Override
	protected void initHttpRequest(){
		super.initHttpRequest();
		HttpRequest oHttpRequest = this.getHttpRequest();
		oHttpRequest.addStringPart("username", getM_username());
		oHttpRequest.addStringPart("password", getM_password1());
		oHttpRequest.addStringPart("password2", getM_password2());
		oHttpRequest.addStringPart("email", getM_email());
		// Logs only the request URL, not the posted fields.
		Log.i("TAG", "url"+oHttpRequest.getUrl());
    }
	@Override
	public String getApiUrl(long p_Fid) {
		return null;
	}
	public String getM_username() {
		return m_username;
	}
	public void setM_username(String m_username) {
		this.m_username = m_username;
	}
	public String getM_password1() {
		return m_password1;
	}
	public void setM_password1(String m_password1) {
		this.m_password1 = m_password1;
	}
	public String getM_password2() {
		return m_password2;
	}
	public void setM_password2(String m_password2) {
		this.m_password2 = m_password2;
	}
	public String getM_email() {
		return m_email;
	}
	public void setM_email(String m_email) {
		this.m_email = m_email;
	}
	@Override
	public int doAction() {
		int result = -100;
		this.initHttpRequest();
	    HttpRequest oRequest = getHttpRequest();
		String responseString = oRequest.send();
		if(responseString!=null) {
			ExtJSONObject oJSON = AppUtility.getJSONObject(responseString);
			if(oJSON!=null){
				m_JSONResult = oJSON;
				 // Read with optInt and optString, so no JSONException is handled here; -100
				 // remains only when there is no response or no parsed object.
				 result = oJSON.optInt("result");
				 m_msg = oJSON.optString("message");
			}
		}
		return result;
	}
	
}
