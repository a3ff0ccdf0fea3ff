/*
 * Bean holding three prize strings, one each for levels A, B and C, with plain getters and setters
 * and no checks.
 */
package com.lenovo.service.model;

/**
 * 该类表示ABC抽奖机会的中奖等级
 *
 */
public class ModelAward {
	private String prizeA;
	private String prizeB;
	private String prizeC;
	public String getPrizeA() {
		return prizeA;
	}
	public void setPrizeA(String prizeA) {
		this.prizeA = prizeA;
	}
	public String getPrizeB() {
		return prizeB;
	}
	public void setPrizeB(String prizeB) {
		this.prizeB = prizeB;
	}
	public String getPrizeC() {
		return prizeC;
	}
	public void setPrizeC(String prizeC) {
		this.prizeC = prizeC;
	}

	
}
