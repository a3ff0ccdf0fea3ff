/*
 * Sends text to the robot chat with no chat id: the URL-encoded message is formatted into
 * chatRobotSendMessage after chatBaseUrl. getMessage is overridden to return the raw text.
 */
package com.lenovo.service.livechat.biz;

import com.pelsavex.framework.remote.ActionBase;
import com.pelsavex.framework.utility.AppUtility;
import com.lenovo.service.R;

import java.net.URLEncoder;

public class ActionSendRobotMessage extends ActionBase
{
	protected String m_Message;
	
	public void setMessage(String sMessage)
	{
		this.m_Message = sMessage;
	}
	
	@Override
	public String getMessage()
	{
		return this.m_Message;
	}
	
	@Override
	public String getApiUrl() 
	{
		String sMessage = getMessage();
		
		String sUrl = AppUtility.getResourceString(R.string.chatBaseUrl);
				
		// Encoding keeps the text in a single query value; for example, "a&b" becomes "a%26b" and
		// does not split the query.
		sUrl = sUrl + AppUtility.getResourceStringFormat(R.string.chatRobotSendMessage, URLEncoder.encode(sMessage));	
		return sUrl;
	}
}
