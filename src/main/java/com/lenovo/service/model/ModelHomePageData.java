/*
 * Stores home page data as plain fields with getters and setters. Counts start at 0 and the object
 * fields start at null, and nothing is defaulted or checked. Recommended apps and evaluations use
 * two fixed numbered slots each instead of lists, so at most two of each can be carried.
 */
package com.lenovo.service.model;

import java.util.List;

/**
 * @Description: 首页数据 
 * 包括广告、最新公告数量、最新推送数量、最新客户端版本信息、推荐应用、点评信息
 * @File: ModelHomePageData.java 
 * @Package com.lenovo.service.model 
 */
public class ModelHomePageData {

	/**
	 * 广告信息
	 */
	private List<ModelAd> adList ;
	
	/**
	 * 最新公告数量
	 */
	private int newAnnounceNumber ;
	
	/**
	 * 最新推送信息数量
	 */
	private int newPushNumber ;
	
	/**
	 * 最新客户端版本信息
	 */
	private ModelApkVersion lastestApkVersion ;
	
	/**
	 * 推荐应用1
	 */
	private ModelRecommendApp recommendApp1 ;
	
	/**
	 * 推荐应用2
	 */
	private ModelRecommendApp recommendApp2 ;
	
	/**
	 * 点评信息1
	 */
	private ModelEvaluation evaluation1 ;
	
	/**
	 * 点评信息2
	 */
	private ModelEvaluation evaluation2 ;
	
	public List<ModelAd> getAdList() {
		return adList;
	}
	/**
	 * Keeps the caller's list, not a copy, so later changes to that list show through getAdList.
	 */
	public void setAdList(List<ModelAd> adList) {
		this.adList = adList;
	}
	public int getNewAnnounceNumber() {
		return newAnnounceNumber;
	}
	public void setNewAnnounceNumber(int newAnnounceNumber) {
		this.newAnnounceNumber = newAnnounceNumber;
	}
	public int getNewPushNumber() {
		return newPushNumber;
	}
	public void setNewPushNumber(int newPushNumber) {
		this.newPushNumber = newPushNumber;
	}
	public ModelApkVersion getLastestApkVersion() {
		return lastestApkVersion;
	}
	public void setLastestApkVersion(ModelApkVersion lastestApkVersion) {
		this.lastestApkVersion = lastestApkVersion;
	}
	/**
	 * The numbered slots are independent fields; either one may be null while the other is set.
	 */
	public ModelRecommendApp getRecommendApp1() {
		return recommendApp1;
	}
	public void setRecommendApp1(ModelRecommendApp recommendApp1) {
		this.recommendApp1 = recommendApp1;
	}
	public ModelRecommendApp getRecommendApp2() {
		return recommendApp2;
	}
	public void setRecommendApp2(ModelRecommendApp recommendApp2) {
		this.recommendApp2 = recommendApp2;
	}
	public ModelEvaluation getEvaluation1() {
		return evaluation1;
	}
	public void setEvaluation1(ModelEvaluation evaluation1) {
		this.evaluation1 = evaluation1;
	}
	public ModelEvaluation getEvaluation2() {
		return evaluation2;
	}
	public void setEvaluation2(ModelEvaluation evaluation2) {
		this.evaluation2 = evaluation2;
	}
	
}
