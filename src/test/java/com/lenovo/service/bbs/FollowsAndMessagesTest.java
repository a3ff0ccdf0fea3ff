package com.lenovo.service.bbs;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.lenovo.service.R;
import com.lenovo.service.bbs.activity.FavoriteListActivity;
import com.lenovo.service.bbs.activity.ForumActivity;
import com.lenovo.service.bbs.activity.MainTabActivity;
import com.lenovo.service.bbs.activity.MyFavoriteListActivity;
import com.lenovo.service.bbs.activity.PMActivity;
import com.lenovo.service.bbs.activity.PMChatActivity;
import com.lenovo.service.bbs.activity.PostPmActivity;
import com.lenovo.service.bbs.biz.ActionDeleteAllPm;
import com.lenovo.service.bbs.biz.ActionPostPm;
import com.lenovo.service.bbs.biz.ActionRegiest;
import com.lenovo.service.bbs.json.ExtJSONObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class FollowsAndMessagesTest {

	@Before
	public void setUp() throws Exception {
		Forum.start();
	}

	@Test
	public void aFollowedThreadShowsInTheFollowsTabUntilUnfollowed() throws Exception {
		Forum.login("lefan", "lefan123");
		Intent read = new Intent(RuntimeEnvironment.getApplication(), ForumActivity.class)
				.putExtra("tid", 2L).putExtra("fid", 11L).putExtra("authorid", 2L).putExtra("authorname", "lefan");
		ForumActivity thread = Forum.open(ForumActivity.class, read);
		thread.findViewById(R.forumid.button_attention).performClick();
		Forum.toast("关注成功");
		thread.findViewById(R.forumid.button_attention).performClick();
		Forum.toast("抱歉,您已关注,请勿重复关注");

		MainTabActivity tabs = Forum.open(MainTabActivity.class, "lenovobbs://maintab?tag=2");
		FavoriteListActivity follows = (FavoriteListActivity) tabs.getLocalActivityManager().getActivity("关注");
		ListView list = (ListView) follows.findViewById(R.m_newestlistaid.lv);
		assertEquals(asList("乐Phone 电池续航怎么提高", "乐Pad 看视频卡顿求助"), Forum.rows(list, R.m_forumid.subject));

		list.getAdapter().getView(0, null, list).findViewById(R.favoriteid.cancel).performClick();
		Forum.toast("已取消关注");
		Forum.await(() -> Forum.texts(list, R.m_forumid.subject).equals(asList("乐Pad 看视频卡顿求助")));

		MyFavoriteListActivity mine = Robolectric.buildActivity(MyFavoriteListActivity.class).setup().get();
		assertEquals(asList("乐Pad 看视频卡顿求助"), Forum.rows((ListView) mine.findViewById(R.m_newestlistaid.lv), R.m_forumid.subject));
	}

	@Test
	public void tappingAThreadInMyFollowsOpensIt() throws Exception {
		Forum.login("lefan", "lefan123");
		MyFavoriteListActivity mine = Robolectric.buildActivity(MyFavoriteListActivity.class).setup().get();
		ListView list = (ListView) mine.findViewById(R.m_newestlistaid.lv);
		assertEquals(asList("乐Pad 看视频卡顿求助"), Forum.rows(list, R.m_forumid.subject));
		list.performItemClick(null, 0, 0);
		Intent read = shadowOf(mine).getNextStartedActivity();
		assertEquals(ForumActivity.class.getName(), read.getComponent().getClassName());
		assertEquals(4, read.getLongExtra("tid", 0));
	}

	@Test
	public void followsNeedALogin() throws Exception {
		FavoriteListActivity follows = Robolectric.buildActivity(FavoriteListActivity.class).setup().get();
		follows.findViewById(R.m_favoriteid.refresh).performClick();
		assertEquals("lenovobbs://login2?tag=2", shadowOf(follows).getNextStartedActivity().getDataString());
	}

	@Test
	public void aReplyFromThePmListGoesToThePartnerAndShowsInTheConversation() throws Exception {
		Forum.login("lefan", "lefan123");
		PMActivity pms = Robolectric.buildActivity(PMActivity.class).setup().get();
		ListView list = (ListView) pms.findViewById(R.m_pmlist.lv);
		assertEquals(asList("谢谢，有问题可以问我。"), Forum.rows(list, R.m_pmid.content));
		assertEquals("发送给", Forum.texts(list, R.m_pmid.sendto).get(0));
		assertEquals("xiaoming", Forum.texts(list, R.m_pmid.author).get(0));

		list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		Intent reply = shadowOf(pms).getNextStartedActivity();
		assertEquals(3, reply.getLongExtra("authorid", 0));
		PostPmActivity post = Forum.open(PostPmActivity.class, reply);
		((EditText) post.findViewById(R.postpm_id.pmedit)).setText("周末一起去体验店吗？");
		post.findViewById(R.postpm_id.sumit).performClick();
		Forum.toast("发送成功");

		list.performItemClick(null, 0, 0);
		Intent open = shadowOf(pms).getNextStartedActivity();
		assertEquals("lenovobbs://pmchatlist?touid=3&username=xiaoming&authorid=2", open.getDataString());
		PMChatActivity chat = Forum.open(PMChatActivity.class, open);
		ListView talk = (ListView) chat.findViewById(R.pmchatid.mylist);
		Forum.await(() -> talk.getAdapter() != null && talk.getAdapter().getCount() == 3);
		assertTrue(((ExtJSONObject) talk.getAdapter().getItem(2)).getString("message").contains("周末一起去体验店吗？"));
	}

	@Test
	public void myOwnMessagesShowOnlyTheSendersBubble() throws Exception {
		Forum.login("xiaoming", "xm2012");
		PMChatActivity chat = Forum.open(PMChatActivity.class, "lenovobbs://pmchatlist?touid=2&username=lefan&authorid=3");
		ListView talk = (ListView) chat.findViewById(R.pmchatid.mylist);
		Forum.await(() -> talk.getAdapter() != null && talk.getAdapter().getCount() == 2);
		View mine = talk.getAdapter().getView(0, null, talk);
		assertEquals("我", ((TextView) mine.findViewById(R.m_pmchatid.sendername)).getText().toString());
		assertEquals(View.VISIBLE, mine.findViewById(R.id.sendercontainer).getVisibility());
		assertEquals(View.GONE, mine.findViewById(R.id.receivercontainer).getVisibility());
	}

	@Test
	public void deletingOneMessageThenTheConversation() throws Exception {
		Forum.login("xiaoming", "xm2012");
		PMChatActivity chat = Forum.open(PMChatActivity.class, "lenovobbs://pmchatlist?touid=2&username=lefan&authorid=3");
		ListView talk = (ListView) chat.findViewById(R.pmchatid.mylist);
		Forum.await(() -> talk.getAdapter() != null && talk.getAdapter().getCount() == 2);
		Forum.texts(talk, R.m_pmchatid.sendername);
		talk.getOnItemLongClickListener().onItemLongClick(talk, null, 1, 1);
		ShadowAlertDialog.getLatestAlertDialog().getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
		Forum.await(() -> talk.getAdapter().getCount() == 1);
		PMActivity pms = Robolectric.buildActivity(PMActivity.class).setup().get();
		ListView list = (ListView) pms.findViewById(R.m_pmlist.lv);
		assertEquals(asList("你好，刷机教程写得很好！"), Forum.rows(list, R.m_pmid.content));

		list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		Forum.await(() -> Forum.texts(list, R.m_pmid.content).isEmpty());
		PMActivity again = Robolectric.buildActivity(PMActivity.class).setup().get();
		Forum.await(() -> !again.getProgressDialog().isShowing());
		assertTrue(Forum.texts((ListView) again.findViewById(R.m_pmlist.lv), R.m_pmid.content).isEmpty());
	}

	@Test
	public void aPmToYourselfOrToNoOneIsRefused() throws Exception {
		Forum.login("lefan", "lefan123");
		Intent self = new Intent(RuntimeEnvironment.getApplication(), PostPmActivity.class).putExtra("authorid", 2L).putExtra("authorname", "lefan");
		PostPmActivity post = Forum.open(PostPmActivity.class, self);
		((EditText) post.findViewById(R.postpm_id.pmedit)).setText("自己");
		post.findViewById(R.postpm_id.sumit).performClick();
		Forum.toast("不能给自己发信息");
		Intent nobody = new Intent(RuntimeEnvironment.getApplication(), PostPmActivity.class).putExtra("authorid", 99L).putExtra("authorname", "nobody");
		PostPmActivity lost = Forum.open(PostPmActivity.class, nobody);
		((EditText) lost.findViewById(R.postpm_id.pmedit)).setText("你好");
		lost.findViewById(R.postpm_id.sumit).performClick();
		Forum.toast("抱歉,请检查用户是否存在");
	}

	@Test
	public void pagingThroughConversationsShowsThePageReached() throws Exception {
		for (int i = 1; i <= 15; i++) { // 15 new partners and xiaoming: two pages of 15
			assertEquals(1, new ActionRegiest("fan" + i, "fan12345", "fan12345", "fan" + i + "@example.com").doAction());
			assertEquals(1, new ActionPostPm(2, "你好").doAction());
		}
		Forum.login("lefan", "lefan123");
		PMActivity pms = Robolectric.buildActivity(PMActivity.class).setup().get();
		Forum.await(() -> pms.findViewById(R.listheadid.page) != null);
		TextView page = (TextView) pms.findViewById(R.listheadid.page);
		assertEquals("1/2", page.getText().toString());
		pms.findViewById(R.listheadid.nexbutton).performClick();
		Forum.await(() -> "2/2".equals(page.getText().toString()));
		ListView list = (ListView) pms.findViewById(R.m_pmlist.lv); // the page bar, one conversation, the footer
		list.performItemClick(null, 2, 0);
		assertFalse(list.getOnItemLongClickListener().onItemLongClick(list, null, 2, 0));
		assertNull(shadowOf(pms).getNextStartedActivity());
	}

	@Test
	public void aConversationTheServerFailsToDeleteStaysListed() throws Exception {
		Forum.login("lefan", "lefan123");
		PMActivity pms = Robolectric.buildActivity(PMActivity.class).setup().get();
		ListView list = (ListView) pms.findViewById(R.m_pmlist.lv);
		assertEquals(asList("谢谢，有问题可以问我。"), Forum.rows(list, R.m_pmid.content));
		assertEquals(1, new ActionDeleteAllPm("3").doAction()); // gone on the server: the screen's delete fails
		list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		Dialog progress = ShadowDialog.getLatestDialog();
		Forum.await(() -> !progress.isShowing());
		assertEquals(1, list.getAdapter().getCount());
	}
}
