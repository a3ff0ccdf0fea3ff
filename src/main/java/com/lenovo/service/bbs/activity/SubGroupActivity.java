/*
 * Lists the forums of one group. The launching intent supplies "subgroup", a JSON array of forum
 * ids, and "name", the group title. If the network check passes, MYtask fetches all forums through
 * ActionSubGroup and indexes them by their "fid" string. It then keeps only the forums whose fid
 * appears in the passed array, in that array's order, for Myadapter to show. Tapping a row opens
 * ForumListActivity for that forum and sends a tracking event.
 */
package com.lenovo.service.bbs.activity;

import android.app.Dialog;
import android.content.Intent;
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
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.lenovo.service.R;
import com.lenovo.service.bbs.app.AppRuntime;
import com.lenovo.service.bbs.biz.ActionSubGroup;
import com.lenovo.service.bbs.json.ExtJSONArray;
import com.lenovo.service.bbs.json.ExtJSONObject;
import com.lenovo.service.bbs.utility.IntentHelper;
import com.lenovo.service.data.Util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

public class SubGroupActivity extends ActivityBase {
	/**
	 * Consecutive menu ids starting at Menu.FIRST.
	 */
	public static final int MENU_HOME = Menu.FIRST;
	public static final int MENU_LOGIN = Menu.FIRST + 1;// 登陆
	public static final int MENU_REGISTER = Menu.FIRST + 2;// 注册
	public static final int MENU_EXIT = Menu.FIRST + 3;// 退出
 
	private static int CLICK_TIMER = 4;
	private ListView mListView;
	private String mTitleName;
	private ExtJSONArray mForumsJsonArray;
	private View DialogView;
	private Button btn_Nag;
	private Button btn_Pos;
	private TextView tName;
	private TextView tPwd;
	private View ExitDialogView;
	private Button btn_exitPos;
	private Button btn_exitNag;
	private ExtJSONObject mSubGroupData;
    private LinearLayout mLinearLayoutContainer;
    private ExtJSONObject mSubgroup;
    private ExtJSONArray mFouJsonArray;
    private String mSubGroupString;
    private List<ExtJSONObject> mSubGroupJsonObjects;
    private String mName;
    private String mId;
    private ExtJSONArray mGroupDataArray;
    private String mGroupdata;
    private ExtJSONObject mGroupDataJson;
	/**
	 * Maps each fid string to its forum object; it is replaced by the task's map after a
	 * successful load.
	 */
	private    Map<String, ExtJSONObject> mForumMap = new HashMap<String, ExtJSONObject>();
	private String mPwd = null;
	private String mAccount = null;
	private MYtask task;
	private int mResult = -2;
	private Dialog dialog = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 去除标题
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.m_subgroup);
		 SetBright(AppRuntime.getlight());
		mListView = (ListView) findViewById(R.m_subgroupid.lv);
 
		// The intent must carry extras. The array is assigned only if the string parses as JSON;
		// otherwise the field stays null.
		mSubGroupString = getIntent().getExtras().getString("subgroup");
		try {
			mFouJsonArray = new ExtJSONArray(mSubGroupString);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		mForumsJsonArray = mFouJsonArray;
		// This is read before initTitleBar, because the override uses it as the title text.
		mTitleName = getIntent().getExtras().getString("name");

		mListView.setOnItemClickListener(new MyListItemClickListener());
		initTitleBar(R.subgruop_id.titlebar, TITLEBAR_MODE_TEXT);
		
		initToolBar();

		// Without a connection no task starts, and the list gets no adapter.
		if (isNetworkAvailable()) {
			initView();
		} else {
			Toast.makeText(this, "网络连接失败", Toast.LENGTH_SHORT).show();
		}

	}
 
	private void initView() {
  		ExitDialogView = LayoutInflater.from(this).inflate(
				R.layout.exit_dialog, null);
 		btn_exitPos = (Button) ExitDialogView.findViewById(R.exit_id.sure);
		btn_exitNag = (Button) ExitDialogView.findViewById(R.exit_id.cancel);
	 
		
		initSubGroupList();

	}
	 

	private void initSubGroupList() {
		
		loadSubGroup();
	}

	private void loadSubGroup() {
		task = new MYtask();
		task.execute();


	}
 
	@Override
	protected void initTitleBar(int p_TitleBarID, int p_Mode) {
		super.initTitleBar(p_TitleBarID, TITLEBAR_MODE_TEXT);
		String title = mTitleName;
		setTitleBarText(title);// 论坛
	}

	 

	/**
	 * 发送请求
	 * 
	 */
	protected class MYtask extends AsyncTask<Void, Void, Integer> {
		private ExtJSONArray oExtJSONArrayData;
		private String oId;
		/**
		 * Forums matched against the passed ids, kept in the passed order.
		 */
		private List<ExtJSONObject> oForumlist = new ArrayList<ExtJSONObject>();
		private    Map<String, ExtJSONObject> oForumMap = new HashMap<String, ExtJSONObject>();
		ExtJSONObject oJsonObject = null;

		protected void onPreExecute() {
			// The progress dialog shown here is dismissed on both onPostExecute paths.
			showProgressDialog("正在加载,请稍候...");
			super.onPreExecute();

		}

		@Override
		protected Integer doInBackground(Void... params) {

			// Stays -1 if doAction throws, so onPostExecute takes the failure path.
			int result = -1;

			ActionSubGroup oActionSubGroup = new ActionSubGroup(SubGroupActivity.this);
			try {
				result = oActionSubGroup.doAction();
			} catch (Exception e) {
				showToast("网络连接失败");
			}
			// Positive codes mean success. Each forum is indexed by its "fid" as text, and a
			// repeated fid keeps the later object.
			if (result > 0) {
				oExtJSONArrayData = oActionSubGroup.getJSONArray();
				for (int i = 0; i < oExtJSONArrayData.length(); i++) {
					try {
						oId = oExtJSONArrayData.getJSONObject(i).getString(
								"fid");
						oJsonObject = oExtJSONArrayData.getExtJSONObject(i);
						oForumMap.put(oId, oJsonObject);
					} catch (JSONException e) {
						e.printStackTrace();
					}

				}
				Log.i("TAG", "oExtJSONArrayData ="+oExtJSONArrayData.toString());
			}
			return result;
		}

		@Override
		protected void onPostExecute(Integer result) {
			if (result.intValue() > 0) {
				mForumMap = oForumMap;
				// The output follows the passed array, not the server order. For example, ids
				// ["3","7"] against server forums 7, 3 and 9 give [3, 7], and 9 is left out.
				for (int i = 0; i < mForumsJsonArray.length(); i++) {
					// 读取成功即跳出，失败时重试
					for (int j = 0; j < mForumMap.size(); j++) {
						ExtJSONObject pJsonObject;
						try {
							// The array element, as a string, is the key and must equal a server
							// "fid" string; an unmatched key adds nothing.
							pJsonObject = mForumMap.get(String.valueOf(mForumsJsonArray.get(i)));
							if (pJsonObject != null) {
								oForumlist.add(pJsonObject);
							}
						} catch (JSONException e) {
							e.printStackTrace();
							continue;
						}
						// This is reached after any lookup without a JSONException, so the inner
						// loop normally runs once per id; an empty map skips it entirely.
						break;
					}
				}
				
				// Myadapter reads this field, so it is set before the adapter is attached.
				mSubGroupJsonObjects = oForumlist;

				Myadapter oMyadapter = new Myadapter();
				mListView.setAdapter(oMyadapter);
				dismissProgressDialog();
			} else {
				showToast("网络连接失败");
				dismissProgressDialog();
				// On failure the screen closes after the toast.
				finish();
			}

		}

	}
	
	/**
	 * Backs the list with mSubGroupJsonObjects, and row ids are simply positions.
	 */
	private class Myadapter extends BaseAdapter {

		@Override
		public int getCount() {
			return mSubGroupJsonObjects.size();
		}

		@Override
		public Object getItem(int position) {
			return mSubGroupJsonObjects.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		private class ViewHodler {
			public TextView t_Title;

			public TextView t_threads;

		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			String oSubject = null;
			String oThreads = null;
			try {
				// A missing "name" or "threads" leaves the value null, which shows as empty text.
				oSubject = mSubGroupJsonObjects.get(position).getString("name");
				oThreads = mSubGroupJsonObjects.get(position).getString("threads");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			ViewHodler hodler = null;
			// Recycled rows arrive as convertView with their holder stored as the tag, so
			// findViewById runs only when a row is first inflated.
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(R.layout.m_subgrouplist_item, null);
				hodler = new ViewHodler();
				hodler.t_Title = (TextView) convertView.findViewById(R.m_subgrouplistid.subject);
				hodler.t_threads = (TextView) convertView.findViewById(R.m_subgrouplistid.threads);
				convertView.setTag(hodler);
			} else {
				hodler = (ViewHodler) convertView.getTag();
				resetViewHolder(hodler);

			}

			hodler.t_Title.setText(oSubject);
			hodler.t_threads.setText(oThreads);
			return convertView;
		}
 
		protected void resetViewHolder(ViewHodler p_ViewHolder) {
			p_ViewHolder.t_Title.setText(null);
			p_ViewHolder.t_threads.setText(null);

		}

	}
	
	private class MyListItemClickListener implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {

			try {
				// The fid is passed as a long extra "fid", with "title1" as the group name and
				// "title" as the forum name. A JSONException on a missing field means nothing
				// opens.
				long oId = mSubGroupJsonObjects.get(position).getLong("fid");
				String oTitle = mSubGroupJsonObjects.get(position).getString("name");

				Log.i("TAG", "oTitle=" + oTitle);
				Log.i("TAG", "fid=" + oId);

				Intent intent = IntentHelper.getIntent();
				intent.putExtra("fid", oId);
				intent.putExtra("title1", mTitleName);//论坛
				intent.putExtra("title", oTitle);//板块名称
				intent.setClass(SubGroupActivity.this, ForumListActivity.class);
				// 埋点
				Util.SendTrack(SubGroupActivity.this, "bbs_forum", oTitle);
				startActivity(intent);
			} catch (JSONException e) {
				e.printStackTrace();
			}

		}

	}

}
