package com.lenovo.service.model;

import android.content.pm.ApplicationInfo;

public class ModelAppInfo {

	private String appName;
	private String packageName;
	private String versionName;
	private String versionCode;
	private ApplicationInfo appInfo;
	private boolean sys;
	private boolean boot;
	private boolean uploaded;
	public String getAppName() {
		return appName;
	}
	public void setAppName(String appName) {
		this.appName = appName;
	}
	public String getPackageName() {
		return packageName;
	}
	public void setPackageName(String packageName) {
		this.packageName = packageName;
	}
	public void setVersionName(String versionName) {
		this.versionName = versionName;
	}
	public void setVersionCode(String versionCode) {
		this.versionCode = versionCode;
	}
	public ApplicationInfo getAppInfo() {
		return appInfo;
	}
	public void setAppInfo(ApplicationInfo appInfo) {
		this.appInfo = appInfo;
	}
	public boolean isSys() {
		return sys;
	}
	public void setSys(boolean sys) {
		this.sys = sys;
	}
	public boolean isBoot() {
		return boot;
	}
	public void setBoot(boolean boot) {
		this.boot = boot;
	}
	public void setUploaded(boolean uploaded) {
		this.uploaded = uploaded;
	}
}
