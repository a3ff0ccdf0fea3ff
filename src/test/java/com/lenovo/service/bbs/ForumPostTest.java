package com.lenovo.service.bbs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.lenovo.service.R;
import com.lenovo.service.bbs.activity.ForumListActivity;
import com.lenovo.service.bbs.activity.PostForumActivity;
import com.lenovo.service.bbs.activity.PostReplyActivity;
import com.lenovo.service.bbs.activity.ReplyActivity;
import com.lenovo.service.bbs.app.AppRuntime;


import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import stubs.forum.ForumServer;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = MediaScanner.class)
public class ForumPostTest {
	private ForumServer server;

	@Before
	public void setUp() throws Exception {
		server = Forum.start();
		AppRuntime.setPageNumber(20);
		AppRuntime.setM_pageNumber("20");
	}

	@Test
	public void aReplyWithAPictureShowsOnTheThreadPage() throws Exception {
		Forum.login("xiaoming", "xm2012");
		PostReplyActivity reply = Forum.open(PostReplyActivity.class, "lenovobbs://postreply?tid=2");
		EditText title = (EditText) reply.findViewById(R.reply_id.quoteEdit);
		Forum.await(() -> title.getText().length() > 0);
		assertEquals("Re:乐Phone 电池续航怎么提高", title.getText().toString());
		Forum.shoot(reply, R.reply_id.more);
		((EditText) reply.findViewById(R.reply_id.replyEdit)).setText("换了大容量电池，现在能用一整天。");
		reply.findViewById(R.reply_id.sumit).performClick();
		assertEquals("回复成功", Forum.toast("回复成功", "图片发送失败, 请重试."));

		JsonArray posts = server.thread(2).getAsJsonArray("posts");
		JsonObject last = posts.get(posts.size() - 1).getAsJsonObject();
		assertEquals(1, last.getAsJsonArray("aids").size());
		assertEquals("换了大容量电池，现在能用一整天。", last.get("message").getAsString());
	}

	@Test
	public void aTooShortReplyGetsTheCodesMessage() throws Exception {
		Forum.login("xiaoming", "xm2012");
		PostReplyActivity reply = Forum.open(PostReplyActivity.class, "lenovobbs://postreply?tid=2");
		((EditText) reply.findViewById(R.reply_id.replyEdit)).setText("顶");
		reply.findViewById(R.reply_id.sumit).performClick();
		Forum.toast("抱歉，您的帖子小于 10 个字符的限制");
		assertEquals(2, server.thread(2).getAsJsonArray("posts").size());
	}

	@Test
	public void replyingToAMissingThreadClosesTheScreen() throws Exception {
		Forum.login("xiaoming", "xm2012");
		PostReplyActivity reply = Forum.open(PostReplyActivity.class, "lenovobbs://postreply?tid=99");
		Forum.toast("抱歉指定的主题或帖子不存在,您不能回复");
		assertTrue(reply.isFinishing());
	}

	@Test
	public void aQuoteReplyCarriesTheQuotedPost() throws Exception {
		Forum.login("lefan", "lefan123");
		ReplyActivity reply = Forum.open(ReplyActivity.class, "lenovobbs://reply?tid=2&repostid=3");
		EditText title = (EditText) reply.findViewById(R.reply_id.quoteEdit);
		Forum.await(() -> title.getText().length() > 0);
		assertEquals("Re:乐Phone 电池续航怎么提高", title.getText().toString());
		((EditText) reply.findViewById(R.reply_id.replyEdit)).setText("谢谢，关掉GPS以后好多了！");
		reply.findViewById(R.reply_id.sumit).performClick();
		Forum.toast("回复成功");
		JsonArray posts = server.thread(2).getAsJsonArray("posts");
		assertEquals("[quote]xiaoming: 关掉后台同步和GPS，续航能好很多。[/quote]谢谢，关掉GPS以后好多了！",
				posts.get(posts.size() - 1).getAsJsonObject().get("message").getAsString());
	}

	@Test
	public void aGuestWhoPutTheLoginAsideIsAskedAgainOnSending() throws Exception {
		ReplyActivity reply = Forum.open(ReplyActivity.class, "lenovobbs://reply?tid=2&repostid=3");
		ShadowAlertDialog.getLatestAlertDialog().cancel();
		((EditText) reply.findViewById(R.reply_id.replyEdit)).setText("谢谢，关掉GPS以后好多了！");
		reply.findViewById(R.reply_id.sumit).performClick();
		Forum.toast("还没有登录");
		AlertDialog login = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(login.isShowing());
		assertTrue(login.findViewById(R.login_id.Account) != null);
	}

	@Test
	public void aQuoteReplyReportsTheRepliesResultNotTheQuotes() throws Exception {
		Forum.login("lefan", "lefan123");
		ReplyActivity reply = Forum.open(ReplyActivity.class, "lenovobbs://reply?tid=2&repostid=3");
		((EditText) reply.findViewById(R.reply_id.replyEdit)).setText("顶一下");
		reply.findViewById(R.reply_id.sumit).performClick();
		Forum.toast("抱歉，您的帖子小于 10 个字符的限制", "回复成功");
		assertEquals("抱歉，您的帖子小于 10 个字符的限制", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void aNewThreadWithTypeAndPictureShowsInItsForum() throws Exception {
		Forum.login("padfan", "pad2012");
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), PostForumActivity.class).putExtra("fid", 11L);
		PostForumActivity post = Forum.open(PostForumActivity.class, intent);
		Spinner types = (Spinner) post.findViewById(R.postforum_id.spinner);
		Forum.await(() -> types.getAdapter().getCount() == 2);
		assertEquals("分享", types.getAdapter().getItem(1));
		types.setSelection(1);
		shadowOf(android.os.Looper.getMainLooper()).idle();
		Forum.shoot(post, R.reply_id.more);
		((EditText) post.findViewById(R.postforum_id.forumsubject)).setText("乐Phone 拍照样张");
		((EditText) post.findViewById(R.postforum_id.forumEdit)).setText("周末出去玩拍的照片，效果不错。");
		post.findViewById(R.reply_id.sumit).performClick();
		Forum.toast("发送成功");

		JsonObject thread = server.thread(7);
		assertEquals(2, thread.get("typeid").getAsInt());
		assertEquals(1, thread.getAsJsonArray("posts").get(0).getAsJsonObject().getAsJsonArray("aids").size());
		Intent list = new Intent(RuntimeEnvironment.getApplication(), ForumListActivity.class).putExtra("fid", 11L).putExtra("title", "t").putExtra("title1", "t1");
		ForumListActivity forum = Forum.open(ForumListActivity.class, list);
		assertTrue(Forum.rows((ListView) forum.findViewById(R.id.list), R.m_forumid.subject).contains("乐Phone 拍照样张"));
	}
}
