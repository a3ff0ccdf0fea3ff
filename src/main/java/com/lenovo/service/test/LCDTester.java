/*
 * Launches ActivityLCDTest for a screen check through startActivityForResult with request code 10,
 * so the outcome goes back to the launching activity rather than to this class. testResult is
 * filled only through setTestResult, and saveRecord sends whatever it holds under the lcd_test
 * key. In one-key mode, start first prefixes the title with the test's 1-based position.
 */
package com.lenovo.service.test;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;

import com.google.myjson.Gson;
import com.lenovo.service.ActivityLCDTest;
import com.lenovo.service.data.Util;
import com.lenovo.service.model.ModelFlag3;

@SuppressLint("NewApi")
public class LCDTester implements HardwareTester {
	public static final String TEST_NAME = "显示屏检测";

	private String testResult;
	private Activity activity;
	private ModelFlag3 modelFlag3;
	private int flag;
	private Gson gson;
	private String title;
	/** 是否是一键检测 */
	private boolean isOneKeyTest;

	private OneKeyTestAction oneKeyTestAction;

	/**
	 * Needs to be called before saveRecord; otherwise the record carries null.
	 */
	public void setTestResult(String res) {
		this.testResult = res;
	}

	public LCDTester(Activity activity, int flag) {
		this.activity = activity;
		this.modelFlag3 = new ModelFlag3();
		this.flag = flag;
		gson = new Gson();
		title = TEST_NAME;
	}

	@Override
	public void saveRecord() {
		Util.SendTrack(activity, "lcd_test", testResult);
	}

	@Override
	public void start() {
		if (isOneKeyTest) {
			title = (getOneKeyTestAction().getOneKeyTest()
					.getCurrentTestIndex() + 1) + ". " + title;
		}
		Intent intent = new Intent();
		intent.setClass(activity, ActivityLCDTest.class);
		activity.startActivityForResult(intent, 10);

	}

	@Override
	public boolean isOneKeyTest() {
		return isOneKeyTest;
	}

	@Override
	public void setOneKeyTest(boolean isOneKeyTest) {
		this.isOneKeyTest = isOneKeyTest;
	}

	@Override
	public OneKeyTestAction getOneKeyTestAction() {
		return oneKeyTestAction;
	}

	@Override
	public void setOneKeyTestAction(OneKeyTestAction oneKeyTestAction) {
		this.oneKeyTestAction = oneKeyTestAction;
	}
}
