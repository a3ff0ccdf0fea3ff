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
	public void setId(int id) {
		this.id = id;
	}
	public void setName(String name) {
		this.name = name;
	}
	public void setModel(String model) {
		this.model = model;
	}
	public void setPrice(String price) {
		this.price = price;
	}
	public void setOnMarket(String onMarket) {
		this.onMarket = onMarket;
	}
	public void setImage(String image) {
		this.image = image;
	}
	public void setBigImage(String bigImage) {
		this.bigImage = bigImage;
	}
	public void setBrand(String brand) {
		this.brand = brand;
	}
	public void setManufacturer(String manufacturer) {
		this.manufacturer = manufacturer;
	}
	public void setStyle(String style) {
		this.style = style;
	}
	public void setMaterial(String material) {
		this.material = material;
	}
	public void setParam(String param) {
		this.param = param;
	}
	public void setDescription(String description) {
		this.description = description;
	}
	public void setTargetCustomer(String targetCustomer) {
		this.targetCustomer = targetCustomer;
	}
	public void setAdvantage(String advantage) {
		this.advantage = advantage;
	}
	public void setMaintain(String maintain) {
		this.maintain = maintain;
	}
	public void setMatch(boolean match) {
		this.match = match;
	}
}
