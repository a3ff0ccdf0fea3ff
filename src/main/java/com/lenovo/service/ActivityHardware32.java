/*
 * A hardware test menu with a title bar, a back button, and a one-key button that opens
 * ActivityHardwareTestOneKey. Tapping a grid item maps its hardware id to a tester that starts in
 * place; only the two camera items launch separate activities. Compared with ActivityHardware,
 * battery charging is a tester that receives the intent, and there are extra items for
 * fingerprint, flashlight and GPS. The tester field lives on after a test starts. When it holds a
 * FingerTest, onResume calls authenticate() and onPause calls cancel(), so fingerprint listening
 * follows the screen's visibility.
 */
package com.lenovo.service;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.TextView;

import com.lenovo.service.adapter.HardwareMenuAdapter;
import com.lenovo.service.data.Constants;
import com.lenovo.service.data.Util;
import com.lenovo.service.model.ModelHardwareTestItem;
import com.lenovo.service.test.BatteryChargingTest;
import com.lenovo.service.test.FingerTest;
import com.lenovo.service.test.FlashLightTest;
import com.lenovo.service.test.GPSTest;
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

public class ActivityHardware32 extends BaseActivity {

	private ImageButton img_btn;

	private GridView gv;
	private Button btn_one_key_test;
	private HardwareMenuAdapter adapter;
	private HardwareTester tester;
	private TextView title;
	/**
	 * A self-reference so the anonymous listeners can pass this activity to testers and intents.
	 */
	private ActivityHardware32 activity;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activity = this;
		setContentView(R.layout.fragment_hardwaretest);
		initView();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Runs on every resume while the last started tester is a FingerTest, restarting
		// authentication. A null tester fails the instanceof check.
		if ( tester instanceof FingerTest){
			 ((FingerTest)tester).authenticate();
			
		}

	}

	
	@Override
	public void onPause() {
		super.onPause();
		// Pairs with onResume: authentication is cancelled whenever the screen leaves the
		// foreground.
		if (tester instanceof FingerTest){
			 ((FingerTest)tester).cancel();
		}
	}

	private void initView() {
		img_btn = (ImageButton) findViewById(R.id.btn_back);
		title = (TextView) findViewById(R.id.title);
		title.setText("硬件检测");

		img_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		btn_one_key_test = (Button) findViewById(R.id.btn_one_key_test);
		// When Util.GET_ANDROID_VERSION_VALUE() is below 21, the button gets a static shape
		// background; otherwise it gets a selector drawable.
		if( Util.GET_ANDROID_VERSION_VALUE()<21){
			btn_one_key_test.setBackgroundResource(R.drawable.shape_hardware_test_onekey_background4);
		}else {
			btn_one_key_test.setBackgroundResource(R.drawable.selector_hardware_onekey_test);
		}
		
		gv = (GridView) findViewById(R.id.gv_hardware);
		adapter = new HardwareMenuAdapter(activity);
		gv.setAdapter(adapter);
		// The custom grid selector is set only below 21; at 21 and above the grid keeps its
		// default selector.
		if( Util.GET_ANDROID_VERSION_VALUE()<21) {
		    gv.setSelector(R.drawable.selector_item_hardware_test4);
		}
		
		gv.setOnItemClickListener(menuClick);
		btn_one_key_test.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// A tracking event carrying the phone model is sent before the one-key test screen
				// opens.
				Util.SendTrack(activity,"enter_onekeytest",Util.GET_PHONE_MODEL());
				Intent intent = new Intent();
				intent.setClass(activity, ActivityHardwareTestOneKey.class);
				startActivity(intent);
			}
		});
	}

	// 测试选择
	private AdapterView.OnItemClickListener menuClick = new AdapterView.OnItemClickListener() {
		// Held on the listener object, so it keeps the last tap's name between taps.
		private String testName;

		public void onItemClick(AdapterView<?> arg0, View arg1, int index,
				long arg3) {
			// Ignores a tap that follows the previous one too quickly, so one double tap starts a
			// single test.
			if (Util.isFastDoubleClick())
				return;
			Intent intent = new Intent();
			ModelHardwareTestItem current = (ModelHardwareTestItem) adapter
					.getItem(index);
			int id = current.getHardwareId();

			// Ids that match no case hit the empty default, and nothing starts.
			switch (id) {
			case Constants.HARDWARE_ID_SPEAKER: // 喇叭测试
				testName = "喇叭";
				tester = new SpeakerTester(activity, 0);
				tester.start();
				break;

			case Constants.HARDWARE_ID_RECEIVER: // 听筒测试
				testName = "听筒";
				tester = new ReceiverTester(activity, 0);
				tester.start();
				break;

			case Constants.HARDWARE_ID_MIC: // 麦克风测试
				testName = "麦克";
				tester = new MicTester(activity, 0);
				tester.start();
				break;

			case Constants.HARDWARE_ID_VIBRATOR: // 振动器测试
				testName = "振动器";
				tester = new VibratorTester(activity, 0);
				tester.start();
				break;

			case Constants.HARDWARE_ID_FORMER_CAMERA: // 前置摄像头测试
				testName = "前置摄像头";
				intent.setClass(activity, ActivityFormCameraTest.class);
				intent.putExtra("flag", 0);
				startActivity(intent);
				break;

			case Constants.HARDWARE_ID_BACK_CAMERA: // 后置摄像头测试
				testName = "后置摄像头";
				// Devices reporting this exact model string get a dedicated back-camera test
				// activity.
				if(Util.GET_PHONE_MODEL().equals("S2005A-H")){
					intent.setClass(activity,ActivityBackCameraTestFor2005.class);
				}else{
				   intent.setClass(activity,ActivityBackCameraTest.class);
				}
				intent.putExtra("flag", 0);
				startActivity(intent);
				break;

			case Constants.HARDWARE_ID_PROXIMITY_SENSOR: // 距离感应器测试
				testName = "距离感应器";
				tester = new ProximitySensorTester(activity, 0);
				tester.start();
				break;

			case Constants.HARDWARE_ID_G_SENSOR: // 重力感应器测试
				testName = "重力感应器";
				tester = new GSensorTester(activity, 0);
				tester.start();
				break;

			case Constants.HARDWARE_ID_BATTERY_CHARGE: // 电池充电测试
				testName = "电池充电";
				// Unlike the other testers, this one receives the unused Intent built above.
				tester = new BatteryChargingTest(activity,0,intent);
				tester.start();
				break;

			case Constants.HARDWARE_ID_LCD: // LCD测试
				testName = "LCD";
				tester = new LCDTester(activity, 0);
				tester.start();
				break;

			case Constants.HARDWARE_ID_TOUCH_PANEL: // TP屏测试
				testName = "触摸屏";
				tester = new TouchPanelTester1(activity, 0);
				tester.start();
				break;
			case Constants.HARDWARE_ID_WLAN: // WIFI测试
				testName = "WIFI";
				tester = new WifiTester(activity, 0);
				tester.start();
				break;
			case Constants.HARDWARE_ID_FINGER: // 指纹
				testName = "指纹";
				// Once stored in tester, the onResume and onPause hooks call authenticate() and
				// cancel() on it.
				tester = new FingerTest(activity, 0);
				tester.start();
				break;
			case Constants.HARDWARE_ID_FLASHLIGHT: // 闪光灯
				testName = "闪光灯";
				tester = new FlashLightTest(activity, 0);
				tester.start();
				break;
			case Constants.HARDWARE_ID_GPS: // GPS
				testName = "GPS";
				tester = new GPSTest(activity, 0);
				tester.start();
				break;	
			default:
					break;
				
			}
		  }
		};
}
