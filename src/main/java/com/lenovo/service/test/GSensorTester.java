/*
 * Runs an interactive accelerometer check. start registers a listener on the default accelerometer
 * and shows a non-cancelable dialog whose bars and labels follow the live X, Y and Z readings
 * while the user judges the sensor. Both dialog buttons unregister the listener. In one-key mode
 * they then report the verdict to the runner and move on to its next test; in standalone mode they
 * pass the verdict to showResult instead. showResult stores the verdict in testResult, logs it
 * through saveRecord and offers a retry that calls start again. The sensor callback and updateInfo
 * share the valueX/Y/Z fields and the views that start assigns.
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
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.myjson.Gson;
import com.lenovo.service.R;
import com.lenovo.service.data.Constants;
import com.lenovo.service.data.Util;
import com.lenovo.service.model.ModelFlag3;
import com.lenovo.service.view.DialogForTowButton;

@SuppressLint("NewApi")
public class GSensorTester implements HardwareTester {
	private String testResult;
	private Activity activity;
	private ModelFlag3 modelFlag3;
	private int flag;
	private Gson gson;
	private ProgressBar pb_x, pb_y, pb_z;
	/**
	 * Latest acceleration per axis in m/s², written by the sensor callback and read by updateInfo.
	 */
	private float valueX, valueY, valueZ;
	private TextView tv_x, tv_y, tv_z, tv_agree, tv_quit;
	private static final String TEST_NAME = "重力感应器检测";
	private String title;

	/** 是否是一键检测 */
	private boolean isOneKeyTest;

	private OneKeyTestAction oneKeyTestAction;

	public GSensorTester(Activity activity, int flag) {
		this.activity = activity;
		this.modelFlag3 = new ModelFlag3();
		this.flag = flag;
		gson = new Gson();

		title = "重力感应器检测";
	}

	@Override
	public void saveRecord() {
		Util.SendTrack(activity.getApplicationContext(), "g_sensor_test",
				testResult);
	}

	private void updateInfo() {
		tv_x.setText(valueX + "");
		tv_y.setText(valueY + "");
		tv_z.setText(valueZ + "");
		// Maps each reading onto a bar centred at 50. The value is divided by standard gravity
		// (about 9.81), scaled by 50 and shifted, so -g gives 0, zero gives 50 and +g gives 100.
		// For example, 4.9 becomes about 74.98, which the int cast truncates to 74. Readings
		// beyond ±g fall outside 0..100.
		pb_x.setProgress((int) (valueX / SensorManager.GRAVITY_EARTH * 50 + 50));
		pb_y.setProgress((int) (valueY / SensorManager.GRAVITY_EARTH * 50 + 50));
		pb_z.setProgress((int) (valueZ / SensorManager.GRAVITY_EARTH * 50 + 50));
	}

	@Override
	public void start() {
		if (isOneKeyTest) {
			// In one-key mode the title gets a 1-based position prefix, so a current index of 0
			// gives "1. 重力感应器检测".
			title = (getOneKeyTestAction().getOneKeyTest()
					.getCurrentTestIndex() + 1) + ". " + title;
		}
		final SensorManager mSensorManager = (SensorManager) activity
				.getSystemService(Context.SENSOR_SERVICE);
		final Sensor mSensor = mSensorManager
				.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		final SensorEventListener myAccelerometerListener = new SensorEventListener() {
			@Override
			public void onSensorChanged(SensorEvent sensorEvent) {
				// Only accelerometer events are copied; values[0], [1] and [2] are the X, Y and Z
				// axes.
				if (sensorEvent.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
					valueX = sensorEvent.values[0];
					valueY = sensorEvent.values[1];
					valueZ = sensorEvent.values[2];
					updateInfo();
				}
			}

			@Override
			public void onAccuracyChanged(Sensor sensor, int accuracy) {

			}
		};
		mSensorManager.registerListener(myAccelerometerListener, mSensor,
				SensorManager.SENSOR_DELAY_NORMAL);

		LayoutInflater inflater = activity.getLayoutInflater();
		LinearLayout contentLayout = (LinearLayout) inflater.inflate(
				R.layout.hardware_test_g_sensor3, null);
		pb_x = (ProgressBar) contentLayout.findViewById(R.id.pb_g_sensor_x);
		pb_y = (ProgressBar) contentLayout.findViewById(R.id.pb_g_sensor_y);
		pb_z = (ProgressBar) contentLayout.findViewById(R.id.pb_g_sensor_z);

		tv_x = (TextView) contentLayout.findViewById(R.id.tv_g_sensor_x);
		tv_y = (TextView) contentLayout.findViewById(R.id.tv_g_sensor_y);
		tv_z = (TextView) contentLayout.findViewById(R.id.tv_g_sensor_z);

		tv_agree = (TextView) contentLayout.findViewById(R.id.dialog_agree);
		tv_quit = (TextView) contentLayout.findViewById(R.id.dialog_quit);

		View zLayout = contentLayout.findViewById(R.id.layout_z_sensor);

		// 若不支持Z轴，则隐藏Z轴的条目
		if (!Util.isGSensorSupportZ()) {
			zLayout.setVisibility(View.GONE);
		}

		AlertDialog.Builder builder = Util.getDialogByApiLevel(activity);
		builder.setView(contentLayout);
		builder.setTitle(title);
		final AlertDialog dialog = builder.create();
		// Not cancelable, so the dialog closes only through tv_agree or tv_quit, and both of them
		// unregister the listener.
		dialog.setCancelable(false);
		dialog.show();
		tv_agree.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				dialog.dismiss();
				if (isOneKeyTest) {
					// The listener is unregistered on every exit path, so readings stop once the
					// dialog is gone.
					mSensorManager.unregisterListener(myAccelerometerListener);
					getOneKeyTestAction().setTestResult(Constants.HARDWARE_ID_G_SENSOR,
							HardwareTester.TEST_OK);
					// With flag 2 the pass is also reported to the server; the quit handler sends
					// 0, 0 in place of 1, 1.
					if (flag == 2) {
						Util.sendFlag3ByServer(2, 11, 1, 1);
					}
					getOneKeyTestAction().runNextTest(activity);
				} else {
					mSensorManager.unregisterListener(myAccelerometerListener);
					showResult(true);
				}

			}
		});
		tv_quit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				dialog.dismiss();
				if (isOneKeyTest) {
					mSensorManager.unregisterListener(myAccelerometerListener);
					getOneKeyTestAction().setTestResult(Constants.HARDWARE_ID_G_SENSOR,
							HardwareTester.TEST_NOT_OK);
					if (flag == 2) {
						Util.sendFlag3ByServer(2, 11, 0, 0);
					}
					getOneKeyTestAction().runNextTest(activity);
				} else {
					mSensorManager.unregisterListener(myAccelerometerListener);
					showResult(false);
				}
			}
		});

		// In one-key mode with flag 2, the server is notified once per start call, with 2, 1 as
		// the last two arguments.
		if (flag == 2 && isOneKeyTest) {
			Util.sendFlag3ByServer(2, 11, 2, 1);
		}
	}

	@SuppressWarnings("deprecation")
	private void showResult(boolean isOK) {
		// Defaults to the pass message and TEST_OK, and overrides both when isOK is false.
		// testResult has to be set before saveRecord reads it.
		String msg = "您的重力感应器没有问题！";
		testResult = HardwareTester.TEST_OK;
		if (!isOK) {
			msg = "您的重力感应器有问题，请至维修站进一步检测维修！";
			testResult = HardwareTester.TEST_NOT_OK;
		}

		// 数据埋点保存
		saveRecord();

		final DialogForTowButton builder = new DialogForTowButton(activity);
		final AlertDialog dialog = builder.getDialog();
		dialog.setCancelable(false);
		// A pass offers confirm and retry. A fail makes the neutral button visible, giving three
		// choices: service stations, retry and close.
		if (isOK) {
			builder.setTitle(title).setMessage(msg);
			builder.setPositiveButton("确定",
					new android.view.View.OnClickListener() {

						@Override
						public void onClick(View arg0) {
							dialog.dismiss();
						}
					});
			builder.setNegativeButton("再测一次",
					new android.view.View.OnClickListener() {

						@Override
						public void onClick(View v) {
							dialog.dismiss();
							// Retry runs the whole test again, registering a fresh listener and
							// showing a new measurement dialog.
							start();
						}
					});
		} else {
			builder.setNeutralButtonVisible();
			builder.setTitle(title).setMessage(msg);
			builder.setPositiveButton("服务网点",
					new android.view.View.OnClickListener() {

						@Override
						public void onClick(View v) {
							dialog.dismiss();
							Util.startActivityStationLBS(activity);
						}
					});
			builder.setNeutralButton("再测一次",
					new android.view.View.OnClickListener() {

						@Override
						public void onClick(View v) {
							dialog.dismiss();
							start();
						}
					});
			builder.setNegativeButton("关闭",
					new android.view.View.OnClickListener() {

						@Override
						public void onClick(View viwe) {
							dialog.dismiss();
						}
					});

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
