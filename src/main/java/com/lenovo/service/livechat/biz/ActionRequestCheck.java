/*
 * Checks the state of a chat request at chatBaseUrl plus chatRequestCheck, formatted with the chat
 * id, the current time in milliseconds and a fixed domain string.
 */
package com.lenovo.service.livechat.biz;

import com.pelsavex.framework.remote.ActionBase;
import com.pelsavex.framework.utility.AppUtility;
import com.lenovo.service.R;

import java.util.Date;

public class ActionRequestCheck extends ActionBase
{
	/**
	 * Held as a String here, while the other chat actions keep their chat id as an int.
	 */
	protected String m_ChatId;

	public String getChatId() {
		return m_ChatId;
	}

	public void setChatId(String m_ChatId) {
		this.m_ChatId = m_ChatId;
	}
	
	@Override
	public String getApiUrl() {
		String nId = getChatId();
		Date date = new Date();
		String sDomain = "pelsavex";
		String sUrl = AppUtility.getResourceString(R.string.chatBaseUrl);
		sUrl = sUrl + 
				AppUtility.getResourceStringFormat(R.string.chatRequestCheck, nId, date.getTime(), sDomain);
		return sUrl;
	}
}
