package com.lenovo.service.shell;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.lenovo.service.ActivityAd;
import com.lenovo.service.ActivityMailIn32;
import com.lenovo.service.ActivityUseInstruct;
import com.lenovo.service.ActivityWebViewShare;
import com.lenovo.service.Backend;
import com.lenovo.service.Main32;
import com.lenovo.service.R;
import com.lenovo.service.data.DatabaseProvider;
import com.lenovo.service.model.ModelLocation;

import java.util.HashMap;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import stubs.backend.BackendServer;

/** Job 3: the home data refresh, its ad carousel, the new-guide notification, the unread dot and the city. */
@RunWith(RobolectricTestRunner.class)
public class HomeDataTest {
	private BackendServer backend;

	@Before
	public void setUp() throws Exception {
		backend = Backend.start();
	}

	/** The user taps every page of the carousel; the started screens, by url, ad id or screen. */
	private static Map<String, Intent> tapAll(Main32 main) {
		ViewPager vp = (ViewPager) main.findViewById(R.id.vp_ad);
		vp.setCurrentItem(1, false);
		Shell.idle();
		Map<String, Intent> opened = new HashMap<String, Intent>();
		for (int i = 0; i < vp.getChildCount(); i++) {
			vp.getChildAt(i).performClick();
			Intent it = Shell.next();
			opened.put(it.hasExtra("url") ? it.getStringExtra("url")
					: it.hasExtra(ActivityAd.BUNDLE_AD_ID) ? String.valueOf(it.getIntExtra(ActivityAd.BUNDLE_AD_ID, 0)) : it.getComponent().getClassName(), it);
		}
		return opened;
	}

	@Before
	public void clearAds() {
		Shell.settle();
		new DatabaseProvider(RuntimeEnvironment.getApplication()).deleteAd();
	}

	@After
	public void tearDown() {
		Shell.close();
	}

	@Test
	public void homeLoadStoresAdsAndAnAdTapOpensIt() throws Exception {
		Shell.agreed();
		final Main32 main = Shell.startFocused();
		Shell.waitFor(() -> new DatabaseProvider(main).getAdList() != null);
		final ViewPager vp = (ViewPager) main.findViewById(R.id.vp_ad);
		assertEquals(new DatabaseProvider(main).getAdList().size(), vp.getAdapter().getCount());

		Map<String, Intent> opened = tapAll(main);
		// ad 12 carries content: ActivityAd shows it; ad 11 is a link opened in the app; ad 13 names a screen
		assertEquals(ActivityAd.class.getName(), opened.get("12").getComponent().getClassName());
		assertEquals("电池健康小课堂", opened.get("12").getStringExtra(ActivityAd.BUNDLE_AD_TITLE));
		assertEquals(ActivityWebViewShare.class.getName(),
				opened.get("http://m.service.example/activity/month.html").getComponent().getClassName());
		assertTrue(opened.containsKey(ActivityMailIn32.class.getName()));
		Shell.waitFor(() -> backend.hits("HitAd", "12") >= 1 && backend.hits("HitAd", "11") >= 1 && backend.hits("HitAd", "13") >= 1);

		// unread LeFen cards light the dot; new guides post notification 1 leading to ActivityUseInstruct
		assertEquals(View.VISIBLE, main.findViewById(R.id.image_dot).getVisibility());
		NotificationManager nm = (NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification n = shadowOf(nm).getNotification(1);
		Intent guide = shadowOf(n.contentIntent).getSavedIntent();
		assertEquals(ActivityUseInstruct.class.getName(), guide.getComponent().getClassName());
		Robolectric.buildActivity(ActivityUseInstruct.class, guide).setup();
	}

	@Test
	@Config(shadows = CityGeocoder.class)
	public void homeLoadLocatesTheCity() throws Exception {
		Shell.agreed();
		ModelLocation.setCity(null);
		ModelLocation.setSuccess(false);
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
		Location here = new Location(LocationManager.NETWORK_PROVIDER);
		here.setLatitude(31.23);
		here.setLongitude(121.47);
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, here);
		Shell.startFocused();
		Shell.waitFor(() -> ModelLocation.getisSuccess());
		assertEquals("上海", ModelLocation.getCity());
		assertEquals("上海", ModelLocation.getProvince());
	}

	@Test
	public void withoutBackendTheBuiltInAdStays() throws Exception {
		Shell.agreed();
		Backend.stop();
		try {
			Main32 main = Shell.startFocused();
			Thread.sleep(500);
			Shell.idle();
			// only the built-in ad is kept
			assertEquals(1, new DatabaseProvider(main).getAdList().size());
			assertEquals(1, new DatabaseProvider(main).getAdList().get(0).getId());
			ViewPager vp = (ViewPager) main.findViewById(R.id.vp_ad);
			assertEquals(1, vp.getAdapter().getCount());
			assertEquals(View.GONE, main.findViewById(R.id.image_dot).getVisibility());
			// the built-in ad opens its forum link in the browser
			vp.getChildAt(0).performClick();
			Intent it = Shell.next();
			assertEquals(Intent.ACTION_VIEW, it.getAction());
			assertTrue(it.getDataString().contains("tid=177645"));
		} finally {
			Backend.start();
		}
	}

	@Test
	public void readCardsAndGuidesGiveNoDotAndNoNotification() throws Exception {
		Shell.agreed();
		Shell.prefs().edit().putString("my_message_read_id", "999").putInt("guidID", 999).commit();
		final Main32 main = Shell.startFocused();
		Shell.waitFor(() -> new DatabaseProvider(main).getAdList() != null);
		assertEquals(View.GONE, main.findViewById(R.id.image_dot).getVisibility());
		NotificationManager nm = (NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE);
		assertEquals(null, shadowOf(nm).getNotification(1));
	}
}
