package com.lenovo.service.model;

import android.text.TextUtils;

public class ModelLeMei {

	private int id;
	private String image;
	private String greeting;
	private String start;
	private String expire;
	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public String getImage() {
		return image;
	}
	public void setImage(String image) {
		this.image = image;
	}
	public String getGreeting() {
		return greeting;
	}
	public void setGreeting(String greeting) {
		this.greeting = greeting;
	}
	public String getStart() {
		return start;
	}
	public void setStart(String start) {
		this.start = start;
	}
	public String getExpire() {
		return expire;
	}
	public void setExpire(String expire) {
		this.expire = expire;
	}
	@Override
	public boolean equals(Object o) {
		if (!(o instanceof ModelLeMei))
			return false;
		ModelLeMei m = (ModelLeMei) o;
		return id == m.id && TextUtils.equals(image, m.image) && TextUtils.equals(greeting, m.greeting)
				&& TextUtils.equals(start, m.start) && TextUtils.equals(expire, m.expire);
	}
	@Override
	public int hashCode() {
		return id;
	}
}
