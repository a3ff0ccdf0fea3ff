/*
 * Runs the touch pad test full screen with no title bar, using a TouchPadTester view built on this
 * activity as the whole content.
 */
package com.lenovo.service;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;

import com.lenovo.service.test.TouchPadTester;

public class ActivityTouchPadTest extends Activity {

	private final String TAG = "TouchPadTest";

	@Override
    protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.v(TAG, "onCreate()");
		// Window features must be requested before setContentView, so this call comes first.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(new TouchPadTester(this));
	}
}
