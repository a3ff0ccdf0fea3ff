package com.lenovo.service.service1;

import static com.lenovo.service.service1.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import com.lenovo.service.ActivityStation;
import com.lenovo.service.ActivityStationLBS;
import com.lenovo.service.ActivityStationLBS32;
import com.lenovo.service.ActivityStationSearch;
import com.lenovo.service.Backend;
import com.lenovo.service.Main32;
import com.lenovo.service.R;
import com.lenovo.service.data.LocationUtil;
import com.lenovo.service.model.ModelLocation;
import com.lenovo.service.model.ModelStation;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = StationTest.Places.class)
public class StationTest {

	/** The platform's geocoder, answering with the place the test puts there. */
	@Implements(Geocoder.class)
	public static class Places {
		static Address place;

		@Implementation
		protected List<Address> getFromLocation(double latitude, double longitude, int max) {
			List<Address> l = new ArrayList<Address>();
			if (place != null)
				l.add(place);
			return l;
		}
	}

	@Before
	public void setUp() throws Exception {
		Backend.start();
		Places.place = null;
	}

	@After
	public void tearDown() {
		Places.place = null;
		ModelLocation.setProvince(null);
		ModelLocation.setCity(null);
		ModelLocation.setSuccess(false);
	}

	/** The device is here: a network fix and the geocoder's province and city for it. */
	private static void locate(double latitude, double longitude, String province, String city) {
		Context app = RuntimeEnvironment.getApplication();
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION,
				android.Manifest.permission.ACCESS_COARSE_LOCATION);
		Location l = new Location(LocationManager.NETWORK_PROVIDER);
		l.setLatitude(latitude);
		l.setLongitude(longitude);
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, l);
		Places.place = new Address(Locale.CHINA);
		Places.place.setAdminArea(province);
		Places.place.setLocality(city);
	}

	private static String name(ListView list, int row) {
		return ((ModelStation) list.getAdapter().getItem(row)).getFullName();
	}

	@Test
	public void homeTileFindsNearbyStationsNearestFirst() throws Exception {
		locate(22.549, 114.09, "广东省", "深圳市"); // by Huaqiangbei
		Main32 main = home();
		ActivityStationLBS32 lbs = open(ActivityStationLBS32.class, tapTile(main, R.id.grid_frag_ser_first, "服务网点"));
		ListView list = (ListView) lbs.findViewById(R.id.station_lbs_list_view);
		waitForRows(list, 2 + 2); // header and footer around the rows
		assertEquals("客户服务深圳华强北站", name(list, 1));
		assertEquals("客户服务深圳南山站", name(list, 2));
		assertTrue(((ModelStation) list.getAdapter().getItem(1)).getDistance() < 1000);
		assertEquals(4, list.getAdapter().getCount());
	}

	@Test
	public void v2ScreenSortsByDistanceToo() throws Exception {
		locate(22.545, 113.955, "广东省", "深圳市"); // by Nanshan
		ActivityStationLBS lbs = open(ActivityStationLBS.class, new Intent());
		ListView list = (ListView) lbs.findViewById(R.id.station_lbs_list_view);
		waitForRows(list, 2);
		assertEquals("客户服务深圳南山站", name(list, 0));
		assertEquals("客户服务深圳华强北站", name(list, 1));
	}

	@Test
	public void aStationWithoutCoordinatesComesLast() throws Exception {
		locate(30.66, 104.085, "四川省", "成都市"); // by Chunxi Road
		ListView list = (ListView) open(ActivityStationLBS32.class, new Intent()).findViewById(R.id.station_lbs_list_view);
		waitForRows(list, 2 + 2);
		assertEquals("客户服务成都春熙路站", name(list, 1));
		assertEquals("客户服务成都高新站", name(list, 2));
		ListView v2 = (ListView) open(ActivityStationLBS.class, new Intent()).findViewById(R.id.station_lbs_list_view);
		waitForRows(v2, 2);
		assertEquals("客户服务成都春熙路站", name(v2, 0));
	}

	@Test
	public void noFixOffersSearchByProvinceAfterTimeout() throws Exception {
		for (Class<? extends Activity> screen : List.of(ActivityStationLBS32.class, ActivityStationLBS.class)) {
			Activity lbs = open(screen, new Intent());
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(21));
			assertEquals("未能搜索到您附近的服务网点，您还可以通过省份城市来进行查找", dialogMessage());
			tapDialog(AlertDialog.BUTTON_POSITIVE);
			next(lbs, ActivityStation.class);
			assertTrue(lbs.isFinishing());
		}
	}

	@Test
	public void searchByProvinceAndCity() throws Exception {
		ActivityStation st = open(ActivityStation.class, new Intent());
		((Spinner) st.findViewById(R.id.sp_search_province)).setSelection(18); // 广东
		((EditText) st.findViewById(R.id.et_search_city_word)).setText("深圳");
		st.findViewById(R.id.btn_station_search).performClick();
		ListView list = (ListView) st.findViewById(R.id.station_list_view);
		waitForRows(list, 2 + 2);
		assertEquals("客户服务深圳南山站", name(list, 1));
		assertEquals("客户服务深圳华强北站", name(list, 2));
		assertEquals(4, list.getAdapter().getCount());

		// the search is kept for the next visit
		st = open(ActivityStation.class, new Intent());
		assertEquals(18, ((Spinner) st.findViewById(R.id.sp_search_province)).getSelectedItemPosition());
		assertEquals("深圳", ((EditText) st.findViewById(R.id.et_search_city_word)).getText().toString());
	}

	@Test
	public void unknownCityOrQuoteFindsNothing() throws Exception {
		ActivityStation st = open(ActivityStation.class, new Intent());
		EditText city = (EditText) st.findViewById(R.id.et_search_city_word);
		city.setText("'");
		city.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		assertEquals("找不到相关服务网点！", ShadowToast.getTextOfLatestToast());
		assertNull(st.getProgressDialog()); // no search started

		city.setText("拉萨");
		st.findViewById(R.id.btn_station_search).performClick();
		ShadowToast.reset();
		waitFor(() -> "找不到相关服务网点！".equals(ShadowToast.getTextOfLatestToast()));
		assertNull(((ListView) st.findViewById(R.id.station_list_view)).getAdapter());
	}

	@Test
	public void pickerSetsCityForCouponStations() throws Exception {
		ActivityStationSearch picker = open(ActivityStationSearch.class, new Intent());
		final Spinner province = (Spinner) picker.findViewById(R.id.sp_search_province);
		final Spinner city = (Spinner) picker.findViewById(R.id.sp_search_city);
		waitFor(() -> province.getAdapter() != null);
		province.setSelection(18); // 广东
		waitFor(() -> city.getAdapter().getCount() == 2);
		city.setSelection(1);
		picker.findViewById(R.id.btn_station_search).performClick();
		assertEquals("广东", ModelLocation.getProvince());
		assertEquals("深圳", ModelLocation.getCity());
		assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
		assertTrue(picker.isFinishing());

		// the promotion screen's query: the coupon stations of the city picked
		ListView list = new ListView(picker);
		new LocationUtil(picker, new android.app.ProgressDialog(picker), list, 2).startQueryStation();
		waitForRows(list, 1);
		assertEquals(1, list.getAdapter().getCount());
		assertEquals("客户服务深圳华强北站", name(list, 0));
	}

	@Test
	public void pickerAsksForACityWhenTheProvinceHasNone() throws Exception {
		ActivityStationSearch picker = open(ActivityStationSearch.class, new Intent());
		final Spinner province = (Spinner) picker.findViewById(R.id.sp_search_province);
		final Spinner city = (Spinner) picker.findViewById(R.id.sp_search_city);
		waitFor(() -> province.getAdapter() != null);
		province.setSelection(1); // 天津: no service city
		waitFor(() -> city.getAdapter().getCount() == 0);
		picker.findViewById(R.id.btn_station_search).performClick();
		assertEquals(picker.getString(R.string.station_empty_input_hint), ShadowToast.getTextOfLatestToast());
		assertTrue(!picker.isFinishing());
	}

	@Test
	public void noServerFindsNothing() throws Exception {
		Backend.stop();
		try {
			ActivityStation st = open(ActivityStation.class, new Intent());
			((EditText) st.findViewById(R.id.et_search_city_word)).setText("上海");
			st.findViewById(R.id.btn_station_search).performClick();
			waitFor(() -> "找不到相关服务网点！".equals(ShadowToast.getTextOfLatestToast()));
			ShadowToast.reset();
			ActivityStationSearch picker = open(ActivityStationSearch.class, new Intent());
			waitFor(() -> ShadowToast.getTextOfLatestToast() != null); // the failure's own message
			assertNull(((Spinner) picker.findViewById(R.id.sp_search_province)).getAdapter());
		} finally {
			Backend.start();
		}
	}

	@Test
	public void backFromPickerClosesOnlyThePicker() {
		ActivityStationSearch picker = open(ActivityStationSearch.class, new Intent());
		picker.findViewById(R.id.station_btn_back).performClick();
		assertTrue(picker.isFinishing());
	}
}
