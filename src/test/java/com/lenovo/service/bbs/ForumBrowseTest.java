package com.lenovo.service.bbs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.lenovo.service.R;
import com.lenovo.service.bbs.activity.ForumActivity;
import com.lenovo.service.bbs.activity.ForumListActivity;
import com.lenovo.service.bbs.activity.GroupActivity;
import com.lenovo.service.bbs.activity.HomePageActivity;
import com.lenovo.service.bbs.activity.MainTabActivity;
import com.lenovo.service.bbs.activity.ReplyActivity;
import com.lenovo.service.bbs.activity.SearchActivity;
import com.lenovo.service.bbs.activity.SubGroupActivity;
import com.lenovo.service.bbs.app.AppRuntime;


import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ForumBrowseTest {
	@Before
	public void setUp() throws Exception {
		Forum.start();
		AppRuntime.setPageNumber(20);
		AppRuntime.setM_pageNumber("20");
	}

	/** Splash's loads, as the home grid reads them. */
	private void splash() throws Exception {
		com.lenovo.service.bbs.activity.Splash splash = Robolectric.buildActivity(com.lenovo.service.bbs.activity.Splash.class).setup().get();
		Forum.await(() -> AppRuntime.getMaps() != null && AppRuntime.getmForumMapList() != null && shadowOf(splash).peekNextStartedActivity() != null);
		shadowOf(splash).getNextStartedActivity();
	}

	static String text(ListView list, int position, int id) {
		View row = list.getAdapter().getView(position, null, list);
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	@Test
	public void homeTabShowsTheTilesAndOpensTheirScreens() throws Exception {
		splash();
		MainTabActivity tabs = Forum.open(MainTabActivity.class, "lenovobbs://maintab?tag=0");
		HomePageActivity home = (HomePageActivity) tabs.getLocalActivityManager().getActivity("首页");
		GridView grid = (GridView) home.findViewById(R.id.gridview);
		assertEquals(9, grid.getAdapter().getCount());
		View tile = grid.getAdapter().getView(3, null, grid);
		assertEquals("乐Phone", ((TextView) tile.findViewById(R.id.ItemText)).getText().toString());

		grid.performItemClick(null, 0, 0);
		assertEquals("lenovobbs://newesttopic", shadowOf(home).getNextStartedActivity().getDataString());
		grid.performItemClick(null, 3, 3);
		SubGroupActivity sub = Forum.follow(home, SubGroupActivity.class);
		ListView subs = (ListView) sub.findViewById(R.m_subgroupid.lv);
		Forum.await(() -> subs.getAdapter() != null);
		assertEquals(2, subs.getAdapter().getCount());
		assertEquals("乐Phone 综合讨论", text(subs, 0, R.m_subgrouplistid.subject));
		assertEquals("乐Phone 应用游戏", text(subs, 1, R.m_subgrouplistid.subject));
		grid.performItemClick(null, 8, 8);
		Intent activity = shadowOf(home).getNextStartedActivity();
		assertEquals(43, activity.getLongExtra("fid", 0));
		grid.performItemClick(null, 6, 6); // 论坛建议, a forum with no threads yet
		Forum.follow(home, ForumListActivity.class);
		Forum.await(() -> "该版块暂无主题".equals(ShadowToast.getTextOfLatestToast()));

		((EditText) home.findViewById(R.id.seach)).setText("乐Pad");
		home.findViewById(R.id.searchbutton).performClick();
		assertEquals("lenovobbs://searchforum/%E4%B9%90Pad", shadowOf(home).getNextStartedActivity().getDataString());
	}

	@Test
	public void subForumsGivenAsNumbersAreListed() throws Exception {
		Intent intent = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), SubGroupActivity.class).putExtra("subgroup", "[11,12]").putExtra("name", "乐Phone");
		SubGroupActivity sub = Forum.open(SubGroupActivity.class, intent);
		ListView subs = (ListView) sub.findViewById(R.m_subgroupid.lv);
		Forum.await(() -> subs.getAdapter() != null);
		assertEquals(2, subs.getAdapter().getCount());
		assertEquals("乐Phone 综合讨论", text(subs, 0, R.m_subgrouplistid.subject));
		assertEquals("乐Phone 应用游戏", text(subs, 1, R.m_subgrouplistid.subject));
	}

	@Test
	@org.robolectric.annotation.Config(shadows = ActiveKeyboard.class)
	public void enterInTheSearchBoxSearchesUsers() throws Exception {
		splash();
		HomePageActivity home = Robolectric.buildActivity(HomePageActivity.class).setup().get();
		home.findViewById(R.id.searchuser).performClick();
		EditText box = (EditText) home.findViewById(R.id.seach);
		box.setText("lefan");
		box.requestFocus();
		box.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		Intent search = shadowOf(home).getNextStartedActivity();
		assertEquals(SearchActivity.class.getName(), search.getComponent().getClassName());
		assertEquals("lenovobbs://searchuser/lefan", search.getDataString());
	}

	@Test
	public void groupsListCategoriesAllSubForumsAndFollowOne() throws Exception {
		Forum.login("lefan", "lefan123");
		GroupActivity group = Robolectric.buildActivity(GroupActivity.class).setup().get();
		ListView list = (ListView) group.findViewById(R.m_grouplistaid.lv);
		Forum.await(() -> list.getAdapter() != null && list.getAdapter().getCount() == 4);
		assertEquals("乐Pad", text(list, 1, R.m_grouplistid.subject));

		list.getOnItemLongClickListener().onItemLongClick(list, null, 1, 1);
		group.onContextItemSelected(new RoboMenuItem(1));
		Forum.await(() -> "关注成功".equals(ShadowToast.getTextOfLatestToast()));
		group.onContextItemSelected(new RoboMenuItem(1));
		Forum.await(() -> "关注失败".equals(ShadowToast.getTextOfLatestToast()));

		list.performItemClick(null, 0, 0);
		Intent sub = shadowOf(group).getNextStartedActivity();
		assertEquals("[\"11\",\"12\"]", sub.getStringExtra("subgroup"));

		group.findViewById(R.groublistid.subgroup).performClick();
		Forum.await(() -> list.getAdapter().getCount() == 7);
		assertEquals("论坛活动", text(list, 6, R.m_grouplistid.subject));
		list.performItemClick(null, 1, 1);
		assertEquals(12, shadowOf(group).getNextStartedActivity().getLongExtra("fid", 0));
	}

	@Test
	public void forumListPagesThroughThreadsAndShowsChildForums() throws Exception {
		AppRuntime.setPageNumber(2);
		Intent intent = new Intent().putExtra("fid", 11L).putExtra("title", "乐Phone 综合讨论").putExtra("title1", "乐Phone");
		ForumListActivity forum = Forum.open(ForumListActivity.class, intent.setClass(org.robolectric.RuntimeEnvironment.getApplication(), ForumListActivity.class));
		ListView list = (ListView) forum.findViewById(R.id.list);
		TextView page = (TextView) list.findViewById(R.listheadid.page);
		LinearLayout children = (LinearLayout) forum.findViewById(R.listheadid.simpleInfoContainer);
		Forum.await(() -> list.getAdapter() != null && children != null && children.getChildCount() == 1);
		assertEquals("1/2", page.getText().toString());
		assertEquals("乐Phone 论坛版规", text(list, 1, R.m_forumid.subject));
		assertEquals("晒晒我的乐Phone 桌面", text(list, 2, R.m_forumid.subject));
		assertEquals("乐Phone 刷机", ((TextView) children.findViewById(R.listheadid.subone)).getText().toString());

		forum.findViewById(R.listheadid.nexbutton).performClick();
		Forum.await(() -> "2/2".equals(page.getText().toString()));
		assertEquals("乐Phone 电池续航怎么提高", text(list, 1, R.m_forumid.subject));
		forum.findViewById(R.listheadid.nexbutton).performClick();
		assertEquals("已经是尾页了", ShadowToast.getTextOfLatestToast());

		((android.view.ViewGroup) children.getChildAt(0)).getChildAt(0).performClick();
		assertEquals(111, shadowOf(forum).getNextStartedActivity().getLongExtra("fid", 0));
		list.performItemClick(null, 1, 1);
		Intent read = shadowOf(forum).getNextStartedActivity();
		assertEquals(ForumActivity.class.getName(), read.getComponent().getClassName());
		assertEquals(2, read.getLongExtra("tid", 0));
	}

	@Test
	public void aForumOfOnePageStillShowsItsChildForums() throws Exception {
		AppRuntime.setPageNumber(20);
		Intent intent = new Intent().putExtra("fid", 11L).putExtra("title", "乐Phone 综合讨论").putExtra("title1", "乐Phone");
		ForumListActivity forum = Forum.open(ForumListActivity.class, intent.setClass(org.robolectric.RuntimeEnvironment.getApplication(), ForumListActivity.class));
		Forum.await(() -> forum.findViewById(R.listheadid.simpleInfoContainer) != null
				&& ((LinearLayout) forum.findViewById(R.listheadid.simpleInfoContainer)).getChildCount() == 1);
		LinearLayout children = (LinearLayout) forum.findViewById(R.listheadid.simpleInfoContainer);
		assertEquals("乐Phone 刷机", ((TextView) children.findViewById(R.listheadid.subone)).getText().toString());
		((android.view.ViewGroup) children.getChildAt(0)).getChildAt(0).performClick();
		assertEquals(111, shadowOf(forum).getNextStartedActivity().getLongExtra("fid", 0));
	}

	@Test
	public void threadPageLoadsWithTheSessionAndHandlesItsLinks() throws Exception {
		Forum.login("lefan", "lefan123");
		Intent intent = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), ForumActivity.class)
				.putExtra("tid", 2L).putExtra("fid", 11L).putExtra("authorid", 2L).putExtra("authorname", "lefan");
		ForumActivity thread = Forum.open(ForumActivity.class, intent);
		WebView web = (WebView) thread.findViewById(R.m_forum_id.mywebview);
		String url = "http://forum.example/source/plugin/bbs/requo/forum.php?mod=viewthread&tid=2&pagesize=20";
		Forum.await(() -> url.equals(shadowOf(web).getLastLoadedUrl()));
		assertTrue(CookieManager.getInstance().getCookie("forum.example").contains("auth="));

		android.webkit.WebViewClient client = shadowOf(web).getWebViewClient();
		client.shouldOverrideUrlLoading(web, "lenovobbs://viewthread?page=2");
		assertEquals("http://forum.example/source/plugin/bbs/requo/forum.php?mod=viewthread&tid=2&page=2&pagesize=20", shadowOf(web).getLastLoadedUrl());
		client.shouldOverrideUrlLoading(web, "lenovobbs://login");
		assertEquals("lenovobbs://login2", shadowOf(thread).getNextStartedActivity().getDataString());
		client.shouldOverrideUrlLoading(web, "lenovobbs://reply?tid=2&repostid=3");
		Forum.open(ReplyActivity.class, shadowOf(thread).getNextStartedActivity());
	}

	@Test
	public void aThreadOpensInAFreshProcessBeforeAnyRequest() throws Exception {
		com.lenovo.service.bbs.http.HttpRequestClient.setCookieStore(null);
		Intent intent = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), ForumActivity.class)
				.putExtra("tid", 1L).putExtra("fid", 11L).putExtra("authorid", 1L).putExtra("authorname", "admin");
		ForumActivity thread = Forum.open(ForumActivity.class, intent);
		WebView web = (WebView) thread.findViewById(R.m_forum_id.mywebview);
		Forum.await(() -> shadowOf(web).getLastLoadedUrl() != null);
	}

	@Test
	public void explicitStartsOfTheTabsOpenTheFirstTab() throws Exception {
		MainTabActivity tabs = Robolectric.buildActivity(MainTabActivity.class).setup().get();
		assertEquals(0, tabs.getTabHost().getCurrentTab());
	}

	@Test
	public void backOnTheTabsAsksBeforeLeaving() throws Exception {
		MainTabActivity tabs = Forum.open(MainTabActivity.class, "lenovobbs://maintab?tag=1");
		tabs.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		android.app.AlertDialog ask = org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("您确定要退出乐论坛吗？", shadowOf(ask).getMessage().toString());
		assertTrue(!tabs.isFinishing());
		ask.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertTrue(tabs.isFinishing());
	}
}
