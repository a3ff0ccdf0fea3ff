package com.lenovo.service.model;

public class ModelStation {

	private String province;
	private String city;
	private String fullName;
	private String address;
	private String tel;
	private String serLevel;
	private String latitude;
	private String longtitude;
	private String BDlatitude;
	private String BDlongtitude;
	private String workingTime;
	private String remark;
	private boolean recommend;
	private double distance;
	public String getProvince() {
		return province;
	}
	public void setProvince(String province) {
		this.province = province;
	}
	public String getCity() {
		return city;
	}
	public void setCity(String city) {
		this.city = city;
	}
	public String getFullName() {
		return fullName;
	}
	public void setFullName(String fullName) {
		this.fullName = fullName;
	}
	public String getAddress() {
		return address;
	}
	public void setAddress(String address) {
		this.address = address;
	}
	public String getTel() {
		return tel;
	}
	public void setTel(String tel) {
		this.tel = tel;
	}
	public void setSerLevel(String serLevel) {
		this.serLevel = serLevel;
	}
	public void setLatitude(String latitude) {
		this.latitude = latitude;
	}
	public void setLongtitude(String longtitude) {
		this.longtitude = longtitude;
	}
	public String getBDlatitude() {
		return BDlatitude;
	}
	public void setBDlatitude(String BDlatitude) {
		this.BDlatitude = BDlatitude;
	}
	public String getBDlongtitude() {
		return BDlongtitude;
	}
	public void setBDlongtitude(String BDlongtitude) {
		this.BDlongtitude = BDlongtitude;
	}
	public void setWorkingTime(String workingTime) {
		this.workingTime = workingTime;
	}
	public String getRemark() {
		return remark;
	}
	public void setRemark(String remark) {
		this.remark = remark;
	}
	public boolean isRecommend() {
		return recommend;
	}
	public void setRecommend(boolean recommend) {
		this.recommend = recommend;
	}
	public double getDistance() {
		return distance;
	}
	public void setDistance(double distance) {
		this.distance = distance;
	}
}
