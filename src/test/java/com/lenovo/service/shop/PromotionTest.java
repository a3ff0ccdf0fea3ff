package com.lenovo.service.shop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.lenovo.service.ActivityAccHot;
import com.lenovo.service.ActivityFavorPromotion;
import com.lenovo.service.ActivityStationSearch;
import com.lenovo.service.Backend;
import com.lenovo.service.R;
import com.lenovo.service.data.LocationUtil;
import com.lenovo.service.data.StateInfoJsonUtil;
import com.lenovo.service.fragment.FragmentFavorable;
import com.lenovo.service.model.ModelAccHot;
import com.lenovo.service.model.ModelLocation;
import com.lenovo.service.model.ModelStation;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowActivity;

import java.util.List;
import java.util.Map;

import stubs.backend.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class PromotionTest {
	private BackendServer server;
	private Context context;

	@Before
	public void setUp() throws Exception {
		server = Backend.start();
		context = RuntimeEnvironment.getApplication();
		// the coupon server is this machine; Main32 sets up the image loader at the app's start
		PreferenceManager.getDefaultSharedPreferences(context).edit().putString("lottery_server", "http://127.0.0.1").commit();
		if (!ImageLoader.getInstance().isInited()) {
			ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(context));
		}
		ModelLocation.setSuccess(false);
	}

	@After
	public void tearDown() {
		ModelLocation.setProvince(null);
		ModelLocation.setCity(null);
		ModelLocation.setSuccess(false);
	}

	/** The hot item the server names opens promotions; the city picked finds coupon stations; the card comes from the check. */
	@Test
	public void couponIsObtainedForThePickedCity() throws Exception {
		Settings.Secure.putString(context.getContentResolver(), Settings.Secure.ANDROID_ID, "9774d56d682e549c");
		ActivityAccHot hot = Robolectric.buildActivity(ActivityAccHot.class).setup().get();
		final GridView grid = (GridView) hot.findViewById(R.acc_hot.gv_hot);
		Wait.until(() -> grid.getAdapter() != null);
		for (int i = 0; i < grid.getAdapter().getCount(); i++) {
			if (((ModelAccHot) grid.getAdapter().getItem(i)).getTitle().equals("领取优惠券")) {
				grid.getAdapter().getView(i, null, grid).findViewById(R.item_acc_hot.img).performClick();
			}
		}
		Intent next = shadowOf(hot).getNextStartedActivity();
		final ActivityFavorPromotion promotion = Robolectric.buildActivity(ActivityFavorPromotion.class, next).setup().get();

		// no city known yet: the picker opens
		ShadowActivity.IntentForResult pick = shadowOf(promotion).getNextStartedActivityForResult();
		assertEquals(100, pick.requestCode);
		ActivityStationSearch search = Robolectric.buildActivity(ActivityStationSearch.class, pick.intent).setup().get();
		final Spinner city = (Spinner) search.findViewById(R.id.sp_search_city);
		Wait.until(() -> city.getAdapter() != null && city.getAdapter().getCount() > 0);
		search.findViewById(R.id.btn_station_search).performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(search).getResultCode());
		shadowOf(promotion).receiveResult(pick.intent, Activity.RESULT_OK, null);

		final Button obtain = (Button) promotion.findViewById(R.id.promotion_obtain_card);
		Wait.until(() -> obtain.isEnabled());
		assertEquals("北京", ((TextView) promotion.findViewById(R.id.promotion_city)).getText().toString());
		assertFalse(promotion.getRadioButton2().isEnabled());

		obtain.performClick();
		assertTrue(promotion.getRadioButton2().isChecked());
		Wait.until(() -> promotion.findViewById(R.id.favorable_content) != null
				&& ((TextView) promotion.findViewById(R.id.favorable_content)).getText().length() > 0);
		TextView content = (TextView) promotion.findViewById(R.id.favorable_content);
		assertEquals("恭喜！您获得50元优惠券！扫描下述二维码可抵扣现金购物，亦可直接在线购买延长保修。", content.getText().toString());
		List<Map<String, String>> checks = server.posted("Lottery.check");
		assertEquals("9774d56d682e549c", checks.get(checks.size() - 1).get("sn"));
		ListView stations = (ListView) promotion.findViewById(R.id.favorable_station);
		assertEquals(1, stations.getAdapter().getCount());
		assertEquals("客户服务北京中关村站", ((ModelStation) stations.getAdapter().getItem(0)).getFullName());
	}

	/** A device with no coupon: the check answers 404001 and the waiting dialog goes away. */
	@Test
	public void failedCouponCheckClosesTheDialog() throws Exception {
		Settings.Secure.putString(context.getContentResolver(), Settings.Secure.ANDROID_ID, "0000000000000000");
		context.getSharedPreferences("isObtainPreference", Context.MODE_PRIVATE).edit().putBoolean("isObtain", true).commit();
		ModelLocation.setProvince("上海");
		ModelLocation.setCity("上海");
		ModelLocation.setSuccess(true);
		final ActivityFavorPromotion promotion = Robolectric.buildActivity(ActivityFavorPromotion.class).setup().get();
		promotion.getRadioButton2().setChecked(true);
		final FragmentFavorable favorable = (FragmentFavorable) promotion.fragments.get(1);
		Wait.until(() -> favorable.getProgressDialog() != null && shadowOf(favorable.getProgressDialog()).hasBeenDismissed());
		assertEquals("", ((TextView) promotion.findViewById(R.id.favorable_content)).getText().toString());
		List<Map<String, String>> checks = server.posted("Lottery.check");
		assertEquals("0000000000000000", checks.get(checks.size() - 1).get("sn"));
	}

	@Test
	public void stateCodesAboveOneThousandAreDividedAndBadJsonIsNull() {
		assertEquals(404, StateInfoJsonUtil.AnalyzeStateInfo("{\"State\":{\"Code\":404001,\"Msg\":\"无\"}}").getCode());
		assertEquals(1000, StateInfoJsonUtil.AnalyzeStateInfo("{\"State\":{\"Code\":1000,\"Msg\":\"\"}}").getCode());
		assertEquals("成功", StateInfoJsonUtil.AnalyzeStateInfo("{\"State\":{\"Code\":1,\"Msg\":\"成功\"}}").getMsg());
		assertNull(StateInfoJsonUtil.AnalyzeStateInfo("<html>"));
	}

	/** Without a stored location the station query first asks for province and city. */
	@Test
	public void stationQueryWithoutLocationAsksForTheCity() throws Exception {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		ProgressDialog dialog = new ProgressDialog(activity);
		new LocationUtil(activity, dialog, new ListView(activity), 2).startQueryStation();
		Wait.until(() -> ShadowAlertDialog.getLatestAlertDialog() != null && !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
		AlertDialog pickCity = ShadowAlertDialog.getLatestAlertDialog();
		Spinner province = (Spinner) shadowOf(pickCity).getView().findViewById(R.id.sp_search_province);
		assertEquals("北京", province.getSelectedItem());
		Spinner cities = (Spinner) shadowOf(pickCity).getView().findViewById(R.id.sp_search_city);
		assertNotNull(cities.getAdapter());
		assertEquals("北京", cities.getAdapter().getItem(0));
		assertFalse(dialog.isShowing());
	}
}
