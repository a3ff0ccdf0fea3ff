package com.lenovo.service.shop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.lenovo.service.ActivityAccArticleDetail;
import com.lenovo.service.ActivityAccArticleList;
import com.lenovo.service.ActivityAccChannel;
import com.lenovo.service.ActivityAccDetailPage;
import com.lenovo.service.ActivityAccHot;
import com.lenovo.service.ActivityAccListByType;
import com.lenovo.service.ActivityAccType;
import com.lenovo.service.Backend;
import com.lenovo.service.R;
import com.lenovo.service.adapter.AccChannelAdapter;
import com.lenovo.service.adapter.AccHotAdapter;
import com.lenovo.service.data.DataFactory;
import com.lenovo.service.data.DataProvider;
import com.lenovo.service.data.IDataProvider;
import com.lenovo.service.exception.SocketNotConnectException;
import com.lenovo.service.model.ModelAccArticleList;
import com.lenovo.service.model.ModelAccChannel;
import com.lenovo.service.model.ModelAccHot;
import com.lenovo.service.model.ModelAccInfo;
import com.lenovo.service.model.ModelAccType;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import stubs.backend.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class AccShopTest {
	private BackendServer server;

	@Before
	public void setUp() throws Exception {
		server = Backend.start();
	}

	/** Hot list -> the shop named by a type-2 item -> a category -> an accessory's product page. */
	@Test
	public void hotItemsLeadThroughCategoriesToAnAccessoryPage() throws Exception {
		ActivityAccHot hot = Robolectric.buildActivity(ActivityAccHot.class).setup().get();
		final GridView hotGrid = (GridView) hot.findViewById(R.acc_hot.gv_hot);
		Wait.until(() -> hotGrid.getAdapter() != null);
		// most read first; the test-only item is left out
		assertEquals(4, hotGrid.getAdapter().getCount());
		ModelAccHot first = (ModelAccHot) hotGrid.getAdapter().getItem(0);
		assertEquals("配件商城", first.getTitle());
		tap(hotGrid, 0, R.item_acc_hot.img);
		Intent next = shadowOf(hot).getNextStartedActivity();
		assertEquals(ActivityAccType.class.getName(), next.getComponent().getClassName());
		assertEquals("全部配件", next.getStringExtra("des"));

		ActivityAccType type = Robolectric.buildActivity(ActivityAccType.class, next).setup().get();
		final GridView typeGrid = (GridView) type.findViewById(R.acc_type.gv_type);
		Wait.until(() -> typeGrid.getAdapter() != null);
		assertEquals(3, typeGrid.getAdapter().getCount());
		assertEquals("充电器", ((ModelAccType) typeGrid.getAdapter().getItem(2)).getName());
		tap(typeGrid, 2, R.item_acc_type.img);
		next = shadowOf(type).getNextStartedActivity();
		assertEquals(3, next.getIntExtra("accType", 0));

		ActivityAccListByType list = Robolectric.buildActivity(ActivityAccListByType.class, next).setup().get();
		final GridView accGrid = (GridView) list.findViewById(R.acc_list.gv);
		Wait.until(() -> accGrid.getAdapter() != null);
		accGrid.setSelection(accGrid.getCount() - 1);
		Wait.until(() -> accGrid.getAdapter().getCount() == 12);
		ModelAccInfo charger = (ModelAccInfo) accGrid.getAdapter().getItem(0);
		assertEquals("2A快速充电器", charger.getName());
		tap(accGrid, 0, R.item_acc_info.img);
		next = shadowOf(list).getNextStartedActivity();
		assertEquals(ActivityAccDetailPage.class.getName(), next.getComponent().getClassName());
		assertEquals(1, server.hits("HitAccLink", "805"));

		ActivityAccDetailPage page = Robolectric.buildActivity(ActivityAccDetailPage.class, next).setup().get();
		assertEquals("http://m.service.example/acc/805.html", shadowOf(findWebView(page, R.id.bbs_layout)).getLastLoadedUrl());
	}

	/** A tap on an accessory's tile, not only on its picture, opens its product page. */
	@Test
	public void accessoryTileTapOpensItsPage() throws Exception {
		ActivityAccListByType list = Robolectric.buildActivity(ActivityAccListByType.class,
				new Intent().putExtra(ActivityAccListByType.PARAM_ACC_TYPE, 3)).setup().get();
		final GridView accGrid = (GridView) list.findViewById(R.acc_list.gv);
		Wait.until(() -> accGrid.getAdapter() != null);
		shadowOf(accGrid).performItemClick(0);
		Intent next = shadowOf(list).getNextStartedActivity();
		assertEquals(ActivityAccDetailPage.class.getName(), next.getComponent().getClassName());
		assertEquals("http://m.service.example/acc/805.html", next.getStringExtra(ActivityAccListByType.PARAM_ACC_LINK));
	}

	/** The purchase-channel search lists the accessory shops' channels, not service stations. */
	@Test
	public void channelSearchListsAccessoryChannelsOfTheCity() throws Exception {
		ActivityAccChannel channel = Robolectric.buildActivity(ActivityAccChannel.class).setup().get();
		final ListView lv = (ListView) channel.findViewById(R.id.acc_channel_list_view);
		Wait.until(() -> lv.getAdapter() != null);
		assertEquals(2, lv.getAdapter().getCount());

		((EditText) channel.findViewById(R.id.et_search_city_word_acc_channel)).setText("深圳");
		android.widget.Spinner province = (android.widget.Spinner) channel.findViewById(R.id.sp_search_province_acc_channel);
		province.setSelection(Arrays.asList(com.lenovo.service.data.Util.getProvinceList().toArray()).indexOf("广东"));
		((Button) channel.findViewById(R.id.btn_acc_channel_search)).performClick();
		Wait.until(() -> lv.getAdapter() instanceof AccChannelAdapter);
		ListAdapter found = lv.getAdapter();
		assertEquals(1, found.getCount());
		assertEquals("配件华强北专卖店", ((ModelAccChannel) found.getItem(0)).getName());
		assertEquals("0755-83662222", ((ModelAccChannel) found.getItem(0)).getPhone1());
	}

	@Test
	public void articlesOpenAsHtml() throws Exception {
		ActivityAccArticleList articles = Robolectric.buildActivity(ActivityAccArticleList.class).setup().get();
		final ListView lv = (ListView) articles.findViewById(R.id.acc_article_list_view);
		Wait.until(() -> lv.getAdapter() != null);
		lv.setSelection(lv.getCount() - 1);
		Wait.until(() -> lv.getAdapter().getCount() == 12);
		shadowOf(lv).performItemClick(0);
		Intent next = shadowOf(articles).getNextStartedActivity();
		assertEquals(906, next.getIntExtra("id", 0));

		ActivityAccArticleDetail detail = Robolectric.buildActivity(ActivityAccArticleDetail.class, next).setup().get();
		final WebView web = findWebView(detail, R.id.acc_article_detail_layout);
		Wait.until(() -> shadowOf(web).getLastLoadDataWithBaseURL() != null);
		String html = shadowOf(web).getLastLoadDataWithBaseURL().data;
		assertTrue(html, html.contains("如何挑选合适的充电器") && html.contains("看输出电流与接口规格"));
	}

	/** A type-2 item names the screen to open; a name that is no class opens nothing. */
	@Test
	public void hotItemNamingNoClassOpensNothing() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		ModelAccHot bad = new ModelAccHot();
		bad.setType(2);
		bad.setTitle("失效入口");
		bad.setUrl("com.lenovo.service.ActivityGone");
		AccHotAdapter adapter = new AccHotAdapter(Arrays.asList(bad), activity);
		adapter.getView(0, null, new LinearLayout(activity)).findViewById(R.item_acc_hot.img).performClick();
		assertNull(shadowOf(activity).getNextStartedActivity());
	}

	private static void tap(GridView grid, int position, int viewId) {
		View row = grid.getAdapter().getView(position, null, grid);
		row.findViewById(viewId).performClick();
	}

	static WebView findWebView(Activity activity, int layoutId) {
		LinearLayout layout = (LinearLayout) activity.findViewById(layoutId);
		for (int i = 0; i < layout.getChildCount(); i++) {
			if (layout.getChildAt(i) instanceof WebView) {
				return (WebView) layout.getChildAt(i);
			}
		}
		throw new AssertionError("no WebView");
	}

	@Test
	public void aFailedArticleLoadMoreSaysSoAndTheNextScrollLoads() throws Exception {
		final int toasts = ShadowToast.shownToastCount();
		IDataProvider provider = DataFactory.getInstance().getDataProvider();
		DataFactory.getInstance().setDataProvider(new DataProvider() { // the network drops
			@Override
			public void getMoreAccArticle(Context context, ModelAccArticleList l) throws SocketNotConnectException {
				throw new SocketNotConnectException();
			}
		});
		ListView lv;
		try {
			ActivityAccArticleList articles = Robolectric.buildActivity(ActivityAccArticleList.class).setup().get();
			lv = (ListView) articles.findViewById(R.id.acc_article_list_view);
			Wait.until(() -> ShadowToast.shownToastCount() > toasts); // the whole first page shows: it asks for more
		} finally {
			DataFactory.getInstance().setDataProvider(provider);
		}
		final ListView list = lv;
		list.setSelection(0);
		list.setSelection(list.getCount() - 1);
		Wait.until(() -> list.getAdapter().getCount() == 12);
	}
}
