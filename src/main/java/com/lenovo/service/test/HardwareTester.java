/*
 * Contract for one hardware check: start runs it and saveRecord logs it. The one-key accessors let
 * a batch runner chain tests, and the strings are result values.
 */
package com.lenovo.service.test;

public interface HardwareTester {
	/** 检测失败 */
	String TEST_FAIL = "检测失败";
	/** 检测中断 */
	String TEST_INTERRUPT = "检测中断";
	/** 正常 */
	String TEST_OK = "正常";
	/** 有问题 */
	String TEST_NOT_OK = "有问题";
	public void saveRecord();
	public void start();
	
	public boolean isOneKeyTest();
	public void setOneKeyTest(boolean isOneKeyTest);
	public OneKeyTestAction getOneKeyTestAction();
	public void setOneKeyTestAction(OneKeyTestAction oneKeyTestAction);
}
