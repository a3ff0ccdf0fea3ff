/*
 * Returns the URL given to the constructor unchanged, so ActionBase can fetch any robot message
 * address.
 */
package com.lenovo.service.livechat.biz;

import com.pelsavex.framework.remote.ActionBase;

public class ActionLoadRobotMessage extends ActionBase
{
	protected String m_Url;
	
	public ActionLoadRobotMessage(String sUrl)
	{
		this.m_Url = sUrl;
	}
	
	@Override
	public String getApiUrl()
	{
		return this.m_Url;
	}
}
