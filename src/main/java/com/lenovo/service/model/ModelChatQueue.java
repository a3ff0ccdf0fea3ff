/*
 * Bean carrying the state of the online customer-service queue: two boolean flags, two messages, a
 * queue id and an int remote flag. It only stores values. Nothing enforces which fields apply for
 * a given isWorkingTime, so callers must check that flag before reading isOpen or closeMsg.
 */
package com.lenovo.service.model;

/**
 * @Description: 在线客服队列信息
 * @File: ModelChatQueue.java 
 * @Package com.lenovo.service.model 
 */
public class ModelChatQueue {

	/**
	 * 是否在工作时间内
	 */
	private boolean isWorkingTime;
	/**
	 * 只有在工作时间内才有效
	 * 在线客服是否有坐席在线
	 */
	private boolean isOpen;
	/**
	 * 只有在工作时间外才有效
	 * 在线客服坐席不在线的提示
	 */
	private String closeMsg;
	private int queueID;
	private String notWorkingMsg;
	/**
	 * Kept as an int rather than a boolean; the class gives no meaning to its values.
	 */
	private int hasRemote;

	public boolean isWorkingTime() {
		return isWorkingTime;
	}

	/**
	 * The boolean setters drop the "is" prefix (setWorkingTime, setOpen), matching the bean
	 * convention for boolean fields named isX.
	 */
	public void setWorkingTime(boolean isWorkingTime) {
		this.isWorkingTime = isWorkingTime;
	}

	public boolean isOpen() {
		return isOpen;
	}

	public void setOpen(boolean isOpen) {
		this.isOpen = isOpen;
	}

	public String getCloseMsg() {
		return closeMsg;
	}

	public void setCloseMsg(String closeMsg) {
		this.closeMsg = closeMsg;
	}

	public int getQueueID() {
		return queueID;
	}

	public void setQueueID(int queueID) {
		this.queueID = queueID;
	}

	public String getNotWorkingMsg() {
		return notWorkingMsg;
	}

	public void setNotWorkingMsg(String notWorkingMsg) {
		this.notWorkingMsg = notWorkingMsg;
	}

	public int getHasRemote() {
		return hasRemote;
	}

	public void setHasRemote(int hasRemote) {
		this.hasRemote = hasRemote;
	}

	
}
