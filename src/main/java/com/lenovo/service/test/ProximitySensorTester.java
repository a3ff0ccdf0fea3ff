/*
 * Runs the proximity sensor check as a dialog. start registers a listener on the default proximity
 * sensor and shows a non-cancelable dialog whose hint image toggles on each throttled reading, so
 * the user sees whether covering the sensor is detected. The user then confirms or reports a
 * problem. In one-key mode the answer goes back through OneKeyTestAction.setTestResult and the
 * sequence moves on with runNextTest. Otherwise showResult logs a track record and shows a result
 * dialog offering a retest, which calls start again, or a service-station link.
 */
package com.lenovo.service.test;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.myjson.Gson;
import com.lenovo.service.R;
import com.lenovo.service.data.Constants;
import com.lenovo.service.data.Util;
import com.lenovo.service.model.ModelFlag3;
import com.lenovo.service.view.DialogForTowButton;

@SuppressLint("NewApi")
public class ProximitySensorTester implements HardwareTester {

	private final static String TEST_NAME = "距离感应器检测";
	
	//传感器采样时间间隔
	private int mRate = SensorManager.SENSOR_DELAY_NORMAL;
	//更新间隔时间，毫秒
	private int mCycle = 100;
	private int mEventCycle = 100;
	private float mAccuracy = 0.0f;
	private long lastUpdate = -1;
	private long lastEvent = -1;
	/**
	 * Latest processed reading; lastValue receives the previous one.
	 */
	private float value = -999f;
	private float maxValue = 1.0f;
	private float minValue = -1.0f;
	//用来存放测试结果
	private String testResult;
	//是否为一键测试
	private boolean isOneKeyTest;
	//活动内容
	private Activity activity;
	//传感器对象
	private SensorManager mSensorManager;
	private OneKeyTestAction oneKeyTestAction;
	//反馈指示图片
	private ImageView iv_proximity_hint;
	//显示距离是否有遮挡
	private TextView tv_proximity;
	private ModelFlag3 modelFlag3;
	private TextView tv_agree,tv_quit;
	private int flag;
	private Gson gson;
	
	protected float lastValue;
	/**
	 * Chooses which hint image the next reading shows; it flips on every processed reading.
	 */
	private boolean firstIn = true;
	/**
	 * True means the next processed reading is the first after registering; updateInfo swallows
	 * it.
	 */
	private boolean isRegister = true;
	private String title ;
	
	public ProximitySensorTester(Activity activity,int flag) {
		this.activity =activity;
		this.modelFlag3 = new ModelFlag3();
		this.flag = flag;
		this.gson = new Gson();
		this.title = TEST_NAME;
	}
	
	/**
	 * 保存日志
	 */
	@Override
	public void saveRecord(){
		Util.SendTrack(activity.getApplicationContext(), "proximity_sensor_test",
				testResult);
	}
	
	private SensorEventListener mSensorListener = new SensorEventListener() {

		public void onAccuracyChanged(Sensor sensor, int accuracy) {
			Log.e("proximity sensor", accuracy+"");
		}

		public void onSensorChanged(SensorEvent event) {

			if (event.sensor.getType() == Sensor.TYPE_PROXIMITY) {
				long curTime = System.currentTimeMillis();
				// Example: readings at 0, 50 and 150 ms. The one at 0 is taken because lastUpdate
				// is -1, the one at 50 is dropped (50 is not above 100), and the one at 150 is
				// taken.
				if ((lastUpdate == -1) || (curTime - lastUpdate) > mCycle) {
					lastValue = value; //保存上一次数据
					value = event.values[0];
					updateInfo();
					
					
					lastUpdate = curTime;
					Log.e("proximity sensor",value+"");
				}
			}
		}
	};

	/**
	 * 切换遮挡提示图片，注册后的第一次回调忽略
	 */
	@SuppressLint("NewApi")
	public void updateInfo() {
		Log.e( "proximity",value+"");
		
		// The first processed reading after registering only clears this flag and returns, so it
		// neither changes the image nor sends a flag.
		if(isRegister){
			isRegister = false;
			return;
		}else{
			if(firstIn){
				iv_proximity_hint.setBackgroundResource(R.drawable.proximity_hint2);
				firstIn = false;
			}else{
				iv_proximity_hint.setBackgroundResource(R.drawable.proximity_hint);
				firstIn = true;
			}
		}
		
		// Sent on every image toggle after the first reading, not just once.
		if(flag==2&& isOneKeyTest){
			Util.sendFlag3ByServer(2,10,2,1);
		}
	}

	@Override
	public void start() {
		if(isOneKeyTest){
			// Prefixes the 1-based sequence position, e.g. index 2 gives "3. 距离感应器检测".
			title = (getOneKeyTestAction().getOneKeyTest().getCurrentTestIndex() + 1) + ". "
					+ title;
		}
		// 获得SensroManager对象通过getSystemService()方法获得
		mSensorManager = (SensorManager) this.activity
				.getSystemService(Context.SENSOR_SERVICE);
		Sensor mSensor = mSensorManager
				.getDefaultSensor(Sensor.TYPE_PROXIMITY);
		// Both toggles are reset before registering so a retest through start begins as a fresh
		// run.
		isRegister = true;
		firstIn = true;
		mSensorManager.registerListener(mSensorListener, mSensor,
				mRate);
		LinearLayout contentLayout = (LinearLayout) this.activity
				.getLayoutInflater().inflate(
						R.layout.hardware_test_proximity_sensor3, null);
		iv_proximity_hint = (ImageView) contentLayout
				.findViewById(R.id.iv_proximity_hint);
		tv_proximity = (TextView) contentLayout
				.findViewById(R.id.tv_proximity);
		tv_agree = (TextView) contentLayout
				.findViewById(R.id.dialog_agree);
		tv_quit = (TextView) contentLayout
				.findViewById(R.id.dialog_quit);
		
		final AlertDialog.Builder builder1 = Util.getDialogByApiLevel(this.activity);
		builder1.setView(contentLayout);
		final AlertDialog dialog_1 = builder1.create();
		// With cancel off, only the two buttons close the dialog, and each path unregisters the
		// listener: directly in one-key mode, or through showResult.
		dialog_1.setCancelable(false);
		dialog_1.show();

		tv_agree.setOnClickListener(new View.OnClickListener() {

			public void onClick(View arg0) {
				dialog_1.dismiss();
				if (isOneKeyTest == true) {
					// Unregistered before moving on so this listener stops changing these views
					// while the next test runs.
					mSensorManager.unregisterListener(mSensorListener);
					// This id must match this tester's case in runTestItem, or
					// no item is marked.
					getOneKeyTestAction().setTestResult(Constants.HARDWARE_ID_PROXIMITY_SENSOR,
							"正常");
					if(flag == 2){
						Util.sendFlag3ByServer(2,10,1,1);
					}
					// Hands control back to OneKeyTestAction, which starts the next item or ends
					// the run.
					getOneKeyTestAction().runNextTest(activity);
				} else {
					showResult(true);
				}
			}
		});
		tv_quit.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				dialog_1.dismiss();
				if (isOneKeyTest == true) {
					mSensorManager.unregisterListener(mSensorListener);
					getOneKeyTestAction().setTestResult(Constants.HARDWARE_ID_PROXIMITY_SENSOR,
							"有问题");
					if(flag == 2){
						Util.sendFlag3ByServer(2,10,0,0);
					}
					getOneKeyTestAction().runNextTest(activity);
				} else {
					showResult(false);
				}
			}
		});
	}

	/**
	 * Reached only outside one-key mode. It stops sensor updates, records the verdict and shows a
	 * follow-up dialog.
	 */
	private void showResult(boolean isOK) {
		mSensorManager.unregisterListener(mSensorListener);
		String result = "您的距离感应器没有问题！";
		testResult = "正常";
		if (isOK == false) {
			result = "您的距离感应器有问题，请至维修站进一步检测维修！";
			testResult = "有问题";
		}
		// Called after testResult is set, because saveRecord sends that field.
		saveRecord();
		
		DialogForTowButton builder = new DialogForTowButton(activity);
		final AlertDialog dialog_1 = builder.getDialog();
		dialog_1.setCancelable(false);
		
		if (isOK) {
			builder.setTitle(title).setMessage(result);
			builder.setPositiveButton("确定", new View.OnClickListener() {
					public void onClick(View view) {
						dialog_1.dismiss();
					}
				}
			);
			builder.setNegativeButton("再测一次", new View.OnClickListener() {
					@Override
					public void onClick(View view) { 
						dialog_1.dismiss();
						start();
					}
				}
			);
		} else {
			// The failure dialog needs three buttons (station, retest, close), so the neutral one
			// is shown only here.
			builder.setNeutralButtonVisible();
			builder.setTitle(title).setMessage(result);
			builder.setPositiveButton("服务网点", new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						dialog_1.dismiss();
						Util.startActivityStationLBS(activity);
					}
				}
			);
			builder.setNeutralButton("再测一次", new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						dialog_1.dismiss();
						// Restarting re-registers the listener and inflates a new dialog; the
						// title is not prefixed again outside one-key mode.
						start();
					}
				}
			);
			builder.setNegativeButton("关闭", new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						dialog_1.dismiss();
					}
				}
			);
		}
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
