package com.lenovo.service.livechat;

import static com.lenovo.service.livechat.LiveChat.await;
import static com.lenovo.service.livechat.LiveChat.dialog;
import static com.lenovo.service.livechat.LiveChat.next;
import static com.lenovo.service.livechat.LiveChat.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.TableRow;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.lenovo.service.R;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import stubs.chat.ChatServer;

@RunWith(RobolectricTestRunner.class)
public class ChatSessionTest {
	@After
	public void end() {
		LiveChat.end();
	}

	private ChatServer server;
	private int id;
	private Chat chat;
	private ActivityController<Chat> controller;

	@Before
	public void setUp() throws Exception {
		server = LiveChat.start();
		id = LiveChat.acceptedChat("32");
		controller = LiveChat.chat(id);
		chat = controller.get();
		shows("您好，我是乐专家");
	}

	private void shows(final String words) throws Exception {
		await(() -> chat.m_MessageBuilder.toString().contains(words));
	}

	private void say(String text) {
		((EditText) chat.findViewById(R.chat.message)).setText(text);
		chat.findViewById(R.chat.send).performClick();
	}

	private JsonObject last(String from) {
		JsonObject found = null;
		for (com.google.gson.JsonElement e : server.chat(id).getAsJsonArray("log")) {
			if (e.getAsJsonObject().get("from").getAsString().equals(from)) {
				found = e.getAsJsonObject();
			}
		}
		return found;
	}

	@Test
	public void operatorAndUserTalkThroughThePoll() throws Exception {
		assertTrue(shadowOf(chat.m_WebView).getLastLoadedUrl().startsWith("javascript:addOperatorContent('"));
		((EditText) chat.findViewById(R.chat.message)).setText("我的电池");
		await(() -> "我的电池".equals(server.chat(id).has("typing") ? server.chat(id).get("typing").getAsString() : null));

		chat.findViewById(R.chat.faceButton).performClick();
		assertEquals(View.VISIBLE, chat.m_FaceView.getVisibility());
		((EditText) chat.findViewById(R.chat.message)).setSelection(4);
		((TableRow) chat.m_FaceView.getChildAt(0)).getChildAt(0).performClick();
		assertEquals("我的电池[face001]", ((EditText) chat.findViewById(R.chat.message)).getText().toString());
		assertEquals(View.GONE, chat.m_FaceView.getVisibility());

		((EditText) chat.findViewById(R.chat.message)).getText().append("耗电快 ");
		chat.findViewById(R.chat.send).performClick();
		assertTrue(chat.m_MessageBuilder.toString().contains("<span class=\"username\">我</span>"));
		await(() -> last("user") != null);
		assertEquals("我的电池[face001]耗电快", last("user").get("text").getAsString());
		shows("关闭耗电高的后台应用");
		assertTrue(shadowOf(chat.m_WebView).getLastLoadedUrl().contains("小"));

		say("   ");
		assertEquals("请输入内容", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void aPausedChatKeepsANotification() throws Exception {
		ActivityController<Chat> c = controller;
		NotificationManager nm = (NotificationManager) chat.getSystemService(Context.NOTIFICATION_SERVICE);
		c.pause();
		assertEquals("乐客服对话保持中...点击返回对话。", shadowOf(nm).getNotification(R.string.chatBaseUrl).extras.getString("android.text"));
		c.resume();
		assertNull(shadowOf(nm).getNotification(R.string.chatBaseUrl));
	}

	@Test
	public void theOperatorsFileIsSavedToDownload() throws Exception {
		say("请发说明书给我");
		shows("用户手册发给您");
		await(() -> chat.findViewById(R.chat.downloadPanel).getVisibility() == View.VISIBLE);
		assertTrue(((TextView) chat.findViewById(R.chat.panelMessage)).getText().toString().contains("字节"));
		chat.findViewById(R.chat.downloadbutton).performClick();
		await(() -> chat.findViewById(R.chat.downloadPanel).getVisibility() == View.GONE);
		assertEquals("文件已下载到SD卡的download文件夹中", ShadowToast.getTextOfLatestToast());
		File saved = new File(Environment.getExternalStorageDirectory(), "download/用户手册.txt");
		assertTrue(new String(Files.readAllBytes(saved.toPath()), StandardCharsets.UTF_8).startsWith("用户手册"));
	}

	@Test
	public void photosFromTheCameraAndTheGalleryAreUploaded() throws Exception {
		LiveChat.MediaStoreStandIn media = LiveChat.mediaStore();
		say("我发个截图");
		await(() -> chat.findViewById(R.chat.uploadPanel).getVisibility() == View.VISIBLE);
		assertEquals("客服希望您上传一个文件或图片给他/她!", ((TextView) chat.findViewById(R.chat.uploadMessage)).getText().toString());
		chat.findViewById(R.chat.upload).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		ShadowActivity.IntentForResult camera = shadowOf(chat).getNextStartedActivityForResult();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
		File photo = new File(chat.m_FilePath);
		write(photo, "JPEGDATA");
		shadowOf(chat).receiveResult(camera.intent, Activity.RESULT_OK, null);
		await(() -> "文件发送成功!".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(View.GONE, chat.findViewById(R.chat.uploadPanel).getVisibility());
		JsonObject upload = server.chat(id).getAsJsonArray("uploads").get(0).getAsJsonObject();
		assertTrue(photo.getName().matches("bmb-\\d+\\.jpg"));
		assertEquals(photo.getName(), upload.get("name").getAsString());
		assertEquals("JPEGDATA", upload.get("text").getAsString());
		shows("已收到您的文件" + photo.getName());

		chat.findViewById(R.chat.upload).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		ShadowActivity.IntentForResult gallery = shadowOf(chat).getNextStartedActivityForResult();
		File picked = new File(RuntimeEnvironment.getApplication().getCacheDir(), "pic.png");
		write(picked, "PNGDATA");
		shadowOf(chat).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(media.add(picked.getPath())));
		await(() -> server.chat(id).getAsJsonArray("uploads").size() == 2);
		assertEquals("PNGDATA", server.chat(id).getAsJsonArray("uploads").get(1).getAsJsonObject().get("text").getAsString());
	}

	private static void write(File f, String text) throws Exception {
		try (FileOutputStream out = new FileOutputStream(f)) {
			out.write(text.getBytes(StandardCharsets.ISO_8859_1));
		}
	}

	@Test
	public void endingTheChatLeadsToARatingThatReachesTheServer() throws Exception {
		chat.onBackPressed();
		tap(dialog("您确定要退出此次对话吗"), "确定");
		await(() -> server.chat(id).has("ended"));
		tap(dialog("您愿意对本次会话做出评价吗"), "确定");
		Intent link = next(chat);
		assertEquals("livechat://comment/" + id, link.getDataString());
		assertTrue(chat.isFinishing());

		Comment comment = LiveChat.open(Comment.class, link);
		RatingBar rating = (RatingBar) comment.findViewById(R.comment.rating);
		TextView label = (TextView) comment.findViewById(R.comment.tv_comment_rating_result);
		rating.setRating(2);
		assertEquals("较差", label.getText().toString());
		rating.setRating(5);
		assertEquals("非常满意", label.getText().toString());
		((EditText) comment.findViewById(R.comment.textbox)).setText("解答很快");
		comment.findViewById(R.comment.submit).performClick();
		tap(dialog("评价已经提交"), "确定");
		JsonObject rated = server.chat(id);
		assertEquals(5, rated.get("rating").getAsInt());
		assertEquals("解答很快", rated.get("comment").getAsString());
		assertEquals("true", rated.get("review").getAsString());
		assertEquals(1, shadowOf(comment).getResultIntent().getIntExtra("commentted", 0));
		assertTrue(comment.isFinishing());
	}

	@Test
	public void aCommentOnAnUnknownChatIsNotSubmitted() throws Exception {
		Comment comment = LiveChat.open(Comment.class, "livechat://comment/99");
		comment.findViewById(R.comment.submit).performClick();
		tap(dialog("评价因故未能提交"), "确定");
		assertNull(shadowOf(comment).getResultIntent());
		assertEquals(1000, shadowOf(comment).getResultCode());
	}

	@Test
	public void theOperatorAsksForARating() throws Exception {
		say("谢谢，再见");
		tap(dialog("邀请您对本次服务进行一下评价"), "确定");
		ShadowActivity.IntentForResult rate = shadowOf(chat).getNextStartedActivityForResult();
		assertEquals("livechat://comment/" + id, rate.intent.getDataString());
		Intent rated = new Intent().putExtra("commentted", 1);
		shadowOf(chat).receiveResult(rate.intent, 1000, rated);
		assertEquals(View.GONE, chat.findViewById(R.chat_id.btnRating).getVisibility());
	}

	@Test
	public void theOperatorClosesTheChat() throws Exception {
		say("那就结束吧");
		tap(dialog("会话已结束"), "确定");
		assertEquals("livechat://comment/" + id, next(chat).getDataString());
	}

	@Test
	public void theOperatorHandsOverToTheRobot() throws Exception {
		say("我想问机器人");
		tap(dialog("跳转到智能机器人"), "确定");
		Intent robot = next(chat);
		assertEquals("livechat://robot/32", robot.getDataString());
		assertNotNull(LiveChat.open(Robot.class, robot));
	}
}
