/*
 * Fits into ActionBase without adding behaviour: doAction defers to the base class and both URL
 * getters return null.
 */
package com.lenovo.service.bbs.biz;

public class ActionLoadFavoriteList extends ActionBase {

	@Override
	public int doAction() {
		return super.doAction();
	}

	@Override
	public String getApiUrl() {
		return null;
	}

	@Override
	public String getApiUrl(long p_Fid) {
		return null;
	}

}
