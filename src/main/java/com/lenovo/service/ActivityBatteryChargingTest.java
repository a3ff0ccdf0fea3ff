/*
 * Shows the phone's battery readings and lets the user say whether charging works. onResume calls
 * test(), which binds the views and buttons and starts a background read of battery info. When
 * that read finishes it draws the screen and starts a self-reposting runnable; each tick posts a
 * message whose handler calls updateInfo, and onPause stops the loop. batteryInfo is written on
 * the worker thread and read on the UI thread. In one-key mode a button sets a PASS or FAIL result
 * and finishes; otherwise a result dialog is shown.
 */
package com.lenovo.service;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.lenovo.service.data.Constants;
import com.lenovo.service.data.SoftwareInfo;
import com.lenovo.service.data.Util;
import com.lenovo.service.model.ModelBatteryInfo;
import com.lenovo.service.test.LCDTester;
import com.lenovo.service.view.DialogForTowButton;

@SuppressLint("NewApi")
public class ActivityBatteryChargingTest extends Activity {
	/**
	 * Delay in milliseconds passed to postDelayed, so the screen is redrawn about every 10 ms
	 * while the activity is in the foreground.
	 */
	private final static int INFO_UPDATE_DURATION = 10;
	private TextView tv_battery_status, tv_battery_level_on_image,tv_battery_max, tv_battery_charge_status,
			tv_battery_plug, tv_battery_voltage,tv_battery_technology;
	private ImageView iv_battery_status, iv_battery_charge_status;

	private ModelBatteryInfo batteryInfo;
	private Handler infoUpdateTimerHandler;
	private TextView btn_battery_change;
	private TextView btn_battery_not_change;
	/**
	 * True only when the launching intent has the "onKeyTest" extra set. It decides whether the
	 * buttons return a result and whether back is blocked.
	 */
	private boolean isOneKeyTest;
	private String testResult;

	private String alertTitle;
	/**
	 * Read from the "flag" extra, defaulting to 0; only the value 2 triggers the sendFlag3ByServer
	 * reports.
	 */
	private int flag;
	private Activity activity;
	/**
	 * Reposts itself after each run, so the loop has no end of its own. It is started in
	 * onPostExecute and stopped only by removeCallbacks in onPause.
	 */
	private Runnable infoUpdateRunnable = new Runnable() {
		public void run() {
			sendMessage(0, "");
			infoUpdateTimerHandler.postDelayed(this, INFO_UPDATE_DURATION);
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before setContentView, which is why this runs first.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.hardware_test_battery);
		activity=ActivityBatteryChargingTest.this;
		// Keeps the activity open when it is shown as a dialog and the user touches outside it.
		ActivityBatteryChargingTest.this.setFinishOnTouchOutside(false);
		
		Bundle bundle = this.getIntent().getExtras();
		// Read apart from the bundle, so it still gets its default of 0 when there are no extras.
		flag=this.getIntent().getIntExtra("flag", 0);
		if (bundle != null) {
			isOneKeyTest = bundle.getBoolean("onKeyTest", false);
			if (isOneKeyTest) {
				// Numbers the title from the sequence extra; for example, onKeyTestSeq 2 gives a
				// "3. " prefix.
				int testSeq = bundle.getInt("onKeyTestSeq", 0) + 1;
				alertTitle = testSeq + ". 电池充电检测";

			} else {
				isOneKeyTest = false;
				alertTitle = "电池充电检测";

			}
		} else {
			isOneKeyTest = false;
			alertTitle = "电池充电检测";
		}
		
	}

	/**
	 * Ignores what and obj: every message, whatever its contents, causes one full redraw.
	 */
	private Handler infoUpdateControlHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			updateInfo();
			super.handleMessage(msg);
		}
	};

	/**
	 * Called from the runnable with what 0 and an empty obj; the handler only uses the message as
	 * a trigger.
	 */
	private void sendMessage(int what, String obj) {
		Message msg = Message.obtain();
		msg.what = what;
		msg.obj = obj;
		infoUpdateControlHandler.sendMessage(msg);
	}
	
	@Override
	protected void onPause() {
		try {
			// The exception is caught and logged so that pausing still stops the timer and reaches
			// super.onPause.
			SoftwareInfo.unregister(this.getApplicationContext());
		} catch (IllegalArgumentException e) {
			Log.e("battery test", e.getLocalizedMessage());
		}
		// Without this the runnable would keep redrawing while the activity is paused.
		if (infoUpdateTimerHandler != null)
			infoUpdateTimerHandler.removeCallbacks(infoUpdateRunnable);
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every resume. The views and listeners are bound again, and a new timer handler
		// and a new loading task are created each time.
		test();
		
	}

	

	public void test() {
		Util.SendTrack(
				this.getApplicationContext(),
				"battery_test", 
				Util.GET_PHONE_MODEL());
		// First read runs on the UI thread with false; the background task later replaces it with
		// a read using true.
		batteryInfo = SoftwareInfo.BATTERY_INFO(this.getApplicationContext(), false);
		tv_battery_status = (TextView) this.findViewById(R.id.tv_battery_status);
		tv_battery_plug = (TextView)this.findViewById(R.id.tv_battery_plug);
		tv_battery_max = (TextView) this.findViewById(R.id.tv_battery_max);
		tv_battery_charge_status = (TextView) this.findViewById(R.id.tv_battery_charge_status);
		tv_battery_voltage = (TextView) this.findViewById(R.id.tv_battery_voltage);
		tv_battery_technology = (TextView)this.findViewById(R.id.tv_battery_technology);
		iv_battery_status = (ImageView) this.findViewById(R.id.iv_battery_status);
		iv_battery_charge_status = (ImageView) this.findViewById(R.id.iv_battery_charge_status);
		tv_battery_level_on_image=(TextView)this.findViewById(R.id.tv_battery_level_on_image);
		
		btn_battery_change=(TextView) findViewById(R.id.btn_battery_change);
		btn_battery_change.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				// In one-key mode the result goes straight to the caller with no dialog. With flag
				// 2 a pass report (1, 1) is sent first.
				if (isOneKeyTest) {
					if(flag==2) Util.sendFlag3ByServer(2, 9, 1, 1);
					setResult(true);
					ActivityBatteryChargingTest.this.finish();					
				} else {
					showResult(true);
				}
			
			}
			
		});
		btn_battery_not_change=(TextView)findViewById(R.id.btn_battery_not_change);
		btn_battery_not_change.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				if (isOneKeyTest) {
					// Same as the pass button, but the report is (0, 0) and the result is FAIL.
					if(flag==2) Util.sendFlag3ByServer(2, 9, 0, 0);
					setResult(false);
					ActivityBatteryChargingTest.this.finish();					
				} else {
					showResult(false);
				}
			
			}
			
		});
		// Created here rather than in onCreate, so each resume posts the refresh loop on a fresh
		// handler.
		infoUpdateTimerHandler = new Handler();
		new LoadingBatterInfoTask(getApplicationContext()).execute();
	}

	/**
	 * Returns the outcome twice: as the result code (PASS or FAIL) and as a boolean "testResult"
	 * extra.
	 */
	private void  setResult(boolean testResult){
		Intent it = new Intent();
		it.putExtra("testResult", testResult);
		if(testResult)
			this.setResult(Constants.HARDWARE_TEST_PASS, it);
		else
			this.setResult(Constants.HARDWARE_TEST_FAIL, it);	
	}
	
	/**
	 * Non-cancellable dialog. On pass both buttons dismiss and finish. On fail the positive button
	 * opens the service-station screen through Util, and the negative button finishes.
	 */
	private void showResult(final boolean testResult){
		
		String str="您的电池充电没有问题！";
		String str1 = "正常";
		if(!testResult){	
			str="您的电池充电有问题，请至维修站进一步检测维修！";
			str1="有问题";
		}
		Util.SendTrack(this, "battery_test", str1);
		// 显示测试结果
		DialogForTowButton builder = new DialogForTowButton(activity);
		final AlertDialog dialog = builder.getDialog();
		dialog.setCancelable(false);
		if(testResult){
			builder.setTitle(alertTitle)
			.setMessage(str);
			builder.setPositiveButton("确定", new View.OnClickListener() {		
				public void onClick(View arg0) {
					dialog.dismiss();	
					finish();
				}
			});
		builder.setNegativeButton("关闭", new android.view.View.OnClickListener() {

			@Override
			public void onClick(View v) {				
				dialog.dismiss();				
				finish();
			}
		});
		}else {
			builder.setTitle(alertTitle)
			.setMessage(str);
			builder.setPositiveButton("服务网点", new View.OnClickListener() {			
				public void onClick(View arg0) {							
					dialog.dismiss();				
					Util.startActivityStationLBSFinish(activity);
				}			
			});
			builder.setNegativeButton("关闭", new android.view.View.OnClickListener() {

				@Override
				public void onClick(View v) {				
					dialog.dismiss();				
					finish();
				}
			});
		}		
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only platform versions below 5 reach this branch, because onBackPressed is not
		// dispatched by the framework there. Newer versions go to super, which calls onBackPressed
		// itself.
		if (event.getRepeatCount() == 0 && android.os.Build.VERSION.SDK_INT < 5) {
			if (keyCode == KeyEvent.KEYCODE_BACK) {
				onBackPressed();
				return false;
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onBackPressed() {
		// Back is refused in one-key mode, so the caller always gets an explicit result from one
		// of the two buttons.
		if (isOneKeyTest) {
			Toast.makeText(this, "请点击界面下方按钮选择检测结果", Toast.LENGTH_SHORT)
					.show();
		} else {
			finish();
		}
	}

	private class LoadingBatterInfoTask extends AsyncTask<String, Void, String> {

		private Context context;

		public LoadingBatterInfoTask(Context context) {
			this.context = context;
		}

		@Override
		protected String doInBackground(String... params) {
			// Writes the shared field from the worker thread; onPostExecute then reads it on the
			// UI thread.
			batteryInfo = SoftwareInfo.BATTERY_INFO(this.context, true);
			return null;
		}

		@Override
		protected void onPostExecute(String err) {
			// Skips the first draw when the background read returned null. The refresh timer
			// is skipped too.
			if (batteryInfo != null)
				updateInfo();
			// Sent after loading whether or not the read produced info.
			if(flag==2 && isOneKeyTest) Util.sendFlag3ByServer(2, 9, 2, 1);
			if (batteryInfo != null)
				infoUpdateTimerHandler.postDelayed(infoUpdateRunnable,
					INFO_UPDATE_DURATION);
		}

	}

	/**
	 * Requires a non-null batteryInfo and bound views. It is reached only from onPostExecute or
	 * the refresh loop, and both are gated on a non-null batteryInfo.
	 */
	public void updateInfo() {
		int currentLevel = batteryInfo.getCurrentLevel();
		tv_battery_status.setText(batteryInfo.getHealthStatus());
		tv_battery_level_on_image.setText(batteryInfo.getCurrentLevel()+"%");
		tv_battery_plug.setText(batteryInfo.getPlugStatus());
		tv_battery_max.setText(batteryInfo.getScale());
		tv_battery_charge_status.setText(batteryInfo.getChargeStatus());
		tv_battery_voltage.setText(batteryInfo.getVoltage());
		tv_battery_technology.setText(batteryInfo.getTechnology());
		// The null check comes before equals so that a missing charge status hides the icon
		// instead of throwing.
		if (batteryInfo.getChargeStatus()!=null 
				&& batteryInfo.getChargeStatus().equals("正在充电")) {
			iv_battery_charge_status.setVisibility(View.VISIBLE);
		} else {
			iv_battery_charge_status.setVisibility(View.INVISIBLE);
		}
		// Chooses the image by the first upper bound the level fits. For example, 30 fails 25,
		// matches 40 and gets battery_003. A negative level lands in the ≤10 branch, and a level
		// above 100 leaves the previous image.
		if (currentLevel == 0) {
			iv_battery_status.setBackgroundResource(R.drawable.battery_000);
		} else if (currentLevel <= 10) {
			iv_battery_status.setBackgroundResource(R.drawable.battery_001);
		} else if (currentLevel <= 25) {
			iv_battery_status.setBackgroundResource(R.drawable.battery_002);
		} else if (currentLevel <= 40) {
			iv_battery_status.setBackgroundResource(R.drawable.battery_003);
		} else if (currentLevel <=55) {
			iv_battery_status.setBackgroundResource(R.drawable.battery_004);
		} else if (currentLevel <=70) {
			iv_battery_status.setBackgroundResource(R.drawable.battery_005);
		} else if (currentLevel <=85) {
			iv_battery_status.setBackgroundResource(R.drawable.battery_006);
		} else if (currentLevel <=95) {
			iv_battery_status.setBackgroundResource(R.drawable.battery_007);
		} else if (currentLevel <=100) {
			iv_battery_status.setBackgroundResource(R.drawable.battery_008);
		}
	}

}
