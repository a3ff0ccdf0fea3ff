/*
 * Presents the touch-screen test as one dialog built by Util.getDialogByApiLevel, with TEST_NAME
 * as its title, an instruction message, start and cancel buttons and a cancel listener. saveRecord
 * reports whatever testResult holds under the "touch_panel_test" key. That value stays null until
 * setTestResult is called, so setTestResult must come first. The one-key flag and action are only
 * stored and returned for callers that go through the HardwareTester interface.
 */
package com.lenovo.service.test;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.lenovo.service.data.Util;

@SuppressLint("NewApi")
public class TouchPanelTester implements HardwareTester {

	public static final String TEST_NAME = "触摸屏检测";

	private Activity activity;
	private String testResult;

	public void setTestResult(String testResult) {
		this.testResult = testResult;
	}

	public TouchPanelTester(Activity activity) {
		this.activity = activity;
	}

	@Override
	public void saveRecord() {

		Util.SendTrack(activity, "touch_panel_test", testResult);
	}

	@Override
	public void start() {

		AlertDialog.Builder builder = Util.getDialogByApiLevel(activity);

		// The builder calls are chained, and the closing show() both creates and displays the
		// dialog; no reference to the dialog is kept.
		builder.setTitle(TEST_NAME)
				.setMessage(
						"请触击所有方块，如果方块所在触摸区域有效，则方块会变成绿色。\n\n按后退键可退出检测。")
				.setPositiveButton("开始检测",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {

							}
						})
				.setNegativeButton("取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {

					}
				})
				.setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {

					}
				}).show();

	}

	private boolean isOneKeyTest;

	@Override
	public boolean isOneKeyTest() {
		return isOneKeyTest;
	}

	@Override
	public void setOneKeyTest(boolean isOneKeyTest) {
		this.isOneKeyTest = isOneKeyTest;
	}

	private OneKeyTestAction oneKeyTestAction;

	@Override
	public OneKeyTestAction getOneKeyTestAction() {

		return oneKeyTestAction;
	}

	@Override
	public void setOneKeyTestAction(OneKeyTestAction oneKeyTestAction) {

		this.oneKeyTestAction = oneKeyTestAction;
	}
}
