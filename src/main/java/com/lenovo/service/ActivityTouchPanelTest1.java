package com.lenovo.service;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.lenovo.service.data.Constants;
import com.lenovo.service.data.Util;
import com.lenovo.service.test.TouchPadTester;
import com.lenovo.service.test.TouchPanelTester1;
import com.lenovo.service.view.DialogForTowButton;

/**
 * 功能描述：触摸屏检测Activity，方块全部变绿为正常，按后退键退出为有问题
 */
@SuppressLint("NewApi")
public class ActivityTouchPanelTest1 extends BaseActivity {

	private TouchPadTester touchPad;
	private String alerTitle;
	private int flag;
	private boolean isOneKeyTest;

	public void onCreate(final Bundle savedInstanceState) {
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.hardware_test_touch_panel1);
		setClearParameter(R.id.root_hardware_test_touch_panel, null, null);

		touchPad = new TouchPadTester(this);
		touchPad.setOnAllTouched(new Runnable() {
			@Override
			public void run() {
				result(true);
			}
		});
		((ViewGroup) findViewById(R.id.layout_touch_panel)).addView(touchPad,
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

		Bundle bundleTest = getIntent().getExtras();
		flag = getIntent().getIntExtra("flag", 0);
		isOneKeyTest = bundleTest != null && bundleTest.getBoolean("onKeyTest");
		alerTitle = TouchPanelTester1.TEST_NAME;
		if (isOneKeyTest) {
			// 单项检测已由 TouchPanelTester1 提示过，一键检测在这里提示
			alerTitle = (bundleTest.getInt("onKeyTestSeq", 0) + 1) + ". " + alerTitle;
			final DialogForTowButton builder = new DialogForTowButton(this);
			final AlertDialog dialog = builder.getDialog();
			dialog.setCancelable(false);
			builder.setButtonGoneTow();
			builder.setTitle(alerTitle);
			builder.setMessage(getString("LENOVO P2C72".equals(Util.GET_PHONE_MODEL().toUpperCase())
					? R.string.tips_test_touch_panel_p2 : R.string.tips_test_touch_panel_others));
			builder.setPositiveButton("开始检测", new OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
					if (flag == 2) {
						Util.sendFlag3ByServer(2, 8, 2, 1);
					}
				}
			});
		}
	}

	@Override
	public void onBackPressed() {
		result(false);
	}

	private void result(boolean isOK) {
		if (isOneKeyTest) {
			if (flag == 2) {
				Util.sendFlag3ByServer(2, 8, isOK ? 1 : 0, isOK ? 1 : 0);
			}
			Intent intent = new Intent();
			intent.putExtra("testResult", isOK);
			setResult(isOK ? Constants.HARDWARE_TEST_PASS : Constants.HARDWARE_TEST_FAIL, intent);
			finish();
		} else {
			showResult(isOK);
		}
	}

	/**
	 * 功能描述：显示测试结果
	 */
	private void showResult(boolean isOK) {
		TouchPanelTester1 tester = new TouchPanelTester1(this, 0);
		tester.setTestResult(isOK ? "正常" : "有问题");
		tester.saveRecord();

		final DialogForTowButton builder = new DialogForTowButton(this);
		final AlertDialog dialog = builder.getDialog();
		dialog.setCancelable(false);
		builder.setTitle(alerTitle);
		OnClickListener retry = new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				touchPad.reset();
			}
		};
		if (isOK) {
			builder.setMessage("您的触摸屏没有问题！");
			builder.setPositiveButton("确定", new OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
					finish();
				}
			});
			builder.setNegativeButton("再测一次", retry);
		} else {
			builder.setNeutralButtonVisible();
			builder.setMessage("您的触摸屏有问题，请至维修站进一步检测维修！");
			builder.setPositiveButton("服务网点", new OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
					Util.startActivityStationLBSFinish(ActivityTouchPanelTest1.this);
				}
			});
			builder.setNeutralButton("再测一次", retry);
			builder.setNegativeButton("关闭", new OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
					finish();
				}
			});
		}
	}
}
