package com.lenovo.service.service1;

import static com.lenovo.service.service1.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;

import com.lenovo.service.ActivityPushDetail;
import com.lenovo.service.ActivityPushDetail3;
import com.lenovo.service.ActivityPushDetail3S;
import com.lenovo.service.ActivityPushList;
import com.lenovo.service.ActivityPushList3;
import com.lenovo.service.ActivityPushRepairSurvey;
import com.lenovo.service.Backend;
import com.lenovo.service.Main32;
import com.lenovo.service.R;
import com.lenovo.service.model.ModelPushInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.Map;

import stubs.backend.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class PushMessageTest {
	private BackendServer server;

	@Before
	public void setUp() throws Exception {
		server = Backend.start();
	}

	private static WebView webView(Activity detail) {
		ViewGroup box = (ViewGroup) detail.findViewById(R.id.push_detail_layout);
		return (WebView) box.getChildAt(box.getChildCount() - 1);
	}

	/** What the detail screen handed to its WebView. */
	private static String page(final Activity detail) throws Exception {
		waitFor(() -> shadowOf(webView(detail)).getLastLoadDataWithBaseURL() != null);
		return shadowOf(webView(detail)).getLastLoadDataWithBaseURL().data;
	}

	private Map<String, String> lastPost(String op) {
		List<Map<String, String>> l = server.posted(op);
		return l.get(l.size() - 1);
	}

	@Test
	public void listTapMarksReadAndOpensDetailByDeepLink() throws Exception {
		ActivityPushList screen = open(ActivityPushList.class, new Intent());
		ListView list = (ListView) screen.findViewById(R.id.push_list_view);
		waitForRows(list, 4);
		ModelPushInfo first = (ModelPushInfo) list.getAdapter().getItem(0);
		assertEquals("您的维修单已完成", first.getTitle());
		tapRow(list, 0);
		assertEquals("306", lastPost("UpdatePushInfoStatus").get("id"));
		assertEquals("3", lastPost("UpdatePushInfoStatus").get("status"));
		assertTrue(first.isRead());

		Intent link = shadowOf(screen).getNextStartedActivity();
		assertEquals("lenovoservice://pushDetail?id=306", link.getDataString());
		assertEquals(ActivityPushDetail.class.getName(),
				RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(link, 0).activityInfo.name);
		ActivityPushDetail detail = open(ActivityPushDetail.class, link);
		String html = page(detail);
		assertTrue(html.contains("2015-06-18 10:20"));
		assertTrue(html.contains("您送修的设备已维修完成，请携带取机单到网点取机。"));

		screen.onBackPressed();
		assertEquals("306", PreferenceManager.getDefaultSharedPreferences(screen).getString("my_message_read_id", ""));
	}

	@Test
	public void onLaterVisitsMessagesUpToTheSavedIdAreRead() throws Exception {
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putBoolean("isFirstComein", false).putString("my_message_read_id", "305").commit();
		ActivityPushList screen = open(ActivityPushList.class, new Intent());
		ListView list = (ListView) screen.findViewById(R.id.push_list_view);
		waitForRows(list, 4);
		assertEquals(false, ((ModelPushInfo) list.getAdapter().getItem(0)).isRead()); // 306
		assertTrue(((ModelPushInfo) list.getAdapter().getItem(1)).isRead()); // 305
	}

	@Test
	public void unknownPushShowsNoContent() throws Exception {
		open(ActivityPushDetail.class, new Intent(Intent.ACTION_VIEW, android.net.Uri.parse("lenovoservice://pushDetail?id=999")));
		waitFor(() -> "暂无相关内容！".equals(dialogMessageOrNull()));
	}

	@Test
	public void benefitCardOpensDetailAndMarksItRead() throws Exception {
		ActivityPushList3 screen = open(ActivityPushList3.class, new Intent());
		ListView list = (ListView) screen.findViewById(R.id.push_list_view);
		waitForRows(list, 1);
		list.getAdapter().getView(0, null, list).findViewById(R.id.lefen_first_news).performClick();
		assertEquals("5121", lastPost("UpdatePushInfoStatusV3").get("id"));
		Intent i = next(screen, ActivityPushDetail3S.class);
		ActivityPushDetail3S detail = open(ActivityPushDetail3S.class, i);
		assertEquals("乐粉福利", text(detail, R.id.push_detail_title));
		assertTrue(page(detail).contains("6月乐粉到店可享免费清洁保养一次"));
		assertTrue(PreferenceManager.getDefaultSharedPreferences(detail).getBoolean("is_push_msg_read_5121", false));
	}

	@Test
	public void v3DetailFetchesByFid() throws Exception {
		ActivityPushDetail3 detail = open(ActivityPushDetail3.class,
				new Intent().putExtra("title", "乐粉学堂").putExtra("id", 411).putExtra("fid", 5111));
		assertTrue(page(detail).contains("打开相机，选择夜景模式"));
	}

	@Test
	public void surveyTileShowsTheServersSurveyAndRecordsTheReply() throws Exception {
		// the survey tile is on the home grid of the KM channel build
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
				.getInternalMutablePackageInfo(RuntimeEnvironment.getApplication().getPackageName())
				.applicationInfo.metaData.putString("UMENG_CHANNEL", "KM");
		Main32 main = home();
		Intent start = tapTile(main, R.id.frag_ser32_grid, "维修调研");
		ActivityPushRepairSurvey survey = open(ActivityPushRepairSurvey.class, start);
		String html = page(survey);
		assertEquals("服务满意度回访", text(survey, R.id.push_detail_title));
		assertTrue(html.contains("立即评价"));

		shadowOf(webView(survey)).getWebViewClient().shouldOverrideUrlLoading(webView(survey), "http://m.service.example/survey.aspx?id=304");
		assertEquals("http://m.service.example/survey.aspx?id=304", shadowOf(survey).getNextStartedActivity().getDataString());
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(survey);
		assertTrue(prefs.getBoolean("isSurveyReplied", false));
	}

	@Test
	public void surveyFromANotificationShowsThatPush() throws Exception {
		ActivityPushRepairSurvey survey = open(ActivityPushRepairSurvey.class,
				new Intent().putExtra("id", 305).putExtra("title", "系统升级提醒"));
		assertTrue(page(survey).contains("您的设备有新版本可以升级。"));
	}

	@Test
	public void noServerShowsNoContentOrRetry() throws Exception {
		Backend.stop();
		try {
			ActivityPushRepairSurvey survey = open(ActivityPushRepairSurvey.class, new Intent());
			waitFor(() -> "暂无相关内容！".equals(dialogMessageOrNull()));
			tapDialog(AlertDialog.BUTTON_POSITIVE);
			assertTrue(survey.isFinishing());

			open(ActivityPushList.class, new Intent());
			waitFor(() -> "暂无相关内容".equals(dialogMessageOrNull()));

			final ActivityPushList3 cards = open(ActivityPushList3.class, new Intent());
			waitFor(() -> cards.findViewById(R.id.fragment_use_failed_ll).getVisibility() == android.view.View.VISIBLE); // tap to retry
		} finally {
			Backend.start();
		}
	}
}
