package com.lenovo.service.model;

import java.util.List;

public class ModelAccArticleList extends ModelPageList {

	private List<ModelAccArticle> articleList;
	public List<ModelAccArticle> getArticleList() {
		return articleList;
	}
	public void setArticleList(List<ModelAccArticle> articleList) {
		this.articleList = articleList;
	}
}
