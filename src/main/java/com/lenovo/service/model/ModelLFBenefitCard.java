package com.lenovo.service.model;

import java.util.List;

public class ModelLFBenefitCard {

	private int id;
	private String pushTime;
	private List<ModelLFBenefitItem> content;
	private boolean read;
	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public String getPushTime() {
		return pushTime;
	}
	public void setPushTime(String pushTime) {
		this.pushTime = pushTime;
	}
	public List<ModelLFBenefitItem> getContent() {
		return content;
	}
	public void setContent(List<ModelLFBenefitItem> content) {
		this.content = content;
	}
	public void setRead(boolean read) {
		this.read = read;
	}
}
