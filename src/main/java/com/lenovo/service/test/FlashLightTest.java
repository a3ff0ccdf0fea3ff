/*
 * Runs a manual flashlight check. start() shows a dialog whose button turns the torch on through
 * TorchManger for about three seconds, and the user then marks the result good or bad. In one-key
 * mode the verdict goes to OneKeyTestAction, is reported with Util.sendFlag3ByServer when flag is
 * 2, and the next test runs. Otherwise showResult records the verdict with Util.SendTrack and
 * offers a retry or, on failure, the service-station screen. The static kaiguan flag blocks a
 * second torch run until mHander closes the torch and resets the flag.
 */
package com.lenovo.service.test;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.app.ProgressDialog;
import android.content.Context;
import android.hardware.Camera;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.myjson.Gson;
import com.lenovo.service.R;
import com.lenovo.service.data.Constants;
import com.lenovo.service.data.Util;
import com.lenovo.service.model.ModelFlag3;
import com.lenovo.service.view.DialogForTowButton;

@SuppressLint("NewApi")
public class FlashLightTest implements HardwareTester {
	/**
	 * Static, so it is shared by every FlashLightTest instance. True means no torch run is in
	 * progress. The button sets it false when a run starts, and mHander sets it back to true.
	 */
	public static boolean kaiguan=true;
	private String title;
	private Activity activity;
	private AlertDialog alertDialog;
	private LinearLayout alertLayout;
	private TextView tv_quit;
	private TextView tv_agree;
	private ImageButton btnVibrator;
	private Builder builder;
	private AlertDialog dialog_1;
	private Vibrator vibrator;
	private String testResult;
	private TorchManger manger;
	private boolean isOneKeyTest;
	private OneKeyTestAction oneKeyTestAction;
	private ProgressDialog progressDialog;
	private ModelFlag3 modelFlag3;// 一键诊断对象
	private int flag;// 标记flag 为1是硬件检测 为2是一键诊断
	private Gson gson;
	private RelativeLayout relativelayout;//父布局
	private static final String TEST_NAME = "闪光灯检测";
	private Camera m_Camera;
	public Camera myCamera;
	/**
	 * Stores the activity and mode flag. The title starts as the bare test name, and start()
	 * prefixes it with a sequence number in one-key mode.
	 */
	public FlashLightTest(Activity activity,int  flag) {
		this.activity = activity;
		this.vibrator = (Vibrator) activity
				.getSystemService(Context.VIBRATOR_SERVICE);
		manger=new TorchManger();
		this.modelFlag3 = new ModelFlag3();
		this.flag = flag;
		gson = new Gson();
		this.title = TEST_NAME;

	}

	/**
	 * Sends testResult under the "flashlight_test" key. showResult assigns testResult just before
	 * calling this, so each record carries the verdict that was just shown.
	 */
	@Override
	public void saveRecord() {
		Util.SendTrack(activity, "flashlight_test", testResult);
	}

	/**
	 * Walks the view tree, drops each background drawable's callback and empties every ViewGroup.
	 * It does not recurse into AdapterView children, because AdapterView rejects removeAllViews
	 * with UnsupportedOperationException.
	 */
	private void unbindDrawables(View view) {
		if (view.getBackground() != null) {
			view.getBackground().setCallback(null);
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				if (!(((ViewGroup) view).getChildAt(i) instanceof AdapterView<?>)) {
					unbindDrawables(((ViewGroup) view).getChildAt(i));
				}
			}
			((ViewGroup) view).removeAllViews();
		}
	}

	@Override
	public void start() {
		// Prepends the 1-based position of this test in the one-key sequence. For example, current
		// index 3 gives "4. " in front of whatever title holds.
		if (isOneKeyTest) {
			title = (getOneKeyTestAction().getOneKeyTest().getCurrentTestIndex() + 1)
					+ ". " + title;
		}
		alertLayout = (LinearLayout) activity.getLayoutInflater().inflate(
				R.layout.layout_hardware_test_flashlight, null, false);
		// This layout is the container handed to TorchManger.openTorch when the torch is switched
		// on.
		relativelayout = (RelativeLayout) alertLayout
				.findViewById(R.id.relativelayout);
		btnVibrator = (ImageButton) alertLayout
				.findViewById(R.id.btn_vibrator);
		tv_quit = (TextView) alertLayout.findViewById(R.id.dialog_quit);
		tv_agree = (TextView) alertLayout.findViewById(R.id.dialog_agree);
		builder = Util.getDialogByApiLevel(activity);
		builder.setView(alertLayout);
		dialog_1 = builder.create();
		dialog_1.show();
		// Quit means the user saw no light. It is the failing verdict in both modes.
		tv_quit.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				dialog_1.dismiss();
				if (isOneKeyTest) {
					// In one-key mode the outcome is stored under 15 and the sequence moves on. The
					// result dialog is shown only outside that mode.
					getOneKeyTestAction().setTestResult(
							Constants.HARDWARE_ID_FLASHLIGHT, "有问题");
					// Reports the failure as 0, 0 under 15. The agree handler sends 1, 1 and the
					// torch button sends 2, 1.
					if (flag == 2) {
						Util.sendFlag3ByServer(2, 15, 0, 0);
					}
					getOneKeyTestAction().runNextTest(activity);
				} else {
					showResult(false);
				}
			}
		});
		// Agree is the passing verdict and mirrors the quit handler.
		tv_agree.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				dialog_1.dismiss();
				if (isOneKeyTest) {
					getOneKeyTestAction().setTestResult(
							Constants.HARDWARE_ID_FLASHLIGHT, "正常");
					if (flag == 2) {
						Util.sendFlag3ByServer(2, 15, 1, 1);
					}
					getOneKeyTestAction().runNextTest(activity);
				} else {
					showResult(true);
				}
			}
		});
		btnVibrator.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Log.e("vibrator", "begin to ");
				// The report is sent on every press in one-key diagnosis, even when a run is
				// already active and the torch is not reopened.
				if (flag == 2 && isOneKeyTest) {
					Util.sendFlag3ByServer(2, 15, 2, 1);
				}
				// While a run is active (kaiguan false), a press only logs and reports, so the
				// torch cannot be opened twice.
				if(kaiguan){
					kaiguan=false;
					manger.openTorch(activity,relativelayout);
					// The sleep runs off the UI thread. The message then moves the torch shutdown
					// onto mHander's thread about 3000 ms after opening. If the sleep is
					// interrupted, no message is sent and kaiguan stays false.
					new Thread(new Runnable() {
						public void run() {
							try {
								Thread.sleep(3000);
								mHander.sendEmptyMessage(1);	
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
						}
					}).start();
				}
				Log.e("vibrator", "called");
			}
		});
	}
	/**
	 * Created during construction, so it uses the Looper of the constructing thread. It ignores
	 * msg.what, so any message closes the torch and allows a new run.
	 */
	Handler mHander=new Handler(){
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			manger.closeTorch();
			kaiguan=true;
		};
	};


	/**
	 * The constructor shows an indeterminate progress dialog right away and stores it in the outer
	 * progressDialog field. The task then sleeps one second in the background and opens
	 * showResultChooser.
	 */
	private class WaitingVibrate extends AsyncTask<String, Void, String> {
		private Context context;

		public WaitingVibrate(Context context) {
			this.context = context;
			progressDialog = ProgressDialog.show(context, null,
					"正在振动...", true);
		}

		@Override
		protected String doInBackground(String... params) {
			try {
				Log.e("vibrator", "begin to wait");
				Thread.sleep(1000);
				Log.e("vibrator", "wait end");
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(String err) {
			// Skips dismissing when the activity is finishing, but the chooser is still requested
			// either way.
			if (!activity.isFinishing() && progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
			showResultChooser();
		}
	}

	/**
	 * Builds a non-cancelable two-button dialog, so the user must answer. Positive maps to "正常"
	 * and negative to "有问题". In one-key mode these paths store the result and advance without
	 * calling sendFlag3ByServer.
	 */
	private void showResultChooser() {
		final DialogForTowButton builder = new DialogForTowButton(activity);
		final AlertDialog dialog = builder.getDialog();
		dialog.setCancelable(false);
		builder.setTitle(title).setMessage("是否振动？");
		builder.setPositiveButton("振动", new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				dialog.dismiss();
				if (isOneKeyTest) {
					getOneKeyTestAction().setTestResult(
							Constants.HARDWARE_ID_FLASHLIGHT, "正常");
					getOneKeyTestAction().runNextTest(activity);
				} else {
					showResult(true);
				}
			}
		});
		builder.setNegativeButton("没振动", new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				dialog.dismiss();
				if (isOneKeyTest) {
					getOneKeyTestAction().setTestResult(
							Constants.HARDWARE_ID_FLASHLIGHT, "有问题");
					getOneKeyTestAction().runNextTest(activity);
				} else {
					showResult(false);
				}
			}
		});
	}

	/**
	 * Picks the message and testResult from isOK and records the verdict before building the
	 * dialog. A pass offers confirm or retry. A failure makes the neutral button visible for
	 * retry, plus service-station and close buttons. Retry calls start() again, which inflates a
	 * fresh dialog.
	 */
	private void showResult(boolean isOK) {
		String message = "您的闪光灯没有问题！";
		testResult = "正常";
		if (!isOK) {
			message = "您的闪光灯有问题，请至维修站进一步检测维修！";
			testResult = "有问题";
		}
		saveRecord();
		final DialogForTowButton builder = new DialogForTowButton(activity);
		final AlertDialog dialog = builder.getDialog();
		dialog.setCancelable(false);
		if (isOK) {// 测试振动器正常 显示 确定和再测一次
			builder.setTitle(TEST_NAME).setMessage(
					message);
			builder.setPositiveButton("确定", new OnClickListener() {
				@Override
				public void onClick(View arg0) {
					dialog.dismiss();
				}
			});
			builder.setNegativeButton("再测一次", new OnClickListener() {

				@Override
				public void onClick(View arg0) {
					dialog.dismiss();
					start();
				}
			});

		} else {// 显示服务网点 和再测一次按钮和关闭按钮
			builder.setNeutralButtonVisible();
			builder.setTitle(TEST_NAME).setMessage(
					message);
			builder.setPositiveButton("服务网点", new OnClickListener() {
				@Override
				public void onClick(View arg0) {
					dialog.dismiss();
					Util.startActivityStationLBS(activity);
				}
			});
			builder.setNeutralButton("再测一次", new OnClickListener() {

				@Override
				public void onClick(View arg0) {
					dialog.dismiss();
					start();
				}
			});
			builder.setNegativeButton("关闭", new OnClickListener() {
				@Override
				public void onClick(View arg0) {
					dialog.dismiss();
				}
			});
		}
	}

	@Override
	public boolean isOneKeyTest() {
		return isOneKeyTest;
	}

	/**
	 * In one-key mode, start() and the button handlers call getOneKeyTestAction() whenever this
	 * flag is true. The action must therefore be set before start().
	 */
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
