package com.lenovo.service.shell;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.lenovo.lps.sus.SUS;
import com.lenovo.service.ActivityAbout3;
import com.lenovo.service.ActivityWebViewShare;
import com.lenovo.service.ActivityWeixin;
import com.lenovo.service.Backend;
import com.lenovo.service.Main32;
import com.lenovo.service.R;

import java.io.File;
import java.io.InputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import stubs.backend.BackendServer;

/** Jobs 6 and 7: About (version, update check, licence, KM activation check) and the WeChat page. */
@RunWith(RobolectricTestRunner.class)
public class AboutWeixinTest {
	private BackendServer backend;

	@Before
	public void setUp() throws Exception {
		backend = Backend.start();
		Shell.agreed();
		SUS.finish();
	}

	private static String message(Dialog d) {
		return ((TextView) d.findViewById(android.R.id.message)).getText().toString();
	}

	private static ActivityAbout3 openAbout() {
		Main32 main = Shell.startFocused();
		GridView grid = (GridView) main.findViewById(R.id.frag_ser32_grid);
		grid.getAdapter().getView(5, null, grid).findViewById(R.id.item_main32_grid_ll).performClick();
		return Robolectric.buildActivity(ActivityAbout3.class, Shell.next()).setup().get();
	}

	private static void item(ActivityAbout3 about, int position) {
		ListView list = (ListView) about.findViewById(R.id.list_menu_about);
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
		Shell.idle();
	}

	@After
	public void tearDown() {
		Shell.close();
	}

	@Test
	public void aboutShowsVersionChecksForUpdatesAndOpensTheLicence() throws Exception {
		ActivityAbout3 about = openAbout();
		assertEquals("1.0", ((TextView) about.findViewById(R.id.tv_version)).getText().toString());

		item(about, 0);
		assertEquals("您使用的是最新的乐服务版本！", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_content)).getText().toString());

		// an older install is offered the published 1.0, downloads it from the backend stand-in and opens the installer
		shadowOf(about.getPackageManager()).getInternalMutablePackageInfo("com.lenovo.service").versionCode = 0;
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		item(about, 0);
		Dialog update = ShadowDialog.getLatestDialog();
		assertEquals("发现新的版本（1.0）", ((TextView) update.findViewById(R.id.dialog_title)).getText().toString());
		update.findViewById(R.id.dialog_agree).performClick();
		final Intent[] install = new Intent[1];
		Shell.waitFor(() -> (install[0] = Shell.next()) != null);
		assertEquals("application/vnd.android.package-archive", install[0].getType());
		assertTrue(new File(install[0].getData().getPath()).length() > 0);

		item(about, 1);
		Intent it = Shell.next();
		assertEquals(ActivityWebViewShare.class.getName(), it.getComponent().getClassName());
		assertEquals("file:///android_asset/license.html", it.getStringExtra("url"));
		InputStream in = about.getAssets().open("license.html");
		assertTrue(in.read() > 0);
		in.close();
	}

	@Test
	public void kmBuildChecksActivationOnTheSecondIconTap() throws Exception {
		Shell.channel("KM");
		int checks = backend.posted("IsActivate").size();
		ActivityAbout3 about = Robolectric.buildActivity(ActivityAbout3.class).setup().get();
		about.findViewById(R.id.about_icon).performClick();
		about.findViewById(R.id.about_icon).performClick();
		Shell.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(android.R.id.message) != null
				&& message(ShadowDialog.getLatestDialog()).contains("暂无激活记录"));
		assertEquals(checks + 1, backend.posted("IsActivate").size());
	}

	@Test
	public void otherBuildsIgnoreIconTapsAndLongBackShowsTheImei() {
		ActivityAbout3 about = Robolectric.buildActivity(ActivityAbout3.class).setup().get();
		about.findViewById(R.id.about_icon).performClick();
		about.findViewById(R.id.about_icon).performClick();
		Shell.idle();
		assertEquals(null, ShadowDialog.getLatestDialog());
		about.findViewById(R.id.btn_back).performLongClick();
		assertEquals("IMEI", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
	}

	@Test
	public void weixinPageCountsTheVisitShowsItsPageAndOpensWeChat() throws Exception {
		final int visits = backend.posted("HitWeiXin").size(), opens = backend.hits("RecordFuncHit", "打开微信");
		Main32 main = Shell.startFocused();
		main.findViewById(R.id.frag_ser32_wechat).performClick();
		ActivityWeixin wx = Robolectric.buildActivity(ActivityWeixin.class, Shell.next()).setup().get();
		assertEquals("file:///android_asset/weixin/weixin.html",
				shadowOf((WebView) wx.findViewById(R.id.weixin_content)).getLastLoadedUrl());
		assertTrue(wx.getAssets().open("weixin/weixin.html").read() > 0);
		assertTrue(Shell.prefs().getBoolean(Main32.PREF_HIT_WEIXIN, false));
		Shell.waitFor(() -> backend.posted("HitWeiXin").size() == visits + 1);

		wx.findViewById(R.id.btn_open_weixin).performClick();
		assertEquals("com.tencent.mm.ui.LauncherUI", shadowOf(wx).getNextStartedActivityForResult().intent.getComponent().getClassName());
		Shell.waitFor(() -> backend.hits("RecordFuncHit", "打开微信") == opens + 1);
	}

	@Test
	public void weixinNotInstalledGetsAHint() {
		ActivityWeixin wx = Robolectric.buildActivity(ActivityWeixin.class).setup().get();
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		wx.findViewById(R.id.btn_open_weixin).performClick();
		assertEquals("您尚未安装微信，请先安装并登录微信！", message(ShadowDialog.getLatestDialog()));
	}
}
