package com.lenovo.service.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import com.lenovo.service.Backend;
import com.lenovo.service.model.ModelAd;
import com.lenovo.service.model.ModelAnnounceList;
import com.lenovo.service.model.ModelFAQResult;
import com.lenovo.service.model.ModelStation;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DataLayerTest {
	private Context context;
	private IDataProvider provider;

	@Before
	public void setUp() throws Exception {
		context = RuntimeEnvironment.getApplication();
		provider = DataFactory.getInstance().getDataProvider();
		Backend.start();
	}

	@Test
	public void announcementsLoadFirstPageThenMore() throws Exception {
		ModelAnnounceList list = provider.getAnnounceList(context);
		assertEquals(7, list.getTotalSize());
		assertEquals(5, list.getCurrentSize());
		provider.getMoreAnnounceInfo(context, list);
		assertEquals(7, list.getCurrentSize());
		assertNotNull(list.getAnnounceList().get(6).getTitle());
	}

	@Test
	public void keywordSearchFindsMatchingQuestions() throws Exception {
		List<ModelFAQResult> found = provider.searchQuestions(context, "电池");
		boolean battery = false;
		for (ModelFAQResult r : found) {
			battery |= r.getQuestion().equals("电池耗电快如何解决");
		}
		assertTrue(battery);
		assertTrue(found.size() < 7);
	}

	@Test
	public void stationsAreLookedUpByCity() throws Exception {
		List<ModelStation> stations = provider.getStationInfo(context, "上海", "上海");
		assertTrue(stations.size() > 0);
		for (ModelStation s : stations) {
			assertEquals("上海", s.getCity());
		}
	}

	@Test
	public void adsAreCachedInSqlite() {
		DatabaseProvider dp = new DatabaseProvider(context);
		ModelAd ad = new ModelAd();
		ad.setId(11);
		ad.setTitle("乐享服务月");
		ad.setImage("ad_11.png");
		ad.setUrl("http://m.service.example/a.html");
		ad.setExpireTime("2099-12-31");
		ad.setType(1);
		dp.deleteAd();
		dp.addAd(ad);
		List<ModelAd> ads = dp.getAdList();
		assertEquals(1, ads.size());
		assertEquals("乐享服务月", ads.get(0).getTitle());
		assertEquals("http://m.service.example/a.html", ads.get(0).getUrl());
	}

	@Test
	public void serverDownGivesEmptyList() throws Exception {
		Backend.stop();
		try {
			assertEquals(0, provider.getAnnounceList(context).getTotalSize());
		} finally {
			Backend.start();
		}
	}
}
