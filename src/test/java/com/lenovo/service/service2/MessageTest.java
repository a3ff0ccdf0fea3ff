package com.lenovo.service.service2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.widget.TextView;

import com.lenovo.service.ActivityMessage;
import com.lenovo.service.Backend;
import com.lenovo.service.R;
import com.lenovo.service.livechat.LiveChat;

import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import stubs.backend.BackendServer;
import stubs.chat.ChatServer;

/** Job 4: the offline message screen behind lenovoservice://message/<queueId>. */
@RunWith(RobolectricTestRunner.class)
public class MessageTest {
	private BackendServer backend;
	private ChatServer chat;
	private ActivityMessage a;

	@Before
	public void setUp() throws Exception {
		backend = Backend.start();
		chat = LiveChat.start();
		a = Robolectric.buildActivity(ActivityMessage.class,
				new Intent(Intent.ACTION_VIEW, Uri.parse("lenovoservice://message/41"))).setup().get();
	}

	private void type(int id, String text) {
		((TextView) a.findViewById(id)).setText(text);
	}

	private String sendAndToast() {
		a.findViewById(R.message.send).performClick();
		return ShadowToast.getTextOfLatestToast();
	}

	@Test
	public void emptyFieldsAreNamedInTheFormsOrder() {
		assertEquals("标题不能为空", sendAndToast());
		type(R.message.title, "  屏幕闪烁  ");
		assertEquals("内容不能为空", sendAndToast());
		type(R.message.content, "亮度低时屏幕闪烁");
		assertEquals("姓名不能为空", sendAndToast());
		type(R.message.username, "张三");
		assertEquals("邮箱不能为空", sendAndToast());
		type(R.message.email, "zhang@mail.example");
		assertEquals("电话不能为空", sendAndToast());
		// blanks count as empty
		type(R.message.phone, "   ");
		assertEquals("电话不能为空", sendAndToast());
	}

	@Test
	public void filledFormAsksToConfirmTheEmailThenSends() throws Exception {
		type(R.message.title, "屏幕闪烁");
		type(R.message.content, "亮度低时屏幕闪烁");
		type(R.message.username, "张三");
		type(R.message.email, "zhang@mail.example");
		type(R.message.phone, "13812345678");
		final int sent = backend.posted("SubmitChatMsg").size();
		a.findViewById(R.message.send).performClick();
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(shadowOf(confirm).getMessage().toString().contains("zhang@mail.example"));
		Ui.tap(confirm.getButton(DialogInterface.BUTTON_POSITIVE));
		// the message goes to the chat server's offline box for queue 41 first, then to the backend (SubmitChatMsg)
		Ui.waitFor(() -> "留言成功，请耐心等待我们的回复，谢谢。".equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()));
		assertEquals("屏幕闪烁", chat.offline().get(0).getAsJsonObject().get("subject").getAsString());
		assertEquals("41", chat.offline().get(0).getAsJsonObject().get("departmentid").getAsString());
		assertEquals(sent + 1, backend.posted("SubmitChatMsg").size());
		Map<String, String> m = backend.posted("SubmitChatMsg").get(sent);
		assertEquals("屏幕闪烁", m.get("title"));
		assertEquals("亮度低时屏幕闪烁", m.get("content"));
		assertEquals("张三", m.get("name"));
		assertEquals("zhang@mail.example", m.get("email"));
		assertEquals("13812345678", m.get("phone"));
	}
}
