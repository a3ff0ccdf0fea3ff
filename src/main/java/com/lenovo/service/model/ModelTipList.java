package com.lenovo.service.model;

import java.util.List;

public class ModelTipList extends ModelPageList {

	private List<ModelTip> list;
	private int currentMaxID;
	public List<ModelTip> getList() {
		return list;
	}
	public void setList(List<ModelTip> list) {
		this.list = list;
	}
	public int getCurrentMaxID() {
		return currentMaxID;
	}
	public void setCurrentMaxID(int currentMaxID) {
		this.currentMaxID = currentMaxID;
	}
}
