package com.lenovo.service.livechat;

import static com.lenovo.service.livechat.LiveChat.await;
import static com.lenovo.service.livechat.LiveChat.dialog;
import static com.lenovo.service.livechat.LiveChat.next;
import static com.lenovo.service.livechat.LiveChat.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.lenovo.service.ActivityFAQ;
import com.lenovo.service.Backend;
import com.lenovo.service.LaunchActivity;
import com.lenovo.service.Main32;
import com.lenovo.service.R;
import com.lenovo.service.data.ChatUtility;
import com.lenovo.service.data.LoadingChat;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBuild;

import stubs.chat.ChatServer;

@RunWith(RobolectricTestRunner.class)
public class StartChatTest {
	@After
	public void end() {
		LiveChat.end();
	}

	private ChatServer server;

	@Before
	public void setUp() throws Exception {
		server = LiveChat.start();
		Backend.start().chatHour = 12;
	}

	@After
	public void tearDown() throws Exception {
		Backend.start().chatHour = null;
	}

	@Test
	public void homeTileRequestsAChatThatTheOperatorAccepts() throws Exception {
		LaunchActivity launch = Robolectric.buildActivity(LaunchActivity.class).setup().get();
		Main32 main = Robolectric.buildActivity(Main32.class, shadowOf(launch).getNextStartedActivity()).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		main.findViewById(R.id.frag_ser32_online).performClick();

		// the device's queue is 32 (backend), so its department is offered, not the first one
		Dialog offer = dialog("请点击开始对话");
		tap(offer, "开始对话");
		Intent chat = next(main);
		assertEquals("livechat://chat/1001", chat.getDataString());
		assertEquals(32, server.chat(1001).get("department").getAsInt());
		assertEquals("乐服务App用户", server.chat(1001).get("nick").getAsString());
		assertEquals("accept", server.chat(1001).get("state").getAsString());
		assertEquals(0, chat.getIntExtra("hasRemote", -1));
	}

	@Test
	public void fullSeatsDeclineTheRequestAndOfferAMessage() throws Exception {
		server.maxWaitChecks(1);
		for (int i = 0; i < 4; i++) {
			LiveChat.acceptedChat("32");
		}
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		new ChatUtility(activity).init();
		tap(dialog("请点击开始对话"), "开始对话");
		tap(dialog("暂无乐专家"), "留言");
		assertEquals("livechat://sendofflinemessage/32", next(activity).getDataString());
	}

	@Test
	public void faqBackTipOffersTheChatOnce() throws Exception {
		ActivityFAQ faq = Robolectric.buildActivity(ActivityFAQ.class).setup().get();
		faq.onBackPressed();
		tap(dialog("进入在线客服"), "进入");
		assertTrue(dialog("请点击开始对话").isShowing());
		faq.onBackPressed();
		assertTrue(faq.isFinishing());
	}

	@Test
	public void outOfHoursTheMessageGoesToTheDevicesQueue() throws Exception {
		Backend.start().chatHour = 23;
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		new ChatUtility(activity).init();
		await(() -> ShadowAlertDialog.getLatestAlertDialog() != null && !(ShadowAlertDialog.getLatestAlertDialog() instanceof android.app.ProgressDialog));
		assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().contains("9:00-21:00"));
		ShadowAlertDialog.getLatestAlertDialog().getButton(Dialog.BUTTON_POSITIVE).performClick();
		Intent leave = next(activity);
		assertEquals("livechat://sendofflinemessage/32", leave.getDataString());
		assertFalse(leave.getBooleanExtra("chat_is_working", true));
	}

	@Test
	public void aClosedQueueShowsItsMessageAndFreesTheScreen() throws Exception {
		ShadowBuild.setModel("Lenovo TAB 2 A7-10F");
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		ChatUtility chat = new ChatUtility(activity);
		chat.init();
		await(() -> ShadowAlertDialog.getLatestAlertDialog() != null && !(ShadowAlertDialog.getLatestAlertDialog() instanceof android.app.ProgressDialog));
		assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().contains("平板在线客服升级中"));
		assertFalse(chat.getProgressDialog().isShowing());
	}

	@Test
	public void noOperatorLeadsToTheMessageScreen() throws Exception {
		// the older path: LoadingChat opens the queue list, here for the tablet department that has no operator
		Intent intent = new Intent(Intent.ACTION_VIEW, android.net.Uri.parse("livechat://queue")).putExtra("queue_id", 33);
		QueueList list = LiveChat.open(QueueList.class, intent);
		final ListView view = (ListView) list.findViewById(R.id.queueListview);
		await(() -> view.getAdapter().getCount() == 4);
		view.performItemClick(null, 2, 2);
		Dialog sorry = dialog("暂无乐专家");
		tap(sorry, "留言");
		assertEquals("livechat://sendofflinemessage/33", next(list).getDataString());
	}

	@Test
	public void afterADeclineTheQueueListCanStillOpenAnAcceptedChat() throws Exception {
		Intent intent = new Intent(Intent.ACTION_VIEW, android.net.Uri.parse("livechat://queue")).putExtra("queue_id", 33);
		QueueList list = LiveChat.open(QueueList.class, intent);
		final ListView view = (ListView) list.findViewById(R.id.queueListview);
		await(() -> view.getAdapter().getCount() == 4);
		view.performItemClick(null, 2, 2);
		tap(dialog("暂无乐专家"), "取消");
		view.performItemClick(null, 1, 1);
		assertEquals("livechat://chat/1001", next(list).getDataString());
	}

	@Test
	public void queueListShowsTheDevicesDepartmentAndOpensTheAcceptedChat() throws Exception {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		new LoadingChat(activity).execute();
		Intent queue = next(activity);
		assertEquals(32, queue.getIntExtra("queue_id", 0));
		QueueList list = LiveChat.open(QueueList.class, queue);
		final ListView view = (ListView) list.findViewById(R.id.queueListview);
		await(() -> view.getAdapter().getCount() == 4);
		android.view.View row = view.getAdapter().getView(1, null, view);
		assertEquals("乐专家手机咨询", ((TextView) row.findViewById(R.queue_item.queueName)).getText().toString());
		assertEquals("坐席在线", ((TextView) row.findViewById(R.queue_item.online)).getText().toString());
		assertEquals(android.view.View.VISIBLE, row.getVisibility());
		assertEquals(android.view.View.INVISIBLE, view.getAdapter().getView(0, null, view).getVisibility());
		view.performItemClick(null, 1, 1);
		assertEquals("livechat://chat/1001", next(list).getDataString());
	}

	@Test
	public void requestChatScreenSeesTheAccept() throws Exception {
		Intent intent = new Intent(Intent.ACTION_VIEW, android.net.Uri.parse("livechat://requestchat?id=32&name=乐专家手机咨询"));
		intent.setClass(org.robolectric.RuntimeEnvironment.getApplication(), RequestChat.class);
		RequestChat screen = Robolectric.buildActivity(RequestChat.class, intent).setup().get();
		((TextView) screen.findViewById(R.requestchat.nickname)).setText("小明");
		screen.findViewById(R.requestchat.processimage).performClick();
		assertEquals("livechat://chat/1001", next(screen).getDataString());
		assertEquals("小明", server.chat(1001).get("nick").getAsString());
	}
}
