package com.lenovo.service.model;

import java.util.List;

public class ModelOneKeyHardwareTest {

	private int id;
	private String testTime;
	private String model;
	private String imei;
	private String fwVersion;
	private String remark;
	private int testNumber;
	private int currentTestIndex;
	private List<ModelHardwareTestItem> testList;
	public int getId() {
		return id;
	}
	public String getTestTime() {
		return testTime;
	}
	public void setTestTime(String testTime) {
		this.testTime = testTime;
	}
	public String getModel() {
		return model;
	}
	public void setModel(String model) {
		this.model = model;
	}
	public String getImei() {
		return imei;
	}
	public void setImei(String imei) {
		this.imei = imei;
	}
	public String getFwVersion() {
		return fwVersion;
	}
	public void setFwVersion(String fwVersion) {
		this.fwVersion = fwVersion;
	}
	public String getRemark() {
		return remark;
	}
	public void setRemark(String remark) {
		this.remark = remark;
	}
	public int getTestNumber() {
		return testNumber;
	}
	public void setTestNumber(int testNumber) {
		this.testNumber = testNumber;
	}
	public int getCurrentTestIndex() {
		return currentTestIndex;
	}
	public void setCurrentTestIndex(int currentTestIndex) {
		this.currentTestIndex = currentTestIndex;
	}
	public List<ModelHardwareTestItem> getTestList() {
		return testList;
	}
	/**
	 * The id of the stored test is handed on to every item, so the items are saved under it.
	 */
	public void setId(int id) {
		this.id = id;
		if (testList != null) {
			for (ModelHardwareTestItem item : testList) {
				item.setTestId(id);
			}
		}
	}
	public void setTestList(List<ModelHardwareTestItem> testList) {
		this.testList = testList;
		testNumber = testList == null ? 0 : testList.size();
	}
	public ModelHardwareTestItem getCurrentTestItem() {
		return testList.get(currentTestIndex);
	}
}
