package com.lenovo.service.bbs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.provider.Settings;
import android.widget.ListView;
import android.widget.TabHost;

import com.lenovo.service.R;

import com.lenovo.service.bbs.activity.MainTabActivity;
import com.lenovo.service.bbs.activity.Splash;
import com.lenovo.service.bbs.activity.UserOnlineActivity;
import com.lenovo.service.bbs.app.AppRuntime;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
public class ForumStartTest {

	@Before
	public void setUp() throws Exception {
		Forum.start();
		AppRuntime.setMaps(null);
		AppRuntime.setmForumMapList(null);
	}

	@Test
	public void splashLoadsTheForumThenOpensTheTabsAsGuest() throws Exception {
		final Splash splash = Robolectric.buildActivity(Splash.class).setup().get();
		Forum.await(() -> shadowOf(splash).peekNextStartedActivity() != null && AppRuntime.getMaps() != null
				&& AppRuntime.getmForumMapList() != null);
		assertNull(AppRuntime.getUserData());
		assertEquals(Integer.valueOf(1), AppRuntime.getMaps().get(0).get("lePhone"));
		assertEquals(Integer.valueOf(43), AppRuntime.getMaps().get(0).get("activity"));
		assertEquals("乐Pad", AppRuntime.getmForumMapList().get(0).get(2).getString("name"));

		Intent next = shadowOf(splash).getNextStartedActivity();
		assertEquals("lenovobbs://maintab?tag=0", next.getDataString());
		MainTabActivity tabs = Forum.open(MainTabActivity.class, next);
		TabHost host = tabs.getTabHost();
		assertEquals(3, host.getTabWidget().getTabCount());
		assertEquals(0, host.getCurrentTab());
	}

	/** Without a network, the check button opens the wireless settings, by the standard action where the settings app has no screen of the given class. */
	@Test
	public void withoutANetworkCheckOpensTheWirelessSettings() throws Exception {
		ShadowConnectivityManager network = shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE));
		for (int type : new int[] { ConnectivityManager.TYPE_MOBILE, ConnectivityManager.TYPE_WIFI }) {
			network.setNetworkInfo(type, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED, type, 0, false, NetworkInfo.State.DISCONNECTED));
		}
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		ResolveInfo settings = new ResolveInfo();
		settings.activityInfo = new ActivityInfo();
		settings.activityInfo.packageName = "com.android.settings";
		settings.activityInfo.name = "com.android.settings.Settings$WirelessSettingsActivity";
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(new Intent(Settings.ACTION_WIRELESS_SETTINGS), settings);
		Splash splash = Robolectric.buildActivity(Splash.class).setup().get();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(Settings.ACTION_WIRELESS_SETTINGS, shadowOf(splash).getNextStartedActivity().getAction());
	}

	@Test
	public void aLoggedInUserGetsTheFollowsAndPmTabs() throws Exception {
		Forum.login("lefan", "lefan123");
		final Splash splash = Robolectric.buildActivity(Splash.class).setup().get();
		Forum.await(() -> shadowOf(splash).peekNextStartedActivity() != null);
		assertEquals("2", AppRuntime.getUserData().getString("uid"));
		MainTabActivity tabs = Forum.open(MainTabActivity.class, "lenovobbs://maintab?tag=3");
		assertEquals(5, tabs.getTabHost().getTabWidget().getTabCount());
		assertEquals("PM", tabs.getTabHost().getCurrentTabTag());
		tabs.getTabHost().setCurrentTab(4);
		android.app.Activity more = tabs.getLocalActivityManager().getActivity("更多");
		ListView rows = (ListView) more.findViewById(R.m_newestlistaid.lv);
		assertEquals(java.util.Arrays.asList("个人中心", "谁在线上", "搜索"), Forum.texts(rows, R.moreid.title));
		rows.performItemClick(null, 1, 1);
		assertEquals(UserOnlineActivity.class.getName(), shadowOf(more).getNextStartedActivity().getComponent().getClassName());
	}
}
