package com.lenovo.service.livechat;

import static com.lenovo.service.livechat.LiveChat.await;
import static com.lenovo.service.livechat.LiveChat.dialog;
import static com.lenovo.service.livechat.LiveChat.next;
import static com.lenovo.service.livechat.LiveChat.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.lenovo.service.R;

import org.junit.Before;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import stubs.chat.ChatServer;

@RunWith(RobolectricTestRunner.class)
public class MessageRobotTest {
	@After
	public void end() {
		LiveChat.end();
	}

	private ChatServer server;

	@Before
	public void setUp() throws Exception {
		server = LiveChat.start();
	}

	private static void fill(SendOfflineMessage screen, String title, String content, String name, String email, String phone) {
		((EditText) screen.findViewById(R.offlinemessage_id.title)).setText(title);
		((EditText) screen.findViewById(R.offlinemessage_id.content)).setText(content);
		((EditText) screen.findViewById(R.offlinemessage_id.username)).setText(name);
		((EditText) screen.findViewById(R.offlinemessage_id.email)).setText(email);
		((EditText) screen.findViewById(R.offlinemessage_id.phone)).setText(phone);
		screen.findViewById(R.offlinemessage.send).performClick();
	}

	@Test
	public void aMessageLeftForTheDepartmentReachesTheServer() throws Exception {
		SendOfflineMessage screen = LiveChat.open(SendOfflineMessage.class, "livechat://sendofflinemessage/32");
		fill(screen, "屏幕问题", "屏幕有亮点", "张三", "zs@mail.example", "13800000000");
		tap(dialog("留言成功"), "确定");
		assertTrue(screen.isFinishing());
		JsonObject m = server.offline().get(0).getAsJsonObject();
		assertEquals("32", m.get("departmentid").getAsString());
		assertEquals("屏幕问题", m.get("subject").getAsString());
		assertEquals("屏幕有亮点", m.get("message").getAsString());
		assertEquals("张三", m.get("name").getAsString());
		assertEquals("zs@mail.example", m.get("email").getAsString());
		assertEquals("13800000000", m.get("telephone").getAsString());
		assertEquals("true", m.get("email_send").getAsString());
	}

	@Test
	public void emptyFieldsAreRefusedInOrder() throws Exception {
		SendOfflineMessage screen = LiveChat.open(SendOfflineMessage.class, "livechat://sendofflinemessage/32");
		String[][] cases = {
				{" ", "c", "n", "e", "p", "标题不能为空"}, {"t", "", "n", "e", "p", "内容不能为空"}, {"t", "c", "", "e", "p", "姓名不能为空"},
				{"t", "c", "n", "", "p", "邮箱不能为空"}, {"t", "c", "n", "e", " ", "电话不能为空"}};
		for (String[] c : cases) {
			fill(screen, c[0], c[1], c[2], c[3], c[4]);
			assertEquals(c[5], ShadowToast.getTextOfLatestToast());
			assertTrue(screen.findViewById(R.offlinemessage.send).isEnabled());
		}
		assertEquals(0, server.offline().size());
	}

	@Test
	public void aMessageForAnUnknownDepartmentFailsWithTheServersReason() throws Exception {
		SendOfflineMessage screen = LiveChat.open(SendOfflineMessage.class, "livechat://sendofflinemessage/null");
		fill(screen, "t", "c", "n", "e", "p");
		await(() -> screen.findViewById(R.offlinemessage.send).isEnabled());
		assertEquals("留言失败，原因：没有这个部门。", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void theRobotAnswersWithQuestionsWhoseContentLoadsOnTap() throws Exception {
		Robot robot = LiveChat.open(Robot.class, "livechat://robot/32");
		WebView web = (WebView) robot.findViewById(R.robotchat.webview);
		assertEquals("file:///android_asset/chat.html", shadowOf(web).getLastLoadedUrl());
		((EditText) robot.findViewById(R.robotchat.message)).setText("电池耗电");
		robot.findViewById(R.robotchat.send).performClick();
		assertTrue(shadowOf(web).getLastLoadedUrl().startsWith("javascript:addUserContent('我','电池耗电')"));
		await(() -> shadowOf(web).getLastLoadedUrl().startsWith("javascript:addOperatorContent('智能机器人'"));
		String answer = shadowOf(web).getLastLoadedUrl();
		assertTrue(answer.contains("电池耗电快怎么办？") && answer.contains("手机充不进电怎么办？"));
		String link = answer.substring(answer.indexOf("href=\"") + 6, answer.indexOf("\">"));
		assertEquals("http://chat.example/chat/question?id=1", link);

		assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, link));
		await(() -> ShadowAlertDialog.getLatestAlertDialog() != null && !(ShadowAlertDialog.getLatestAlertDialog() instanceof android.app.ProgressDialog));
		AlertDialog shown = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("电池耗电快怎么办？", ((TextView) shown.findViewById(R.robotquestion_id.title)).getText().toString());
		assertTrue(((TextView) shown.findViewById(R.robotquestion_id.content)).getText().toString().startsWith("在 设置-电池"));

		((EditText) robot.findViewById(R.robotchat.message)).setText("天气");
		robot.findViewById(R.robotchat.send).performClick();
		await(() -> shadowOf(web).getLastLoadedUrl().equals("javascript:addOperatorContent('智能机器人','找不到相关内容')"));
	}

	@Test
	public void robotButtonsLeadToTheMessageOrBackToTheQueue() throws Exception {
		Intent open = new Intent(Intent.ACTION_VIEW, Uri.parse("livechat://robot/32")).putExtra("chat_is_working", false);
		Robot robot = LiveChat.open(Robot.class, open);
		robot.findViewById(R.robot_id.btnOfficeLineMessage).performClick();
		Intent leave = next(robot);
		assertEquals("livechat://sendofflinemessage/32", leave.getDataString());
		assertFalse(leave.getBooleanExtra("chat_is_working", true));
		robot.findViewById(R.id.btn_back).performClick();
		assertTrue(robot.isFinishing());
		assertNull(shadowOf(robot).getNextStartedActivity());

		Robot fromChat = LiveChat.open(Robot.class, "livechat://robot/32");
		fromChat.findViewById(R.id.btn_back).performClick();
		assertEquals("livechat://queue", next(fromChat).getDataString());
	}
}
