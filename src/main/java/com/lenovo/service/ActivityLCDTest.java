/*
 * Runs a screen colour test. After the user confirms the intro dialog, the background shows red,
 * green and blue for one second each, and then a dialog asks whether the display looked right. A
 * self-reposting Runnable on bgChangeTimerHandler ticks every second and sends a message to
 * bgChangeControlHandler, which moves currentColor to the next colour. The two handlers share
 * currentColor, and the chain stops once it reaches COLOR_NONE. In one-key mode the answer goes
 * back to the caller as a result code; otherwise it is saved through LCDTester and shown with a
 * retry option.
 */
package com.lenovo.service;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.lenovo.service.data.Constants;
import com.lenovo.service.data.Util;
import com.lenovo.service.test.LCDTester;
import com.lenovo.service.view.DialogForTowButton;

/**
 * 功能描述：LCD颜色测试Activity
 */
@SuppressLint("NewApi")
public class ActivityLCDTest extends BaseActivity {

	/**
	 * Marks that no colour step is active: the timer Runnable stops reposting itself when
	 * currentColor equals this value.
	 */
	private static final int COLOR_NONE = 0;

	/**
	 * Milliseconds each colour stays on screen and the delay between timer ticks.
	 */
	private static final int BG_CHANGER_DURATION = 1000;

	private Activity activity;
	private Handler bgChangeTimerHandler;
	private LinearLayout layoutBg;
	private int currentColor;
	private String testResult;
	private String alerTitle;
	private int flag;
	private boolean isOneKeyTest;

	/**
	 * Each tick, if a colour is still active, asks the control handler to advance and schedules
	 * the next tick. Timeline: t=0 red, t=1s green, t=2s blue, t=3s COLOR_NONE and the result
	 * dialog, t=4s the check fails and the chain ends.
	 */
	private Runnable changeBgColorRunnable = new Runnable() {

		@Override
		public void run() {

			if (currentColor != COLOR_NONE) {
				sendMessage(currentColor, "");
				bgChangeTimerHandler.postDelayed(changeBgColorRunnable,
						BG_CHANGER_DURATION);
			}

		}
	};

	/**
	 * Steps through red, green, blue, COLOR_NONE based on currentColor, not on msg.what. When blue
	 * ends it asks for the result only if the activity is not finishing, so a closed screen gets
	 * no dialog.
	 */
	private Handler bgChangeControlHandler = new Handler() {

		public void handleMessage(final Message msg) {
			if (currentColor == Color.RED) {
				currentColor = Color.GREEN;
				layoutBg.setBackgroundColor(currentColor);
			} else if (currentColor == Color.GREEN) {
				currentColor = Color.BLUE;
				layoutBg.setBackgroundColor(currentColor);
			} else if (currentColor == Color.BLUE) {
				currentColor = COLOR_NONE;
				if (!isFinishing()) {
					getTestResult();
				}
			}
			super.handleMessage(msg);
		};
	};

	public void onCreate(final Bundle savedInstanceState) {

		// Window features must be requested before any content is set, so this precedes
		// super.onCreate and setContentView.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		super.onCreate(savedInstanceState);

		setContentView(R.layout.hardware_test_lcd);

		activity = this;

		// 背景layout
		layoutBg = (LinearLayout) findViewById(R.id.lcd_bg);

		setClearParameter(R.id.root_hardware_test_lcd, null, null);

		Bundle bundleTest = getIntent().getExtras();
		flag = getIntent().getIntExtra("flag", 0);

		// Extras are optional: without them the test runs standalone with an unnumbered title.
		if (bundleTest != null) {
			isOneKeyTest = bundleTest.getBoolean("onKeyTest");
			// The sequence number is shown one-based: an incoming onKeyTestSeq of 2 gives the
			// title "3. 显示屏检测".
			int onKeyTestSeq = bundleTest.getInt("onKeyTestSeq", 0) + 1;
			alerTitle = String.valueOf(onKeyTestSeq) + ". " + "显示屏检测";
		} else {
			isOneKeyTest = false;
			alerTitle = "显示屏检测";
		}

		final DialogForTowButton builder = new DialogForTowButton(
				activity);

		final AlertDialog dialog = builder.getDialog();
		// The dialog cannot be dismissed by back or an outside tap, so the test starts only
		// through the button.
		dialog.setCancelable(false);
		builder.setButtonGoneTow();

		builder.setTitle(alerTitle);
		builder.setMessage("请注意观察显示屏是否显示正常！");
		builder.setPositiveButton("开始检测", new OnClickListener() {

			@Override
			public void onClick(final View v) {
				dialog.dismiss();
				// The server is notified at start only when both flag is 2 and the run is part of
				// a one-key test.
				if (flag == 2 && isOneKeyTest) {
					Util.sendFlag3ByServer(2, 7, 2, 1);
				}
				test();
			}
		});
	}

	/**
	 * Returns the outcome to the caller both as the result code (PASS or FAIL) and as the boolean
	 * extra "testResult".
	 */
	private void setResult(final boolean testResult) {
		Intent intent = new Intent();
		intent.putExtra("testResult", testResult);
		if (testResult) {
			setResult(Constants.HARDWARE_TEST_PASS, intent);
		} else {
			setResult(Constants.HARDWARE_TEST_FAIL, intent);
		}
	}

	/**
	 * 功能描述：开始测试
	 */
	private void test() {
		// Red is shown at once, and the first advance comes one duration later.
		currentColor = Color.RED;
		layoutBg.setBackgroundColor(currentColor);
		// A fresh Handler is made for each run, which "再测一次" triggers after the previous chain has
		// already ended.
		bgChangeTimerHandler = new Handler();
		bgChangeTimerHandler.postDelayed(changeBgColorRunnable,
				BG_CHANGER_DURATION);
	}

	/**
	 * Repeated key events go straight to the superclass. On SDK versions below 5, a first back
	 * press is routed to the empty onBackPressed and reported as unhandled.
	 */
	public boolean onKeyDown(final int keyCode, final KeyEvent event) {
		boolean r = true;

		if (event.getRepeatCount() == 0) { // 过滤掉重复事件
			// Android 2.0之前的版本
			if (Build.VERSION.SDK_INT < 5) {
				if (keyCode == KeyEvent.KEYCODE_BACK) { // keyCode == 4
					this.onBackPressed();
					r = false;
				} else {
					r = super.onKeyDown(keyCode, event);
				}
			} else { // Android 2.0及以后的版本
				r = super.onKeyDown(keyCode, event);
			}
		} else {
			r = super.onKeyDown(keyCode, event);
		}

		return r;
	}

	/**
	 * Left empty so that back presses routed here cannot leave the test midway.
	 */
	@Override
	public void onBackPressed() {

	}

	/**
	 * The colour goes in what and an empty string in obj; the receiving handler reads neither and
	 * uses currentColor.
	 */
	private void sendMessage(final int what, final String obj) {
		Message message = Message.obtain();
		message.what = what;
		message.obj = obj;
		bgChangeControlHandler.sendMessage(message);
	}

	/**
	 * 功能描述：比较是否正常
	 * 
	 */
	private void getTestResult() {
		// Asks the user to judge the display, using the same numbered title as the intro dialog.
		final DialogForTowButton builder = new DialogForTowButton(
				activity);
		final AlertDialog dialog = builder.getDialog();
		dialog.setCancelable(false);

		builder.setTitle(alerTitle).setMessage("显示屏是否显示正常?");

		builder.setPositiveButton("正常", new OnClickListener() {

			@Override
			public void onClick(final View v) {
				dialog.dismiss();

				// In one-key mode the answer is handed back and the screen closes; otherwise the
				// result is saved and shown here.
				if (isOneKeyTest) {
					if (flag == 2) {
						Util.sendFlag3ByServer(2, 7, 1, 1);
					}
					setResult(true);
					finish();
				} else {
					showResult(true);
				}

			}
		});

		builder.setNegativeButton("不正常", new OnClickListener() {

			@Override
			public void onClick(final View v) {
				dialog.dismiss();

				if (isOneKeyTest) {
					if (flag == 2) {
						Util.sendFlag3ByServer(2, 7, 0, 0);
					}
					setResult(false);
					finish();
				} else {
					showResult(false);
				}

			}
		});
	}

	/**
	 * 功能描述：显示测试结果
	 * 
	 * @param isRight
	 *            用户选择结果
	 */
	private void showResult(final boolean isRight) {
		// Records the user's answer as the text "正常" or "有问题" before showing the follow-up dialog.
		final LCDTester tester = new LCDTester(this, 0);

		String content = "您的显示屏没有问题！";
		String testResult = "正常";
		if (!isRight) {
			content = "您的显示屏有问题，请至维修站进一步检测维修！";
			testResult = "有问题";
		}
		tester.setTestResult(testResult);
		tester.saveRecord();

		final DialogForTowButton builder = new DialogForTowButton(
				activity);
		final AlertDialog dialog = builder.getDialog();
		dialog.setCancelable(false);
		// Both outcomes offer a retry that restarts the colour sequence. A pass can otherwise just
		// close, and a fail offers the service-station screen.
		if (isRight) {
			builder.setTitle("显示屏检测").setMessage(content);
			builder.setPositiveButton("确定", new OnClickListener() {

				@Override
				public void onClick(View v) {
					dialog.dismiss();
					finish();

				}
			});

			builder.setNegativeButton("再测一次", new OnClickListener() {

				@Override
				public void onClick(View v) {
					dialog.dismiss();
					test();

				}
			});

		} else {
			builder.setTitle("显示屏检测").setMessage(content);
			builder.setPositiveButton("服务网点", new OnClickListener() {

				@Override
				public void onClick(View v) {
					dialog.dismiss();
					Util.startActivityStationLBSFinish(activity);

				}
			});

			builder.setNegativeButton("再测一次", new OnClickListener() {

				@Override
				public void onClick(View v) {
					dialog.dismiss();
					test();

				}
			});
		}
	}
}
