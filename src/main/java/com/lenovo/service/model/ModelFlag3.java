package com.lenovo.service.model;

public class ModelFlag3 {

	private int item;
	private int flag;
	private int result;
	private int alert;
	public void setItem(int item) {
		this.item = item;
	}
	public void setFlag(int flag) {
		this.flag = flag;
	}
	public void setResult(int result) {
		this.result = result;
	}
	public void setAlert(int alert) {
		this.alert = alert;
	}
}
