package com.lenovo.service.model;

public class ModelGameStart {

	private int id;
	private String picA;
	private String picB;
	private String spotA;
	private String spotB;
	private String spotC;
	private int aSize;
	private int bSize;
	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public String getPicA() {
		return picA;
	}
	public void setPicA(String picA) {
		this.picA = picA;
	}
	public String getPicB() {
		return picB;
	}
	public void setPicB(String picB) {
		this.picB = picB;
	}
	public String getSpotA() {
		return spotA;
	}
	public void setSpotA(String spotA) {
		this.spotA = spotA;
	}
	public String getSpotB() {
		return spotB;
	}
	public void setSpotB(String spotB) {
		this.spotB = spotB;
	}
	public String getSpotC() {
		return spotC;
	}
	public void setSpotC(String spotC) {
		this.spotC = spotC;
	}
	public void setaSize(int aSize) {
		this.aSize = aSize;
	}
	public void setbSize(int bSize) {
		this.bSize = bSize;
	}
}
