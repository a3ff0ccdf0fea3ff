package com.lenovo.service;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.Window;

import com.baidu.mobstat.StatService;
import com.lenovo.lps.reaper.sdk.AnalyticsTracker;
import com.lenovo.service.data.Util;
import com.umeng.analytics.MobclickAgent;

/**
 * FragmentActivity counterpart of BaseActivity: same window, orientation, theme and analytics.
 */
public class BaseFragmentActivity extends FragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		if (!Util.isTBModel()) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);// 固定竖屏
		}
		Util.setTheme(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (Util.isBackgroundDataAllowed(getContentResolver()) && Util.isNetworkAllowed(this)) {
			MobclickAgent.onResume(this);
			StatService.onResume(this);
			AnalyticsTracker.getInstance().trackResume(this);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (Util.isBackgroundDataAllowed(getContentResolver()) && Util.isNetworkAllowed(this)) {
			MobclickAgent.onPause(this);
			StatService.onPause(this);
			AnalyticsTracker.getInstance().trackPause(this);
		}
	}
}
