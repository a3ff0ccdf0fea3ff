package com.lenovo.service.model;

public class ModelHardwareTestItem {

	private int id;
	private int testId;
	private String name;
	private int menuIconId;
	private int iconId;
	private int hardwareId;
	private int status;
	private String result;
	private String remark;

	public ModelHardwareTestItem() {
	}
	public ModelHardwareTestItem(String name, int menuIconId, int hardwareId) {
		this.name = name;
		this.menuIconId = menuIconId;
		this.hardwareId = hardwareId;
	}
	/**
	 * status: 1 未测试, 2 正在测试, 3 已测试
	 */
	public ModelHardwareTestItem(String name, int iconId, int hardwareId, int status, String result) {
		this.name = name;
		this.iconId = iconId;
		this.hardwareId = hardwareId;
		this.status = status;
		this.result = result;
	}
	public void setId(int id) {
		this.id = id;
	}
	public int getTestId() {
		return testId;
	}
	public void setTestId(int testId) {
		this.testId = testId;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public int getMenuIconId() {
		return menuIconId;
	}
	public int getIconId() {
		return iconId;
	}
	public void setIconId(int iconId) {
		this.iconId = iconId;
	}
	public int getHardwareId() {
		return hardwareId;
	}
	public int getStatus() {
		return status;
	}
	public void setStatus(int status) {
		this.status = status;
	}
	public String getResult() {
		return result;
	}
	public void setResult(String result) {
		this.result = result;
	}
	public String getRemark() {
		return remark;
	}
	public void setRemark(String remark) {
		this.remark = remark;
	}
}
