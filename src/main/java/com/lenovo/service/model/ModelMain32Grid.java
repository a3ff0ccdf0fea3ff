/*
 * Pairs a drawable resource id with a display name for one icon of the main grid. The constructor
 * sets both values, and the setters can replace them later.
 */
package com.lenovo.service.model;

/**
 * @Description: 主界面 三行四列 图标实体类
 * @File: ModelMain32Grid.java 
 * @Package com.lenovo.service.model 
 */
public class ModelMain32Grid {

	int Resid;
	String name;
	
	public ModelMain32Grid(int resid, String name) {
		super();
		Resid = resid;
		this.name = name;
	}
	public int getResid() {
		return Resid;
	}
	public void setResid(int resid) {
		Resid = resid;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	
	
}
