package com.lenovo.service.bbs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.GridView;

import com.lenovo.service.R;
import com.lenovo.service.bbs.activity.ForumListActivity;
import com.lenovo.service.bbs.activity.HomePageActivity;
import com.lenovo.service.bbs.activity.Splash;
import com.lenovo.service.bbs.app.AppRuntime;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ForumRulesTest {
	private ShadowConnectivityManager network;

	@Before
	public void setUp() throws Exception {
		Forum.start();
		AppRuntime.setPageNumber(20);
		network = shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE));
	}

	private void offline() {
		for (int type : new int[] { ConnectivityManager.TYPE_MOBILE, ConnectivityManager.TYPE_WIFI }) {
			network.setNetworkInfo(type, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED, type, 0, false, NetworkInfo.State.DISCONNECTED));
		}
		network.setActiveNetworkInfo(null);
	}

	private static Intent forum(long fid) {
		return new Intent(RuntimeEnvironment.getApplication(), ForumListActivity.class).putExtra("fid", fid).putExtra("title", "t").putExtra("title1", "t1");
	}

	@Test
	public void aWifiOnlyDeviceCountsAsOnline() throws Exception {
		java.lang.reflect.Field byType = ShadowConnectivityManager.class.getDeclaredField("networkTypeToNetworkInfo");
		byType.setAccessible(true);
		((Map<?, ?>) byType.get(null)).remove(ConnectivityManager.TYPE_MOBILE);
		network.setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		assertNull(((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE)).getNetworkInfo(0));
		ForumListActivity list = Forum.open(ForumListActivity.class, forum(21));
		assertTrue(list.isNetworkAvailable());
		assertTrue(!list.isFinishing());
	}

	@Test
	public void withNoNetworkTheForumListCloses() throws Exception {
		offline();
		ForumListActivity list = Forum.open(ForumListActivity.class, forum(21));
		assertTrue(list.isFinishing());
		assertEquals("网络连接失败", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void withNoNetworkSplashAsksToCheckTheSettings() throws Exception {
		offline();
		Splash splash = Robolectric.buildActivity(Splash.class).setup().get();
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("请检查“无线局域网”或“移动网络数据服务”是否开启！", shadowOf(ask).getMessage().toString());
		assertNull(shadowOf(splash).getNextStartedActivity());
	}

	@Test
	public void anUnknownForumShowsTheServersMessage() throws Exception {
		Forum.open(ForumListActivity.class, forum(99));
		Forum.await(() -> "指定的版块不存在".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void aClosedActivityTileStaysClosed() throws Exception {
		Map<String, Integer> keys = new HashMap<String, Integer>();
		keys.put("activity", 43);
		java.util.List<Map<String, Integer>> maps = new ArrayList<Map<String, Integer>>();
		maps.add(keys);
		AppRuntime.setMaps(maps);
		AppRuntime.setM_diaplay("false");
		HomePageActivity home = Robolectric.buildActivity(HomePageActivity.class).setup().get();
		((GridView) home.findViewById(R.id.gridview)).performItemClick(null, 8, 8);
		assertEquals("该板块尚未开放", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(home).getNextStartedActivity());
	}
}
