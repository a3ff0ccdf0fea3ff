package com.lenovo.service.model;

public class ModelAccChannel {

	private String province;
	private String city;
	private String name;
	private String address;
	private String phone1;
	private String phone2;
	private String latitude;
	private String longtitude;
	private String BDlatitude;
	private String BDlongtitude;
	public void setProvince(String province) {
		this.province = province;
	}
	public void setCity(String city) {
		this.city = city;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getAddress() {
		return address;
	}
	public void setAddress(String address) {
		this.address = address;
	}
	public String getPhone1() {
		return phone1;
	}
	public void setPhone1(String phone1) {
		this.phone1 = phone1;
	}
	public String getPhone2() {
		return phone2;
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
	/** The row text of AccChannelAdapter. */
	@Override
	public String toString() {
		return name + "\n地址：" + address;
	}
}
