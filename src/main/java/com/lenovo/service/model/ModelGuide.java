package com.lenovo.service.model;

public class ModelGuide {

	private int id;
	private String title;
	private String icon;
	private String keyword;
	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public void setIcon(String icon) {
		this.icon = icon;
	}
	public void setKeyword(String keyword) {
		this.keyword = keyword;
	}
}
