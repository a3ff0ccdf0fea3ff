package com.lenovo.service.model;

public class ModelAnnounce {

	private int id;
	private String title;
	private String type;
	private String time;
	private String content;
	private boolean OTASupported;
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
	public String getType() {
		return type;
	}
	public void setType(String type) {
		this.type = type;
	}
	public String getTime() {
		return time;
	}
	public void setTime(String time) {
		this.time = time;
	}
	public String getContent() {
		return content;
	}
	public void setContent(String content) {
		this.content = content;
	}
	public boolean isOTASupported() {
		return OTASupported;
	}
	public void setOTASupported(boolean OTASupported) {
		this.OTASupported = OTASupported;
	}
}
