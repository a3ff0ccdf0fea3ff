package com.lenovo.service.model;

import java.util.List;

public class ModelRecommendAppList extends ModelPageList {

	private List<ModelRecommendApp> appList;
	public List<ModelRecommendApp> getAppList() {
		return appList;
	}
	public void setAppList(List<ModelRecommendApp> appList) {
		this.appList = appList;
	}
}
