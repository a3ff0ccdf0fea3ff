package com.lenovo.service.model;

public class ModelAccessory {

	private int id;
	private String name;
	private String model;
	private String price;
	private String onMarket;
	private String image;
	private String bigImage;
	private String brand;
	private String manufacturer;
	private String style;
	private String material;
	private String param;
	private String description;
	private String targetCustomer;
	private String advantage;
	private String maintain;
	private boolean match;
	public int getId() {
		return id;
	}
	public String getName() {
		return name;
	}
	public String getModel() {
		return model;
	}
	public String getPrice() {
		return price;
	}
	public String getOnMarket() {
		return onMarket;
	}
	public String getImage() {
		return image;
	}
	public String getBigImage() {
		return bigImage;
	}
	public String getBrand() {
		return brand;
	}
	public String getManufacturer() {
		return manufacturer;
	}
	public String getStyle() {
		return style;
	}
	public String getMaterial() {
		return material;
	}
	public String getParam() {
		return param;
	}
	public String getDescription() {
		return description;
	}
	public String getTargetCustomer() {
		return targetCustomer;
	}
	public String getAdvantage() {
		return advantage;
	}
	public String getMaintain() {
		return maintain;
	}
	public boolean isMatch() {
		return match;
	}
}
