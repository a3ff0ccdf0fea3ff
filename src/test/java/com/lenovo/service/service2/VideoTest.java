package com.lenovo.service.service2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;
import android.widget.ListView;

import com.lenovo.service.ActivityVideoList;
import com.lenovo.service.ActivityVideoPlayer;
import com.lenovo.service.Backend;
import com.lenovo.service.R;
import com.lenovo.service.model.ModelVideo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import stubs.backend.BackendServer;

/** Job 8: help videos. */
@RunWith(RobolectricTestRunner.class)
public class VideoTest {
	private BackendServer backend;

	@Before
	public void setUp() throws Exception {
		backend = Backend.start();
	}

	private static Intent player(ModelVideo v) {
		// the extras the list hands the in-app player (below KitKat)
		Bundle b = new Bundle();
		b.putInt("VIDEO_ID", v.getId());
		b.putString("VIDEO_SRC_TYPE", v.getSrcType());
		b.putString("VIDEO_URL", v.getUrl());
		return new Intent().putExtras(b);
	}

	@Test
	public void videoListPlaysAVideoAndRecordsTheView() throws Exception {
		ActivityVideoList list = Robolectric.buildActivity(ActivityVideoList.class).setup().get();
		final ListView lv = (ListView) list.findViewById(R.id.video_list_view);
		Ui.waitFor(() -> lv.getAdapter() != null);
		ModelVideo v = (ModelVideo) lv.getAdapter().getItem(3);
		assertEquals("相机专业模式", v.getTitle());

		// off WLAN the list asks first; on this SDK (>= 19) the video's page opens in the browser
		Ui.tapRow(lv, 3);
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		Ui.tap(ask.getButton(DialogInterface.BUTTON_POSITIVE));
		Intent page = Ui.next(list);
		assertEquals(Intent.ACTION_VIEW, page.getAction());
		assertEquals("http://video.example/video.aspx?videoId=703", page.getDataString());

		int before = backend.hits("WatchVideo", "703");
		ActivityController<ActivityVideoPlayer> c = Robolectric.buildActivity(ActivityVideoPlayer.class, player(v)).create();
		WebView web = (WebView) c.get().findViewById(R.id.webview);
		assertEquals("http://video.example/v/703.mp4", shadowOf(web).getLastLoadedUrl());
		c.start().resume().visible();
		shadowOf(web).getWebViewClient().onPageFinished(web, v.getUrl());
		Ui.waitFor(() -> backend.hits("WatchVideo", "703") == before + 1);
	}

	@Test
	public void sizedVideosGetTheScreenSizeOnTheirUrl() throws Exception {
		ModelVideo v = new ModelVideo();
		v.setId(706);
		v.setSrcType("1");
		v.setUrl("http://video.example/v/706.mp4?q=hd");
		ActivityVideoPlayer p = Robolectric.buildActivity(ActivityVideoPlayer.class, player(v)).create().get();
		String url = shadowOf((WebView) p.findViewById(R.id.webview)).getLastLoadedUrl();
		assertTrue(url, url.matches("http://video\\.example/v/706\\.mp4\\?q=hd&width=\\d+&height=\\d+"));
	}

	@Test
	public void scrollingToTheEndFetchesTheRestByIds() throws Exception {
		ActivityVideoList list = Robolectric.buildActivity(ActivityVideoList.class).setup().get();
		final ListView lv = (ListView) list.findViewById(R.id.video_list_view);
		Ui.waitFor(() -> lv.getAdapter() != null);
		lv.setSelection(lv.getCount() - 1);
		Ui.waitFor(() -> lv.getAdapter().getCount() == 12);
		assertEquals("清理存储", ((ModelVideo) lv.getAdapter().getItem(11)).getTitle());
		assertEquals(695, ((ModelVideo) lv.getAdapter().getItem(11)).getId());
	}
}
