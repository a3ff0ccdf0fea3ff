package com.lenovo.service.shell;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.lenovo.service.ActivityAbout;
import com.lenovo.service.ActivityAd;
import com.lenovo.service.ActivityAdviceFeedBack;
import com.lenovo.service.ActivityMore;
import com.lenovo.service.ActivityQuickSetting;
import com.lenovo.service.ActivityServiceCenter;
import com.lenovo.service.ActivitySplash;
import com.lenovo.service.ActivityTestCenter;
import com.lenovo.service.ActivityWebViewShare;
import com.lenovo.service.Backend;
import com.lenovo.service.Main;
import com.lenovo.service.Main32;
import com.lenovo.service.MainActivity2;
import com.lenovo.service.R;
import com.lenovo.service.data.DatabaseProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Job 8: the legacy home screens work when started (nothing in the app routes to them). */
@RunWith(RobolectricTestRunner.class)
public class LegacyTest {

	@Before
	public void setUp() throws Exception {
		Backend.start();
		Shell.agreed();
	}

	private static <T extends Activity> T start(Class<T> c) {
		T a = Robolectric.buildActivity(c).setup().get();
		Shell.idle();
		return a;
	}

	private static String opened() {
		Intent it = Shell.next();
		return it.getComponent() != null ? it.getComponent().getClassName() : it.getAction();
	}

	/** The latest alert's title or message starts with text. */
	private static boolean alertShows(String text) {
		android.app.AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		if (d == null || !d.isShowing()) return false;
		CharSequence title = shadowOf(d).getTitle();
		TextView msg = (TextView) d.findViewById(android.R.id.message);
		return (title != null && title.toString().startsWith(text)) || (msg != null && msg.getText().toString().startsWith(text));
	}

	private static String alert() {
		return ((TextView) ShadowAlertDialog.getLatestAlertDialog().findViewById(android.R.id.message)).getText().toString();
	}

	@Test
	public void splashTouchEntersMain32Once() {
		ActivitySplash splash = start(ActivitySplash.class);
		View bg = splash.findViewById(R.splash.layout_bg);
		bg.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
		bg.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
		assertEquals(Main32.class.getName(), opened());
		assertEquals(null, Shell.next());
		assertTrue(splash.isFinishing());
	}

	@Test
	public void legacyHomeLoadsItsDataAndOpensItsMenus() throws Exception {
		Shell.settle();
		new DatabaseProvider(RuntimeEnvironment.getApplication()).deleteAd();
		final Main main = Robolectric.buildActivity(Main.class).setup().windowFocusChanged(true).get();
		Shell.waitFor(() -> new DatabaseProvider(main).getAdList() != null && new DatabaseProvider(main).getAdList().size() == 3);
		assertEquals(2, new DatabaseProvider(main).getHomeAppList().size());
		main.findViewById(R.id.menu_test).performClick();
		assertEquals(ActivityTestCenter.class.getName(), opened());
		main.findViewById(R.id.menu_service).performClick();
		assertEquals(ActivityServiceCenter.class.getName(), opened());
		main.findViewById(R.id.warranty).performClick();
		assertEquals(ActivityWebViewShare.class.getName(), opened());
	}

	@Test
	public void spotTheDifferenceMarksAFoundPointOnBothPictures() {
		MainActivity2 game = start(MainActivity2.class);
		assertEquals("请找出两幅图中三处不同点", ShadowToast.getTextOfLatestToast());
		ViewGroup rl = (ViewGroup) game.findViewById(R.id.rl);
		View panel = game.findViewById(R.id.rl_1), pic = game.findViewById(R.id.mv_1);
		float w = panel.getWidth() / 720f, h = panel.getHeight() / 500f;
		int views = rl.getChildCount();
		long t = SystemClock.uptimeMillis();
		pic.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 257 * w, 252 * h, 0));
		assertEquals("真棒！！还有2处不同", ShadowToast.getTextOfLatestToast());
		assertEquals(views + 2, rl.getChildCount());
		pic.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 257 * w, 252 * h, 0));
		assertEquals("此处已找到，不能重复。。。。", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void moreMenuChecksForUpdatesAndOpensSettingsAndAbout() throws Exception {
		ActivityMore more = start(ActivityMore.class);
		more.findViewById(R.id.menu_update).performClick();
		Shell.waitFor(() -> alertShows("检测到新的乐服务版本"));
		more.findViewById(R.id.menu_setting).performClick();
		assertEquals(ActivityQuickSetting.class.getName(), opened());
		more.findViewById(R.id.menu_about).performClick();
		assertEquals(ActivityAbout.class.getName(), opened());
		more.findViewById(R.id.menu_hotline).performClick();
		assertEquals(Intent.ACTION_DIAL, opened());
	}

	@Test
	public void quickSettingsOpenTheSystemSettings() {
		ActivityQuickSetting quick = start(ActivityQuickSetting.class);
		quick.findViewById(R.id.menu_setting_wifi).performClick();
		assertEquals("com.android.settings.wifi.WifiSettings", opened());
		quick.findViewById(R.id.menu_setting_battery).performClick();
		assertEquals("com.android.settings.fuelgauge.PowerUsageSummary", opened());
		quick.findViewById(R.id.setting_btn_back).performClick();
		assertEquals("确定要退出快捷设置吗？", alert());
	}

	@Test
	public void legacyAboutChecksForUpdatesAndOpensFeedback() throws Exception {
		ActivityAbout about = start(ActivityAbout.class);
		ListView list = (ListView) about.findViewById(R.id.about_list);
		list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
		assertEquals(ActivityAdviceFeedBack.class.getName(), opened());
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		Shell.waitFor(() -> alertShows("发现新的版本"));
	}

	@Test
	public void adPageShowsTheAdContentOrSaysThereIsNone() throws Exception {
		final ActivityAd ad = Robolectric.buildActivity(ActivityAd.class,
				new Intent().putExtra(ActivityAd.BUNDLE_AD_ID, 12).putExtra(ActivityAd.BUNDLE_AD_TITLE, "电池健康小课堂")).setup().get();
		final WebView web = (WebView) ((ViewGroup) ad.findViewById(R.id.ad_layout)).getChildAt(0);
		Shell.waitFor(() -> shadowOf(web).getLastLoadDataWithBaseURL() != null);
		assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains("避免长时间满电充电"));

		final ActivityAd none = Robolectric.buildActivity(ActivityAd.class, new Intent().putExtra(ActivityAd.BUNDLE_AD_ID, 99)).setup().get();
		Shell.waitFor(() -> alertShows("暂无相关内容！"));
		ShadowAlertDialog.getLatestAlertDialog().getButton(Dialog.BUTTON_POSITIVE).performClick();
		Shell.idle();
		assertTrue(none.isFinishing());
	}
}
