/*
 * Gives only the sub-group API URL, read through the Context passed in; doAction and request setup
 * are inherited from ActionBase.
 */
package com.lenovo.service.bbs.biz;

import android.content.Context;

import com.lenovo.service.R;

public class ActionSubGroup extends ActionBase {

	private Context mContext;
	public ActionSubGroup(Context pContext) {
		mContext = pContext;
	}

	@Override
	public String getApiUrl() {
		String url = mContext.getString(R.string.apisubgroupurl);
        return url;
	}

	@Override
	public String getApiUrl(long p_Fid) {
		return null;
	}
}
