/*
 * Full-screen launch screen that forwards to Main32. onCreate shows the background layout, hides
 * the pager, and starts a Timer whose task steps the hint text's opacity on the UI thread every
 * 200 ms. Touching the background or pressing Back calls enter(). The isEnter flag limits enter()
 * to one start of Main32, followed by finish(). onDestroy cancels the timer so the fade stops with
 * the activity.
 */
package com.lenovo.service;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.preference.PreferenceManager;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Timer;
import java.util.TimerTask;

public class ActivitySplash extends BaseActivity {
	private Handler mHandler;
	/**
	 * Set the first time enter() runs, so repeated touch events or key presses start Main32 only
	 * once.
	 */
	private boolean isEnter;
	private static final int STAY_TIME = 1000;
	private static final int FLAG_ENTER = 1;
	private static String PARAM_LAUNCH_COUNT = "launchCount";
	private int count;

	private RelativeLayout layout_bg;
	private ViewPager viewPage;
	private SharedPreferences prefs;
	private TextView tv_hint;
	private int changeCount = 0;
	private Timer timer;
	private ArrayList<View> adImageViews = null;
	// fades the hint text in and out in a 12-step cycle
	TimerTask task = new TimerTask() {
		public void run() {
			// Timer callbacks run on a background thread, so the text colour is changed through
			// runOnUiThread.
			runOnUiThread(new Runnable() { 
				@Override
				public void run() {
					// While the activity is finishing, the step is skipped and changeCount does
					// not advance.
					if (isFinishing()) {

						
					} else {
						// The top byte of each colour is its alpha. Step 0 is opaque white, steps
						// 1 to 3 fade the text to fully transparent at step 3, steps 4 to 10 bring
						// it back, and step 11 holds full white. At a 200 ms period, one cycle
						// takes 12 × 200 = 2400 ms.
						switch (changeCount % 12) {
						case 0:
							tv_hint.setTextColor(Color.WHITE);
							break;
						case 1:
							tv_hint.setTextColor(0xAAFFFFFF);
							break;
						case 2:
							tv_hint.setTextColor(0x66FFFFFF);
							break;
						case 3:
							tv_hint.setTextColor(0x00FFFFFF);
							break;
						case 4:
							tv_hint.setTextColor(0x22FFFFFF);
							break;
						case 5:
							tv_hint.setTextColor(0x44FFFFFF);
							break;
						case 6:
							tv_hint.setTextColor(0x66FFFFFF);
							break;
						case 7:
							tv_hint.setTextColor(0x88FFFFFF);
							break;
						case 8:
							tv_hint.setTextColor(0xAAFFFFFF);
							break;
						case 9:
							tv_hint.setTextColor(0xCCFFFFFF);
							break;
						case 10:
							tv_hint.setTextColor(0xFFFFFFFF);
							break;
						case 11:
							tv_hint.setTextColor(0xFFFFFFFF);
							break;
						}
						// Taking changeCount modulo 12 above maps this ever-growing counter onto
						// steps 0 to 11.
						changeCount++;
					}
				}
			});
		}
	};
	private Runnable mTimerRunnable = new Runnable() {
		public void run() {
			sendMessage(FLAG_ENTER, null);
		}
	};
	/**
	 * This field is created with the activity on the main thread, so its messages are handled
	 * there and enter() runs on that thread for FLAG_ENTER.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case FLAG_ENTER:
				enter();
				break;
			}
			super.handleMessage(msg);
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Both window requests come before setContentView. enter() later replaces the full-screen
		// flag before Main32 starts.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.launch3);
		prefs = PreferenceManager.getDefaultSharedPreferences(this);

		layout_bg = (RelativeLayout) findViewById(R.splash.layout_bg);
		viewPage = (ViewPager) findViewById(R.id.viewpager);
		layout_bg.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Returning false leaves the event unconsumed, but enter() has already begun the
				// transition on the first touch.
				enter();
				return false;
			}
		});
		prefs.getBoolean("app_first_comein", false);
		layout_bg.setVisibility(View.VISIBLE);
		viewPage.setVisibility(View.GONE);
		changeLaunchPictrue(layout_bg);
		setClearParameter(R.id.root_launch, null, null);
		tv_hint = (TextView) findViewById(R.splash.tv_hint);
		timer = new Timer();
		// The first run comes after 1 ms and then every 200 ms, driving the fade task above.
		timer.schedule(task, 1, 200);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		setStartPage();
	}

	private void setStartPage() {
	}

	private void changeLaunchPictrue(RelativeLayout layout_bg) {
		Calendar now = Calendar.getInstance();
		int year = now.get(Calendar.YEAR);
		int month = now.get(Calendar.MONTH);
		int day = now.get(Calendar.DAY_OF_MONTH);
		if (!(year == 2015 && month == 04 && day <= 29 || year == 2015
				&& month == 04 && day >= 30 || year == 2015 && month == 05
				&& day <= 02))
			setStartPage();

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Default key handling runs first, and its result is returned unchanged for every key.
		boolean isKey = super.onKeyDown(keyCode, event);
		// Back also leaves the splash for Main32 instead of only closing it.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			enter();
		}
		return isKey;
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	/**
	 * Wraps what and value in a pooled Message and hands it to the main-thread handler.
	 */
	private void sendMessage(int what, String value) {
		Message msg = Message.obtain();
		msg.what = what;
		msg.obj = value;
		handler.sendMessage(msg);
	}

	protected void enter() {
		if (!isEnter) {
			isEnter = true;
			Intent intent = new Intent(this, Main32.class);
			// Replaces the full-screen flag set in onCreate with the force-not-full-screen flag
			// before Main32 is started.
			getWindow().setFlags(
					WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN,
					WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
			startActivity(intent);
			// Finishing removes the splash from the back stack, so Back in Main32 does not return
			// here.
			finish();
		}
	}

	@Override
	public void onDestroy() {
		// Cancelling stops further scheduled runs. A run already posted to the UI thread still
		// checks isFinishing before touching the view.
		timer.cancel();
		super.onDestroy();
	}

	private View initPagerData(int resid) {
		LinearLayout imageLinerLayout = new LinearLayout(this);
		LinearLayout.LayoutParams imageLinerLayoutParames = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT, 1);
		ImageView iv = new ImageView(this);
		iv.setBackgroundResource(resid);
		iv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
			}
		});
		imageLinerLayout.addView(iv, imageLinerLayoutParames);
		return imageLinerLayout;
	}

	private class AdapterLaunchPager extends PagerAdapter {

		@Override
		public int getCount() {
			return adImageViews.size();

		}

		@Override
		public boolean isViewFromObject(View view, Object fromobject) {
			return view == fromobject;
		}

		@Override
		public int getItemPosition(Object object) {
			return super.getItemPosition(object);
		}

		@Override
		public void destroyItem(View view, int position, Object object) {
			if (position < adImageViews.size()) {
				((ViewPager) view).removeView(adImageViews.get(position));
			}

		}

		@Override
		public void finishUpdate(View view) {
		}

		@Override
		public Object instantiateItem(View view, int position) {
			((ViewPager) view).addView(adImageViews.get(position));
			return (adImageViews.get(position));
		}

		@Override
		public void restoreState(Parcelable parcelable, ClassLoader classLoader) {
		}

		@Override
		public Parcelable saveState() {
			return null;
		}

		@Override
		public void startUpdate(View view) {
		}

	}

}
