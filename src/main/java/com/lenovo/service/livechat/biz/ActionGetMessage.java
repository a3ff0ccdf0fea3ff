/*
 * Polls a chat for new messages. The address is chatBaseUrl plus chatUrl formatted with the chat
 * id and the current time in milliseconds, so successive calls give different URLs.
 */
package com.lenovo.service.livechat.biz;

import com.pelsavex.framework.remote.ActionBase;
import com.pelsavex.framework.utility.AppUtility;
import com.lenovo.service.R;

import java.net.URLEncoder;
import java.util.Date;

public class ActionGetMessage extends ActionBase
{
	protected int m_ChatId;
	protected String m_TypingContent = null;

	public int getChatId()
	{
		return m_ChatId;
	}

	public void setChatId(int chatId)
	{
		m_ChatId = chatId;
	}
	
	public String getTypingContent()
	{
		return this.m_TypingContent;
	}
	
	public void setTypingContent(String sContent)
	{
		this.m_TypingContent = sContent;
	}

	@Override
	public String getApiUrl()
	{
		int nId = getChatId();
		Date date = new Date();
		String sUrl = AppUtility.getResourceString(R.string.chatBaseUrl);
		sUrl = sUrl + AppUtility.getResourceStringFormat(R.string.chatUrl, nId, date.getTime());
		String sContent = getTypingContent();
		// Null or empty typing content leaves the URL as it is.
		if(sContent!=null && sContent.length()>0)
		{
			// The one-argument encode uses the platform default charset, and spaces become '+';
			// for example, "hi there" is sent as "hi+there" after an empty aardvark_typing flag.
			sContent = URLEncoder.encode(sContent);
			sUrl = sUrl + "&aardvark_typing=&aardvark_typingcontent="+sContent;
		}
		return sUrl;
	}
}
