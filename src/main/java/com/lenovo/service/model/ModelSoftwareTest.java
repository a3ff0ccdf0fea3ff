/*
 * Bean for software check results: firmware version, time and boot time as strings, and three int
 * counts (bootAppNum, sysAppNum, thirdAppNum). The counts start at 0 and the strings at null, and
 * all values are stored as given, with no validation.
 */
package com.lenovo.service.model;

public class ModelSoftwareTest {

	private String firmwareVerion;
	private String time;
	private String bootTime;
	private int bootAppNum;
	private int sysAppNum;
	private int thirdAppNum;
	
	
	public String getFirmwareVerion() {
		return firmwareVerion;
	}
	public void setFirmwareVerion(String firmwareVerion) {
		this.firmwareVerion = firmwareVerion;
	}
	public String getTime() {
		return time;
	}
	public void setTime(String time) {
		this.time = time;
	}
	public String getBootTime() {
		return bootTime;
	}
	public void setBootTime(String bootTime) {
		this.bootTime = bootTime;
	}
	public int getBootAppNum() {
		return bootAppNum;
	}
	public void setBootAppNum(int bootAppNum) {
		this.bootAppNum = bootAppNum;
	}
	public int getSysAppNum() {
		return sysAppNum;
	}
	public void setSysAppNum(int sysAppNum) {
		this.sysAppNum = sysAppNum;
	}
	public int getThirdAppNum() {
		return thirdAppNum;
	}
	public void setThirdAppNum(int thirdAppNum) {
		this.thirdAppNum = thirdAppNum;
	}	
	

}
