/*
 * Home page payload that shares the ad list, push count and latest app version with
 * ModelHomePageData. In place of the announcement count, recommended apps and evaluations, it
 * carries a single ModelLeMei object and a new-guide count.
 */
package com.lenovo.service.model;

import java.util.List;

/**
 * @Description: 首页数据
 * @File: ModelHomePageData3.java 
 * @Package com.lenovo.service.model 
 */
public class ModelHomePageData3 {

	/**
	 * 广告信息
	 */
	private List<ModelAd> adList ;
	
	/**
	 * 乐美信息
	 */
	private ModelLeMei leMei ;
	
	/**
	 * 最新推送信息数量
	 */
	private int newPushNumber ;
	
	/**
	 * 最新指南数量
	 */
	private int newGuideNumber ;
	
	/**
	 * 最新客户端版本信息
	 */
	private ModelApkVersion lastestApkVersion ;

	public List<ModelAd> getAdList() {
		return adList;
	}

	/**
	 * Stores the given list by reference; the counts default to 0 and the objects to null until
	 * they are set.
	 */
	public void setAdList(List<ModelAd> adList) {
		this.adList = adList;
	}

	public ModelApkVersion getLastestApkVersion() {
		return lastestApkVersion;
	}

	public void setLastestApkVersion(ModelApkVersion lastestApkVersion) {
		this.lastestApkVersion = lastestApkVersion;
	}

	public ModelLeMei getLeMei() {
		return leMei;
	}

	public void setLeMei(ModelLeMei leMei) {
		this.leMei = leMei;
	}

	public int getNewPushNumber() {
		return newPushNumber;
	}

	public void setNewPushNumber(int newPushNumber) {
		this.newPushNumber = newPushNumber;
	}

	public int getNewGuideNumber() {
		return newGuideNumber;
	}

	public void setNewGuideNumber(int newGuideNumber) {
		this.newGuideNumber = newGuideNumber;
	}

	
	
}
