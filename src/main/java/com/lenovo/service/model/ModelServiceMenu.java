package com.lenovo.service.model;

public class ModelServiceMenu {

	private String menuName;
	private int menuIconId;
	private boolean category;

	/**
	 * category: 分类标题行，不是菜单项
	 */
	public ModelServiceMenu(String menuName, int menuIconId, boolean category) {
		this.menuName = menuName;
		this.menuIconId = menuIconId;
		this.category = category;
	}
	public String getMenuName() {
		return menuName;
	}
	public int getMenuIconId() {
		return menuIconId;
	}
	public boolean isCategory() {
		return category;
	}
}
