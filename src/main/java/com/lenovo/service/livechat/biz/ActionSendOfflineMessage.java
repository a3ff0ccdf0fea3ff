/*
 * Carries the offline-message form to chatBaseUrl plus chatOfflineMessage as string parts built in
 * initHttpRequest, so every setter must be called before the action is sent. Several part names
 * differ from the fields: the IMEI goes out as sn, the title as subject, the phone as telephone
 * and the content as message. modelName is read from Util.GET_PHONE_MODEL() each time the request
 * is built.
 */
package com.lenovo.service.livechat.biz;

import com.pelsavex.framework.http.HttpRequest;
import com.pelsavex.framework.remote.ActionBase;
import com.pelsavex.framework.utility.AppUtility;
import com.lenovo.service.R;
import com.lenovo.service.data.Util;

public class ActionSendOfflineMessage extends ActionBase
{
	protected String m_DepartmentId;
	protected String m_Name;
	protected String m_Phone;
	protected String m_Email;
	protected String m_Title;
	protected String m_Content;
	protected String m_IMEI;
	protected String m_Model;
	private String m_LastError;

	@Override
	protected void initHttpRequest()
	{
		super.initHttpRequest();
		HttpRequest oRequest = getHttpRequest();
		oRequest.addStringPart( "departmentid", m_DepartmentId );
		// A fixed email_send flag of "true" goes with every offline message.
		oRequest.addStringPart( "email_send", "true" );
		oRequest.addStringPart( "sn", m_IMEI );
		oRequest.addStringPart( "subject", m_Title );
		oRequest.addStringPart( "email", m_Email );
		oRequest.addStringPart( "telephone", m_Phone );
		oRequest.addStringPart( "message", m_Content );
		oRequest.addStringPart( "name", m_Name );
		oRequest.addStringPart( "modelName", Util.GET_PHONE_MODEL() );
	}
	
	/**
	 * A null error is replaced by the empty string on first read, so callers can use the result
	 * without a null check.
	 */
	public String getLastError()
	{
		if ( m_LastError == null )
		{
			m_LastError = "";
		}
		return this.m_LastError;
	}

	/**
	 * Does no checks and returns true; the form fields are checked in the activity's verifyInput
	 * before these setters are called.
	 */
	public boolean verifyInputData()
	{
		return true;
	}

	@Override
	public String getApiUrl()
	{
		String sUrl = AppUtility.getResourceString( R.string.chatBaseUrl );
		sUrl = sUrl + AppUtility.getResourceString(
				R.string.chatOfflineMessage );
		return sUrl;
	}

	public String getDepartmentId() {
		return m_DepartmentId;
	}

	public void setDepartmentId(String departmentId) {
		this.m_DepartmentId = departmentId;
	}

	public String getName() {
		return m_Name;
	}

	public void setName(String name) {
		this.m_Name = name;
	}

	public String getPhone() {
		return m_Phone;
	}

	public void setPhone(String phone) {
		this.m_Phone = phone;
	}

	public String getEmail() {
		return m_Email;
	}

	public void setEmail(String email) {
		this.m_Email = email;
	}

	public String getTitle() {
		return m_Title;
	}

	public void setTitle(String title) {
		this.m_Title = title;
	}

	public String getContent() {
		return m_Content;
	}

	public void setContent(String content) {
		this.m_Content = content;
	}

	public String getIMEI() {
		return m_IMEI;
	}

	public void setIMEI(String m_IMEI) {
		this.m_IMEI = m_IMEI;
	}
	
	public void setModel(String Model) {
		this.m_Model = Model;
	}
	public String getModel() {
		return m_Model;
	}
	
}
