/*
 * Runs the forum home screen: a search box with a forum/user mode switch, a nine-cell section
 * grid, a title-bar login button and an options menu. Search text is URL-encoded into a
 * custom-scheme URI and handed to SearchActivity. Grid taps open list screens through
 * IntentHelper. Three cells first resolve a section id from AppRuntime maps, then look up that
 * section's JSON and pass its forums array on. Login state read in onResume and
 * onPrepareOptionsMenu decides which button and menu entries show, and the back key and exit entry
 * both confirm, set AppRuntime's refresh flag and finish.
 */
package com.lenovo.service.bbs.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.lenovo.service.R;
import com.lenovo.service.bbs.app.AppRuntime;
import com.lenovo.service.bbs.http.HttpRequestClient;
import com.lenovo.service.bbs.json.ExtJSONArray;
import com.lenovo.service.bbs.json.ExtJSONObject;
import com.lenovo.service.bbs.utility.IntentHelper;
import com.lenovo.service.data.Util;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

public class HomePageActivity extends ActivityBase {

	private Button lg_but;

	private EditText mSearchEditText;
	private RadioGroup mRadioGroup;

	private Button mSearchBtn;
	private RadioButton mSearchForum;
	private RadioButton mSearchUser;

	/**
	 * Set only by MyRadioGroupClickListener to searchforum or searchuser; it stays null until the
	 * first check change, which onCreate triggers by checking the forum button.
	 */
	private String mSearchMode = null;

	private ExtJSONObject mHomeJsonObject;
	private ExtJSONArray mForumJsonArray;
	private ExtJSONArray oForumsJsonArray;

	private boolean flag = true;

	/**
	 * Grid positions: each value is the index of the matching entry added in initList, so the
	 * constants and the adapter list must stay in the same order.
	 */
	public static final int FIST = 0;// 最新帖子
	public static final int SECOND = 1;// 好评热帖
	public static final int THIRD = 2;// 社区精华

	public static final int FOUR = 3;// 乐Phone
	public static final int FIFTH = 4;// 乐Pad
	public static final int SIX = 5;// Chita
	public static final int SEVEN = 6;// 论坛建议
	public static final int EIGHT = 7;// 版主申请

	public static final int NINTH = 8;// 论坛活动

	/**
	 * Sent as the tag query parameter of the login and main-tab URIs; nothing here changes it from
	 * 0.
	 */
	private static int INDEX = 0;
	private static int mDefaultpage = 1;

	private Map<Integer, ExtJSONObject> mForumMap = new HashMap<Integer, ExtJSONObject>();
	/**
	 * Replaced by the list from AppRuntime on each loadData call.
	 */
	private List<Map<Integer, ExtJSONObject>> mForumMapList = new ArrayList<Map<Integer, ExtJSONObject>>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A window feature must be requested before setContentView, so this order is required.
		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		setContentView(R.layout.m_homepage);

		// Moving focus to this view keeps it off the search field when the screen opens.
		TextView tv = (TextView) findViewById(R.id.hidekeyboard);
		tv.requestFocus();

		// initView must run first because bindSearchEvent and initList use the views it looks up;
		// setChecked comes after the radio listener is registered, so the check change sets
		// mSearchMode to searchforum before any search can run.
		initView();
		bindSearchEvent();
		initTitleBar(R.postblog_id.titlebar, TITLEBAR_MODE_TEXT);
		initList();
		mSearchForum.setChecked(true);
		// Records a visit event with the device model through Util.
		Util.SendTrack(this, "new_bbs_visit", Util.GET_PHONE_MODEL());

	}

	@Override
	protected void onResume() {
		super.onResume();
		// The login button shows only while checkLogin returns false.
		if (checkLogin()) {
			lg_but.setVisibility(View.GONE);
		} else {
			lg_but.setVisibility(View.VISIBLE);
		}
	}

	protected void initView() {
		lg_but = (Button) findViewById(R.titlebar_id.login);
		lgtitleClick();
		mSearchEditText = (EditText) findViewById(R.id.seach);
		mSearchEditText.clearFocus();
		mSearchEditText.setOnKeyListener(new keyListener());

		mSearchBtn = (Button) findViewById(R.id.searchbutton);
		mRadioGroup = (RadioGroup) findViewById(R.id.radiogroup);
		mRadioGroup.setOnCheckedChangeListener(new MyRadioGroupClickListener());
		mSearchForum = (RadioButton) findViewById(R.id.searchforum);
		mSearchForum.isChecked();
		mSearchUser = (RadioButton) findViewById(R.id.searchuser);
	}

	protected void lgtitleClick() {
		lg_but.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Unlike the menu's login entry, this path starts the login screen without a
				// network check.
				Intent intent = IntentHelper.getIntent("lenovobbs://login2?tag="
						+ INDEX);
				startActivity(intent);
			}
		});
	}

	protected void bindSearchEvent() {

		mSearchBtn.setOnClickListener(new Button.OnClickListener() {

			@Override
			public void onClick(View v) {

				// When CheckNetwork returns false, nothing further happens here.
				if (Util.CheckNetwork(HomePageActivity.this)) {
					mSearchEditText.getTextSize();
					String keyWord = mSearchEditText.getText().toString();

					boolean dataEmpty = TextUtils.isEmpty(keyWord);

					if (dataEmpty) {
						showToast("搜索的内容不能为空");
						return;
					}

					Intent intent = new Intent();
					intent.setClass(HomePageActivity.this,
							SearchActivity.class);

					if (mSearchMode.equals("searchforum")) {

						try {

							Uri oUri = Uri.parse("lenovobbs://searchforum/"
									+ URLEncoder.encode(keyWord, "UTF8"));
							intent.setData(oUri);

						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
						}
					} else if (mSearchMode.equals("searchuser")) {

						try {

							Uri uri = Uri.parse("lenovobbs://searchuser/"
									+ URLEncoder.encode(keyWord, "UTF8"));
							intent.setData(uri);

						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
						}
					}
					startActivity(intent);
				}
			}
		});
	}

	private void initList() {

		GridView gridview = (GridView) findViewById(R.id.gridview);
		ArrayList<HashMap<String, Object>> lstImageItem = new ArrayList<HashMap<String, Object>>();

		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("ItemImage", R.drawable.newestpost);
		map.put("ItemText", "最新帖子");
		lstImageItem.add(map);

		HashMap<String, Object> map1 = new HashMap<String, Object>();
		map1.put("ItemImage", R.drawable.hotpost);
		map1.put("ItemText", "好评热帖");
		lstImageItem.add(map1);

		HashMap<String, Object> map2 = new HashMap<String, Object>();
		map2.put("ItemImage", R.drawable.creampost);
		map2.put("ItemText", "社区精华");
		lstImageItem.add(map2);

		HashMap<String, Object> map3 = new HashMap<String, Object>();
		map3.put("ItemImage", R.drawable.phone);
		map3.put("ItemText", "乐Phone");
		lstImageItem.add(map3);

		HashMap<String, Object> map4 = new HashMap<String, Object>();
		map4.put("ItemImage", R.drawable.pad);
		map4.put("ItemText", "乐Pad");
		lstImageItem.add(map4);

		HashMap<String, Object> map5 = new HashMap<String, Object>();
		map5.put("ItemImage", R.drawable.chitalabs);
		map5.put("ItemText", "Chitalabs");
		lstImageItem.add(map5);

		HashMap<String, Object> map6 = new HashMap<String, Object>();
		map6.put("ItemImage", R.drawable.forumsubject);
		map6.put("ItemText", "论坛建议");
		lstImageItem.add(map6);

		HashMap<String, Object> map7 = new HashMap<String, Object>();
		map7.put("ItemImage", R.drawable.moderatorapply);
		map7.put("ItemText", "版主申请");
		lstImageItem.add(map7);

		HashMap<String, Object> map8 = new HashMap<String, Object>();
		map8.put("ItemImage", R.drawable.forumactivity);
		map8.put("ItemText", "论坛活动");
		lstImageItem.add(map8);

		// SimpleAdapter binds ItemImage to the image view and ItemText to the text view of each
		// m_homepage_item cell, matching the two arrays by position.
		SimpleAdapter saImageItems = new SimpleAdapter(this, lstImageItem,
				R.layout.m_homepage_item, new String[] { "ItemImage",
						"ItemText" }, new int[] { R.id.ItemImage, R.id.ItemText });
		gridview.setAdapter(saImageItems);
		gridview.setOnItemClickListener(new ItemClickListener());

	}

	/**
	 * Maps a grid position to a target screen; every branch first requires CheckNetwork to return
	 * true.
	 */
	private class ItemClickListener implements AdapterView.OnItemClickListener {

		/**
		 * These keep the last tap's values between calls: id feeds loadData, while mId, being a
		 * long, is what the fid extras carry.
		 */
		protected String key = null;
		protected int id = -1;
		protected long mId = -1;

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int postation,
				long rowId) {
			if (!Util.CheckNetwork(HomePageActivity.this)) {
				return;
			}

			switch (postation) {

			case FIST: {
				Intent secondIntent = IntentHelper
						.getIntent("lenovobbs://newesttopic");
				startActivity(secondIntent);
				break;
			}

			case SECOND: {
				Intent fifthIntent = IntentHelper
						.getIntent("lenovobbs://hottopic");
				startActivity(fifthIntent);
				break;
			}

			case THIRD: {
				Intent fourIntent = IntentHelper
						.getIntent("lenovobbs://digesttopic");
				startActivity(fourIntent);
				break;
			}
			// Device sections follow this path: name key to numeric id with loadId, id to section
			// JSON with loadData, then the forums array is passed as a JSON string with the
			// display name so SubGroupActivity can rebuild it.
			case FOUR: {
				key = "lePhone";
				id = loadId(key);

				try {

					mHomeJsonObject = loadData(id);
					oForumsJsonArray = mHomeJsonObject
							.getExtJSONArray("forums");

				} catch (JSONException e) {
					e.printStackTrace();
					break;
				} catch (NullPointerException e) {
					showToast("网络连接失败,请重试！");
					break;
				}

				Intent fIntent = IntentHelper.getIntent();
				fIntent.putExtra("subgroup", oForumsJsonArray.toString());
				fIntent.putExtra("name", "乐Phone");
				fIntent.setClass(HomePageActivity.this, SubGroupActivity.class);
				startActivity(fIntent);
				break;
			}
			case FIFTH: {
				key = "lePad";
				id = loadId(key);

				try {

					mHomeJsonObject = loadData(id);
					oForumsJsonArray = mHomeJsonObject
							.getExtJSONArray("forums");

				} catch (JSONException e) {
					e.printStackTrace();
					break;
				} catch (NullPointerException e) {
					showToast("网络连接失败,请重试！");
					break;
				}
				Intent fifIntent = IntentHelper.getIntent();
				fifIntent.putExtra("subgroup", oForumsJsonArray.toString());
				fifIntent.putExtra("name", "乐Pad");
				fifIntent.setClass(HomePageActivity.this, SubGroupActivity.class);
				startActivity(fifIntent);
				break;
			}
			case SIX: {
				key = "Chitalabs";
				id = loadId(key);

				try {

					mHomeJsonObject = loadData(id);
					oForumsJsonArray = mHomeJsonObject
							.getExtJSONArray("forums");

				} catch (JSONException e) {
					e.printStackTrace();
					break;
				} catch (NullPointerException e) {
					showToast("网络连接失败,请重试！");
					break;
				}

				Intent sIntent = IntentHelper.getIntent();
				sIntent.putExtra("subgroup", oForumsJsonArray.toString());
				sIntent.putExtra("name", "Chitalabs");
				sIntent.setClass(HomePageActivity.this, SubGroupActivity.class);
				startActivity(sIntent);
				break;
			}

			case SEVEN: {

				key = "suggest";
				// Assigning to the long field mId makes putExtra store fid as a long extra.
				mId = loadId(key);

				Intent intent = IntentHelper.getIntent();
				intent.putExtra("fid", mId);
				intent.putExtra("title1", "社区事物");
				intent.putExtra("title", "论坛建议");
				intent.setClass(HomePageActivity.this, ForumListActivity.class);
				startActivity(intent);
				break;
			}

			case EIGHT: {

				key = "applyfor";
				mId = loadId(key);

				Intent EightIntent = IntentHelper.getIntent();
				EightIntent.putExtra("fid", mId);
				EightIntent.putExtra("title1", "社区事物");
				EightIntent.putExtra("title", "版主申请");
				EightIntent.setClass(HomePageActivity.this,
						ForumListActivity.class);
				startActivity(EightIntent);
				break;
			}
			case NINTH: {

				key = "activity";
				mId = loadId(key);
				// When AppRuntime's display setting is the string false, this section shows the
				// not-open toast instead of its list.
				if (AppRuntime.getM_diaplay().equals("false")) {

					showMessage();

				} else {

					Intent NinthIntent = IntentHelper.getIntent();
					NinthIntent.putExtra("fid", mId);
					NinthIntent.putExtra("title1", "社区事物");
					NinthIntent.putExtra("title", "论坛活动");
					NinthIntent.setClass(HomePageActivity.this,
							ForumListActivity.class);
					startActivity(NinthIntent);
				}

				break;

			}

			}
		}

		/**
		 * Walks every map from AppRuntime.getMaps() and keeps the value from the last one, so with
		 * maps [{lePad=5},{lePad=7}] the result is 7; an empty list returns -1. The Integer from
		 * get is unboxed into id.
		 */
		protected int loadId(String key) {
			int id = -1;
			List<Map<String, Integer>> maplist = AppRuntime.getMaps();
			for (int i = 0; i < maplist.size(); i++) {
				id = maplist.get(i).get(key);
			}
			return id;
		}

		/**
		 * Like loadId, the result comes from the last map in AppRuntime's forum map list, looked
		 * up by the numeric id; an empty list returns null.
		 */
		protected ExtJSONObject loadData(int key) {

			mForumMapList = AppRuntime.getmForumMapList();
			ExtJSONObject object = null;
			for (int i = 0; i < mForumMapList.size(); i++) {
				object = mForumMapList.get(i).get(key);
			}
			return object;
		}

	}

	@Override
	protected void initTitleBar(int p_TitleBarID, int p_Mode) {
		// p_Mode is ignored; the bar always uses text mode with the fixed forum title.
		super.initTitleBar(p_TitleBarID, TITLEBAR_MODE_TEXT);
		setTitleBarText("乐论坛");
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {

		// A non-null user object means logged in: login and register are hidden while exit and
		// logout are shown; settings at index 2 stays visible either way. Indices match the add
		// order in onCreateOptionsMenu.
		ExtJSONObject object = AppRuntime.getUserData();

		if (object != null) {
			menu.getItem(0).setVisible(false);
			menu.getItem(1).setVisible(false);
			menu.getItem(3).setVisible(true);
			menu.getItem(4).setVisible(true);
		} else {
			menu.getItem(0).setVisible(true);
			menu.getItem(1).setVisible(true);
			menu.getItem(3).setVisible(false);
			menu.getItem(4).setVisible(false);
		}

		return true;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Item ids equal their positions 0 to 4; onPrepareOptionsMenu reaches items by index and
		// onOptionsItemSelected by id, so both depend on this order.
		menu.add(0, 0, 0, "登录");
		menu.add(0, 1, 0, "注册");
		menu.add(0, 2, 0, "设置");

		menu.add(0, 3, 0, "退出");
		menu.getItem(3).setVisible(false);

		menu.add(0, 4, 0, "注消");
		menu.getItem(4).setVisible(false);

		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		switch (item.getItemId()) {
		case 0:
			if (Util.CheckNetwork(HomePageActivity.this)) {
				Intent intent = IntentHelper
						.getIntent("lenovobbs://login2?tag=" + INDEX);
				startActivity(intent);
			}

			break;

		case 1:
			if (Util.CheckNetwork(HomePageActivity.this)) {
				Intent registertIntent = IntentHelper
						.getIntent("lenovobbs://register");
				startActivity(registertIntent);
			}

			break;

		case 2:
			Intent ninthtIntent = IntentHelper
					.getIntent("lenovobbs://seting");
			startActivity(ninthtIntent);
			break;

		case 3:
			// Only the confirm button sets the must-refresh flag and finishes; cancel just closes
			// the dialog.
			new AlertDialog.Builder(this)
					.setTitle("提示")
					.setMessage("您确定要退出程序吗？")
					.setNegativeButton("取消", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
						}
					})
					.setPositiveButton("确定", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
							AppRuntime.setMust_Refresh(true);
							finish();
						}
					}).show();
			break;

		case 4:
			logout();
			break;

		}
		// The superclass handler still runs after any of the cases above.
		return super.onOptionsItemSelected(item);
	}

	protected void logout() {

		// Clearing cookies and user data makes AppRuntime.getUserData return null, so the next
		// menu preparation shows the logged-out entries; the refresh and login-state-changed flags
		// are then raised. This activity finishes before the main tab screen is started.
		HttpRequestClient.clearCookieStore();
		AppRuntime.setUserData(null);
		AppRuntime.setMust_Refresh(true);
		AppRuntime.setLogin_State_Changed(true);
		Intent oLoginIntent = IntentHelper.getIntent("lenovobbs://maintab?tag="
				+ INDEX);
		HomePageActivity.this.finish();
		startActivity(oLoginIntent);

	}

	public void showMessage() {

		showToast("该板块尚未开放");

	}

	protected class MyRadioGroupClickListener implements RadioGroup.OnCheckedChangeListener {

		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			// Only these two ids change the mode; any other id leaves it as it was.
			switch (checkedId) {
			case R.id.searchforum:
				mSearchMode = "searchforum";
				break;
			case R.id.searchuser:
				mSearchMode = "searchuser";
				break;
			}
		}
	}

	/**
	 * Same search flow as the search button, but triggered by Enter after hiding the soft
	 * keyboard. Other keys are passed on to the field and the activity.
	 */
	protected class keyListener implements View.OnKeyListener {

		@Override
		public boolean onKey(View v, int keyCode, KeyEvent event) {
			// Only the key-down half of Enter triggers, so one press starts one search instead of
			// two.
			if (keyCode == KeyEvent.KEYCODE_ENTER
					&& event.getAction() == KeyEvent.ACTION_DOWN) {

				InputMethodManager imm = (InputMethodManager) v.getContext()
						.getSystemService(INPUT_METHOD_SERVICE);

				// If the input method is not active, Enter is still consumed but no search starts.
				if (imm.isActive()) {
					imm.hideSoftInputFromWindow(v.getApplicationWindowToken(),
							0);

					mSearchEditText.getTextSize();
					String keyWord = mSearchEditText.getText().toString();

					boolean dataEmpty = TextUtils.isEmpty(keyWord);

					if (dataEmpty) {
						showToast("搜索的内容不能为空");
						// Returning false on empty text lets the field handle Enter as usual after
						// the toast.
						return false;
					}

					Intent intent = new Intent();
					intent.setClass(HomePageActivity.this,
							SearchActivity.class);

					if (mSearchMode.equals("searchforum")) {

						try {

							Uri oUri = Uri.parse("lenovobbs://searchforum/"
									+ URLEncoder.encode(keyWord, "UTF8"));
							intent.setData(oUri);

						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
						}
					} else if (mSearchMode.equals("searchuser")) {

						try {

							Uri uri = Uri.parse("lenovobbs://searchuser/"
									+ URLEncoder.encode(keyWord, "UTF8"));
							intent.setData(uri);

						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
						}
					}
					startActivity(intent);

				}
				// Enter is consumed here whether or not a search was started.
				return true;
			}

			return false;
		}

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// Back is consumed, and only the dialog's confirm button finishes the activity after
		// setting the refresh flag; other keys get the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			new AlertDialog.Builder(this)
					.setTitle("提示")
					.setMessage("您确定要退出乐论坛吗？")
					.setNegativeButton("取消", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
						}
					})
					.setPositiveButton("确定", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
							AppRuntime.setMust_Refresh(true);
							finish();
						}
					}).show();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}
}
