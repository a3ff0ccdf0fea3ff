package com.lenovo.service.bbs;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.lenovo.service.R;
import com.lenovo.service.bbs.activity.AlertDialogActivity;
import com.lenovo.service.bbs.activity.LoginActivity;
import com.lenovo.service.bbs.activity.MainTabActivity;
import com.lenovo.service.bbs.activity.MyForumListActivity;
import com.lenovo.service.bbs.activity.OnlineUserCenterActivity;
import com.lenovo.service.bbs.activity.PMActivity;
import com.lenovo.service.bbs.activity.PersonCenterActivity;
import com.lenovo.service.bbs.activity.PostPmActivity;
import com.lenovo.service.bbs.activity.Register;
import com.lenovo.service.bbs.activity.SearchActivity;
import com.lenovo.service.bbs.activity.SearchForUser;
import com.lenovo.service.bbs.activity.SearchListActivity;
import com.lenovo.service.bbs.activity.SearchUserListActivity;
import com.lenovo.service.bbs.activity.SetingActivity;
import com.lenovo.service.bbs.activity.UserCenterActivity;
import com.lenovo.service.bbs.activity.UserOnlineActivity;
import com.lenovo.service.bbs.app.AppRuntime;
import com.lenovo.service.bbs.biz.ActionPostForum;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
public class AccountsAndSearchTest {

	@Before
	public void setUp() throws Exception {
		Forum.start();
	}

	private static LoginActivity login(String uri, String name, String password) {
		LoginActivity login = Forum.open(LoginActivity.class, uri);
		((TextView) login.findViewById(R.login_id.usernameEditText)).setText(name);
		((TextView) login.findViewById(R.login_id.passwordEditText)).setText(password);
		login.findViewById(R.login_id.loginButton).performClick();
		return login;
	}

	@Test
	public void loggingInOpensTheTabsOfTheLoggedInUser() throws Exception {
		LoginActivity login = login("lenovobbs://login2?tag=3", "lefan", "lefan123");
		Forum.await(() -> shadowOf(login).peekNextStartedActivity() != null);
		assertEquals("2", AppRuntime.getUserData().getString("uid"));
		MainTabActivity tabs = Forum.follow(login, MainTabActivity.class);
		assertEquals("PM", tabs.getTabHost().getCurrentTabTag());
	}

	@Test
	public void aLoginLinkWithoutATagOpensTheFirstTab() throws Exception {
		LoginActivity login = login("lenovobbs://login2", "lefan", "lefan123");
		Forum.await(() -> shadowOf(login).peekNextStartedActivity() != null);
		assertEquals("lenovobbs://maintab?tag=0", shadowOf(login).peekNextStartedActivity().getDataString());
		assertEquals(0, Forum.follow(login, MainTabActivity.class).getTabHost().getCurrentTab());
	}

	@Test
	public void badCredentialsAreRefused() throws Exception {
		LoginActivity login = login("lenovobbs://login2", "lefan", "wrong");
		Forum.toast("登录失败");
		assertNull(AppRuntime.getUserData());
		assertTrue(login.isFinishing());
	}

	@Test
	public void theRegisterButtonOpensRegistration() throws Exception {
		LoginActivity login = Forum.open(LoginActivity.class, "lenovobbs://login2");
		login.findViewById(R.login_id.regButton).performClick();
		Forum.open(Register.class, shadowOf(login).getNextStartedActivity());
	}

	@Test
	public void anInlineLoginDialogLogsInAndLoadsTheList() throws Exception {
		PMActivity pms = Robolectric.buildActivity(PMActivity.class).setup().get();
		android.app.AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((TextView) dialog.findViewById(R.login_id.Account)).setText("xiaoming");
		((TextView) dialog.findViewById(R.login_id.Pwd)).setText("xm2012");
		dialog.findViewById(R.login_id.login).performClick();
		Forum.await(() -> AppRuntime.getUserData() != null);
		assertEquals("3", AppRuntime.getUserData().getString("uid"));
		assertEquals(asList("谢谢，有问题可以问我。"), Forum.rows((ListView) pms.findViewById(R.m_pmlist.lv), R.m_pmid.content));
	}

	@Test
	public void theLoginDialogScreenLogsInAndCloses() throws Exception {
		AlertDialogActivity dialog = Forum.open(AlertDialogActivity.class, new Intent(RuntimeEnvironment.getApplication(), AlertDialogActivity.class));
		((TextView) dialog.findViewById(R.login_id.Account)).setText("padfan");
		((TextView) dialog.findViewById(R.login_id.Pwd)).setText("pad2012");
		dialog.findViewById(R.login_id.login).performClick();
		Forum.await(dialog::isFinishing);
		assertEquals("4", AppRuntime.getUserData().getString("uid"));
	}

	private static Register register(String name, String password, String again, String email) {
		org.robolectric.shadows.ShadowToast.reset();
		Register register = Forum.open(Register.class, "lenovobbs://register");
		((EditText) register.findViewById(R.register_id.username)).setText(name);
		((EditText) register.findViewById(R.register_id.user_password1)).setText(password);
		((EditText) register.findViewById(R.register_id.userpassword2)).setText(again);
		((EditText) register.findViewById(R.register_id.use_email)).setText(email);
		register.findViewById(R.register_id.bt_res).performClick();
		return register;
	}

	@Test
	public void aNewUserRegistersAndCanLogIn() throws Exception {
		Register register = register("newfan", "newfan1", "newfan1", "newfan@forum.example");
		Forum.toast("恭喜您，注册成功");
		assertEquals(MainTabActivity.class.getName(), shadowOf(register).getNextStartedActivity().getComponent().getClassName());
		Forum.login("newfan", "newfan1");
		assertEquals("newfan", AppRuntime.getUserData().getString("username"));
	}

	@Test
	public void registrationChecksItsFieldsThenTheServer() throws Exception {
		register("ab", "newfan1", "newfan1", "ab@forum.cn");
		Forum.toast("用户名必须是3-15位的数字或字母.");
		register("13800138000", "newfan1", "newfan1", "ab@forum.cn");
		Forum.toast("用户名必须是3-15位的数字或字母.");
		register("newfan", "1234", "1234", "ab@forum.cn");
		Forum.toast("密码必须是5-15位的数字或字母.");
		register("newfan", "newfan1", "newfan2", "ab@forum.cn");
		Forum.toast("两次密码输入不一致.");
		register("newfan", "newfan1", "newfan1", "newfan");
		Forum.toast("邮箱格式不正确.");
		register("lefan", "newfan1", "newfan1", "ab@forum.cn");
		Forum.toast("该用户名已被注册");
	}

	@Test
	public void myCenterShowsMyProfileAndMyThreads() throws Exception {
		Forum.login("lefan", "lefan123");
		PersonCenterActivity me = Robolectric.buildActivity(PersonCenterActivity.class).setup().get();
		TextView name = (TextView) me.findViewById(R.personcenterid.username);
		Forum.await(() -> "lefan".equals(name.getText().toString()));
		assertEquals("3", ((TextView) me.findViewById(R.personcenterid.extcredits1)).getText().toString());
		ListView menu = (ListView) me.findViewById(R.personcenterid.lv);
		menu.performItemClick(null, 0, 0);
		MyForumListActivity mine = Forum.follow(me, MyForumListActivity.class);
		ListView list = (ListView) mine.findViewById(R.id.list);
		assertEquals(asList("乐Phone 刷机教程", "乐Phone 电池续航怎么提高"), Forum.rows(list, R.m_forumid.subject));
		list.performItemClick(null, list.getHeaderViewsCount(), 0);
		assertEquals(5, shadowOf(mine).getNextStartedActivity().getLongExtra("tid", 0));
	}

	@Test
	public void myCentersExitDialogOpensAgainAfterACancel() throws Exception {
		Forum.login("lefan", "lefan123");
		PersonCenterActivity me = Robolectric.buildActivity(PersonCenterActivity.class).setup().get();
		shadowOf(me).clickMenuItem(PersonCenterActivity.MENU_EXIT);
		ShadowAlertDialog.getLatestAlertDialog().findViewById(R.exit_id.cancel).performClick();
		shadowOf(me).clickMenuItem(PersonCenterActivity.MENU_EXIT);
		assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
	}

	@Test
	public void otherUsersCentersOfferAPm() throws Exception {
		Forum.login("lefan", "lefan123");
		UserCenterActivity center = Forum.open(UserCenterActivity.class, "lenovobbs://usercenter?id=4");
		TextView name = (TextView) center.findViewById(R.personcenterid.username);
		Forum.await(() -> "padfan".equals(name.getText().toString()));
		((ListView) center.findViewById(R.personcenterid.lv)).performItemClick(null, 0, 0);
		Intent pm = shadowOf(center).getNextStartedActivity();
		assertEquals(PostPmActivity.class.getName(), pm.getComponent().getClassName());
		assertEquals(4, pm.getLongExtra("authorid", 0));

		Intent online = new Intent(RuntimeEnvironment.getApplication(), OnlineUserCenterActivity.class).putExtra("authorid", 3L);
		OnlineUserCenterActivity other = Forum.open(OnlineUserCenterActivity.class, online);
		TextView otherName = (TextView) other.findViewById(R.personcenterid.username);
		Forum.await(() -> "xiaoming".equals(otherName.getText().toString()));
	}

	@Test
	public void whoIsOnlineListsTheLoggedInUsers() throws Exception {
		Forum.login("xiaoming", "xm2012");
		Forum.login("lefan", "lefan123");
		UserOnlineActivity online = Robolectric.buildActivity(UserOnlineActivity.class).setup().get();
		ListView list = (ListView) online.findViewById(R.m_useronlinelista.list);
		assertEquals(asList("lefan", "xiaoming"), Forum.rows(list, R.useronlineid.name));
		Forum.await(() -> { list.performItemClick(null, 0, 0); return shadowOf(online).peekNextStartedActivity() != null; });
		assertEquals(PersonCenterActivity.class.getName(), shadowOf(online).getNextStartedActivity().getComponent().getClassName());
		list.performItemClick(null, 1, 1);
		assertEquals(3, shadowOf(online).getNextStartedActivity().getLongExtra("authorid", 0));
	}

	@Test
	public void searchingThreadsPagesThroughTheServersPageUrl() throws Exception {
		Forum.login("padfan", "pad2012");
		for (int i = 1; i <= 20; i++) {
			assertEquals(1, new ActionPostForum("21", "乐Pad 使用心得 " + i, "第" + i + "天的使用体会，总体满意。", null, null).doAction());
		}
		SearchActivity search = Forum.open(SearchActivity.class, "lenovobbs://searchforum/%E4%B9%90Pad");
		ListView results = (ListView) ((android.view.ViewGroup) search.findViewById(R.search_id.list_container)).getChildAt(0);
		Forum.await(() -> Forum.texts(results, R.m_searchforumid.subject).size() == 20);
		assertTrue(Forum.texts(results, R.m_searchforumid.subject).get(0).startsWith("乐Pad 使用心得 "));
		TextView page = (TextView) results.findViewById(R.listheadid.page);
		assertEquals("1/2", page.getText().toString());
		search.findViewById(R.listheadid.nexbutton).performClick();
		Forum.await(() -> "2/2".equals(page.getText().toString()));
		assertEquals(asList("乐Pad 看视频卡顿求助"), Forum.texts(results, R.m_searchforumid.subject));
		results.performItemClick(null, 1, 1);
		assertEquals(4, shadowOf(search).getNextStartedActivity().getLongExtra("tid", 0));
	}

	@Test
	public void theSystemSearchAndSuggestionsFindThreadsAndUsers() throws Exception {
		Intent query = new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, "刷机");
		SearchActivity search = Forum.open(SearchActivity.class, query);
		ListView results = (ListView) ((android.view.ViewGroup) search.findViewById(R.search_id.list_container)).getChildAt(0);
		assertEquals(asList("乐Phone 刷机教程"), Forum.rows(results, R.m_searchforumid.subject));

		Cursor rows = RuntimeEnvironment.getApplication().getContentResolver().query(Uri.parse("content://com.pelsavex.newmobilebbs.activity.defaultsearchsuggest/search_suggest_query/fan"), null, null, null, null);
		assertEquals(2, rows.getCount());
		rows.moveToFirst();
		assertEquals("lenovobbs://searchuser/fan", rows.getString(rows.getColumnIndex(SearchManager.SUGGEST_COLUMN_INTENT_DATA)));
		rows.moveToNext();
		assertEquals("lenovobbs://searchforum/fan", rows.getString(rows.getColumnIndex(SearchManager.SUGGEST_COLUMN_INTENT_DATA)));
	}

	@Test
	public void searchingUsersNeedsALoginAndOpensTheirCenter() throws Exception {
		SearchActivity guest = Forum.open(SearchActivity.class, "lenovobbs://searchuser/fan");
		Forum.toast("您没有权限查找用户,请先登录,谢谢 .");
		Forum.login("lefan", "lefan123");
		SearchActivity search = Forum.open(SearchActivity.class, "lenovobbs://searchuser/fan");
		ListView results = (ListView) ((android.view.ViewGroup) search.findViewById(R.search_id.list_container)).getChildAt(0);
		assertEquals(asList("lefan", "padfan"), Forum.rows(results, R.useronlineid.name));
		results.performItemClick(null, 1, 1);
		assertEquals("lenovobbs://usercenter?id=4", shadowOf(search).getNextStartedActivity().getDataString());
	}

	@Test
	public void theListScreensShowWhatTheyAreGiven() throws Exception {
		String found = "{\"allpage\":1,\"threadlist\":[{\"tid\":\"5\",\"subject\":\"乐Phone 刷机教程\",\"author\":\"lefan\",\"authorid\":\"2\",\"dateline\":\"2012-05-10 05:46\",\"replies\":\"0\"}]}";
		Intent threads = new Intent(RuntimeEnvironment.getApplication(), SearchListActivity.class).putExtra("json", found).putExtra("keyword", "刷机");
		SearchListActivity list = Forum.open(SearchListActivity.class, threads);
		assertEquals(asList("乐Phone 刷机教程"), Forum.rows((ListView) list.findViewById(R.m_searchforumlistid.lv), R.m_searchforumid.subject));
		Intent users = new Intent(RuntimeEnvironment.getApplication(), SearchUserListActivity.class).putExtra("user", "{\"userlist\":[{\"uid\":\"3\",\"username\":\"xiaoming\"}]}");
		SearchUserListActivity people = Forum.open(SearchUserListActivity.class, users);
		assertEquals(asList("xiaoming"), Forum.rows((ListView) people.findViewById(R.m_seachuserlist.list), R.useronlineid.name));
		SearchForUser plain = Forum.open(SearchForUser.class, new Intent(Intent.ACTION_SEARCH).setClass(RuntimeEnvironment.getApplication(), SearchForUser.class).putExtra(SearchManager.QUERY, "fan"));
		assertEquals("searchforuser||fan", plain.getTitle().toString());
	}

	@Test
	public void theNextSearchPageAsksTheServerForThatPage() throws Exception {
		Forum.login("padfan", "pad2012");
		for (int i = 1; i <= 20; i++) {
			assertEquals(1, new ActionPostForum("21", "乐Pad 使用心得 " + i, "第" + i + "天的使用体会，总体满意。", null, null).doAction());
		}
		Intent threads = new Intent(RuntimeEnvironment.getApplication(), SearchListActivity.class).putExtra("json", "{\"allpage\":2,\"threadlist\":[]}").putExtra("keyword", "乐Pad");
		SearchListActivity list = Forum.open(SearchListActivity.class, threads);
		list.findViewById(R.listheadid.nexbutton).performClick();
		assertEquals(asList("乐Pad 看视频卡顿求助"), Forum.rows((ListView) list.findViewById(R.m_searchforumlistid.lv), R.m_searchforumid.subject));
	}

	@Test
	public void aSearchPageWithNoMatchClosesTheSpinner() throws Exception {
		String found = "{\"allpage\":2,\"threadlist\":[{\"tid\":\"5\",\"subject\":\"乐Phone 刷机教程\",\"author\":\"lefan\",\"authorid\":\"2\",\"dateline\":\"2012-05-10 05:46\",\"replies\":\"0\"}]}";
		Intent threads = new Intent(RuntimeEnvironment.getApplication(), SearchListActivity.class).putExtra("json", found).putExtra("keyword", "无此主题");
		SearchListActivity list = Forum.open(SearchListActivity.class, threads);
		list.findViewById(R.listheadid.nexbutton).performClick();
		Forum.toast("对不起,没有找到相应的帖子");
		assertFalse(org.robolectric.shadows.ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void settingsSetTheBrightnessAndThePostsPerPage() throws Exception {
		SetingActivity settings = Forum.open(SetingActivity.class, "lenovobbs://seting");
		ListView base = (ListView) settings.findViewById(R.setid.baselv);
		base.performItemClick(null, 0, 0);
		android.app.AlertDialog skins = ShadowAlertDialog.getLatestAlertDialog();
		shadowOf(skins).clickOnItem(2);
		skins.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertEquals(0.2f, AppRuntime.getlight(), 0.001f);
		assertEquals(0.2f, settings.getWindow().getAttributes().screenBrightness, 0.001f);
		assertEquals("暗", Forum.texts(base, R.setlayoutid.setsize).get(0));

		ListView posts = (ListView) settings.findViewById(R.setid.postlv);
		posts.performItemClick(null, 0, 0);
		android.app.AlertDialog sizes = ShadowAlertDialog.getLatestAlertDialog();
		shadowOf(sizes).clickOnItem(0);
		sizes.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertEquals(10, AppRuntime.getPageNumber());
		assertEquals("10贴每页", Forum.texts(posts, R.setlayoutid.setsize).get(0));
	}

	@Test
	public void aSearchLinkWithoutANetworkSaysSo() throws Exception {
		ShadowConnectivityManager network = shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE));
		for (int type : new int[] { ConnectivityManager.TYPE_MOBILE, ConnectivityManager.TYPE_WIFI }) {
			network.setNetworkInfo(type, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED, type, 0, false, NetworkInfo.State.DISCONNECTED));
		}
		Forum.open(SearchActivity.class, "lenovobbs://searchforum/fan");
		Forum.toast("网络连接失败");
	}
}
