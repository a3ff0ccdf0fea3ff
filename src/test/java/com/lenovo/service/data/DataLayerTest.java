package com.lenovo.service.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import com.lenovo.service.Backend;
import com.lenovo.service.model.ModelAnnounceList;
import com.lenovo.service.model.ModelFAQResult;
import com.lenovo.service.model.ModelStation;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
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
		assertEquals(13, list.getTotalSize());
		assertEquals(10, list.getCurrentSize());
		provider.getMoreAnnounceInfo(context, list);
		assertEquals(13, list.getCurrentSize());
		assertNotNull(list.getAnnounceList().get(12).getTitle());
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
	public void loadMoreOfUnknownIdsLeavesThePageAsItWas() throws Exception {
		ModelAnnounceList list = provider.getAnnounceList(context);
		for (int i = 10; i < 13; i++) {
			list.getAnnounceList().get(i).setId(990 + i);
		}
		provider.getMoreAnnounceInfo(context, list);
		assertEquals(10, list.getCurrentSize());
	}

	@Test
	public void theSoftwareTestAlsoGetsTestBuilds() throws Exception {
		File props = new File(System.getenv("GETPROP_FILE"));
		Files.write(props.toPath(), "ro.build.display.id=A7-10F_S000128_150410_ROW\n".getBytes());
		try {
			assertEquals("A7-10F_S000130_150601_ROW", provider.getFirmwareVersion(context).getVersion());
			assertEquals("A7-10F_S000131_150620_TEST", provider.getFirmwareVersionForSoftwareTest(context).getVersion());
		} finally {
			props.delete();
		}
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
