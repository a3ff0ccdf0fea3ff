package com.lenovo.service.model;

import java.util.List;

public class ModelAccessoryList extends ModelPageList {

	private List<ModelAccessory> accList;
	public List<ModelAccessory> getAccList() {
		return accList;
	}
	public void setAccList(List<ModelAccessory> accList) {
		this.accList = accList;
	}
}
