/*
 * Bean describing one forum: a long id, its name and the product line it belongs to, each with a
 * plain getter and setter.
 */
package com.lenovo.service.model;

public class ModelForum {
	private long forumID;
	private String forumName;
	private String productLine;

	public long getForumID() {
		return forumID;
	}

	public void setForumID(long forumID) {
		this.forumID = forumID;
	}

	public String getProductLine() {
		return productLine;
	}

	public void setProductLine(String productLine) {
		this.productLine = productLine;
	}

	public String getForumName() {
		return forumName;
	}

	public void setForumName(String forumName) {
		this.forumName = forumName;
	}

}
