/*
 * A hardware test menu. A grid filled by HardwareMenuAdapter lists the test items. Tapping an item
 * maps its hardware id either to a tester object that is started in place or to a separate test
 * activity launched with the extra "flag" set to 0. The tester field holds the most recently
 * started tester, and a new tap replaces it. Only the first tap per activity instance sends a
 * tracking event, and it carries the name set by that tap.
 */
package com.lenovo.service;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageButton;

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

public class ActivityHardware extends BaseActivity {

	private GridView gv;
	private ImageButton btnBack;
	private HardwareMenuAdapter adapter;
	/**
	 * Replaced on every tap that starts a tester. Taps that launch an activity leave it unchanged.
	 */
	private HardwareTester tester;
	private int[] items;
	/**
	 * Set by each matched case and sent once in the tracking event. It starts empty.
	 */
	private String testName = "";
	private int flag;
	/**
	 * Becomes true once the tracking event has been sent, which stops any later tap from sending
	 * it again.
	 */
	private boolean isFirst;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.hardware_test);
		gv=(GridView) findViewById(R.id.gv_hardware);
		adapter=new HardwareMenuAdapter(this);
		gv.setAdapter(adapter);
		// A color value of 0 is fully transparent in ARGB, so the grid shows no selection
		// highlight.
		gv.setSelector(new ColorDrawable(0));
		btnBack=(ImageButton) findViewById(R.id.btn_exit_hardware_test);
		btnBack.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v){
				finish();
			}
		});
		// Reset on create, so each new instance reports its first test.
		isFirst = false;
		gv.setOnItemClickListener(menuClick);
		setClearParameter(R.id.root_hardware_test,null, gv);
	}
	//测试选择
		 private AdapterView.OnItemClickListener menuClick=new AdapterView.OnItemClickListener(){
			 public void onItemClick(AdapterView<?> arg0, View arg1, int index,long arg3){
				 // Ignores a tap that comes too soon after the previous one, so one quick double
				 // tap cannot start two tests.
				 if(Util.isFastDoubleClick()) return;
				 Intent intent=new Intent();
				 // The adapter's item at the tapped index supplies the hardware id that the switch
				 // below uses.
				 ModelHardwareTestItem current=(ModelHardwareTestItem) adapter.getItem(index);
				 int id=current.getHardwareId();
				 
				 // There is no default case. An unmatched id starts nothing, but it still reaches
				 // the tracking block with the previous testName, which is "" on the first tap.
				 switch(id){
				    case Constants.HARDWARE_ID_SPEAKER:		//喇叭测试
				     testName="喇叭";
				     // Each tester gets this activity and 0. The tester classes' constructors
				     // decide what the 0 means.
				     tester =new SpeakerTester(ActivityHardware.this, 0);
				     tester.start();
				     break;
				     
				    case Constants.HARDWARE_ID_RECEIVER:		//听筒测试
				      testName="听筒";
					  tester =new ReceiverTester(ActivityHardware.this, 0);
					  tester.start();
				      break;
					   
				    case Constants.HARDWARE_ID_MIC:		//麦克风测试
					  testName="麦克";
					  tester =new MicTester(ActivityHardware.this, 0);
					  tester.start();
					  break;
					   
				    case Constants.HARDWARE_ID_VIBRATOR:		//振动器测试
					  testName="振动器";
					  tester =new VibratorTester(ActivityHardware.this, 0);
					  tester.start();
					  break;
					   
				    case Constants.HARDWARE_ID_FORMER_CAMERA:		//前置摄像头测试
				      testName="前置摄像头";
						intent.setClass(ActivityHardware.this,ActivityFormCameraTest.class);
					  // Camera and battery tests run as their own activities and receive flag 0
					  // through the intent.
					  intent.putExtra("flag", 0);
				      startActivity(intent);
					  break;
					   
				    case Constants.HARDWARE_ID_BACK_CAMERA:		//后置摄像头测试
					  testName="后置摄像头";
					  // Devices reporting this exact model string get a dedicated back-camera test
					  // activity; all others get the general one.
					  if(Util.GET_PHONE_MODEL().equals("S2005A-H")){
							intent.setClass(ActivityHardware.this,ActivityBackCameraTestFor2005.class);
					  }else{
							intent.setClass(ActivityHardware.this,ActivityBackCameraTest.class);
					  }
					  intent.putExtra("flag", 0);
					  startActivity(intent);
					  break;
					   
				    case Constants.HARDWARE_ID_PROXIMITY_SENSOR:		//距离感应器测试
					  testName="距离感应器";
					  tester =new ProximitySensorTester(ActivityHardware.this, 0);
					  tester.start();
					  break;
					   
				    case Constants.HARDWARE_ID_G_SENSOR:		//重力感应器测试
					  testName="重力感应器";
					  tester =new GSensorTester(ActivityHardware.this, 0);
					  tester.start();
					  break;
					  
				    case Constants.HARDWARE_ID_BATTERY_CHARGE:		//电池充电测试
					  testName="电池充电";
					  intent.setClass(ActivityHardware.this,ActivityBatteryChargingTest.class);
					  intent.putExtra("flag", 0);
					  startActivity(intent);
					  break;
					   
				    case Constants.HARDWARE_ID_LCD:	//LCD测试
				      testName="LCD";
					  tester = new LCDTester(ActivityHardware.this, 0);
					  tester.start();
					  break;
					  
				    case Constants.HARDWARE_ID_TOUCH_PANEL:	//TP屏测试
					  testName="触摸屏";
					  tester = new TouchPanelTester1(ActivityHardware.this, 0);
					  tester.start();
					  break;
					   
				    case Constants.HARDWARE_ID_WLAN:	//WIFI测试
					  testName="WIFI";
					  tester = new WifiTester(ActivityHardware.this, 0);
					  tester.start();
					  break;
				 }
				 // Only the first tap that reaches this point sends the tracking event.
				 if(!isFirst){
					 isFirst = true;
					 Util.SendTrack(ActivityHardware.this, "hardware", testName);
				 }
			 }
		 };
		 private void socketTestItem(){
			 new Intent();
		 }
}
