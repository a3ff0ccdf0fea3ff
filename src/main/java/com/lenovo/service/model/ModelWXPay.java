package com.lenovo.service.model;

public class ModelWXPay {

	private String prepayId;
	private String nonceStr;
	private String packageValue;
	private String signValue;
	private String orderNumber;
	public void setPrepayId(String prepayId) {
		this.prepayId = prepayId;
	}
	public void setNonceStr(String nonceStr) {
		this.nonceStr = nonceStr;
	}
	public void setPackageValue(String packageValue) {
		this.packageValue = packageValue;
	}
	public void setSignValue(String signValue) {
		this.signValue = signValue;
	}
	public void setOrderNumber(String orderNumber) {
		this.orderNumber = orderNumber;
	}
}
