/*
 * Uploads a file into a chat. initHttpRequest adds the file at m_FilePath as a stream part named
 * "file", with its name and byte length, plus submit set to "android". The address is chatBaseUrl
 * plus chatUploadUrl formatted with the chat id. setFilePath must be called before the request is
 * built.
 */
package com.lenovo.service.livechat.biz;

import com.pelsavex.framework.http.HttpRequest;
import com.pelsavex.framework.remote.ActionBase;
import com.pelsavex.framework.utility.AppUtility;
import com.lenovo.service.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.UnsupportedEncodingException;

public class ActionUpload extends ActionBase
{
	protected int m_ChatId;
	protected String m_FilePath;
	@Override
	protected void initHttpRequest()
	{
		super.initHttpRequest();
		HttpRequest oRequest = getHttpRequest();
		File file = new File(m_FilePath);
		try
		{
			// The open stream is handed to the request part, and this method does not close it.
			FileInputStream inputStream = new FileInputStream(file);
			// Each UTF-8 byte of the name becomes one ISO-8859-1 character: ASCII names are
			// unchanged, while "é", two bytes in UTF-8, becomes two characters.
			String fileName = new String(file.getName().getBytes("UTF-8"), "ISO8859_1");
			oRequest.addStreamPart("file", inputStream, fileName, file.length());
			oRequest.addStringPart("submit", "android");
		} 
		catch (FileNotFoundException e)
		{
			e.printStackTrace();
		} 
		catch (UnsupportedEncodingException e)
		{
			e.printStackTrace();
		}
	}

	public int getChatId()
	{
		return m_ChatId;
	}

	public void setChatId(int chatId)
	{
		this.m_ChatId = chatId;
	}

	@Override
	public String getApiUrl()
	{
		int nChatId = getChatId();

		String sUrl = AppUtility.getResourceString(R.string.chatBaseUrl);
		sUrl = sUrl + AppUtility.getResourceStringFormat(R.string.chatUploadUrl, nChatId);

		return sUrl;
	}

	public String getFilePath() {
		return m_FilePath;
	}

	public void setFilePath(String filePath) {
		this.m_FilePath = filePath;
	}
}
