/*
 * Posts a chat review to chatBaseUrl plus chatCommentUrl, formatted with the chat id. The body
 * carries review set to "true", the level as rating, and the comment text. getMessage is
 * overridden to return that text, so any caller of getMessage on this object gets the comment
 * rather than some other message.
 */
package com.lenovo.service.livechat.biz;

import com.pelsavex.framework.http.HttpRequest;
import com.pelsavex.framework.remote.ActionBase;
import com.pelsavex.framework.utility.AppUtility;
import com.lenovo.service.R;

public class ActionSendComment extends ActionBase
{
	protected int m_ChatId;
	protected int m_Level;
	protected String m_Message;
	
	@Override
	protected void initHttpRequest()
	{
		super.initHttpRequest();
		HttpRequest oRequest = getHttpRequest();
		oRequest.addStringPart( "review", "true" );
		// The level is sent as plain decimal text; for example, level 4 becomes "4".
		String sRating = String.valueOf( m_Level );
		oRequest.addStringPart( "rating", sRating );
		// Goes through the overridden getMessage, so the part holds exactly what setMessage
		// stored.
		String sMessage = getMessage();
		oRequest.addStringPart( "message", sMessage );
	}

	@Override
	public String getApiUrl()
	{
		int nChatId = getChatId();
		
		String sUrl = AppUtility.getResourceString( R.string.chatBaseUrl );
		sUrl = sUrl + AppUtility.getResourceStringFormat( R.string.chatCommentUrl, 
				nChatId );
		
		return sUrl;
	}
	
	public int getLevel() {
		return m_Level;
	}

	public void setLevel(int level) {
		m_Level = level;
	}

	public void setMessage( String sMessage )
	{
		this.m_Message = sMessage;
	}
	
	@Override
	public String getMessage()
	{
		return this.m_Message;
	}
	
	public int getChatId()
	{
		return m_ChatId;
	}

	public void setChatId(int chatId)
	{
		this.m_ChatId = chatId;
	}
}
