package com.lenovo.service.service2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.widget.ListView;

import com.lenovo.service.ActivityAbout;
import com.lenovo.service.ActivityAccHot;
import com.lenovo.service.ActivityAppGamEvaluation;
import com.lenovo.service.ActivityHotline;
import com.lenovo.service.ActivityMessage;
import com.lenovo.service.ActivityServiceCenter;
import com.lenovo.service.ActivityServicePolicyDetail;
import com.lenovo.service.ActivityStationLBS;
import com.lenovo.service.ActivityTestCenter;
import com.lenovo.service.ActivityUseInstruct;
import com.lenovo.service.ActivityUserAnnounce;
import com.lenovo.service.ActivityWebViewShare;
import com.lenovo.service.Backend;
import com.lenovo.service.Main;
import com.lenovo.service.R;
import com.lenovo.service.model.ModelServiceMenu;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.lang.reflect.Field;
import java.util.List;

/** Job 3: the service-center hub (the v2 home's "服务" entry) and its menu. */
@RunWith(RobolectricTestRunner.class)
public class ServiceCenterTest {
	private ActivityServiceCenter hub;
	private ListView menu;

	@Before
	public void setUp() throws Exception {
		Backend.start();
		hub = Robolectric.buildActivity(ActivityServiceCenter.class).setup().get();
		menu = (ListView) hub.findViewById(R.id.service_List);
	}

	@After
	public void tearDown() throws Exception {
		Backend.start().chatHour = null;
	}

	private int row(String name) {
		for (int i = 0; i < menu.getAdapter().getCount(); i++)
			if (((ModelServiceMenu) menu.getAdapter().getItem(i)).getMenuName().equals(name))
				return i;
		throw new AssertionError("no row " + name);
	}

	private Intent tap(String name) {
		Ui.tapRow(menu, row(name));
		return Ui.next(hub);
	}

	@Test
	public void menuRowsOpenTheirScreens() {
		Object[][] rows = {{"用户公告", ActivityUserAnnounce.class}, {"使用指导", ActivityUseInstruct.class},
				{"服务政策", ActivityServicePolicyDetail.class}, {"服务商城", ActivityAccHot.class},
				{"官方评测", ActivityAppGamEvaluation.class}, {"正品验证", ActivityWebViewShare.class},
				{"维修进度查询", ActivityWebViewShare.class}, {"服务网点", ActivityStationLBS.class},
				{"服务热线", ActivityHotline.class}, {"关于", ActivityAbout.class}};
		for (Object[] r : rows)
			assertEquals((String) r[0], ((Class<?>) r[1]).getName(), tap((String) r[0]).getComponent().getClassName());
		assertEquals("http://m.forum.example", tap("乐粉社区").getDataString());
		assertEquals("http://app.servicesite.example/link/weibo.aspx", tap("官方微博").getDataString());
		assertTrue(tap("服务官网").getDataString().startsWith("http://m.servicesite.example?"));
		// a header row does nothing
		assertEquals(null, tap("产品功能指导"));
		// the mail row explains first, then opens the mail app
		tap("客服总经理邮箱");
		Ui.tap(ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE));
		assertEquals("mailto:support@helpdesk.example", Ui.next(hub).getDataString());
	}

	@Test
	public void bottomMenuLeavesForTheOldHomeOrTheTests() {
		Ui.tap(hub.findViewById(R.id.menu_test));
		assertEquals(ActivityTestCenter.class.getName(), Ui.next(hub).getComponent().getClassName());
		assertTrue(hub.isFinishing());
		hub = Robolectric.buildActivity(ActivityServiceCenter.class).setup().get();
		Ui.tap(hub.findViewById(R.id.menu_home));
		assertEquals(Main.class.getName(), Ui.next(hub).getComponent().getClassName());
	}

	@Test
	public void policyRowShowsTheModelsPolicy() throws Exception {
		ActivityServicePolicyDetail a = Robolectric.buildActivity(ActivityServicePolicyDetail.class, tap("服务政策")).setup().get();
		final android.webkit.WebView web = (android.webkit.WebView) ((android.view.ViewGroup) a.findViewById(R.id.sp_layout)).getChildAt(0);
		Ui.waitFor(() -> shadowOf(web).getLastLoadDataWithBaseURL() != null);
		assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains("手机三包服务政策"));
	}

	private AlertDialog askChat() {
		// off WLAN the hub first asks whether to go on
		tap("乐专家");
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("乐专家对网络要求较高，建议您使用WLAN网络访问！", shadowOf(ask).getMessage());
		Ui.tap(ask.getButton(DialogInterface.BUTTON_POSITIVE));
		return ask;
	}

	@Test
	public void chatRowOpensTheQueueInHoursAndOffersAMessageAfter() throws Exception {
		// in working hours: the queue screen for the general queue (32)
		Backend.start().chatHour = 12;
		askChat();
		Ui.waitFor(() -> shadowOf(hub).peekNextStartedActivity() != null);
		Intent queue = Ui.next(hub);
		assertEquals("livechat://queue", queue.getDataString());
		assertEquals(32, queue.getIntExtra("queue_id", 0));
		// out of hours: the backend's closing message, with leave-a-message and robot offers
		Backend.start().chatHour = 23;
		final AlertDialog ask = askChat();
		Ui.waitFor(() -> !(ShadowAlertDialog.getLatestAlertDialog() instanceof android.app.ProgressDialog)
				&& ShadowAlertDialog.getLatestAlertDialog() != ask);
		AlertDialog closed = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("人工客服服务时间为每天9:00-21:00，请在服务时间内咨询", shadowOf(closed).getMessage());
		Ui.tap(closed.getButton(DialogInterface.BUTTON_POSITIVE));
		assertEquals("livechat://sendofflinemessage/32", Ui.next(hub).getDataString());
	}

	@Test
	@SuppressWarnings("unchecked")
	public void leaveAMessageOpensTheMessageScreenForTheBackendsQueue() throws Exception {
		// the row shows only where Util.hasChat() is false (it is fixed true): put it in as initData would
		Field f = ActivityServiceCenter.class.getDeclaredField("menuList");
		f.setAccessible(true);
		((List<ModelServiceMenu>) f.get(hub)).add(new ModelServiceMenu("留言咨询", R.drawable.icon_menu_msg, false));
		Intent msg = null;
		Ui.tapRow(menu, row("留言咨询"));
		Ui.waitFor(() -> shadowOf(hub).peekNextStartedActivity() != null);
		msg = Ui.next(hub);
		assertEquals("lenovoservice://message/41", msg.getDataString());
		ResolveInfo ri = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(msg, 0);
		assertNotNull(ri);
		assertEquals(ActivityMessage.class.getName(), ri.activityInfo.name);
	}
}
