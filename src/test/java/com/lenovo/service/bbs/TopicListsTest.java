package com.lenovo.service.bbs;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.ListView;

import com.lenovo.service.R;
import com.lenovo.service.bbs.activity.BbsStatisticsActivity;
import com.lenovo.service.bbs.activity.DigestTopicActivity;
import com.lenovo.service.bbs.activity.ForumActivity;
import com.lenovo.service.bbs.activity.HotTopicActivity;
import com.lenovo.service.bbs.activity.ImageTest;
import com.lenovo.service.bbs.activity.NewestActivity;
import com.lenovo.service.bbs.activity.NewestListActivity;
import com.lenovo.service.bbs.activity.NewestPictureActivity;
import com.lenovo.service.bbs.activity.NewestPictureActivity2;
import com.lenovo.service.bbs.activity.NewestReplyActivity;
import com.lenovo.service.bbs.activity.NewestTopActivity;
import com.lenovo.service.bbs.activity.NewestTopicActivity;
import com.lenovo.service.bbs.activity.NewestUserActivity;
import com.lenovo.service.bbs.activity.OnlineUserCenterActivity;
import com.lenovo.service.bbs.activity.PostRanklistActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TopicListsTest {

	@Before
	public void setUp() throws Exception {
		Forum.start();
	}

	@Test
	public void newestTopicsComeNewestFirstAndOpenTheThread() throws Exception {
		NewestTopicActivity a = Forum.open(NewestTopicActivity.class, "lenovobbs://newesttopic");
		ListView list = (ListView) a.findViewById(R.m_newestlisttopicid.lv);
		assertEquals(asList("论坛周年庆活动", "乐Phone 刷机教程", "乐Pad 看视频卡顿求助", "晒晒我的乐Phone 桌面", "乐Phone 电池续航怎么提高", "乐Phone 论坛版规"),
				Forum.rows(list, R.m_forumid.subject));
		int first = list.getHeaderViewsCount();
		list.performItemClick(null, first, first);
		Intent read = shadowOf(a).getNextStartedActivity();
		assertEquals(ForumActivity.class.getName(), read.getComponent().getClassName());
		assertEquals(6, read.getLongExtra("tid", 0));
	}

	@Test
	public void hotTopicsComeMostRepliedFirst() throws Exception {
		HotTopicActivity a = Forum.open(HotTopicActivity.class, "lenovobbs://hottopic");
		assertEquals(asList("乐Pad 看视频卡顿求助", "乐Phone 电池续航怎么提高"),
				Forum.rows((ListView) a.findViewById(R.m_digesttopicid.lv), R.m_forumid.subject).subList(0, 2));
	}

	@Test
	public void digestShowsOnlyDigestThreads() throws Exception {
		DigestTopicActivity a = Forum.open(DigestTopicActivity.class, "lenovobbs://digesttopic");
		assertEquals(asList("晒晒我的乐Phone 桌面", "乐Phone 论坛版规"), Forum.rows((ListView) a.findViewById(R.m_digesttopicid.lv), R.m_forumid.subject));
	}

	@Test
	public void pinnedShowsOnlyPinnedThreads() throws Exception {
		NewestTopActivity a = Forum.open(NewestTopActivity.class, "lenovobbs://newesttop");
		assertEquals(asList("论坛周年庆活动", "乐Phone 论坛版规"), Forum.rows((ListView) a.findViewById(R.m_digesttopicid.lv), R.m_digesttopicid.subject));
	}

	@Test
	public void newestRepliesListTheThreadsLastRepliedTo() throws Exception {
		NewestReplyActivity a = Forum.open(NewestReplyActivity.class, "lenovobbs://newestreply");
		assertEquals(asList("乐Pad 看视频卡顿求助", "乐Phone 电池续航怎么提高"),
				Forum.rows((ListView) a.findViewById(R.m_newestlistreplyid.lv), R.m_newestlistreplyid.subject));
	}

	@Test
	public void newestPicturesShowThePostedPictures() throws Exception {
		NewestPictureActivity a = Forum.open(NewestPictureActivity.class, "lenovobbs://newestpicture");
		ListView list = (ListView) a.findViewById(R.m_newestlistreplyid.lv);
		Forum.await(() -> list.getAdapter() != null && list.getAdapter().getCount() - list.getHeaderViewsCount() == 1);
		Forum.await(() -> list.getChildCount() > list.getHeaderViewsCount());
		ImageView photo = (ImageView) list.getChildAt(list.getHeaderViewsCount()).findViewById(R.m_newestlistreplyid.userimage);
		Forum.await(() -> shadowOf(photo.getDrawable()).getCreatedFromResId() != R.drawable.m_newestlistimage);
	}

	@Test
	public void newestUsersComeLatestRegisteredFirstAndOpenTheirCenter() throws Exception {
		NewestUserActivity a = Forum.open(NewestUserActivity.class, "lenovobbs://newestuser");
		ListView list = (ListView) a.findViewById(R.m_newestuserlistid.lv);
		assertEquals(asList("padfan", "xiaoming", "lefan", "admin"), Forum.rows(list, R.m_newestuserlistid.name));
		int first = list.getHeaderViewsCount();
		list.performItemClick(null, first, first);
		Intent center = shadowOf(a).getNextStartedActivity();
		assertEquals(OnlineUserCenterActivity.class.getName(), center.getComponent().getClassName());
		assertEquals(4, center.getLongExtra("authorid", 0));
	}

	@Test
	public void postRankingCountsEachUsersPosts() throws Exception {
		PostRanklistActivity a = Forum.open(PostRanklistActivity.class, "lenovobbs://postranklist");
		ListView list = (ListView) a.findViewById(R.m_postranklistid.lv);
		assertEquals(asList("admin", "lefan", "xiaoming", "padfan"), Forum.rows(list, R.m_postranklistid.name));
		assertEquals("发帖数：2", Forum.texts(list, R.m_postranklistid.postnumber).get(2));
	}

	@Test
	public void statisticsCountPostsMembersAndWhoIsOnline() throws Exception {
		Forum.login("xiaoming", "xm2012");
		BbsStatisticsActivity a = Forum.open(BbsStatisticsActivity.class, "lenovobbs://bbsstatistics");
		ListView list = (ListView) a.findViewById(R.m_newestuserlistid.lv);
		Forum.await(() -> list.getAdapter() != null && Forum.texts(list, R.m_bbsstatisticid.number).contains("9"));
		assertEquals(asList("帖子", "用户", "论坛今日发帖数", "论坛昨日发帖数", "当前在线会员"), Forum.texts(list, R.m_bbsstatisticid.name));
		assertEquals(asList("9", "4", "0", "0", "1"), Forum.texts(list, R.m_bbsstatisticid.number));
	}

	@Test
	public void theOlderHubsWorkWhereTheyAreStarted() throws Exception {
		NewestListActivity hub = Robolectric.buildActivity(NewestListActivity.class).setup().get();
		ListView hubList = (ListView) hub.findViewById(R.m_newestlistsid.lv);
		assertTrue(Forum.rows(hubList, R.m_grouplistid.subject).contains("最新回复"));

		NewestActivity newest = Robolectric.buildActivity(NewestActivity.class).setup().get();
		assertEquals("论坛周年庆活动", Forum.rows((ListView) newest.findViewById(R.m_newestlistaid.lv), R.m_forumid.subject).get(0));

		NewestPictureActivity2 pictures = Robolectric.buildActivity(NewestPictureActivity2.class).setup().get();
		Gallery gallery = (Gallery) pictures.findViewById(R.newestpictureid.gallery);
		Forum.await(() -> gallery.getAdapter().getCount() == 1);

		ImageTest images = Robolectric.buildActivity(ImageTest.class).setup().get();
		Gallery imageGallery = (Gallery) images.findViewById(R.newestpictureid.gallery);
		Forum.await(() -> imageGallery.getChildCount() > 0 && ((ImageView) imageGallery.getChildAt(0)).getDrawable() != null);
	}
}
