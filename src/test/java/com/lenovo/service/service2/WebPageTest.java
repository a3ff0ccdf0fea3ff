package com.lenovo.service.service2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.lenovo.service.ActivityWebViewShare;
import com.lenovo.service.Backend;
import com.lenovo.service.R;
import com.lenovo.service.data.ShareUtil;
import com.lenovo.service.data.Util;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.lang.reflect.Field;

import stubs.backend.BackendServer;

/** Job 10: the app's web page screen, as its callers open it. */
@RunWith(RobolectricTestRunner.class)
public class WebPageTest {
	private BackendServer backend;

	@Before
	public void setUp() throws Exception {
		backend = Backend.start();
	}

	private static WebView web(ActivityWebViewShare a) {
		return (WebView) a.findViewById(R.id.webview_content);
	}

	@Test
	public void repairProgressTileShowsItsPageAndTitle() throws Exception {
		int before = backend.hits("RecordFuncHit", "维修进度查询");
		Intent it = Ui.tapHomeTile(Ui.home(), R.drawable.drawable_repairprogress);
		ActivityWebViewShare a = Robolectric.buildActivity(ActivityWebViewShare.class, it).setup().get();
		assertEquals("维修进度查询", ((TextView) a.findViewById(R.id.tv_title)).getText().toString());
		assertEquals("http://m.repair.example/RepairSearchForApp.aspx", shadowOf(web(a)).getLastLoadedUrl());
		// no share for a page without an id
		assertEquals(View.INVISIBLE, a.findViewById(R.id.announce_detail_btn_share).getVisibility());
		Ui.waitFor(() -> backend.hits("RecordFuncHit", "维修进度查询") == before + 1);
	}

	@Test
	public void urlsAskingForTheImeiGetIt() {
		Intent it = Ui.tapHomeTile(Ui.home(), R.drawable.drawable_warranty);
		ActivityWebViewShare a = Robolectric.buildActivity(ActivityWebViewShare.class, it).setup().get();
		assertEquals("http://m.care.example/phone/?imei=" + Util.getIMEIFromAndroid(a), shadowOf(web(a)).getLastLoadedUrl());
	}

	@Test
	public void localTextIsShownInsteadOfAPage() {
		Intent it = new Intent().putExtra("title", "常见问题").putExtra("localText", "<p>答案</p>");
		ActivityWebViewShare a = Robolectric.buildActivity(ActivityWebViewShare.class, it).setup().get();
		assertEquals("<p>答案</p>", shadowOf(web(a)).getLastLoadDataWithBaseURL().data);
	}

	@Test
	public void dialogContentShowsOnceAfterThePageLoads() {
		ActivityWebViewShare a = Robolectric.buildActivity(ActivityWebViewShare.class, Util.getProductCheckIntent(
				org.robolectric.RuntimeEnvironment.getApplication())).setup().get();
		WebView w = web(a);
		shadowOf(w).getWebViewClient().onPageFinished(w, shadowOf(w).getLastLoadedUrl());
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("正品验证提示", shadowOf(d).getTitle());
		assertTrue(shadowOf(d).getMessage().toString().startsWith("正品验证根据设备进网许可标志"));
		Ui.tap(d.getButton(AlertDialog.BUTTON_NEGATIVE));
		ShadowAlertDialog.reset();
		shadowOf(w).getWebViewClient().onPageFinished(w, "http://wap.tenaa.com.cn/other");
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void pagesWithAnIdOfferSharing() throws Exception {
		// as EvaluationAdapter opens an evaluation
		Intent it = new Intent().putExtra("url", "http://m.service.example/eva/3.html").putExtra("title", "K910评测").putExtra("id", 3);
		ActivityWebViewShare a = Robolectric.buildActivity(ActivityWebViewShare.class, it).setup().get();
		View share = a.findViewById(R.id.announce_detail_btn_share);
		assertEquals(View.VISIBLE, share.getVisibility());
		Field oks = ShareUtil.class.getDeclaredField("oks");
		oks.setAccessible(true);
		oks.set(null, null);
		share.performClick();
		assertNotNull(oks.get(null));
	}
}
