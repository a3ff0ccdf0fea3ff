/*
 * Sends one chat line as part of the URL. The URL-encoded text and the chat id are formatted into
 * chatSendMessage after chatBaseUrl, and getMessage is overridden to return the raw text.
 */
package com.lenovo.service.livechat.biz;

import com.pelsavex.framework.remote.ActionBase;
import com.pelsavex.framework.utility.AppUtility;
import com.lenovo.service.R;

import java.net.URLEncoder;

public class ActionSendMessage extends ActionBase
{
	protected int m_ChatId;
	protected String m_Message;

	public int getChatId()
	{
		return m_ChatId;
	}

	public void setChatId(int chatId)
	{
		this.m_ChatId = chatId;
	}
	
	@Override
	public String getMessage()
	{
		return this.m_Message;
	}
	
	public void setMessage(String sMessage)
	{
		this.m_Message = sMessage;
	}

	@Override
	public String getApiUrl() 
	{
		int nChatId = getChatId();
		// setMessage must be called before getApiUrl, since encoding needs a non-null text; spaces
		// become '+' and '&' becomes %26.
		String sMessage = URLEncoder.encode(this.m_Message);
		
		String sUrl = AppUtility.getResourceString(R.string.chatBaseUrl);
		sUrl = sUrl + AppUtility.getResourceStringFormat(R.string.chatSendMessage, nChatId, sMessage);
		
		return sUrl;
	}
}
