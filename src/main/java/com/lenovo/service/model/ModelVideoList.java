package com.lenovo.service.model;

import java.util.List;

public class ModelVideoList extends ModelPageList {

	private List<ModelVideo> list;
	private int currentMaxID;
	public List<ModelVideo> getList() {
		return list;
	}
	public void setList(List<ModelVideo> list) {
		this.list = list;
	}
	public int getCurrentMaxID() {
		return currentMaxID;
	}
	public void setCurrentMaxID(int currentMaxID) {
		this.currentMaxID = currentMaxID;
	}
}
