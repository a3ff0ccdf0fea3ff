package com.lenovo.service.view;

/**
 * Title: GifAction<br>
 * Description: GIF图片处理
 */
public interface GifAction {
	/**
	 * 解析图片线程是否解析完毕
	 * 
	 * @param parseStatus
	 *            : 解析完毕true;false解析失败
	 * @param frameIndex
	 *            : 第几帧
	 */
	public void parseOk(boolean parseStatus, int frameIndex);
}
