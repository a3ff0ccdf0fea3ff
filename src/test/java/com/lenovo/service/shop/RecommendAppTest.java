package com.lenovo.service.shop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.BaseAdapter;
import android.widget.GridView;

import com.lenovo.service.ActivityRecommendAppDetail;
import com.lenovo.service.ActivityRecommendAppList;
import com.lenovo.service.Backend;
import com.lenovo.service.R;
import com.lenovo.service.data.DataFactory;
import com.lenovo.service.model.ModelRecommendApp;
import com.lenovo.service.model.ModelRecommendAppList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class RecommendAppTest {

	@Before
	public void setUp() throws Exception {
		Backend.start();
	}

	/** A row tap opens that app's page: its description and its package's download link. */
	@Test
	public void rowOpensTheAppsPageWithItsDownload() throws Exception {
		ActivityRecommendAppList list = Robolectric.buildActivity(ActivityRecommendAppList.class).setup().get();
		final GridView gv = (GridView) list.findViewById(R.id.gv_recommend_app);
		Wait.until(() -> gv.getAdapter() != null);
		gv.performItemClick(gv.getAdapter().getView(1, null, gv), 1, 0);
		Intent next = shadowOf(list).getNextStartedActivity();
		assertEquals(905, next.getIntExtra("id", 0));
		assertEquals("茄子快传", next.getStringExtra("title"));

		ActivityRecommendAppDetail detail = Robolectric.buildActivity(ActivityRecommendAppDetail.class, next).setup().get();
		final WebView web = AccShopTest.findWebView(detail, R.id.recommend_app_detail_layout);
		Wait.until(() -> shadowOf(web).getLastLoadDataWithBaseURL() != null);
		String html = shadowOf(web).getLastLoadDataWithBaseURL().data;
		assertTrue(html, html.contains("茄子快传") && html.contains("无需流量，极速传文件。"));
		detail.findViewById(R.id.btn_download).performClick();
		Intent download = shadowOf(detail).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, download.getAction());
		assertEquals("http://app.service.example/apk/Share.apk", download.getDataString());
		detail.findViewById(R.id.announce_detail_btn_share).performClick();
		assertNull(shadowOf(detail).getNextStartedActivity());
	}

	@Test
	public void scrollingToTheEndPagesInTheRestById() throws Exception {
		ActivityRecommendAppList list = Robolectric.buildActivity(ActivityRecommendAppList.class).setup().get();
		final GridView gv = (GridView) list.findViewById(R.id.gv_recommend_app);
		Wait.until(() -> gv.getAdapter() != null);
		gv.setSelection(gv.getCount() - 1);
		Wait.until(() -> gv.getAdapter().getCount() == 12);
		assertEquals("乐天气", ((ModelRecommendApp) gv.getAdapter().getItem(11)).getTitle());
	}

	/** The loading thread fills the list before it posts the change; till then the grid keeps the rows it was told of. */
	@Test
	public void appsLoadingInTheBackgroundCountOnlyOnceTheChangeIsPosted() throws Exception {
		ActivityRecommendAppList list = Robolectric.buildActivity(ActivityRecommendAppList.class).setup().get();
		final GridView gv = (GridView) list.findViewById(R.id.gv_recommend_app);
		Wait.until(() -> gv.getAdapter() != null);
		int shown = gv.getAdapter().getCount();
		ModelRecommendAppList apps = ReflectionHelpers.getField(list, "appList");
		DataFactory.getInstance().getDataProvider().getRecommentAppList(list, apps); // as the loading thread does
		assertEquals(shown, gv.getAdapter().getCount());
		((BaseAdapter) gv.getAdapter()).notifyDataSetChanged(); // the change the thread posts
		assertEquals(apps.getCurrentSize(), gv.getAdapter().getCount());
	}
}
