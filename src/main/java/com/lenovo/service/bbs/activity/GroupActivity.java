/*
 * Shows a forum home screen that lists forum groups or sub-forums and lets the user open, follow,
 * log in or log out. Two background tasks fill separate JSON arrays: MyLoadTask fills
 * mForumJsonArray through ActionGroup and LoadSubGroupTask fills mSubForumJsonArray through
 * ActionSubGroup, each on the UI thread in onPostExecute. The radio group swaps the ListView
 * between MyAdapter and MySubAdapter and sets the matching click listener. A tapped group opens
 * SubGroupActivity and a tapped sub-forum opens ForumListActivity. A long-press stores the row's
 * fid in mGroup_Id, which the context menu's follow item then sends through FavoriteBangKuaiTask.
 */
package com.lenovo.service.bbs.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.lenovo.service.R;
import com.lenovo.service.bbs.app.AppRuntime;
import com.lenovo.service.bbs.biz.ActionFavoriteBangkuai;
import com.lenovo.service.bbs.biz.ActionGroup;
import com.lenovo.service.bbs.biz.ActionSubGroup;
import com.lenovo.service.bbs.http.HttpRequestClient;
import com.lenovo.service.bbs.json.ExtJSONArray;
import com.lenovo.service.bbs.json.ExtJSONObject;
import com.lenovo.service.bbs.utility.IntentHelper;
import com.lenovo.service.data.Util;

import org.json.JSONException;

/**
 * 乐论坛Activity
 * 
 */
public class GroupActivity extends ActivityBase {
	private static int INDEX = 1;

	public static final int MENU_LOGIN = 0x01;
	public static final int MENU_REGISTER = 0x02;
	public static final int MENU_EXIT = 0x03;

	private TextView user_tv;
	private Button lg_but;
	private ListView mListView;
	/**
	 * Group rows as returned by ActionGroup; stays null until a load reports a positive result,
	 * and the adapter then reports zero rows.
	 */
	private ExtJSONArray mForumJsonArray;
	private ExtJSONArray mSubForumJsonArray;
	/**
	 * The "forums" array of the last tapped group; if a later lookup fails it keeps the earlier
	 * group's value.
	 */
	private ExtJSONArray oForumsJsonArray;
	/**
	 * Scratch object shared by both adapters' getItem and all the list listeners, so it holds
	 * whatever row was touched last.
	 */
	private ExtJSONObject mForumJsonObject;
	private RadioGroup mRadioGroup;
	private RadioButton mButtongroup;
	private RadioButton mButtonsubgroup;
	/**
	 * Written by a long-press and read when the context menu's follow item is chosen.
	 */
	private long mGroup_Id;
	/**
	 * Set by MyAdapter.getView to the name of the group row drawn most recently, so it depends on
	 * scrolling rather than on which row was tapped.
	 */
	private String oSubject;
	private String subgroupTitleName;
	private String groupTitleName;
	private boolean m_Flag = true;
	private MyAdapter myAdapter = null;
	private MySubAdapter mySubAdapter = null;
	private View ExitDialogView;
	private Button btn_exitPos;
	private Button btn_exitNag;

	/**
	 * Views are bound before the network branch because the adapters and listeners use them. The
	 * loads run asynchronously and deliver on the main thread, so the adapters created right after
	 * them exist before any onPostExecute. Without a network, no adapter or radio listener is
	 * installed and the list stays empty.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		setContentView(R.layout.m_grouplista);
		initTitleBar(R.postblog_id.titlebar, TITLEBAR_MODE_TEXT);
		initView();
		if (Util.CheckNetwork(GroupActivity.this)) {
			initGrouplist();
			initSubGroupList();
			myAdapter = new MyAdapter();
			mySubAdapter = new MySubAdapter();
			// Checked before the radio listener is attached, so onCheckedChanged does not fire for
			// this first selection and the group listeners are installed directly below.
			mButtongroup.setChecked(true);
			mRadioGroup
					.setOnCheckedChangeListener(new RadionGroupClickListener());
			if (mButtongroup.isChecked()) {
				mListView.setOnItemClickListener(new GroupClickListener());
				// The long-click listener is set only here and the radio listener never replaces
				// it, so it stays active in sub-forum mode too.
				mListView.setOnItemLongClickListener(new GroupLongClickListener());
			}
			if (mButtonsubgroup.isChecked()) {
				mListView.setOnItemClickListener(new SubGroupClickListener());
			}
		}
		// Registered in every case; a long-press that returns false lets the list open this
		// context menu after mGroup_Id is set.
		registerForContextMenu(mListView);
		// Looked up here so they exist before onResume and lgtitleClick use them.
		user_tv = (TextView) findViewById(R.titlebar_id.username);
		lg_but = (Button) findViewById(R.titlebar_id.login);
		lgtitleClick();
	}

	/**
	 * Ignores p_Mode and always uses text mode with a fixed title.
	 */
	@Override
	protected void initTitleBar(int p_TitleBarID, int p_Mode) {
		super.initTitleBar(p_TitleBarID, TITLEBAR_MODE_TEXT);
		setTitleBarText("乐论坛");
	}

	/**
	 * Runs on every return to the screen, for example after the login screen, so the username or
	 * the login button reflects the current login state.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		if (checkLogin()) {
			user_tv.setVisibility(View.VISIBLE);
			lg_but.setVisibility(View.GONE);

		} else {

			lg_but.setVisibility(View.VISIBLE);
			user_tv.setVisibility(View.GONE);
		}
	}

	protected void lgtitleClick() {
		lg_but.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = IntentHelper
						.getIntent("lenovobbs://login2?tag=" + INDEX);
				startActivity(intent);
			}
		});
	}
	
	private void initView() {
		ExitDialogView = LayoutInflater.from(this).inflate(R.layout.exit_dialog, null);      
		btn_exitPos = (Button)ExitDialogView.findViewById(R.exit_id.sure);
		btn_exitNag = (Button)ExitDialogView.findViewById(R.exit_id.cancel);
		mListView = (ListView) findViewById(R.m_grouplistaid.lv);
		mRadioGroup = (RadioGroup) findViewById(R.groublistid.radiogroup);
		mButtongroup = (RadioButton) findViewById(R.groublistid.group);
		mButtonsubgroup = (RadioButton) findViewById(R.groublistid.subgroup);
	}

	private void initGrouplist() {
		MyLoadTask task = new MyLoadTask();
		task.execute();
	}

	public void initSubGroupList() {
		LoadSubGroupTask task = new LoadSubGroupTask();
		task.execute();
	}

	
	/**
	 * Indexes match item ids because onCreateOptionsMenu adds ids 0 to 5 in order. Logged in hides
	 * register and login (1, 2) and shows exit and logout (4, 5); logged out does the reverse.
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		ExtJSONObject oUserData = AppRuntime.getUserData();
		if (oUserData != null) {
			menu.getItem(1).setVisible(false);
			menu.getItem(2).setVisible(false);
			menu.getItem(4).setVisible(true);
			menu.getItem(5).setVisible(true);
		} else {
			menu.getItem(1).setVisible(true);
			menu.getItem(2).setVisible(true);
			menu.getItem(4).setVisible(false);
			menu.getItem(5).setVisible(false);
		}
		return super.onPrepareOptionsMenu(menu);
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		menu.add(0, 0, 0, "刷新");
		menu.add(0, 1, 0, "注册");
		menu.add(0, 2, 0, "登录");
		menu.add(0, 3, 0, "设置");
		menu.add(0, 4, 0, "退出");
		menu.getItem(4).setVisible(false);
		menu.add(0, 5, 0, "注消");
		menu.getItem(5).setVisible(false);
		return true;
	}

	/**
	 * Refresh reloads only the group list, not the sub-forums. Every branch returns false.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		Intent intent;
		switch (item.getItemId()) {
		
		case 0:
			if (Util.CheckNetwork(GroupActivity.this)) {
				MyLoadTask task = new MyLoadTask();
				task.execute();
				Log.i("TAG", "a");
			}
			break;
		
		case 1:
			Log.i("TAG", "b");
			if (Util.CheckNetwork(GroupActivity.this)) {
				intent = IntentHelper.getIntent("lenovobbs://register");
				startActivity(intent);
			}
			break;
		
		case 2:
			if (Util.CheckNetwork(GroupActivity.this)) {
				intent = IntentHelper.getIntent("lenovobbs://login2");
				startActivity(intent);
			}
			break;
		
		case 3:
			Log.i("TAG", "c");
			Intent ninthtIntent = IntentHelper.getIntent("lenovobbs://seting");
			startActivity(ninthtIntent);
			  break;

		// Same confirm dialog as the back key; only the positive button flags a refresh and
		// finishes.
		case 4:
			new AlertDialog.Builder(GroupActivity.this)
			.setTitle("提示")
			.setMessage("您确定要退出乐论坛吗？")
			.setNegativeButton("取消",
			new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which)
				{											
				}
		    })
		    .setPositiveButton("确定", new DialogInterface.OnClickListener() {     			   
			@Override
			public void onClick(DialogInterface dialog, int whichButton) { 
				AppRuntime.setMust_Refresh(true);
				GroupActivity.this.finish();
				}
			})
			.show();
		    break;

		case 5:
			logout();
			break;
		}
		return false;
	}

	/**
	 * Clears cookies and the cached user, flags a refresh, then finishes and opens the maintab
	 * URI; finish only schedules teardown, so the following startActivity still runs.
	 */
	protected void logout() {
		HttpRequestClient.clearCookieStore();
		AppRuntime.setUserData(null);
		AppRuntime.setMust_Refresh(true);
		Intent oLoginIntent = IntentHelper.getIntent("lenovobbs://maintab?tag="
				+ INDEX);
		this.finish();
		startActivity(oLoginIntent);
	}
	
	/**
	 * Returning true consumes the back key, so the activity closes only when the dialog's positive
	 * button is pressed.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {

			new AlertDialog.Builder(GroupActivity.this)
			.setTitle("提示")
			.setMessage("您确定要退出乐论坛吗？")
			.setNegativeButton("取消",
			new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which)
				{											
				}
		    })
		    .setPositiveButton("确定", new DialogInterface.OnClickListener() {     			   
			@Override
			public void onClick(DialogInterface dialog, int whichButton) { 
				AppRuntime.setMust_Refresh(true);
				GroupActivity.this.finish();
				}
			})
			.show();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		menu.setHeaderIcon(R.drawable.attentiona);
		menu.setHeaderTitle("操作");
		menu.add(1, 1, 0, "关注");

	}

	/**
	 * Item id 1 is the single follow item added in onCreateContextMenu. The task uses the fid from
	 * the long-press that opened this menu; without a logged-in user only a toast is shown.
	 */
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case 1:
			ExtJSONObject oUserData = AppRuntime.getUserData();
			if (oUserData != null) {
				FavoriteBangKuaiTask task = new FavoriteBangKuaiTask(
						mGroup_Id);
				task.execute();
				Log.i("TAG", "group1");
			}else {
				showToast("您还没有登录.");
			}
			
			break;
		}
		return super.onContextItemSelected(item);
	}

	/**
	 * Switching tabs replaces both the adapter and the item click listener so taps read the array
	 * that is on screen.
	 */
	private class RadionGroupClickListener implements RadioGroup.OnCheckedChangeListener {

		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			switch (checkedId) {
			
			case R.groublistid.group:
				mListView.setAdapter(myAdapter);
				mListView.setOnItemClickListener(new GroupClickListener());
				break;
			
			case R.groublistid.subgroup:
				mListView.setAdapter(mySubAdapter);
				mySubAdapter.notifyDataSetChanged();
				mListView.setOnItemClickListener(new SubGroupClickListener());
				break;
				
			default:
				break;
			}
		}

	}

	private class MySubAdapter extends BaseAdapter {

		// Shows at most 20 sub-forums
		@Override
		public int getCount() {
			// Examples: a null array gives 0 rows, 7 entries give 7, 35 entries give 20.
			int i = 20;
			if (mSubForumJsonArray == null) {
				i = 0;
			} else if (mSubForumJsonArray.length() < 20) {
				i = mSubForumJsonArray.length();
			}
			return i;
		}

		/**
		 * On a JSONException the previous value of the shared mForumJsonObject is returned instead
		 * of this row.
		 */
		@Override
		public Object getItem(int position) {
			try {
				mForumJsonObject = mSubForumJsonArray
						.getExtJSONObject(position);
				Log.i("TAG", mForumJsonObject.toString());
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return mForumJsonObject;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * A holder is created only for a freshly inflated row; if the name lookup fails the row's
		 * text is set to null.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			String oSubject = null;
			try {
				oSubject = mSubForumJsonArray.getExtJSONObject(position)
						.getString("name");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(
						R.layout.m_grouplist_item, null);
				ViewHodler holder = new ViewHodler();
				holder.name = (TextView) convertView
						.findViewById(R.m_grouplistid.subject);
				convertView.setTag(holder);
			}
			ViewHodler hodler = (ViewHodler) convertView.getTag();
			hodler.name.setText(oSubject);
			return convertView;
		}

	}

	/**
	 * Stores the sub-forum array only when doAction returns a positive count and never sets an
	 * adapter itself; the list shows it once the sub-forum tab is selected.
	 */
	private class LoadSubGroupTask extends AsyncTask<Void, Void, Integer> {
		private ExtJSONArray oArray;

		@Override
		protected void onPreExecute() {
			showProgressDialog("正在加载数据,请稍候...");
			super.onPreExecute();
		}

		@Override
		protected Integer doInBackground(Void... params) {

			ActionSubGroup subGroup = new ActionSubGroup(GroupActivity.this);
			int result = subGroup.doAction();
			oArray = subGroup.getJSONArray();
			return result;
		}

		@Override
		protected void onPostExecute(Integer result) {

			if (result.intValue() > 0) {
				mSubForumJsonArray = oArray;
				Log.i("TAG", "mSubForumJsonArray =" + mSubForumJsonArray.toString());
			} else {
				Log.i("TAG", "null");
			}
			dismissProgressDialog();
			super.onPostExecute(result);
		}

	}

	/**
	 * The id is captured when the task is built, so a later long-press does not change which forum
	 * is followed. Only a result of exactly 1 counts as success.
	 */
	protected class FavoriteBangKuaiTask extends AsyncTask<Void, Void, Integer> {
		private long mId;

		public FavoriteBangKuaiTask(long pId) {
			mId = pId;
		}

		@Override
		protected void onPreExecute() {
			showProgressDialog("正在关注,请稍候...");
		}

		@Override
		protected Integer doInBackground(Void... params) {
			ActionFavoriteBangkuai oFavoriteBangkuai = new ActionFavoriteBangkuai(
					mId);
			return oFavoriteBangkuai.doAction();
		}

		@Override
		protected void onPostExecute(Integer result) {
			if (result == 1) {
				showToast("关注成功");

			} else {
				showToast("关注失败");
			}
			dismissProgressDialog();

		}
	}

	/**
	 * On a positive result the array is stored, but the adapter is attached only if the group tab
	 * is still selected; otherwise the old data stays in place.
	 */
	private class MyLoadTask extends AsyncTask<String, Void, Integer> {
		private ExtJSONArray oExtJSONArray;

		protected void onPreExecute() {
			showProgressDialog("正在加载数据,请稍候...");
			super.onPreExecute();
		}

		@Override
		protected Integer doInBackground(String... params) {
			ActionGroup oActionGroup = new ActionGroup(GroupActivity.this);
			int result = oActionGroup.doAction();
			oExtJSONArray = oActionGroup.getJSONArray();
			Log.i("TAG", "oGroupJSONArray= " + oExtJSONArray.toString());
			return result;
		}

		@Override
		protected void onPostExecute(Integer result) {
			if (result > 0) {

				Log.i("TAG", "size +" + result);
				mForumJsonArray = oExtJSONArray;
				if (mButtongroup.isChecked()) {
					mListView.setAdapter(myAdapter);
				}
				super.onPostExecute(result);
			} else {
				Log.i("TAG", "没有数据");
			}
			dismissProgressDialog();
		}
	}

	/**
	 * Unlike MySubAdapter, row count is the full array length with no cap.
	 */
	private class MyAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return mForumJsonArray == null ? 0 : mForumJsonArray.length();
		}

		@Override
		public Object getItem(int position) {
			try {
				mForumJsonObject = mForumJsonArray.getExtJSONObject(position);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return mForumJsonObject;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Writes the outer oSubject field rather than a local, which later feeds the "title1"
			// extra.
			try {
				oSubject = mForumJsonArray.getExtJSONObject(position).getString(
						"name");
			} catch (JSONException e) {

				e.printStackTrace();

			}
			ViewHodler hodler;
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(
						R.layout.m_grouplist_item, null);
				hodler = new ViewHodler();
				hodler.name = (TextView) convertView
						.findViewById(R.m_grouplistid.subject);
				convertView.setTag(hodler);
			} else {
				hodler = (ViewHodler) convertView.getTag();
				resetViewHolder(hodler);
			}
			hodler.name.setText(oSubject);
			return convertView;
		}

		/**
		 * Clears the recycled row's text before the new name is set, so a failed lookup leaves the
		 * row blank rather than showing an old name.
		 */
		protected void resetViewHolder(ViewHodler p_ViewHolder) {
			p_ViewHolder.name.setText(null);
		}

	}

	/**
	 * Passes the group's name and its "forums" array serialized as a JSON string to
	 * SubGroupActivity under "name" and "subgroup".
	 */
	public class GroupClickListener implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {

			try {
				groupTitleName = mForumJsonArray.getExtJSONObject(position)
						.getString("name");
			} catch (JSONException e1) {
				e1.printStackTrace();
			}

			Intent intent = IntentHelper.getIntent();
			try {
				mForumJsonObject = mForumJsonArray.getExtJSONObject(position);
				oForumsJsonArray = mForumJsonObject.getExtJSONArray("forums");
				Log.i("TAG", "oFourm=" + oForumsJsonArray);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			intent.putExtra("subgroup", oForumsJsonArray.toString());
			intent.putExtra("name", groupTitleName);
			intent.setClass(GroupActivity.this, SubGroupActivity.class);
			startActivity(intent);
		}

	}

	/**
	 * Chooses the array from the radio state because this listener stays installed in both modes.
	 * Returning false lets the context menu open afterwards.
	 */
	public class GroupLongClickListener implements AdapterView.OnItemLongClickListener {
		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View view,
				int position, long id) {
			try {
				ExtJSONArray oArray = mButtonsubgroup.isChecked() ? mSubForumJsonArray
						: mForumJsonArray;
				mForumJsonObject = oArray.getExtJSONObject(position);
				long fid = mForumJsonObject.getLong("fid");
				mGroup_Id = fid;
				Log.i("TAG", mForumJsonObject.toString());
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return false;
		}
	}

	/**
	 * fid stays 0 if the lookup fails; "title1" carries oSubject, the group name drawn last, not
	 * the group of this sub-forum.
	 */
	public class SubGroupClickListener implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			long fid = 0;
			try {
				subgroupTitleName = mSubForumJsonArray.getExtJSONObject(
						position).getString("name");
			} catch (JSONException e1) {
				e1.printStackTrace();
			}

			Intent intent = IntentHelper.getIntent();
			try {
				mForumJsonObject = mSubForumJsonArray.getExtJSONObject(
						position);
				fid = mForumJsonObject.getLong("fid");
			} catch (JSONException e) {
				e.printStackTrace();
			}

			Log.i("TAG", "dddddddd===" + mForumJsonObject.toString());
			intent.putExtra("title", subgroupTitleName);
			intent.putExtra("title1", oSubject);
			Log.i("title = ", subgroupTitleName + "+" + groupTitleName);
			intent.putExtra("fid", fid);
			intent.setClass(GroupActivity.this, ForumListActivity.class);
			startActivity(intent);
		}

	}

	/**
	 * Cached in each row view's tag so getView avoids repeated findViewById calls.
	 */
	private class ViewHodler {
		public TextView name;
	}
}
