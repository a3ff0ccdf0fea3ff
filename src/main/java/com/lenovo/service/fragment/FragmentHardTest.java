/*
 * Shows a grid of hardware checks and starts the one the user taps, plus a button that opens the
 * one-key test activity. The activity is captured in onCreate and then used by initView. initView
 * runs after onCreateView inflates the layout and wires the grid adapter, the item listener and
 * the button. A tap resolves the item's hardware id through the adapter and then either starts a
 * tester object in place or launches a dedicated activity for the camera and charging checks.
 * onResume and onPause report page entry and exit to the analytics tracker.
 */
package com.lenovo.service.fragment;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;

import com.lenovo.lps.reaper.sdk.AnalyticsTracker;
import com.lenovo.service.ActivityBackCameraTest;
import com.lenovo.service.ActivityBackCameraTestFor2005;
import com.lenovo.service.ActivityBatteryChargingTest;
import com.lenovo.service.ActivityFormCameraTest;
import com.lenovo.service.ActivityHardwareTestOneKey;
import com.lenovo.service.BaseFragment;
import com.lenovo.service.R;
import com.lenovo.service.adapter.HardwareMenuAdapter;
import com.lenovo.service.data.Constants;
import com.lenovo.service.data.Util;
import com.lenovo.service.model.ModelHardwareTestItem;
import com.lenovo.service.test.GSensorTester;
import com.lenovo.service.test.HardwareTester;
import com.lenovo.service.test.LCDTester;
import com.lenovo.service.test.MicTester;
import com.lenovo.service.test.ProximitySensorTester;
import com.lenovo.service.test.ReceiverTester;
import com.lenovo.service.test.SpeakerTester;
import com.lenovo.service.test.TouchPanelTester1;
import com.lenovo.service.test.VibratorTester;
import com.lenovo.service.test.WifiTester;

public class FragmentHardTest extends BaseFragment {

	/**
	 * Host activity cached in onCreate; the adapter, testers and intents all use it, and the
	 * lifecycle sets it before onCreateView runs.
	 */
	private FragmentActivity activity;
	private View mMainView;

	// 硬件检测集合
	private GridView gv;
	private HardwareMenuAdapter adapter;

	// 一键检测按钮
	private Button btn_one_key_test;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activity = getActivity();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Log.i("Fragment", "FragmentRepair__onCreateView");
		mMainView = inflater.inflate(R.layout.fragment_hardwaretest, container,
				false);
		// initView looks up its views inside mMainView, so the layout must be inflated first.
		initView();
		return mMainView;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Sends a tracking event tagged with the phone model on every resume, not just the first
		// display.
		Util.SendTrack(activity, "enter_fragment_hardtest",
				Util.GET_PHONE_MODEL());
		AnalyticsTracker.getInstance().trackPageResume("FragmentHardTest");
	}

	@Override
	public void onPause() {
		super.onPause();
		AnalyticsTracker.getInstance().trackPagePause("FragmentHardTest");
	}

	private void initView() {
		btn_one_key_test = (Button) mMainView.findViewById(R.id.btn_one_key_test);
		gv = (GridView) mMainView.findViewById(R.id.gv_hardware);
		adapter = new HardwareMenuAdapter(activity);
		gv.setAdapter(adapter);
		// A transparent selector hides the grid's default press highlight.
		gv.setSelector(new ColorDrawable(Color.TRANSPARENT));
		gv.setOnItemClickListener(menuClick);

		btn_one_key_test.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Util.SendTrack(activity, "enter_onekeytest", Util.GET_PHONE_MODEL());
				Intent intent = new Intent();
				intent.setClass(activity, ActivityHardwareTestOneKey.class);
				startActivity(intent);

			}
		});
	}

	/**
	 * Listener held as a field so initView can attach it. It keeps the most recently started
	 * tester and its display name, and each tap replaces both.
	 */
	private AdapterView.OnItemClickListener menuClick = new AdapterView.OnItemClickListener() {
		private HardwareTester tester;
		private String testName;

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// Taps that come too quickly after the previous one are ignored, so a check is not
			// started twice.
			if (Util.isFastDoubleClick()) {// 防止多次点击
				return;
			}
			Intent intent = new Intent();
			// The switch keys on the item's hardware id, not its grid position, so reordering the
			// adapter's items does not change which check runs.
			int menuId = ((ModelHardwareTestItem) adapter.getItem(position))
					.getHardwareId();
			// An id matching no case falls through and does nothing.
			switch (menuId) {
			case Constants.HARDWARE_ID_SPEAKER:// 喇叭
				testName = "喇叭";
				// Tester-based checks are built with the activity and 0 and started at once,
				// without leaving this screen.
				tester = new SpeakerTester(activity, 0);
				tester.start();
				break;
			case Constants.HARDWARE_ID_RECEIVER:// 听筒
				testName = "听筒";
				tester = new ReceiverTester(activity, 0);
				tester.start();
				break;
			case Constants.HARDWARE_ID_MIC:// 麦克
				testName = "麦克";
				tester = new MicTester(activity, 0);
				tester.start();
				break;
			case Constants.HARDWARE_ID_VIBRATOR:// 振动器
				testName = "振动器";
				tester = new VibratorTester(activity, 0);
				tester.start();
				break;
			case Constants.HARDWARE_ID_FORMER_CAMERA:// 前置摄像头
				testName = "前置摄像头";
				// The camera and charging checks run as separate activities, each given a "flag"
				// extra of 0.
				intent.setClass(activity, ActivityFormCameraTest.class);
				intent.putExtra("flag", 0);
				startActivity(intent);
				break;
			case Constants.HARDWARE_ID_BACK_CAMERA:// 后置摄像头
				testName = "后置摄像头";

				String phoneModel = Util.GET_PHONE_MODEL();
				// One specific phone model gets its own back-camera activity; every other model
				// uses the standard one.
				if (phoneModel.equals("S2005A-H")) {
					intent.setClass(activity, ActivityBackCameraTestFor2005.class);
				} else {
					intent.setClass(activity, ActivityBackCameraTest.class);
				}
				intent.putExtra("flag", 0);
				startActivity(intent);
				break;
			case Constants.HARDWARE_ID_PROXIMITY_SENSOR:// 距离感应器
				testName = "距离感应器";
				tester = new ProximitySensorTester(activity, 0);
				tester.start();
				break;
			case Constants.HARDWARE_ID_G_SENSOR:// 重力感应器
				testName = "重力感应器";
				tester = new GSensorTester(activity, 0);
				tester.start();
				break;
			case Constants.HARDWARE_ID_BATTERY_CHARGE:// 电池充电
				testName = "电池充电";
				intent.setClass(activity, ActivityBatteryChargingTest.class);
				intent.putExtra("flag", 0);
				startActivity(intent);
				break;
			case Constants.HARDWARE_ID_LCD:// lcd
				testName = "LCD";
				tester = new LCDTester(activity, 0);
				tester.start();
				break;
			case Constants.HARDWARE_ID_TOUCH_PANEL:// 触摸屏
				testName = "触摸屏";
				tester = new TouchPanelTester1(activity, 0);
				tester.start();
				break;
			case Constants.HARDWARE_ID_WLAN:// wifi
				testName = "WIFI";
				tester = new WifiTester(activity, 0);
				tester.start();
				break;
			}

		}
	};

}
