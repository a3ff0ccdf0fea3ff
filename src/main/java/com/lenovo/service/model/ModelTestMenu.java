package com.lenovo.service.model;

public class ModelTestMenu {

	private String menuName;
	private int menuIconId;

	public ModelTestMenu(String menuName, int menuIconId) {
		this.menuName = menuName;
		this.menuIconId = menuIconId;
	}
	public String getMenuName() {
		return menuName;
	}
	public int getMenuIconId() {
		return menuIconId;
	}
}
