package com.lenovo.service.model;

import java.util.List;

public class ModelAccList extends ModelPageList {

	private List<ModelAccInfo> accList;
	public List<ModelAccInfo> getAccList() {
		return accList;
	}
	public void setAccList(List<ModelAccInfo> accList) {
		this.accList = accList;
	}
}
