package com.lenovo.service.model;

import android.text.TextUtils;

public class ModelAd {

	private int id;
	private String title;
	private String image;
	private String url;
	private String expireTime;
	private int type;
	private String des;
	private int urlOpenType;
	private String content;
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
	public String getImage() {
		return image;
	}
	public void setImage(String image) {
		this.image = image;
	}
	public String getUrl() {
		return url;
	}
	public void setUrl(String url) {
		this.url = url;
	}
	public String getExpireTime() {
		return expireTime;
	}
	public void setExpireTime(String expireTime) {
		this.expireTime = expireTime;
	}
	public int getType() {
		return type;
	}
	public void setType(int type) {
		this.type = type;
	}
	public String getDes() {
		return des;
	}
	public void setDes(String des) {
		this.des = des;
	}
	public int getUrlOpenType() {
		return urlOpenType;
	}
	public void setUrlOpenType(int urlOpenType) {
		this.urlOpenType = urlOpenType;
	}
	public String getContent() {
		return content;
	}
	public void setContent(String content) {
		this.content = content;
	}
	@Override
	public boolean equals(Object o) {
		if (!(o instanceof ModelAd))
			return false;
		ModelAd ad = (ModelAd) o;
		return id == ad.id && type == ad.type && urlOpenType == ad.urlOpenType
				&& TextUtils.equals(title, ad.title) && TextUtils.equals(image, ad.image)
				&& TextUtils.equals(url, ad.url) && TextUtils.equals(expireTime, ad.expireTime)
				&& TextUtils.equals(des, ad.des) && TextUtils.equals(content, ad.content);
	}
	@Override
	public int hashCode() {
		return id;
	}
}
