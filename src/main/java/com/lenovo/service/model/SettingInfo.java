package com.lenovo.service.model;

public class SettingInfo {

	private String name;
	private String packageName;
	private String className;
	private String leOSClassName;

	public SettingInfo(String name, String packageName, String className, String leOSClassName) {
		this.name = name;
		this.packageName = packageName;
		this.className = className;
		this.leOSClassName = leOSClassName;
	}
}
