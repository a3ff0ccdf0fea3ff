/*
 * Runs a one-key hardware test sequence over the item list held by a ModelOneKeyHardwareTest.
 * startTest launches item 0, and runNextTest advances the model's shared current index and
 * launches the next item until the index reaches the list size. runTestItem dispatches on hardware
 * id, either to a HardwareTester put in one-key mode with this object as its callback, or to an
 * activity started for result. ProximitySensorTester, for example, reports back through
 * setTestResult and then calls runNextTest. generateReport stamps device info on the model and
 * writes it and its items to the database.
 */
package com.lenovo.service.test;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.lenovo.service.ActivityBackCameraTest;
import com.lenovo.service.ActivityBackCameraTestFor2005;
import com.lenovo.service.ActivityFormCameraTest;
import com.lenovo.service.ActivityHardwareTestOneKey;
import com.lenovo.service.ActivityLCDTest;
import com.lenovo.service.ActivityTouchPanelTest1;
import com.lenovo.service.data.Constants;
import com.lenovo.service.data.DatabaseProvider;
import com.lenovo.service.data.Util;
import com.lenovo.service.model.ModelHardwareTestItem;
import com.lenovo.service.model.ModelOneKeyHardwareTest;

public class OneKeyTestAction {
	/**
	 * Holds the test list, the current index and the report fields; startTest, runNextTest and
	 * setTestResult mutate it in place.
	 */
	private ModelOneKeyHardwareTest oneKeyTest;
	private ActivityHardwareTestOneKey testActivity;
	private DatabaseProvider dp;
	/**
	 * Passed unchanged to every tester constructor and as the "flag" extra of every intent built
	 * in runTestItem.
	 */
	private int flag;
	
	public OneKeyTestAction(ModelOneKeyHardwareTest oneKeyTest,ActivityHardwareTestOneKey testActivity,int flag)
	{
		this.oneKeyTest = oneKeyTest;
		this.testActivity = testActivity;
		this.flag = flag;
		dp = new DatabaseProvider(testActivity);
	}
	
	/**
	 * 生成测试报告
	 */
	public void generateReport()
	{
		// Device fields are set before the insert so the stored record carries them.
		oneKeyTest.setFwVersion(Util.GET_FIRMWARE_VERSION());
		oneKeyTest.setImei(Util.getIMEI(testActivity));
		oneKeyTest.setModel(Util.GET_PHONE_MODEL());
		//保存硬件测试报告到数据库
		int testId = dp.addOneKeyTest(oneKeyTest);
		// The id only exists after the insert, so it is set here and not before.
		oneKeyTest.setId(testId);
		for(ModelHardwareTestItem item:oneKeyTest.getTestList())
		{
			//保存测试项目到数据库
			dp.addOneKeyTestItem(item);
		}
	}
	
	/**
	 * testId is a hardware id, not a list position. Every item with that id is marked tested
	 * (HARDWARE_TEST_STATUS_FINISHED). With no match, only the screen refresh happens.
	 */
	public void setTestResult(int testId,String testResult)
	{
		// The loop does not stop at the first match, so duplicate hardware ids in the list all get
		// the same result.
		for(ModelHardwareTestItem item:oneKeyTest.getTestList())
		{
			if(item.getHardwareId() == testId)
			{
				item.setResult(testResult);
				//修改状态为已经测试
				item.setStatus(Constants.HARDWARE_TEST_STATUS_FINISHED);
			}
		}
		testActivity.updateTestStatus();
	}
	/**
	 * getter，setter
	 * @return
	 */
	public ModelOneKeyHardwareTest getOneKeyTest() {
		return oneKeyTest;
	}

	public void setOneKeyTest(ModelOneKeyHardwareTest oneKeyTest) {
		this.oneKeyTest = oneKeyTest;
	}

	public ActivityHardwareTestOneKey getTestActivity() {
		return testActivity;
	}

	public void setTestActivity(ActivityHardwareTestOneKey testActivity) {
		this.testActivity = testActivity;
	}
	
	/**
	 * 开始第一项测试
	 */
	public void startTest(Activity activity)
	{
		//如果测试项目不为空，并且当前测试项目值小于测试列表的长度
		if(oneKeyTest.getTestList()!=null
				&&oneKeyTest.getTestList().size()>0
				&&oneKeyTest.getCurrentTestIndex()<oneKeyTest.getTestList().size())
		{
			//运行第一个项目
			this.runTestItem(oneKeyTest.getTestList().get(0).getHardwareId(),activity);
			//设置状态为正在测试
			oneKeyTest.getTestList().get(0).setStatus(Constants.HARDWARE_TEST_STATUS_TESTING);
			// The guard above tested the old index, so once a run has left the index at the list
			// size, startTest does nothing until the index is set back elsewhere.
			oneKeyTest.setCurrentTestIndex(0);
			//更新指示界面的状态
			testActivity.updateTestStatus();
			//记录测试时间
			oneKeyTest.setTestTime(Util.getTimeStr());
		}
	}
	
	/**
	 * 开始下一项测试
	 */
	public void runNextTest(Activity activity)
	{
		//当前测试序号加一
		oneKeyTest.setCurrentTestIndex(oneKeyTest.getCurrentTestIndex()+1);
		// The index is bumped before this check. Example with 3 items: index 2 becomes 3, equals
		// the size, so no item is started and only the status refresh runs, which ends the
		// sequence.
		if(oneKeyTest.getTestList()!=null
				&&oneKeyTest.getTestList().size()>0)
		{
			//如果没有测试完毕
			if(oneKeyTest.getCurrentTestIndex()!=oneKeyTest.getTestList().size())
			{
				//设置下一项状态为正在测试
				oneKeyTest.getTestList().get(oneKeyTest.getCurrentTestIndex()).setStatus(Constants.HARDWARE_TEST_STATUS_TESTING);
				//运行测试项目
				this.runTestItem(oneKeyTest.getTestList().get(oneKeyTest.getCurrentTestIndex()).getHardwareId(),activity);
			}
			//更新指示界面状态
			testActivity.updateTestStatus();
		}
	}
	
	/**
	 * Launches the test for one hardware id. An id with no case falls through the switch and
	 * starts nothing, so the sequence waits with no tester running.
	 */
	public  void runTestItem(final int testID,Activity activity)
	{
		HardwareTester tester = null;
		Intent intent =new Intent();
		Bundle bundle = new Bundle();
		// Only the activity cases and BatteryChargingTest receive this intent (with "flag"), so
		// the other testers never see these extras.
		bundle.putBoolean("onKeyTest", true);
		// Read before the switch, so it carries the position set by startTest or runNextTest just
		// before this call.
		bundle.putInt("onKeyTestSeq", this.oneKeyTest.getCurrentTestIndex());
		intent.putExtras(bundle);
		switch (testID) {
		case Constants.HARDWARE_ID_SPEAKER:
			// speaker test
			tester = new SpeakerTester(activity,flag);
			tester.setOneKeyTest(true);
			tester.setOneKeyTestAction(this);
			tester.start();
			break;
		case Constants.HARDWARE_ID_RECEIVER:
			//receiver test
			tester = new ReceiverTester(activity,flag);
			tester.setOneKeyTest(true);
			tester.setOneKeyTestAction(this);
			tester.start();
			break;
		case Constants.HARDWARE_ID_MIC:
			// Mic test
			tester = new MicTester(activity,flag);
			tester.setOneKeyTest(true);
			tester.setOneKeyTestAction(this);
			tester.start();
			break;
		case Constants.HARDWARE_ID_VIBRATOR:
			// Vibrator test
			tester = new VibratorTester(activity,flag);
			tester.setOneKeyTest(true);
			tester.setOneKeyTestAction(this);
			tester.start();
			break;
		case Constants.HARDWARE_ID_FORMER_CAMERA:
			// Front camera test
			intent.setClass(activity, ActivityFormCameraTest.class);
			intent.putExtra("flag", flag);
			// The hardware id doubles as the request code of the result.
			activity.startActivityForResult(intent, testID);
			break;
		case Constants.HARDWARE_ID_BACK_CAMERA:
			//back camera test
			if(Util.GET_PHONE_MODEL().equals("S2005A-H")){
				intent.setClass(activity, ActivityBackCameraTestFor2005.class);
			}else{
				intent.setClass(activity, ActivityBackCameraTest.class);
			}
			intent.putExtra("flag", flag);
			activity.startActivityForResult(intent, testID);
			break;
		case Constants.HARDWARE_ID_PROXIMITY_SENSOR:
			// Proximity Test
			tester = new ProximitySensorTester(activity,flag);
			tester.setOneKeyTest(true);
			tester.setOneKeyTestAction(this);
			tester.start();
			break;
		case Constants.HARDWARE_ID_G_SENSOR:
			//G-sensor test
			tester = new GSensorTester(activity,flag);
			tester.setOneKeyTest(true);
			tester.setOneKeyTestAction(this);
			tester.start();
			break;
		case Constants.HARDWARE_ID_BATTERY_CHARGE:
			//battery test
			intent.putExtra("flag", flag);
			// Unlike the other testers, this one is handed the prepared intent, with the one-key
			// extras and flag already in it.
			tester = new BatteryChargingTest(activity,flag,intent);
			tester.setOneKeyTest(true);
			tester.setOneKeyTestAction(this);
			tester.start();
			break;
		case Constants.HARDWARE_ID_LCD:
			//LCD test
			intent.setClass(activity, ActivityLCDTest.class);
			intent.putExtra("flag", flag);
			activity.startActivityForResult(intent, testID);
			break;
		case Constants.HARDWARE_ID_TOUCH_PANEL:
			//touch panel test
			intent.setClass(activity, ActivityTouchPanelTest1.class);
			intent.putExtra("flag", flag);
			activity.startActivityForResult(intent, testID);
			break;
		case Constants.HARDWARE_ID_WLAN:
			//wifi test
			tester = new WifiTester(activity,flag);
			tester.setOneKeyTest(true);
			tester.setOneKeyTestAction(this);
			tester.start();
			break;
		case Constants.HARDWARE_ID_FINGER:
			//finger print test
			tester = new FingerTest(activity,flag);
			tester.setOneKeyTest(true);
			tester.setOneKeyTestAction(this);
			tester.start();
			break;
		case Constants.HARDWARE_ID_DE_NOISE:
			// DeNoise test
			tester = new MicTester(activity,flag);
			tester.setOneKeyTest(true);
			tester.setOneKeyTestAction(this);
			((MicTester)tester).setIsDeNoiseTest(true);
			tester.start();
			break;
		}
	}

}
