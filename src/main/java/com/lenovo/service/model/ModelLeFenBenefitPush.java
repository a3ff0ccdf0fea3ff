package com.lenovo.service.model;

import java.util.List;

public class ModelLeFenBenefitPush extends ModelPageList {

	private List<ModelLFBenefitCard> cardList;
	private int currentMaxId;
	public List<ModelLFBenefitCard> getCardList() {
		return cardList;
	}
	public void setCardList(List<ModelLFBenefitCard> cardList) {
		this.cardList = cardList;
	}
	public int getCurrentMaxId() {
		return currentMaxId;
	}
	public void setCurrentMaxId(int currentMaxId) {
		this.currentMaxId = currentMaxId;
	}
}
