/*
 * Runs a manual GPS check. start() registers a location listener and a GPS status listener with
 * LocationManager, then shows a dialog where those listeners write the current position and
 * satellite status into two text views. The user judges the readings and taps quit (problem) or
 * agree (normal); both taps, and cancelling the dialog, unregister the listeners. In one-key mode
 * the verdict goes to OneKeyTestAction, is reported when flag is 2, and the next test runs.
 * Otherwise showResult records it with Util.SendTrack. The listener fields are shared by
 * registerListener and unregisterListener, so the same instances are added and removed.
 */
package com.lenovo.service.test;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.location.GpsSatellite;
import android.location.GpsStatus;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Vibrator;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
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

import java.util.ArrayList;
import java.util.List;

@SuppressLint("NewApi")
public class GPSTest implements HardwareTester {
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
	private TextView tv_location;
	private TextView tv_satellites;
	private LocationManager locationManager;
	private boolean isOneKeyTest;
	private OneKeyTestAction oneKeyTestAction;
	private ProgressDialog progressDialog;
	private ModelFlag3 modelFlag3;// 一键诊断对象
	private int flag;// 标记flag 为1是硬件检测 为2是一键诊断
	private Gson gson;
	/**
	 * Passed to requestLocationUpdates as the minimum interval in milliseconds. The minDistance of
	 * 0 means updates are never filtered by distance moved.
	 */
	private int minTime = 1000; // 每隔n秒刷新
	private int minDistance = 0;
	private static final String TEST_NAME = "GPS检测";

	/**
	 * Stores the activity and mode flag. The title starts as the bare test name, and start()
	 * numbers it in one-key mode.
	 */
	public GPSTest(Activity activity, int flag) {
		this.activity = activity;
		this.vibrator = (Vibrator) activity
				.getSystemService(Context.VIBRATOR_SERVICE);
		this.modelFlag3 = new ModelFlag3();
		this.flag = flag;
		gson = new Gson();
		this.title =  TEST_NAME;

	}

	/**
	 * Sends testResult under the "gps_test" key. showResult assigns it just before this call.
	 */
	@Override
	public void saveRecord() {
		Util.SendTrack(activity, "gps_test", testResult);
	}

	/**
	 * Clears background drawable callbacks and empties each ViewGroup. It does not recurse into
	 * AdapterView children, because AdapterView rejects removeAllViews.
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
		// The listeners are registered before tv_location and tv_satellites are looked up. Their
		// callbacks arrive through the calling thread's Looper, which can only run them after
		// start() returns and the views are assigned.
		registerListener();
		if (isOneKeyTest) {
			title = (getOneKeyTestAction().getOneKeyTest().getCurrentTestIndex() + 1)
					+ ". " + title;
		}
		alertLayout = (LinearLayout) activity.getLayoutInflater().inflate(
				R.layout.layout_hardware_test_gps, null, false);
		btnVibrator = (ImageButton) alertLayout
				.findViewById(R.id.btn_vibrator);
		tv_location = (TextView) alertLayout.findViewById(R.id.tv_location);
		tv_satellites = (TextView) alertLayout
				.findViewById(R.id.tv_satellites);
		tv_quit = (TextView) alertLayout.findViewById(R.id.dialog_quit);
		tv_agree = (TextView) alertLayout.findViewById(R.id.dialog_agree);
		builder = Util.getDialogByApiLevel(activity);
		builder.setView(alertLayout);
		dialog_1 = builder.create();
		// Cancelling by back key or outside touch bypasses both buttons, so this is what stops GPS
		// updates in that case.
		dialog_1.setOnCancelListener(new DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialog) {
				unregisterListener();
			}
		});
		dialog_1.show();
		tv_quit.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// The two dialog buttons and cancelling the dialog remove the listeners. Both buttons remove them before moving
				// on to the next test or the result dialog.
				unregisterListener();
				dialog_1.dismiss();
				if (isOneKeyTest) {
					getOneKeyTestAction().setTestResult(
							Constants.HARDWARE_ID_GPS, "有问题");
					// Reports the failure as 0, 0 under 16. The agree handler sends 1, 1 and the
					// vibrate button sends 2, 1.
					if (flag == 2) {
						Util.sendFlag3ByServer(2, 16, 0, 0);
					}
					getOneKeyTestAction().runNextTest(activity);
				} else {
					showResult(false);
				}
			}
		});
		// Agree is the passing verdict. It also unregisters, after dismissing rather than before.
		tv_agree.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				dialog_1.dismiss();
				unregisterListener();
				if (isOneKeyTest) {
					getOneKeyTestAction().setTestResult(
							Constants.HARDWARE_ID_GPS, "正常");
					if (flag == 2) {
						Util.sendFlag3ByServer(2, 16, 1, 1);
					}
					getOneKeyTestAction().runNextTest(activity);
				} else {
					showResult(true);
				}
			}
		});
		// This button only vibrates for 1000 ms and reports in one-key diagnosis. It does not
		// touch the listeners or the verdict.
		btnVibrator.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Log.e("vibrator", "begin to ");
				if (flag == 2 && isOneKeyTest) {
					Util.sendFlag3ByServer(2, 16, 2, 1);
				}
				vibrator.vibrate(1000);
				Log.e("vibrator", "called");
			}
		});
	}

	/**
	 * Shows an indeterminate progress dialog from its constructor into the outer progressDialog
	 * field. It then waits one second in the background and opens showResultChooser.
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
			// The dismiss is guarded by the activity's state, but the chooser is requested either
			// way.
			if (!activity.isFinishing() && progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
			showResultChooser();
		}
	}

	/**
	 * Shows a non-cancelable two-button chooser: positive records "正常" and negative records "有问题".
	 * In one-key mode these paths advance without a server report.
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
							Constants.HARDWARE_ID_GPS, "正常");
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
							Constants.HARDWARE_ID_GPS, "有问题");
					getOneKeyTestAction().runNextTest(activity);
				} else {
					showResult(false);
				}
			}
		});
	}

	/**
	 * Picks the message and testResult, records them, then builds a non-cancelable dialog. A pass
	 * offers confirm or retry. A failure shows service-station, retry and close buttons. Retry
	 * calls start(), which registers the listeners again.
	 */
	private void showResult(boolean isOK) {
		String message = "您的GPS没有问题！";
		testResult = "正常";
		if (!isOK) {
			message = "您的GPS有问题，请至维修站进一步检测维修！";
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

	/**
	 * Fetches LocationManager once and caches it, then subscribes to the GPS provider only.
	 * Without location permission, requestLocationUpdates throws SecurityException.
	 */
	private void registerListener() {
		// 取得LocationManager实例
		if (locationManager == null) {
			locationManager = (LocationManager) activity
					.getSystemService(Context.LOCATION_SERVICE);
		}
		locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER,
				minTime, minDistance, locationListener);// 向系统注册位置监听

		locationManager.addGpsStatusListener(gpsStatusListener);
	}

	private void unregisterListener() {
		// The null check covers a call before any registration, when no manager has been fetched
		// yet.
		if (locationManager != null) {
			locationManager.removeGpsStatusListener(gpsStatusListener);
			locationManager.removeUpdates(locationListener);
		}
	}

	// 监听GPS系统状态
	private GpsStatus.Listener gpsStatusListener = new GpsStatus.Listener() {

		// Reads a fresh GpsStatus on each event and writes the event name into tv_satellites. For
		// satellite status it counts the satellites by copying the iterable into a list; eight
		// reported satellites show "GPS_EVENT_SATELLITE_STATUS:8".
		public void onGpsStatusChanged(int event) {
			GpsStatus gpsStatus = locationManager.getGpsStatus(null);
			switch (event) {
			case GpsStatus.GPS_EVENT_STARTED:// GPS开始启动
				tv_satellites.setText("GPS_EVENT_STARTED");
				break;
			case GpsStatus.GPS_EVENT_STOPPED:// Gps停止工作
				tv_satellites.setText("GPS_EVENT_STOPPED");
				break;
			case GpsStatus.GPS_EVENT_FIRST_FIX:// 一旦定位到第一个点时回调
				tv_satellites.setText("GPS_EVENT_FIRST_FIX");
				int TTFF = gpsStatus.getTimeToFirstFix();// 获得第一次定位的时间
				break;
			case GpsStatus.GPS_EVENT_SATELLITE_STATUS:// 监听定位卫星数目变化
				Iterable<GpsSatellite> allSatellites = gpsStatus
						.getSatellites();// 获得所有卫星
				List<GpsSatellite> list = new ArrayList<GpsSatellite>();
				for (GpsSatellite satellite : allSatellites) {
					list.add(satellite);// 将卫星加入到列表中
				}
				tv_satellites.setText("GPS_EVENT_SATELLITE_STATUS:"
						+ list.size());
				break;
			// Any other event code is shown as its raw number.
			default:
				tv_satellites.setText("GPS_EVENT:" + event);
			}
		}
	};

	// 监听定位位置变化
	private LocationListener locationListener = new LocationListener() {
		// Formats longitude first, then latitude, as decimal degrees joined by a space. For
		// example, longitude 116.3975 and latitude 39.9087 display as "116.3975 39.9087".
		public void onLocationChanged(Location location) {
			StringBuffer locationStr = new StringBuffer();
			locationStr
					.append(Location.convert(location.getLongitude(),
							Location.FORMAT_DEGREES));
			locationStr.append(" ");
			locationStr
					.append(Location.convert(location.getLatitude(),
							Location.FORMAT_DEGREES));
			tv_location.setText(locationStr.toString());
		}

		/**
		 * provider的在可用、暂时不可用和无服务三个状态直接切换时触发此函数
		 */
		public void onStatusChanged(String provider, int status, Bundle extras) {

		}

		/**
		 * provider被enable时触发此函数，比如GPS被打开
		 */
		public void onProviderEnabled(String provider) {
		}

		/**
		 * provider被disable时触发此函数，比如GPS被关闭
		 */
		public void onProviderDisabled(String provider) {
		}
	};

	@Override
	public boolean isOneKeyTest() {
		return isOneKeyTest;
	}

	/**
	 * In one-key mode, start() and the buttons call getOneKeyTestAction() whenever this flag is
	 * true. Set the action before start().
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
