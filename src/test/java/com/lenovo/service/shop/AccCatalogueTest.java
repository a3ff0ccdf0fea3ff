package com.lenovo.service.shop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.lenovo.service.ActivityAccDetail;
import com.lenovo.service.ActivityAccList;
import com.lenovo.service.ActivityMore;
import com.lenovo.service.Backend;
import com.lenovo.service.R;
import com.lenovo.service.data.DataFactory;
import com.lenovo.service.model.ModelAccessory;
import com.lenovo.service.model.ModelAccessoryList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class AccCatalogueTest {

	@Before
	public void setUp() throws Exception {
		Backend.start();
	}

	/** More -> accessories (after the mobile-data notice) -> the catalogue -> an accessory's details. */
	@Test
	public void moreMenuOpensCatalogueAndDetails() throws Exception {
		ActivityMore more = Robolectric.buildActivity(ActivityMore.class).setup().get();
		more.findViewById(R.id.menu_acc).performClick();
		AlertDialog notice = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		notice.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Intent next = shadowOf(more).getNextStartedActivity();
		assertEquals(ActivityAccList.class.getName(), next.getComponent().getClassName());

		ActivityAccList list = Robolectric.buildActivity(ActivityAccList.class, next).setup().get();
		final ListView lv = (ListView) list.findViewById(R.id.acc_list_view);
		Wait.until(() -> lv.getAdapter() != null);
		ModelAccessory first = (ModelAccessory) lv.getAdapter().getItem(0);
		assertEquals("A7-10F原装皮套", first.getName());
		assertEquals("2015-03", first.getOnMarket());
		shadowOf(lv).performItemClick(0);
		next = shadowOf(list).getNextStartedActivity();
		assertEquals(801, next.getIntExtra(ActivityAccList.PARAM_ACC_ID, 0));

		ActivityAccDetail detail = Robolectric.buildActivity(ActivityAccDetail.class, next).setup().get();
		final WebView web = AccShopTest.findWebView(detail, R.id.acc_detail_layout);
		Wait.until(() -> shadowOf(web).getLastLoadDataWithBaseURL() != null);
		String html = shadowOf(web).getLastLoadDataWithBaseURL().data;
		assertTrue(html, html.contains("A7-10F") && html.contains("材质构成：PU皮革") && html.contains("生产厂商：移动"));
		assertFalse(html, html.contains("品&nbsp;"));
	}

	@Test
	public void scrollingLoadsTheRestByIdAndAnUnknownAccessoryShowsNothing() throws Exception {
		ActivityAccList list = Robolectric.buildActivity(ActivityAccList.class).setup().get();
		final ListView lv = (ListView) list.findViewById(R.id.acc_list_view);
		Wait.until(() -> lv.getAdapter() != null);
		lv.setSelection(lv.getCount() - 1);
		Wait.until(() -> lv.getAdapter().getCount() == 17);
		assertEquals("迷你车载快充", ((ModelAccessory) lv.getAdapter().getItem(16)).getName());

		Intent unknown = new Intent().putExtra(ActivityAccList.PARAM_ACC_ID, 999);
		ActivityAccDetail detail = Robolectric.buildActivity(ActivityAccDetail.class, unknown).setup().get();
		final WebView web = AccShopTest.findWebView(detail, R.id.acc_detail_layout);
		Wait.until(() -> shadowOf(web).getLastLoadDataWithBaseURL() != null);
		assertNull(shadowOf(web).getLastLoadDataWithBaseURL().data);
	}

	/** The loading thread fills the list before it posts the change; till then the list view keeps the rows it was told of. */
	@Test
	public void rowsLoadingInTheBackgroundCountOnlyOnceTheChangeIsPosted() throws Exception {
		ActivityAccList list = Robolectric.buildActivity(ActivityAccList.class).setup().get();
		final ListView lv = (ListView) list.findViewById(R.id.acc_list_view);
		Wait.until(() -> lv.getAdapter() != null);
		int shown = lv.getAdapter().getCount();
		ModelAccessoryList accs = ReflectionHelpers.getField(list, "accList");
		DataFactory.getInstance().getDataProvider().getMoreAccInfo(list, accs); // as the loading thread does
		assertEquals(shown, lv.getAdapter().getCount());
		((BaseAdapter) lv.getAdapter()).notifyDataSetChanged(); // the change the thread posts
		assertEquals(accs.getCurrentSize(), lv.getAdapter().getCount());
	}
}
