package com.lenovo.service.model;

public class ModelHomePic {

	private int id;
	private int type;
	private String title;
	private String link;
	private String fileName;

	public ModelHomePic(int id, int type, String title, String link, String fileName) {
		this.id = id;
		this.type = type;
		this.title = title;
		this.link = link;
		this.fileName = fileName;
	}
	public int getId() {
		return id;
	}
	public int getType() {
		return type;
	}
	public String getTitle() {
		return title;
	}
	public String getLink() {
		return link;
	}
	public String getFileName() {
		return fileName;
	}
}
