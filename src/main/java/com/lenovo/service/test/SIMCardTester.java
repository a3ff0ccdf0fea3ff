/*
 * Checks the SIM card state once per start() call. It maps TelephonyManager.getSimState() to a
 * result text, stores that text as a hardware test record, sends a tracking event, and shows it in
 * a dialog. The dialog's retry button calls start() again, which repeats the whole sequence and
 * adds one more record.
 */
package com.lenovo.service.test;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.telephony.TelephonyManager;

import com.lenovo.service.data.Constant;
import com.lenovo.service.data.DatabaseProvider;
import com.lenovo.service.data.Util;
import com.lenovo.service.model.ModelTestRecord;

public class SIMCardTester implements HardwareTester {
	/**
	 * Serves as both the dialog title and the stored record's item name.
	 */
	private static final String TEST_NAME="SIM卡插入检测";
	private Context context;
	/**
	 * Holds the latest result and is overwritten on every run before saveRecord reads it.
	 */
	private String testResult="";
	public SIMCardTester(Context context) {
		super();
		this.context = context;
	}

	@Override
	public void start() {
		TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(android.content.Context.TELEPHONY_SERVICE);
		// States not listed below are reported as unknown, so no earlier run's text is
		// carried over.
		int simState = telephonyManager.getSimState();
		
		if(simState==TelephonyManager.SIM_STATE_ABSENT){
			testResult="未插入SIM卡";
		}else if(simState==TelephonyManager.SIM_STATE_NETWORK_LOCKED){
			testResult="SIM卡网络被锁定";
		}else if(simState==TelephonyManager.SIM_STATE_PIN_REQUIRED){
			testResult="SIM卡PIN锁定";
		}else if(simState==TelephonyManager.SIM_STATE_PUK_REQUIRED){
			testResult="SIM卡PUK锁定";
		}else if(simState==TelephonyManager.SIM_STATE_READY){
			testResult="SIM卡已插入";
		}else if(simState==TelephonyManager.SIM_STATE_UNKNOWN){
			testResult="SIM卡状态未知";
		}else{
			testResult="SIM卡状态未知";
		}
		// The record is saved before the dialog is shown, so it exists however the dialog is
		// closed.
		saveRecord();
		Util.SendTrack(context, "sim_test", Util.GET_PHONE_MODEL()+" "+testResult);
		
		new AlertDialog.Builder(context)
		.setTitle(TEST_NAME)
		.setMessage(testResult)// 设置内容  
		.setPositiveButton("确定",// 设置确定按钮
				new DialogInterface.OnClickListener(){
					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
		})
		.setNegativeButton("再测一次",// 设置再测一次按钮  
		    new DialogInterface.OnClickListener(){
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    //点击"再测一次"按钮之后重新检测  
                	start();
                }
         }).show(); 
	}

	public void sendTrackInfo() {
	}

	@Override
	public void saveRecord() {
		// Each call builds a fresh record marked not uploaded, which is the state
		// TestReporter.upload looks for.
		ModelTestRecord record=new ModelTestRecord();
		record.setTestType(Constant.TEST_TYPE_HARDWARE);
		record.setItemName(TEST_NAME);
		record.setTestResult(testResult);
		record.setTestTime(Util.getTimeStr());
		record.setUploaded(false);
		
		DatabaseProvider dp=new DatabaseProvider(context);
		dp.addRecord(record);
	}

	/**
	 * These one-key fields are only stored and returned here; start() does not read them.
	 */
	private boolean isOneKeyTest;
	private OneKeyTestAction oneKeyTestAction;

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
