package com.lenovo.service.model;

import java.util.List;

public class ModelPushInfoList extends ModelPageList {

	private List<ModelPushInfo> list;
	private int currentMaxID;
	public List<ModelPushInfo> getList() {
		return list;
	}
	public void setList(List<ModelPushInfo> list) {
		this.list = list;
	}
	public int getCurrentMaxID() {
		return currentMaxID;
	}
	public void setCurrentMaxID(int currentMaxID) {
		this.currentMaxID = currentMaxID;
	}
}
