/*
 * Asks for the chat queue at chatBaseUrl plus chatApiQueue, and gives ActionBase "data" as its
 * data field name.
 */
package com.lenovo.service.livechat.biz;

import com.pelsavex.framework.remote.ActionBase;
import com.pelsavex.framework.utility.AppUtility;
import com.lenovo.service.R;

public class ActionQueue extends ActionBase
{

	@Override
	public String getApiUrl() {
		String sUrl = AppUtility.getResourceString(R.string.chatBaseUrl);
		String subUrl = AppUtility.getResourceString(R.string.chatApiQueue);
		return sUrl + subUrl;
	}

	@Override
	protected String getDataFieldName() {
		return "data";
	}
}
