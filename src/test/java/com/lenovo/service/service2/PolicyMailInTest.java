package com.lenovo.service.service2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import com.lenovo.service.ActivityMailIn32;
import com.lenovo.service.ActivityPolicy32;
import com.lenovo.service.Backend;
import com.lenovo.service.Main32;
import com.lenovo.service.R;

import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowWebView;

import stubs.backend.BackendServer;

/** Jobs 1 and 2: the warranty policy and mail-in repair tiles of the home screen. */
@RunWith(RobolectricTestRunner.class)
public class PolicyMailInTest {
	private BackendServer backend;

	@Before
	public void setUp() throws Exception {
		backend = Backend.start();
	}

	@Test
	public void policyTileShowsTheModelsPolicy() throws Exception {
		ShadowBuild.setModel("Lenovo TAB 2 A7-10F");
		Intent it = Ui.tapHomeTile(Ui.home(), R.drawable.drawable_policy);
		assertEquals(ActivityPolicy32.class.getName(), it.getComponent().getClassName());
		ActivityPolicy32 a = Robolectric.buildActivity(ActivityPolicy32.class, it).setup().get();
		final ShadowWebView web = shadowOf((WebView) a.findViewById(R.id.fragment_policy_webview));
		Ui.waitFor(() -> web.getLastLoadDataWithBaseURL() != null);
		String html = web.getLastLoadDataWithBaseURL().data;
		assertTrue(html, html.contains("<div align='center'>平板电脑保修政策</div>"));
		assertTrue(html.contains("电池保修六个月"));
	}

	@Test
	public void mailInTileLoadsTheFormAndRecordsTheHit() throws Exception {
		int before = backend.hits("RecordFuncHit", "寄修服务");
		Main32 main = Ui.home();
		Intent it = Ui.tapHomeTile(main, R.drawable.drawable_mailrepair);
		ActivityMailIn32 a = Robolectric.buildActivity(ActivityMailIn32.class, it).setup().get();
		WebView web = (WebView) a.findViewById(R.id.fragment_mailIn_webview);
		assertEquals("http://m.service.example/SendRepairForApp.aspx", shadowOf(web).getLastLoadedUrl());
		Ui.waitFor(() -> backend.hits("RecordFuncHit", "寄修服务") == before + 1);
		String remark = null;
		for (Map<String, String> hit : backend.posted("RecordFuncHit"))
			if ("寄修服务".equals(hit.get("func")))
				remark = hit.get("remark");
		assertEquals("the model", "robolectric", remark);

		// a link in the form goes to the browser, not into the app's page
		assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://m.service.example/help.html"));
		Intent view = Ui.next(a);
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("http://m.service.example/help.html", view.getDataString());
		assertTrue(view.hasCategory(Intent.CATEGORY_BROWSABLE));
	}
}
