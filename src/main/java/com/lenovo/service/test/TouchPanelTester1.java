/*
 * Shows a non-cancelable two-button intro dialog for the touch-screen test. Its start button
 * launches ActivityTouchPanelTest1 through an explicit intent. The message text is picked by
 * comparing the phone model with one fixed model string. saveRecord sends testResult under the
 * same "touch_panel_test" key as TouchPanelTester, so setTestResult has to be called before it.
 * Otherwise the value sent is null.
 */
package com.lenovo.service.test;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;

import com.google.myjson.Gson;
import com.lenovo.service.ActivityTouchPanelTest1;
import com.lenovo.service.R;
import com.lenovo.service.data.Util;
import com.lenovo.service.model.ModelFlag3;
import com.lenovo.service.view.DialogForTowButton;

@SuppressLint("NewApi")
public class TouchPanelTester1 implements HardwareTester {
	
	public static final String TEST_NAME = "触摸屏检测";

	private Activity activity;
	private String testResult;

	private ModelFlag3 modelFlag3;
	private int flag;
	private Gson gson;
	
	
	public void setTestResult(String testResult) {
		this.testResult = testResult;
	}

	public TouchPanelTester1(Activity activity, int flag) {
		this.activity = activity;
		modelFlag3 = new ModelFlag3();
		this.flag=flag;
		gson = new Gson(); 
		
	}

	@Override
	public void saveRecord() {

		Util.SendTrack(activity, "touch_panel_test", testResult);
	}

	@Override
	public void start() {
		
		final DialogForTowButton builder = new DialogForTowButton(activity);
		final AlertDialog dialog_1 = builder.getDialog();
		// Back presses and outside taps cannot close this dialog, so the user has to pick one of
		// the two buttons.
		dialog_1.setCancelable(false);
		builder.setTitle(TEST_NAME);
		// Uppercasing first makes the match case-insensitive: a model reported in mixed case still
		// gets the first tip if its uppercase form equals the constant. Any other model gets the
		// generic tip, including a longer string that merely contains it.
		if("LENOVO P2C72".equals(Util.GET_PHONE_MODEL().toUpperCase())){
		 builder.setMessage(activity.getString(R.string.tips_test_touch_panel_p2));
		}else
		{
		 builder.setMessage(activity.getString(R.string.tips_test_touch_panel_others));
		}
		
		builder.setPositiveButton("开始检测",new View.OnClickListener() {
	@Override
	public void onClick(View view) {
		// The intro dialog is dismissed first; the new activity is then started from the activity
		// stored at construction.
		dialog_1.dismiss();
		Intent intent = new Intent();
		intent.setClass(TouchPanelTester1.this.activity,ActivityTouchPanelTest1.class);
		TouchPanelTester1.this.activity.startActivity(intent);
	}
});	
builder.setNegativeButton("取消",new View.OnClickListener() {
	@Override
	public void onClick(View view) {
		dialog_1.dismiss();
	}
});

}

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
