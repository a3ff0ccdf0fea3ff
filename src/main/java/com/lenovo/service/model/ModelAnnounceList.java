package com.lenovo.service.model;

import java.util.List;

public class ModelAnnounceList extends ModelPageList {

	private List<ModelAnnounce> announceList;
	private int currentMaxID;
	public List<ModelAnnounce> getAnnounceList() {
		return announceList;
	}
	public void setAnnounceList(List<ModelAnnounce> announceList) {
		this.announceList = announceList;
	}
	public int getCurrentMaxID() {
		return currentMaxID;
	}
	public void setCurrentMaxID(int currentMaxID) {
		this.currentMaxID = currentMaxID;
	}
}
