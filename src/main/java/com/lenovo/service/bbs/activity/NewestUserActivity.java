/*
 * Lists newly registered users, loaded off the main thread through ActionNewestUser and shown by
 * an inner adapter that reads a username and a relative registration time from each JSON object.
 * MyLoadTask runs at creation behind a progress dialog. On a positive result it stores the array
 * in mForumJsonArray before attaching the adapter. Tapping the first list row shows the header's
 * loading view and runs RefreshLoadTask, which replaces the data the same way. Tapping any other
 * row opens OnlineUserCenterActivity for that user.
 */
package com.lenovo.service.bbs.activity;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.lenovo.service.R;
import com.lenovo.service.bbs.biz.ActionNewestUser;
import com.lenovo.service.bbs.json.ExtJSONArray;
import com.lenovo.service.bbs.json.ExtJSONObject;
import com.lenovo.service.bbs.utility.AppUtility;
import com.lenovo.service.bbs.utility.IntentHelper;
import com.lenovo.service.bbs.view.ListViewHeaderManager;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

public class NewestUserActivity extends ActivityBase {

	private ListView mListView;
	private String mTitleName;
	private static int CLICK_TIMER = 4;
	private ExtJSONObject mForumJsonObject;
	/**
	 * Rows shown by the adapter, null until a load with a positive result assigns it. It must be
	 * set before the adapter is attached, since getCount reads it directly.
	 */
	private ExtJSONArray mForumJsonArray;
	List<Bitmap> mBitmaps = new ArrayList<Bitmap>();
	private ListViewHeaderManager mHeaderManager = null;
	private MyAdapter myAdapter;
	private Button btn_Pos, btn_Nag, btn_exitPos, btn_exitNag;
	private View ExitDialogView;
	private View DialogView;
	private TextView tName, tPwd;
	private boolean Is_Flag = true;
	private String mPwd = null;
	private String mAccount = null;
	private int mResult = -2;
	private Dialog dialog = null;

	public static final int MENU_LOGIN = Menu.FIRST;
	public static final int MENU_REGISTER = Menu.FIRST + 1;
	public static final int MENU_EXIT = Menu.FIRST + 2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.m_newestuserlist);
		initTitleBar(R.subgruop_id.titlebar, TITLEBAR_MODE_TEXT);
		// Attached to the list only once data has arrived.
		myAdapter = new MyAdapter();
		mListView = (ListView) findViewById(R.m_newestuserlistid.lv);
		mHeaderManager = new ListViewHeaderManager(mListView);
		initNewestlist();
		initView();
		initLoginView();
		mListView.setOnItemClickListener(new NewestUserClickListener());

	}

	/**
	 * 初始化标题栏
	 */
	@Override
	protected void initTitleBar(int p_TitleBarID, int p_Mode) {
		// The title text is fixed here, and text mode is used whatever p_Mode holds.
		mTitleName = "新加用户";
		super.initTitleBar(p_TitleBarID, TITLEBAR_MODE_TEXT);
		this.setTitleBarText(mTitleName);
	}

	/**
	 * 初始化登录框界面内容
	 * */

	private void initLoginView() {
		DialogView = LayoutInflater.from(NewestUserActivity.this).inflate(
				R.layout.dialog, null);
		btn_Pos = (Button) DialogView.findViewById(R.login_id.login);
		btn_Nag = (Button) DialogView.findViewById(R.login_id.cancel);
		tName = (TextView) DialogView.findViewById(R.login_id.Account);
		tPwd = (TextView) DialogView.findViewById(R.login_id.Pwd);
	}

	/**
	 * 初始化提示框
	 * */
	private void initView() {
		ExitDialogView = LayoutInflater.from(NewestUserActivity.this).inflate(
				R.layout.exit_dialog, null);
		btn_exitPos = (Button) ExitDialogView.findViewById(R.exit_id.sure);
		btn_exitNag = (Button) ExitDialogView.findViewById(R.exit_id.cancel);

	}

	/**
	 * 初始化最新用户列表
	 * */
	private void initNewestlist() {
		new MyLoadTask().execute();
	}

	/**
	 * 刷新最新用户用户列表
	 */

	private void initRefresh() {
		new RefreshLoadTask().execute();
	}

	private class MyAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// Relies on the load tasks assigning the array before setAdapter is called.
			int size = mForumJsonArray.length();
			return size;
		}

		@Override
		public Object getItem(int position) {
			ExtJSONObject oJsonObject = null;
			try {
				oJsonObject = mForumJsonArray.getExtJSONObject(position);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return oJsonObject;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			String oDateline = null;
			String oAuthor = null;
			String odateStr = null;
			try {

				// Each field fetches the entry again. If "username" is missing, the date is never
				// read, both values stay null and the row shows empty text.
				oAuthor = mForumJsonArray.getExtJSONObject(position).getString(
						"username");
				oDateline = mForumJsonArray.getExtJSONObject(position)
						.getString("regdate");
				odateStr = AppUtility
						.formatRelativeTime(Integer.parseInt(oDateline));

			} catch (JSONException e) {
				e.printStackTrace();
			}

			// The holder is created only when a row is inflated. Recycled rows reuse theirs, and
			// both texts are overwritten below, so no reset is needed.
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(
						R.layout.m_newestuserlist_item, null);
				ViewHodler hodler = new ViewHodler();
				hodler.t_Author = (TextView) convertView
						.findViewById(R.m_newestuserlistid.name);
				hodler.t_Dateline = (TextView) convertView
						.findViewById(R.m_newestuserlistid.dateline);
				convertView.setTag(hodler);
			}
			ViewHodler hodler = (ViewHodler) convertView.getTag();
			hodler.t_Dateline.setText(odateStr);
			hodler.t_Author.setText(oAuthor);
			return convertView;
		}

		private class ViewHodler {
			public TextView t_Author;
			public TextView t_Dateline;
		}

	};

	protected View getListView() {
		return mListView;
	}

	public boolean canLoadNew() {
		return true;
	}

	/**
	 * refreshTask异步加载liseview数据的辅助类
	 * */
	private class RefreshLoadTask extends AsyncTask<String, Void, Integer> {

		private ExtJSONArray oExtJSONArray;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Integer doInBackground(String... params) {
			// Runs on a worker thread. Only whether the int is positive matters to onPostExecute.
			ActionNewestUser oActionNewestUser = new ActionNewestUser(
					NewestUserActivity.this);
			int result = oActionNewestUser.doAction();
			oExtJSONArray = oActionNewestUser.getJSONArray();
			return result;
		}

		@Override
		protected void onPostExecute(Integer result) {
			// Only a positive result replaces the data. Otherwise the old rows stay and the header
			// returns to its button view.
			if (result > 0) {
				Log.i("TAG", "size +" + result);
				mForumJsonArray = oExtJSONArray;
				mListView.setAdapter(myAdapter);
				dismissProgressDialog();
				Is_Flag = false;
				mHeaderManager.displayButtonView();
			} else {
				Log.i("TAG", "没有数据");
				mHeaderManager.displayButtonView();
			}
		}

	}

	/**
	 * myloadtask异步加载listview数据的辅助类
	 * */
	private class MyLoadTask extends AsyncTask<String, Void, Integer> {

		private ExtJSONArray oExtJSONArray;

		@Override
		protected void onPreExecute() {
			// Shown unconditionally, and dismissed when the load finishes, whatever its result.
			showProgressDialog("正在加载数据..请稍候...");
			super.onPreExecute();
		}

		@Override
		protected Integer doInBackground(String... params) {

			ActionNewestUser oActionNewestUser = new ActionNewestUser(
					NewestUserActivity.this);
			int result = oActionNewestUser.doAction();
			oExtJSONArray = oActionNewestUser.getJSONArray();

			return result;
		}

		@Override
		protected void onPostExecute(Integer result) {

			// A positive result swaps in the new array and attaches the adapter. Otherwise the
			// list stays without data, and the dialog is closed in both branches.
			if (result > 0) {
				Log.i("TAG", "size +" + result);
				mForumJsonArray = oExtJSONArray;
				mListView.setAdapter(myAdapter);
				dismissProgressDialog();
				Is_Flag = false;
				mHeaderManager.displayButtonView();
			} else {
				Log.i("TAG", "没有数据");
				dismissProgressDialog();
			}
		}

	}

	/**
	 * newestUserclickListeser监听事件
	 * */
	private class NewestUserClickListener implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			try {
				// Position 0 is taken as the header row and starts a refresh.
				if (position == 0) {
					mHeaderManager.displayLoadingView();
					initRefresh();
					Log.i("TAG", " position 0 click");
				} else {
					// The array index is one less than the list position because of the header
					// row.
					long uId = mForumJsonArray.getExtJSONObject(position - 1)
							.getLong("uid");
					Intent intent = IntentHelper.getIntent();
					// The user's uid is passed under the "authorid" key.
					intent.putExtra("authorid", uId);
					intent.setClass(NewestUserActivity.this,
							OnlineUserCenterActivity.class);
					startActivity(intent);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

	}

}
