/*
 * Runs the main screen: a three-page ViewPager with a radio-button tab bar and a sliding indicator
 * under the tabs, plus a FAQ button. onCreate first prepares preferences and a Handler, then sets
 * up push, crash handling, the image loader, the chat helper and analytics when the network is
 * allowed, then shows a language notice, then builds the pages. Tabs and pages drive each other:
 * checking a tab moves the pager, and a swipe checks the matching tab and sends a tracking event.
 * onDestroy re-checks the same conditions before releasing the chat helper, push registration and
 * analytics.
 */
package com.lenovo.service;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalnolio.cchelper.lenovo.CChelperManager;
import com.lenovo.lps.reaper.sdk.AnalyticsTracker;
import com.lenovo.lsf.push.PushSDK;
import com.lenovo.service.adapter.FragmentPageAdapterRepair;
import com.lenovo.service.data.Util;
import com.lenovo.service.exception.CrashExceptionHandler;
import com.lenovo.service.fragment.FragmentAppTabAdapter;
import com.lenovo.service.fragment.FragmentLeFenBenefit;
import com.lenovo.service.fragment.FragmentLeFenClass;
import com.lenovo.service.fragment.FragmentService32;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class Main32 extends BaseFragmentActivity implements
		FragmentAppTabAdapter.OnRgsExtraCheckedChangedListener {
	/**
	 * Holds the language notice dialog; it is only assigned when initLanguage decides to show it.
	 */
	private AlertDialog builder;
	public static final String PREF_FIRST_TIME = "firstTime";
	public static final String PREF_HIT_WEIXIN = "hitWeixin";
	public static final String PREF_SHOW_WEIXIN_HINT = "hintWeixin";
	private int detchTime = 5;
	private boolean useNetwork;
	private RadioButton tab1, tab2, tab3;
	private int currentTab;
	private ImageView faq_button, image_dot;
	private TextView textview_title, text_indicator;
	private int mItemWidth, mScreenWidth;
	private LinearLayout slidmenu_button_ll;
	public List<Fragment> fragments;
	private FrameLayout.LayoutParams indicatorParams;
	private static FragmentAppTabAdapter tabAdapter;
	private RadioGroup tabItems, tabItems2;
	private FragmentService32 fs32;
	private Main32 activity;
	private Handler mHandler;
	private RelativeLayout tab_rl;
	private int currentPage;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_main_32);
		// activity and prefs must be set before initLanguage, which reads prefs and builds the
		// dialog from activity.
		activity = this;
		prefs = PreferenceManager.getDefaultSharedPreferences(activity);
		mHandler = new Handler();
		init3Configuration();
		initLanguage();
		initFragments();

		Log.i("Main3", "onCreate");
	}


	/**
	 * All setup here depends on Util.isNetworkAllowed; the chat helper also needs Util.hasChat and
	 * a version value of at least 14, and onDestroy repeats these checks to decide what to
	 * release.
	 */
	public void init3Configuration() {

		if (Util.isNetworkAllowed(this)) {
			pushRegister();
			CrashExceptionHandler crashHandler = CrashExceptionHandler
					.getInstance();
			crashHandler.init(getApplicationContext());
			// Image loading runs below normal thread priority, keeps one size per image in memory,
			// names disk cache files by MD5 and serves the newest request first (LIFO).
			ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
					getApplicationContext())
					.threadPriority(Thread.NORM_PRIORITY - 2)
					.denyCacheImageMultipleSizesInMemory()
					.discCacheFileNameGenerator(new Md5FileNameGenerator())
					.tasksProcessingOrder(QueueProcessingType.LIFO).build();
			ImageLoader.getInstance().init(config);
			if (Util.hasChat() && Util.GET_ANDROID_VERSION_VALUE() >= 14) {
				CChelperManager.getInstance().init(this);
			}
			AnalyticsTracker.getInstance().smartInitialize(this);
		}
	}

	/**
	 * Registers under a fixed sid with a named receiver class; pushUnRegister sends the same sid
	 * with no receiver.
	 */
	private void pushRegister() {
		Intent intent = new Intent();
		intent.putExtra("sid", "10040");
		intent.putExtra("receiver_name",
				"com.lenovo.service.push.PushReceiver");
		PushSDK.register(getApplicationContext(), intent);
	}

	private void pushUnRegister() {
		Intent intent = new Intent();
		intent.putExtra("sid", "10040");
		PushSDK.unregister(getApplicationContext(), intent);
	}

	/**
	 * Shows the notice only when the "all" preference is false and the locale's country is not CN;
	 * the dialog's button just closes it.
	 */
	private void initLanguage() {
		String loc = Locale.getDefault().getCountry();
		useNetwork = prefs.getBoolean("all", false);
		if (!useNetwork && loc != null && !loc.equals("CN")) {
			String s = "OK";
			// TW and HK get a Chinese button label; every other country gets "OK".
			if (loc.equals("TW") || loc.equals("HK"))
				s = "確定";
			builder = Util.getDialogByApiLevel(activity)
					.setMessage(getString(R.string.language_support_hint))
					.setPositiveButton(s, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int i) {
						}
					}).show();
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}
	
	@Override
	protected void onStop() {
		super.onStop();
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The checks are evaluated again at destroy time, so teardown runs only if they still hold
		// then.
		if (Util.isNetworkAllowed(this)) {
			if (Util.hasChat() && Util.GET_ANDROID_VERSION_VALUE() >= 14) {
				CChelperManager.getInstance().release();
			}
			pushUnRegister();

			AnalyticsTracker.getInstance().unInitialize(false);
		}
	}

	/**
	 * Maps a 0–255 value onto the window's 0–1 brightness scale, e.g. 255 gives 1.0 and 128 gives
	 * about 0.502.
	 */
	private void setBrightness(Activity activity, int brightness) {
		WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
		lp.screenBrightness = Float.valueOf(brightness) * (1f / 255f);
		activity.getWindow().setAttributes(lp);
	}
	

	/**
	 * Binds the same FAQ click handler that initFragments also sets: it sends a tracking event
	 * with the phone model, then opens ActivityFAQ.
	 */
	private void configSlidingMenu() {
		faq_button = (ImageView) findViewById(R.id.faq_button);
		faq_button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Util.SendTrack(activity, "enter_faq", Util.GET_PHONE_MODEL());
				startActivity(new Intent(activity, ActivityFAQ.class));
			}
		});
	}

	private boolean isFirstComing = true;
	private ViewPager mPager;
	private Bundle bundle;
	private SharedPreferences prefs;

	/**
	 * Sizes the indicator to one tab width, wires the FAQ button, creates the pages, binds the
	 * tabs and the adapter, then picks the starting page from the launching intent.
	 */
	private void initFragments() {
		text_indicator = (TextView) findViewById(R.id.text_indicator);

		indicatorParams = (FrameLayout.LayoutParams) text_indicator
				.getLayoutParams();
		mScreenWidth = Util.getWindowsWidth(this);
		// Three tabs share the screen width, e.g. 1080 px gives an indicator 360 px wide.
		mItemWidth = mScreenWidth / 3;
		indicatorParams.width = mItemWidth;
		indicatorParams.setMargins(0, 0, 0, 0);
		text_indicator.setLayoutParams(indicatorParams);

		faq_button = (ImageView) findViewById(R.id.faq_button);
		faq_button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Util.SendTrack(activity, "enter_faq", Util.GET_PHONE_MODEL());
				startActivity(new Intent(activity, ActivityFAQ.class));
			}
		});
		image_dot = (ImageView) findViewById(R.id.image_dot);
		mPager = (ViewPager) findViewById(R.id.viewpager);

		// Pages are created only once; their order fixes the tab indexes, and the cast below
		// depends on FragmentService32 staying at index 1.
		if (fragments == null) {
			fragments = new ArrayList<Fragment>();
			fragments.add(new FragmentLeFenClass());
			fragments.add(new FragmentService32());
			fragments.add(new FragmentLeFenBenefit());

		}
		fs32 = ((FragmentService32) fragments.get(1));
		bundle = getIntent().getExtras();

		// The tab listener is attached before the pager gets its adapter, so tab taps can move the
		// pager from the start.
		initTabs();
		mPager.setAdapter(new FragmentPageAdapterRepair(getSupportFragmentManager(), fragments));
		// The intent extra defaults to 1; values 0–2 are used as given and any other value, e.g.
		// 5, falls back to page 1.
		currentPage = getIntent().getIntExtra("currentPage",1);
		switch (currentPage) {
		case 0:
			mPager.setCurrentItem(0);
			break;
		case 1:
			mPager.setCurrentItem(1);
			break;
		case 2:
			mPager.setCurrentItem(2);
			break;
		default:
			mPager.setCurrentItem(1);
			break;
		}
		// Attached after the starting page is set, so that first selection sends no tracking event
		// and checks no tab through this listener.
		mPager.setOnPageChangeListener(new MyOnPageChangeListener());
	}

	/**
	 * Hides the indicator when there are no pages, then places its left margin at (position +
	 * percentage) tab widths, e.g. width 360, position 0, percentage 0.5 gives 180 px; a resting
	 * page 2 gives 720 px.
	 */
	private void initStartAnimation(int position, float percentage) {

		if (fragments.isEmpty()) {
			text_indicator.setVisibility(View.GONE);
		} else {
			text_indicator.setVisibility(View.VISIBLE);
		}

		if (percentage == 0f) {
			indicatorParams.setMargins(indicatorParams.width * position, 0, 0,
					0);
		} else {
			indicatorParams.setMargins(
					(int) (indicatorParams.width * (position + percentage)), 0,
					0, 0);
		}

		text_indicator.setLayoutParams(indicatorParams);
	}

	/**
	 * Keeps the indicator and the tab bar in step with swipes.
	 */
	public class MyOnPageChangeListener implements
			android.support.v4.view.ViewPager.OnPageChangeListener {

		private int currIndex;


		@Override
		public void onPageScrollStateChanged(int arg0) {

		}

		@Override
		public void onPageScrolled(int position, float percentage, int arg2) {
			// Called repeatedly during a swipe, so the indicator follows the finger.
			initStartAnimation(position, percentage);

		}

		@Override
		public void onPageSelected(int arg0) {
			// Only pages 0–2 are handled; each sends its own tracking event with the phone model
			// and checks its tab.
			switch (arg0) {
			case 0:
				Util.SendTrack(activity, "enter_fragment_lefenclass", Util.GET_PHONE_MODEL());
				tab1.setChecked(true);
				break;
			case 1:
				Util.SendTrack(activity, "enter_fragment_service32", Util.GET_PHONE_MODEL());
				tab2.setChecked(true);
				break;
			case 2:
				Util.SendTrack(activity, "enter_fragment_lefenbenefit", Util.GET_PHONE_MODEL());
				tab3.setChecked(true);
				break;
			}

			
		}
	}


	/**
	 * The opposite direction from MyOnPageChangeListener: checking a radio button moves the pager
	 * to its page, and ids outside the three tabs are ignored.
	 */
	private void initTabs() {
		textview_title = (TextView) findViewById(R.id.main3_title);
		this.tabItems = (RadioGroup) findViewById(R.id.tabs_rg);

		this.tab1 = (RadioButton) findViewById(R.id.lefenclass);
		tab2 = (RadioButton) findViewById(R.id.service);
		tab3 = (RadioButton) findViewById(R.id.lefenbenefit);

		this.tabItems.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup arg0, int arg1) {
				switch (arg1) {
				case R.id.lefenclass:
					mPager.setCurrentItem(0);
					break;
				case R.id.service:
					mPager.setCurrentItem(1);
					break;
				case R.id.lefenbenefit:
					mPager.setCurrentItem(2);
					break;
				}
			
			}
		});

	}

	private void tabItemsBg() {
	}

	@Override
	public void OnRgsExtraCheckedChanged(RadioGroup radioGroup, int checkedId,
			int index) {
		// Only logs the index; no state changes.
		System.out.println("Extra---- " + index + " checked!!! ");
	}

	public RadioButton getRadioButton2() {
		return tab2;
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);

	}


	/**
	 * Back is handed entirely to fs32; super is not called, so the default back behaviour does not
	 * run here.
	 */
	public void onBackPressed() {
		fs32.onBackPressed();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only on versions before ECLAIR, and only for the first, non-repeated back press, the key
		// is routed to onBackPressed and reported as not handled; every other key goes to the
		// default handling.
		if (event.getRepeatCount() == 0
				&& Build.VERSION.SDK_INT < Build.VERSION_CODES.ECLAIR
				&& keyCode == KeyEvent.KEYCODE_BACK) {
			onBackPressed();
			return false;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}
	
	public static FragmentAppTabAdapter getSurveyAdapter() {
		return tabAdapter;
	}

	public void setMain3Title(String title) {
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		Log.i("Main3", "onWindowFocusChanged");
		// Runs on every focus change, both gained and lost, and needs initFragments to have set
		// fs32 and the views passed in.
		fs32.showfs32PopWindow32(faq_button, tab1, tab2, tab3, image_dot);
		
	}

	private void onWindowCreated() {
		Runnable showPopWindowRunnable = new Runnable() {
			
			@Override
			public void run() {
			}
		};
		mHandler.postDelayed(showPopWindowRunnable, 100);
		
		
	}

	public Fragment getCurrentFragment() {
		// Uses the pager's current index into the page list, so the list order must match the
		// adapter.
		return fragments.get(mPager.getCurrentItem());
	}

	public List<Fragment> getFragments() {
		return fragments;
	}
	
	public FragmentService32 getfs32() {
		return fs32;
	}

}
