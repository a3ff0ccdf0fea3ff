/*
 * Plain bean for one lottery card record. Every field, including the exchanged flag and the
 * creation time, is kept as a String with a matching getter and setter, and values are neither
 * parsed nor checked.
 */
package com.lenovo.service.model;

public class LotteryCardInfoEntity {
	private String id;
	private String awardsname;
	private String awardsvalue;
	private String barcode2d;
	/**
	 * Stored as text; the class gives no meaning to its value, so any true/false reading is left
	 * to the code that uses it.
	 */
	private String isexchanged;
	private String createtime;
	private String sn;
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getAwardsname() {
		return awardsname;
	}
	public void setAwardsname(String awardsname) {
		this.awardsname = awardsname;
	}
	public String getAwardsvalue() {
		return awardsvalue;
	}
	public void setAwardsvalue(String awardsvalue) {
		this.awardsvalue = awardsvalue;
	}
	public String getBarcode2d() {
		return barcode2d;
	}
	public void setBarcode2d(String barcode2d) {
		this.barcode2d = barcode2d;
	}
	public String getIsexchanged() {
		return isexchanged;
	}
	public void setIsexchanged(String isexchanged) {
		this.isexchanged = isexchanged;
	}
	public String getCreatetime() {
		return createtime;
	}
	public void setCreatetime(String createtime) {
		this.createtime = createtime;
	}
	public String getSn() {
		return sn;
	}
	public void setSn(String sn) {
		this.sn = sn;
	}
	
	
}
