package com.lenovo.service.model;

public class ModelMenuItem {

	private String menuTitle;
	private int menuIcon;
	private boolean marked;

	public ModelMenuItem(String menuTitle, int menuIcon, boolean marked) {
		this.menuTitle = menuTitle;
		this.menuIcon = menuIcon;
		this.marked = marked;
	}
	public String getMenuTitle() {
		return menuTitle;
	}
	public int getMenuIcon() {
		return menuIcon;
	}
	public boolean isMarked() {
		return marked;
	}
	public void setMarked(boolean marked) {
		this.marked = marked;
	}
}
