/*
 * Holds one page of FAQ search results with total and current counts, and derives hasMore from
 * those two counts.
 */
package com.lenovo.service.model;

import java.util.List;

public class ModelFAQSearchResult {

	private List<ModelFAQ> faqList;
	private boolean hasMore;
	private int totalSize;
	private int currentSize;
	public List<ModelFAQ> getFaqList() {
		return faqList;
	}
	public void setFaqList(List<ModelFAQ> faqList) {
		this.faqList = faqList;
	}
	public int getTotalSize() {
		return totalSize;
	}
	public void setTotalSize(int totalSize) {
		this.totalSize = totalSize;
		// Both size setters recompute hasMore, so the order of the calls does not matter. For
		// example, total 25 and then current 10 gives true; setting current to 25 afterwards gives
		// false.
		if(totalSize > currentSize)
			hasMore = true;
		else
			hasMore = false;		
	}
	public int getCurrentSize() {
		return currentSize;
	}
	public void setCurrentSize(int currentSize) {
		this.currentSize = currentSize;
		if(totalSize > currentSize)
			hasMore = true;
		else
			hasMore = false;
	}
	public boolean isHasMore() {
		return hasMore;
	}
	
}
