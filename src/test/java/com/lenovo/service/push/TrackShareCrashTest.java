package com.lenovo.service.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.lenovo.service.ActivityAnnounceDetail;
import com.lenovo.service.ActivityRecommendAppDetail;
import com.lenovo.service.Backend;
import com.lenovo.service.R;
import com.lenovo.service.data.Util;
import com.lenovo.service.exception.CrashExceptionHandler;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import cn.sharesdk.onekeyshare.OnekeyShare;

@RunWith(RobolectricTestRunner.class)
public class TrackShareCrashTest {
	@BeforeClass
	public static void backend() throws Exception {
		Backend.start();
	}

	@AfterClass
	public static void stop() {
		Backend.stop();
	}

	/** Shares the loaded item: the share panel gets its title and its link, in the text too. */
	private static void shareWhenLoaded(Activity a, int layout, String name, String url) throws Exception {
		ViewGroup g = (ViewGroup) a.findViewById(layout);
		final WebView web = (WebView) g.getChildAt(g.getChildCount() - 1);
		PushTest.await(() -> shadowOf(web).getLastLoadDataWithBaseURL() != null);
		a.findViewById(R.id.announce_detail_btn_share).performClick();
		assertEquals(name + ",建议下载安装“乐服务”App,随时随地乐享联想服务", OnekeyShare.shown.title);
		assertEquals(url, OnekeyShare.shown.url);
		assertTrue(OnekeyShare.shown.text.endsWith(name + ",点击链接查看详细内容：" + url));
	}

	@Test
	public void detailScreensShareThroughTheStandIns() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("all", true).commit();
		Intent announce = new Intent(Intent.ACTION_VIEW, Uri.parse("lenovoservice://announceDetail?id=107")).setPackage(app.getPackageName());
		shareWhenLoaded(Robolectric.buildActivity(ActivityAnnounceDetail.class, announce).setup().get(), R.id.announce_detail_layout,
				"K910系统升级通知", "http://app.care.example/share/announce.aspx?id=107");
		Intent recommend = new Intent().putExtra(ActivityRecommendAppDetail.PARAM_RECOMMEND_APP_ID, 906)
				.putExtra(ActivityRecommendAppDetail.PARAM_RECOMMEND_APP_TITLE, "乐安全");
		shareWhenLoaded(Robolectric.buildActivity(ActivityRecommendAppDetail.class, recommend).setup().get(), R.id.recommend_app_detail_layout,
				"乐安全", "http://share.example/share/app.aspx?id=906");
	}

	@Test
	public void trackingWaitsForConsentAndMarksTheFirstRun() {
		Application app = RuntimeEnvironment.getApplication();
		Util.SendTrack(app, "enter_faq", "K910");
		assertFalse(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("first_run", false));
		PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("t", true).commit();
		Util.SendTrack(app, "enter_faq", " ");
		assertTrue(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("first_run", false));
	}

	@Test
	public void uncaughtExceptionIsHandedToThePreviousHandler() throws Exception {
		final Throwable[] got = new Throwable[1];
		Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler((t, e) -> got[0] = e);
		try {
			CrashExceptionHandler.getInstance().init(RuntimeEnvironment.getApplication());
			CrashExceptionHandler.getInstance().init(RuntimeEnvironment.getApplication());
			assertEquals(CrashExceptionHandler.getInstance(), Thread.getDefaultUncaughtExceptionHandler());
			Thread t = new Thread(() -> {
				throw new IllegalStateException("boom");
			});
			t.start();
			t.join(5000);
			assertEquals("boom", got[0].getMessage());
		} finally {
			Thread.setDefaultUncaughtExceptionHandler(before);
		}
	}
}
