/*
 * Builds the end-chat address: chatBaseUrl followed by the chatEndUrl resource formatted with the
 * chat id; sending and parsing come from ActionBase.
 */
package com.lenovo.service.livechat.biz;

import com.pelsavex.framework.remote.ActionBase;
import com.pelsavex.framework.utility.AppUtility;
import com.lenovo.service.R;

public class ActionEndChat extends ActionBase
{
	protected int m_ChatId;
	
	public int getChatId() {
		return m_ChatId;
	}

	public void setChatId(int m_ChatId) {
		this.m_ChatId = m_ChatId;
	}

	@Override
	public String getApiUrl() 
	{
		int nChatId = getChatId();
		
		String sUrl = AppUtility.getResourceString(R.string.chatBaseUrl);
		sUrl = sUrl+ AppUtility.getResourceStringFormat(R.string.chatEndUrl, nChatId);
		
		return sUrl;
	}
}
