package com.lenovo.service.service1;

import static com.lenovo.service.service1.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;

import com.lenovo.service.ActivityAnnounceDetail;
import com.lenovo.service.ActivityAnnounceList;
import com.lenovo.service.ActivityUserAnnounce;
import com.lenovo.service.Backend;
import com.lenovo.service.R;
import com.lenovo.service.data.DataFactory;
import com.lenovo.service.data.DataProvider;
import com.lenovo.service.data.IDataProvider;
import com.lenovo.service.exception.SocketNotConnectException;
import com.lenovo.service.model.ModelAnnounce;
import com.lenovo.service.model.ModelAnnounceList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AnnounceTest {

	@Before
	public void setUp() throws Exception {
		Backend.start();
	}

	private static String title(ListView list, int row) {
		return ((ModelAnnounce) list.getAdapter().getItem(row)).getTitle();
	}

	private static WebView webView(Activity detail) {
		return (WebView) ((ViewGroup) detail.findViewById(R.id.announce_detail_layout)).getChildAt(0);
	}

	/** What the detail screen handed to its WebView. */
	private static String page(final Activity detail) throws Exception {
		waitFor(() -> shadowOf(webView(detail)).getLastLoadDataWithBaseURL() != null);
		return shadowOf(webView(detail)).getLastLoadDataWithBaseURL().data;
	}

	@Test
	public void listThenDetailWithRelatedAnnouncements() throws Exception {
		ActivityUserAnnounce user = open(ActivityUserAnnounce.class, new Intent());
		ListView list = (ListView) user.findViewById(R.user_announce_list.list_view);
		waitForRows(list, 10);
		assertEquals("K910系统升级通知", title(list, 0));
		assertEquals(107, PreferenceManager.getDefaultSharedPreferences(user).getInt("announceID", 0));
		tapRow(list, 0);
		Intent i = next(user, ActivityAnnounceDetail.class);
		assertEquals(107, i.getIntExtra("id", 0));

		ActivityAnnounceDetail detail = open(ActivityAnnounceDetail.class, i);
		String html = page(detail);
		assertTrue(html.contains("[系统升级]"));
		assertTrue(html.contains("K910推送S126版本，修复相机问题。"));
		assertEquals(View.GONE, detail.findViewById(R.id.ota_layout).getVisibility());
		shadowOf(webView(detail)).getWebViewClient().onPageFinished(webView(detail), "about:blank");
		assertEquals(View.VISIBLE, detail.findViewById(R.id.ota_layout).getVisibility()); // an OTA announcement
		ListView related = (ListView) detail.findViewById(R.id.related_announce_list_view);
		assertEquals(View.VISIBLE, detail.findViewById(R.id.related_announce_layout).getVisibility());
		assertEquals(2, related.getAdapter().getCount()); // at most two of the three kept
		assertEquals("A7-10F升级包发布", title(related, 0));
		tapRow(related, 0);
		assertEquals(105, next(detail, ActivityAnnounceDetail.class).getIntExtra("id", 0));
	}

	@Test
	public void announcementsSeenBeforeLoseTheNewMark() throws Exception {
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putInt("announceID", 105).commit();
		ActivityUserAnnounce user = open(ActivityUserAnnounce.class, new Intent());
		ListView list = (ListView) user.findViewById(R.user_announce_list.list_view);
		waitForRows(list, 5);
		assertEquals(View.VISIBLE, list.getAdapter().getView(1, null, list).findViewById(R.id.announce_new).getVisibility()); // 106
		assertEquals(View.INVISIBLE, list.getAdapter().getView(2, null, list).findViewById(R.id.announce_new).getVisibility()); // 105
	}

	@Test
	public void deepLinkOpensTheAnnouncement() throws Exception {
		Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("lenovoservice://announceDetail?id=104"));
		assertEquals(ActivityAnnounceDetail.class.getName(),
				RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(link, 0).activityInfo.name);
		ActivityAnnounceDetail detail = open(ActivityAnnounceDetail.class, link);
		assertTrue(page(detail).contains("深圳南山服务站正式营业"));
		assertEquals("北京中关村服务站迁址", title((ListView) detail.findViewById(R.id.related_announce_list_view), 0));
	}

	@Test
	public void scrollingToTheEndLoadsTheNextPageByIds() throws Exception {
		ActivityAnnounceList screen = open(ActivityAnnounceList.class, new Intent());
		final ListView list = (ListView) screen.findViewById(R.id.announce_list_view);
		waitForRows(list, 10);
		assertEquals("乐服务客户端3.1发布", title(list, 6));
		list.setSelection(list.getCount() - 1); // the user scrolls to the end
		waitFor(() -> list.getAdapter().getCount() == 13);
		assertEquals("上海徐家汇服务站装修暂停", title(list, 12));
	}

	@Test
	public void unknownIdShowsNoContent() throws Exception {
		open(ActivityAnnounceDetail.class, new Intent().putExtra("id", 999));
		waitFor(() -> "暂无相关内容！".equals(dialogMessageOrNull()));
	}

	@Test
	public void noServerClosesTheListWithNothingToShow() throws Exception {
		Backend.stop();
		try {
			ActivityUserAnnounce user = open(ActivityUserAnnounce.class, new Intent());
			waitFor(() -> user.isFinishing());
			assertEquals("暂无相关内容", ShadowToast.getTextOfLatestToast());
		} finally {
			Backend.start();
		}
	}

	@Test
	public void aFailedLoadMoreSaysSoAndTheNextScrollLoads() throws Exception {
		ActivityAnnounceList screen = open(ActivityAnnounceList.class, new Intent());
		final ListView list = (ListView) screen.findViewById(R.id.announce_list_view);
		waitForRows(list, 10);
		final int toasts = ShadowToast.shownToastCount();
		IDataProvider provider = DataFactory.getInstance().getDataProvider();
		DataFactory.getInstance().setDataProvider(new DataProvider() { // the network drops
			@Override
			public void getMoreAnnounceInfo(Context context, ModelAnnounceList l) throws SocketNotConnectException {
				throw new SocketNotConnectException();
			}
		});
		try {
			list.setSelection(list.getCount() - 1);
			waitFor(() -> ShadowToast.shownToastCount() > toasts);
		} finally {
			DataFactory.getInstance().setDataProvider(provider);
		}
		list.setSelection(0);
		list.setSelection(list.getCount() - 1);
		waitFor(() -> list.getAdapter().getCount() == 13);
	}
}
