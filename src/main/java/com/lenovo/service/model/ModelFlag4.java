/*
 * Bean with two int fields, flag and isOver; it gives no meaning to their values.
 */
package com.lenovo.service.model;

public class ModelFlag4 {

	private int flag;
	private int isOver;
	public int getFlag() {
		return flag;
	}
	public void setFlag(int flag) {
		this.flag = flag;
	}
	public int getIsOver() {
		return isOver;
	}
	public void setIsOver(int isOver) {
		this.isOver = isOver;
	}
	
}
