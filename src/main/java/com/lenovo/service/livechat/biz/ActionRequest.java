/*
 * Requests a new chat by posting four string parts (departmentid, nick, imei, submit) to
 * chatBaseUrl plus chatRequestUrl. initHttpRequest reads the fields when the request is built, so
 * the setters must run before the action is sent.
 */
package com.lenovo.service.livechat.biz;

import com.pelsavex.framework.http.HttpRequest;
import com.pelsavex.framework.remote.ActionBase;
import com.pelsavex.framework.utility.AppUtility;
import com.lenovo.service.R;

public class ActionRequest extends ActionBase
{
	protected String m_DepartmentId;
	protected String m_IMEI;
	protected String m_NickName;
	
	/**
	 * Sent as the submit part; it stays at this default value unless setSubmit replaces it.
	 */
	protected String m_Submit = "Request Chat";

	@Override
	protected void initHttpRequest()
	{
		// The base set-up runs first and getHttpRequest is used after it, so the parts are added
		// only once the base request is in place.
		super.initHttpRequest();
		HttpRequest oRequest = getHttpRequest();
		oRequest.addStringPart( "departmentid", m_DepartmentId );
		oRequest.addStringPart( "nick", m_NickName );
		oRequest.addStringPart( "imei", m_IMEI );
		oRequest.addStringPart( "submit", m_Submit );
	}

	@Override
	public String getApiUrl()
	{
		String sUrl = AppUtility.getResourceString( R.string.chatBaseUrl );
		sUrl = sUrl + AppUtility.getResourceString(
				R.string.chatRequestUrl );
		return sUrl;
	}

	public String getDepartmentId() {
		return m_DepartmentId;
	}

	public void setDepartmentId(String departmentId) {
		this.m_DepartmentId = departmentId;
	}

	public String getIMEI() {
		return m_IMEI;
	}

	public void setIMEI(String m_IMEI) {
		this.m_IMEI = m_IMEI;
	}

	public String getNickName() {
		return m_NickName;
	}

	public void setNickName(String nickName) {
		this.m_NickName = nickName;
	}

	public String getSubmit() {
		return m_Submit;
	}

	public void setSubmit(String submit) {
		this.m_Submit = submit;
	}

}
