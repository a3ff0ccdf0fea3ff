package com.lenovo.service.model;

public class ModelBatteryInfo {

	private int currentLevel;
	private String technology;
	private String healthStatus;
	private String plugStatus;
	private String chargeStatus;
	private String scale;
	private String voltage;
	private boolean quickCharger;
	public int getCurrentLevel() {
		return currentLevel;
	}
	public void setCurrentLevel(int currentLevel) {
		this.currentLevel = currentLevel;
	}
	public String getTechnology() {
		return technology;
	}
	public void setTechnology(String technology) {
		this.technology = technology;
	}
	public String getHealthStatus() {
		return healthStatus;
	}
	public void setHealthStatus(String healthStatus) {
		this.healthStatus = healthStatus;
	}
	public String getPlugStatus() {
		return plugStatus;
	}
	public void setPlugStatus(String plugStatus) {
		this.plugStatus = plugStatus;
	}
	public String getChargeStatus() {
		return chargeStatus;
	}
	public void setChargeStatus(String chargeStatus) {
		this.chargeStatus = chargeStatus;
	}
	public String getScale() {
		return scale;
	}
	public void setScale(String scale) {
		this.scale = scale;
	}
	public String getVoltage() {
		return voltage;
	}
	public void setVoltage(String voltage) {
		this.voltage = voltage;
	}
	public boolean isQuickCharger() {
		return quickCharger;
	}
	public void setQuickCharger(boolean quickCharger) {
		this.quickCharger = quickCharger;
	}
}
