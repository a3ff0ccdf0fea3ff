package com.lenovo.service.model;

/**
 * 分页列表的公共部分：总数、已取数量，由此判断是否还有更多
 */
public class ModelPageList {

	private int totalSize;
	private int currentSize;
	public int getTotalSize() {
		return totalSize;
	}
	public void setTotalSize(int totalSize) {
		this.totalSize = totalSize;
	}
	public int getCurrentSize() {
		return currentSize;
	}
	public void setCurrentSize(int currentSize) {
		this.currentSize = currentSize;
	}
	public boolean isHasMore() {
		return totalSize > currentSize;
	}
}
