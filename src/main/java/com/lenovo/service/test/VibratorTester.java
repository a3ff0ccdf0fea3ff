/*
 * Runs the vibrator check. start() shows a custom dialog whose button vibrates the device for 1000
 * ms, and two text buttons let the user give a verdict. In one-key mode the verdict goes to
 * OneKeyTestAction under Constants.HARDWARE_ID_VIBRATOR, an extra server report is sent when flag
 * is 2, and the next test runs. Otherwise showResult sets and records testResult and offers
 * follow-up buttons, including a retry that reruns start(). The Vibrator service is fetched once,
 * in the constructor.
 */
package com.lenovo.service.test;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Vibrator;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.myjson.Gson;
import com.lenovo.service.R;
import com.lenovo.service.data.Constants;
import com.lenovo.service.data.Util;
import com.lenovo.service.model.ModelFlag3;
import com.lenovo.service.view.DialogForTowButton;

@SuppressLint("NewApi")
public class VibratorTester implements HardwareTester {
	private static final String TEST_NAME = "振动器检测";

	private Activity activity;
	private Vibrator vibrator;
	private String testResult;
	private ImageButton btnVibrator;

	// 自定义弹出框
	private AlertDialog.Builder builder;
	/**
	 * Shared with the listeners created in start(). showResultChooser and showResult each declare
	 * a local dialog_1 that hides this field.
	 */
	private AlertDialog dialog_1;
	private TextView tv_quit, tv_agree;
	private LinearLayout alertLayout;
	private String title;
	
	private ProgressDialog progressDialog;
	private AlertDialog alertDialog;
	
	private ModelFlag3 modelFlag3;
	private int flag;
	private Gson gson;
			
	public VibratorTester(Activity activity, int flag) {
		
		this.activity = activity;
		vibrator = (Vibrator) activity
				.getSystemService(Context.VIBRATOR_SERVICE);
		
		modelFlag3 = new ModelFlag3();
		this.flag=flag;
		gson = new Gson();
	
	    title =  "振动器检测";;
	    
	}

	@Override
	public void saveRecord() {

		Util.SendTrack(activity, "vibrator_test", testResult);
	}

	/**
	 * Walks the view tree depth-first. It detaches each background drawable's callback, then
	 * empties each ViewGroup. Children that are AdapterViews are not recursed into, because
	 * AdapterView rejects removeAllViews; the parent's removeAllViews still detaches them.
	 */
	private void unbindDrawables(View view) {
		if (view.getBackground() != null) {
			view.getBackground().setCallback(null);
		}
		if (view instanceof ViewGroup) {
			int i;
			for (i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				if (!((((ViewGroup) view).getChildAt(i)) instanceof AdapterView<?>)) {
					unbindDrawables(((ViewGroup) view).getChildAt(i));
				}
			}
			((ViewGroup) view).removeAllViews();
		}
	}

	// 自定义振动器测试

	@Override
	public void start() {

		// In one-key mode, getOneKeyTestAction() must already be non-null here. The 0-based
		// current index becomes a 1-based prefix: index 2 turns the title into "3. " followed by
		// the previous title.
		if (isOneKeyTest) {

			title = (getOneKeyTestAction().getOneKeyTest()
					.getCurrentTestIndex() + 1)
					+ ". " + title;

		}

		// A fresh layout and dialog are built on every call, so a retry from showResult does not
		// reuse the previous run's views.
		alertLayout = (LinearLayout) activity.getLayoutInflater().inflate(R.layout.hardware_test_vibrator3, null,
				false);
		btnVibrator = (ImageButton) alertLayout.findViewById(R.id.btn_vibrator);
		
		tv_quit = (TextView) alertLayout.findViewById(R.id.dialog_quit);
		tv_agree = (TextView) alertLayout.findViewById(R.id.dialog_agree);

		builder = Util.getDialogByApiLevel(activity);

		builder.setView(alertLayout);
		dialog_1 = builder.create();
		dialog_1.show();

		tv_quit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {

				dialog_1.dismiss();
				// Failure path. With flag 2 the server report carries arguments 2, 4, 0, 0,
				// against 2, 4, 1, 1 for the pass button below.
				if (isOneKeyTest) {
					getOneKeyTestAction().setTestResult(Constants.HARDWARE_ID_VIBRATOR, "有问题");
					if (flag == 2) {
						Util.sendFlag3ByServer(2, 4, 0, 0);
					}
					getOneKeyTestAction().runNextTest(activity);
				} else {
					showResult(false);
				}
			}
		});

		tv_agree.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {

				dialog_1.dismiss();
				
				if (isOneKeyTest) {
					getOneKeyTestAction().setTestResult(Constants.HARDWARE_ID_VIBRATOR, "正常");
					if (flag == 2) {
						Util.sendFlag3ByServer(2, 4, 1, 1);
					}
					getOneKeyTestAction().runNextTest(activity);
				} else {
					showResult(true);
				}
			}
		});

		btnVibrator.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Log.e("vibrator", "begin to ");
				// The button press itself is reported only in one-key mode with flag 2.
				// vibrate(1000) returns at once while the motor runs for 1000 ms.
				if (flag == 2 && isOneKeyTest) {
					Util.sendFlag3ByServer(2, 4, 2, 1);
				}
				vibrator.vibrate(1000);
				Log.e("vibrator", "called");
			}
		});
	}

	/**
	 * Shows an indeterminate progress dialog when constructed and sleeps one second off the UI
	 * thread, the same length as the vibration. It then opens showResultChooser back on the UI
	 * thread.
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
			// Skips the dismiss when the activity is finishing or the dialog is no longer showing,
			// since dismissing a dialog whose window is gone can throw.
			if (!activity.isFinishing() && progressDialog.isShowing())
				progressDialog.dismiss();
			showResultChooser();
		}
	}
	
	/**
	 * A non-cancelable verdict prompt that uses title. It passes the verdict to the one-key flow
	 * or to showResult as start() does, but sends no server report.
	 */
	private void showResultChooser() {
		final DialogForTowButton builder = new DialogForTowButton(activity);
		final AlertDialog dialog_1 = builder.getDialog();
		dialog_1.setCancelable(false);
		builder.setTitle(title).setMessage("是否振动？");
		builder.setPositiveButton("振动", new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				dialog_1.dismiss();
				if (isOneKeyTest) {
					getOneKeyTestAction().setTestResult(Constants.HARDWARE_ID_VIBRATOR, "正常");
					getOneKeyTestAction().runNextTest(activity);
				} else {
					showResult(true);
				}
			}
		});
				
		builder.setNegativeButton("没振动", new View.OnClickListener() {
				
			@Override
			public void onClick(View view) {
				dialog_1.dismiss();
				if (isOneKeyTest) {
					getOneKeyTestAction().setTestResult(Constants.HARDWARE_ID_VIBRATOR, "有问题");
					getOneKeyTestAction().runNextTest(activity);
				} else {
					showResult(false);
				}
			}
		});
					

	}
	/**
	 * testResult is set before saveRecord so the record carries this verdict. On failure, a model
	 * name containing the checked substring gets a hint to check the system vibration setting
	 * first; every other model gets the repair message.
	 */
	private void showResult(boolean isOK) {
		
		String result = "您的振动器没有问题！";
		testResult = "正常";
		if (!isOK) {
			if (Util.GET_PHONE_MODEL().contains("ZUK")) {
				result = "请确认\"设置》声音和振动》振动\"已开启，开启后再次测试；如果已开启，请至维修站进一步检测维修！";
			} else {
				result = "您的振动器有问题，请至维修站进一步检测维修！";
			}
			testResult = "有问题";
		}
		saveRecord();

		final DialogForTowButton builder = new DialogForTowButton(activity);
		final AlertDialog dialog_1 = builder.getDialog();
		dialog_1.setCancelable(false);
		if (isOK) {

			builder.setTitle("振动器检测").setMessage(result);
			builder.setPositiveButton("确定", new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					dialog_1.dismiss();
				}
			});
			builder.setNegativeButton("再测一次", new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					dialog_1.dismiss();
                    start();
				}
			});
		} else {
			// The failure dialog adds a third, neutral button. It offers service-station lookup,
			// retry and close, while the pass dialog has only confirm and retry.
			builder.setNeutralButtonVisible();
			builder.setTitle("振动器检测").setMessage(result);
			builder.setPositiveButton("服务网点", new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					dialog_1.dismiss();
                    Util.startActivityStationLBS(activity);
				}
			});
			builder.setNeutralButton("再测一次", new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					dialog_1.dismiss();
					start();
				}
			});
			builder.setNegativeButton("关闭", new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					dialog_1.dismiss();
				}
			});
			
		}
	}


	/**
	 * Defaults to false, so a tester runs standalone unless setOneKeyTest(true) is called.
	 */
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
