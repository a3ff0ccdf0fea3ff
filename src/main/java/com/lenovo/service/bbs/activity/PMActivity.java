/*
 * Shows the user's private-message conversations as a paged list. The LoadPmList background task
 * fetches one page through ActionPmList, and MyAdapter renders up to fifteen rows of it from the
 * shared mExtJSONObjects list. The header and footer paging buttons change mPage and start a load;
 * when the load finishes, it either commits the page to mShownPage or rolls mPage back to it. A
 * tap opens a chat screen through an IntentHelper URI. A long press offers reply or delete, and
 * DeleteAllTask deletes on the server before it reloads. When the user is not logged in, a login
 * dialog runs ActionLogin and ActionUserDetail before any list load.
 */
package com.lenovo.service.bbs.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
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
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.lenovo.service.R;
import com.lenovo.service.bbs.app.AppRuntime;
import com.lenovo.service.bbs.biz.ActionDeleteAllPm;
import com.lenovo.service.bbs.biz.ActionLogin;
import com.lenovo.service.bbs.biz.ActionPmList;
import com.lenovo.service.bbs.biz.ActionUserDetail;
import com.lenovo.service.bbs.http.HttpRequestClient;
import com.lenovo.service.bbs.json.ExtJSONArray;
import com.lenovo.service.bbs.json.ExtJSONObject;
import com.lenovo.service.bbs.utility.AppUtility;
import com.lenovo.service.bbs.utility.AsyncImageLoader;
import com.lenovo.service.bbs.utility.IntentHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

public class PMActivity extends ActivityBase {

	private TextView mTextView;
	private ListView mListView;
	/**
	 * Set to true once the paging header and footer are attached to the list; both item handlers
	 * then subtract one from the position. Nothing in this class sets it back to false.
	 */
	private boolean mFlag = false;
	/**
	 * The touid of the most recently long-pressed row, as a string; DeleteAllTask uses it both for
	 * the server request and to find the local row to drop.
	 */
	private String pmUserID;

	private Button mDelete_but;
	private Button mReplay_but;
	private TextView tName;
	private TextView tPwd;
	/**
	 * Static, so the page count outlives this instance and is shared with any other instance until
	 * the next successful load overwrites it.
	 */
	private static int mAllpage = 1;
	private View mHeadView;
	private View mFootView;

	private TextView mPageTextView;
	private TextView mHpageTextView;

	private Button btn_Nag;
	private Button btn_Pos;

	/**
	 * mPage is the page being requested; mShownPage is the last page that loaded successfully,
	 * used to undo mPage after a failed load.
	 */
	private int mPage = 1;
	private int mShownPage = 1;

	private MyButtonClickListener myButtonClickListener = null;
	private MyAdapter myAdapter = null;
	/**
	 * Sent as the tag parameter in both the login2 and maintab URIs.
	 */
	private static int INDEX = 2;
	private ExtJSONArray mJsonArray;

	private int mAllcount = 0;
	/**
	 * Rows of the current page, replaced as a whole on each successful load; the adapter and both
	 * item handlers index it by the adjusted list position.
	 */
	private List<ExtJSONObject> mExtJSONObjects = new ArrayList<ExtJSONObject>();
	
	private String mPwd = null;
	private String mAccount = null;
	/**
	 * Last login result code: 1 is success, while -10 and -1 each show their own toast.
	 */
	private int mResult = -2;
	private Dialog dialog = null;
	private Dialog pmdialog = null;
	private View DialogView;
	private View PmDialogView;

	private String mToUid;
	
	private String mUserName;

	private Map<String, ExtJSONObject> mPmMap;

	/**
	 * One single-entry map per row, keyed by touid and built in LoadPmList.doInBackground.
	 */
	private List<Map<String, ExtJSONObject>> mPmList = new ArrayList<Map<String, ExtJSONObject>>();
	
	/**
	 * Lets onResume run the login check and first load only once, on the first resume that has a
	 * network connection.
	 */
	private boolean mFlag2 = true;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView, so these calls stay above it.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);

		setContentView(R.layout.m_pmlist);
		initTitleBar(R.postblog_id.titlebar, TITLEBAR_MODE_TEXT);
		
		mListView = (ListView)findViewById(R.m_pmlist.lv);
		mTextView = (TextView) findViewById(R.m_pmlist.prompt);
		myButtonClickListener = new MyButtonClickListener();
		myAdapter = new MyAdapter();
		// Must run after myButtonClickListener is created above, because every header and footer
		// button is given that listener.
		initInflateView();
		mListView.setOnItemClickListener(new PmListItemClickListener());
		mListView.setOnItemLongClickListener(new pmListLongClick());
		
		// Only wires up the refresh button; the first load is started from onResume.
		Refiesh();
	}

	/**
	 * Attaches the refresh handler, which loads the current page when logged in and shows the
	 * login dialog otherwise.
	 */
	private void Refiesh() {
		Button reButton = (Button) findViewById(R.m_pmlist.refresh);
		reButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				if (checkLogin()) {
					initloadView();
				}else{
					LoginDialog();  //登录窗口
				}
			}
		});
	}
	@Override
	protected void initTitleBar(int p_TitleBarID, int p_Mode) {
		super.initTitleBar(p_TitleBarID, TITLEBAR_MODE_TEXT);
		setTitleBarText("乐论坛");
	}

	protected void initInflateView() {
		initheadView(mListView);
		initfootView(mListView);
	}

	/**
	 * Starts a new LoadPmList for whatever mPage holds at the moment.
	 */
	private void initloadView() {
		LoadPmList oLoadZhuTie = new LoadPmList();
		oLoadZhuTie.execute();
	}

	/**
	 * The header is only inflated and kept in mHeadView; LoadPmList adds it to the list once there
	 * is more than one page.
	 */
	protected void initheadView(ListView pListView) {
		View headview = getLayoutInflater()
				.inflate(R.layout.m_listview_header, null);
		Button mHpreButton = (Button) headview.findViewById(R.listheadid.prebutton);
		Button mHfirButton = (Button) headview.findViewById(R.listheadid.firbutton);
		Button mHlasButton = (Button) headview.findViewById(R.listheadid.lasbutton);
		Button mHnexButton = (Button) headview.findViewById(R.listheadid.nexbutton);

		mHpageTextView = (TextView) headview.findViewById(R.listheadid.page);

		mHpreButton.setOnClickListener(myButtonClickListener);
		mHfirButton.setOnClickListener(myButtonClickListener);
		mHlasButton.setOnClickListener(myButtonClickListener);
		mHnexButton.setOnClickListener(myButtonClickListener);

		mHeadView = headview;
	}

	protected void initfootView(ListView pListView) {
		View footview = getLayoutInflater().inflate(R.layout.m_listview_footer,
				null);
		Button mPreButton = (Button) footview.findViewById(R.listfootid.prebutton);
		Button mFirButton = (Button) footview.findViewById(R.listfootid.firbutton);
		Button mLasButton = (Button) footview.findViewById(R.listfootid.lasbutton);
		Button mNexButton = (Button) footview.findViewById(R.listfootid.nexbutton);

		mPageTextView = (TextView) footview.findViewById(R.listfootid.page);

		mPreButton.setOnClickListener(myButtonClickListener);
		mFirButton.setOnClickListener(myButtonClickListener);
		mLasButton.setOnClickListener(myButtonClickListener);
		mNexButton.setOnClickListener(myButtonClickListener);

		mFootView = footview;

	}

	/**
	 * Header and footer buttons share the same four actions: first, previous, next and last. At a
	 * boundary each shows a toast and starts no load; otherwise it sets mPage and loads.
	 */
	protected class MyButtonClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.listheadid.firbutton: {

				if (mPage == 1) {
					showToast("已经是首页了");
					break;
				}
				mPage = 1;
				LoadPmList hfirList = new LoadPmList();
				hfirList.execute();
			}
				break;
			case R.listheadid.prebutton: {
				// Decrements before checking, so on page 1 mPage briefly becomes 0, is put back to
				// 1, and no load starts.
				mPage = mPage - 1;
				if (mPage <= 0) {
					showToast("已经是首页了");
					mPage = 1;
					break;
				}

				LoadPmList hpreList = new LoadPmList();
				hpreList.execute();

			}
				break;
			case R.listheadid.nexbutton: {
				// With mPage 3 and mAllpage 3, 3 + 1 > 3 gives the last-page toast and leaves
				// mPage unchanged.
				if ((mPage + 1) > mAllpage) {
					showToast("已经是尾页了");
					break;
				}
				mPage = mPage + 1;
				LoadPmList hnexList = new LoadPmList();
				hnexList.execute();

			}
				break;

			case R.listheadid.lasbutton: {
				if (mPage == mAllpage) {
					showToast("已经是尾页了");
					break;
				}
				mPage = mAllpage;

				LoadPmList hlasList = new LoadPmList();
				hlasList.execute();

			}
				break;
			case R.listfootid.firbutton: {
				if (mPage == 1) {
					showToast("已经是首页了");
					break;
				}
				mPage = 1;

				LoadPmList firList = new LoadPmList();
				firList.execute();

			}
				break;
			case R.listfootid.prebutton: {
				mPage = mPage - 1;
				if (mPage <= 0) {
					showToast("已经是首页了");
					mPage = 1;
					break;
				}

				LoadPmList prelist = new LoadPmList();
				prelist.execute();

			}
				break;
			case R.listfootid.nexbutton: {
				if ((mPage + 1) > mAllpage) {
					showToast("已经是尾页了");
					break;
				}
				mPage = mPage + 1;

				LoadPmList nexList = new LoadPmList();
				nexList.execute();

			}
				break;
			case R.listfootid.lasbutton: {
				if (mPage == mAllpage) {
					showToast("已经是尾页了");
					break;
				}
				mPage = mAllpage;

				LoadPmList lasList = new LoadPmList();
				lasList.execute();

			}
				break;

			}
		}
	}

	protected class PmListItemClickListener implements
			android.widget.AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {

			try {

				if (checkLogin()) {
					if (mFlag) {
						// skip the header and footer rows added for paging
						position = position - 1;
						// After the shift, -1 is the header row and the adapter's row count is
						// the footer row. mFlag is set when the header is added.
						if (position == -1 || position == myAdapter.getCount()) {
							return;
						}
					}
					// A missing key throws JSONException; it is caught below, and the tap then
					// does nothing more.
					String pmTouid = mExtJSONObjects.get(position).getString(
							"touid");
					String pmSendID = mExtJSONObjects.get(position).getString(
							"msgfromid");
					mExtJSONObjects.get(position).getString("msgtoid");
					String oAuthorID = mExtJSONObjects.get(position)
							.getString("uid");
					String pmSendName = mExtJSONObjects.get(position)
							.getString("msgfrom");
					String pmReceivesName = mExtJSONObjects.get(position)
							.getString("tousername");

					// When uid equals msgfromid, the receiver's name is passed on; otherwise the
					// sender's name is. getView applies the same rule to choose the row label.
					if (oAuthorID.equals(pmSendID)) {
						mUserName = pmReceivesName;
					} else {
						mUserName = pmSendName;
					}

					// The touid, the chosen user name and the uid are joined into the query string
					// of a pmchatlist URI that IntentHelper turns into an Intent.
					Intent pmIntent = IntentHelper.getIntent("lenovobbs://pmchatlist?touid="
							+ pmTouid
							+ "&username="
							+ mUserName
							+ "&authorid="
							+ oAuthorID);
					startActivity(pmIntent);
				} else {
					showToast("请先登录后才能继续浏览");
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

	}
	
	
	/**
	 * The row values live in fields because the dialog listener runs later and reads them; each
	 * long press overwrites them.
	 */
	private class pmListLongClick implements AdapterView.OnItemLongClickListener {
		
		private Long oTouid;
		Dialog dialog = null;
		String pmSendID = null;
		String pmReceivesID = null;
		String oAuthorID = null;
		String pmSendName = null;
		String pmReceivesName = null;
	
		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
		
			try {
				if (checkLogin()) {
					// Shift past the header row, which mFlag tells is present. The header and
					// footer rows hold no conversation.
					if (mFlag) {
						position = position - 1;
						if (position == -1 || position == myAdapter.getCount()) {
							return false;
						}
					}
					oTouid = mExtJSONObjects.get(position).getLong("touid");
					pmSendID = mExtJSONObjects.get(position).getString("msgfromid");
					pmReceivesID = mExtJSONObjects.get(position).getString("msgtoid");
					oAuthorID = mExtJSONObjects.get(position).getString("authorid");
					pmSendName = mExtJSONObjects.get(position).getString("msgfrom");
					pmReceivesName = mExtJSONObjects.get(position).getString("tousername");
					if (oAuthorID.equals(pmSendID)) {
						mUserName = pmReceivesName;
					} else {
						mUserName = pmSendName;
					}
					
					// The touid is read as a long and turned back into a string, for example 1234
					// becomes "1234". DeleteAllTask later compares that string with each row's
					// touid string.
					pmUserID = String.valueOf(oTouid);
					Log.i("TAG", "mtouid " + mToUid);
					AlertDialog.Builder builder = new AlertDialog.Builder(PMActivity.this);
					builder.setTitle("操作");
					DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() { 
						@Override
						public void onClick(
								DialogInterface arg0,
								int which) {
							// which is the index of the chosen item in R.array.hobby. Index 0
							// opens PostPmActivity with authorid passed as a long; any other index
							// starts the delete.
							if (which == 0) {
								Intent intent = new Intent(
										PMActivity.this,
										PostPmActivity.class);
								intent.putExtra(
										"authorid",
										Long.parseLong(oAuthorID));
								Log.i("TAG", "id= "
										+ oAuthorID);
								startActivity(intent);
							}else{
								Log.i("TAG", " id : "+ pmUserID);
								DeleteAllTask deleteAllTask = new DeleteAllTask();
								deleteAllTask.execute();
							} 
						}
					};
					builder.setItems(R.array.hobby, listener);
					dialog = builder.show();
					dialog.setCanceledOnTouchOutside(true); 
				} else {
					showToast("请先登录后才能继续浏览");
				}
			
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
			// Returning true consumes the long press, so no regular item click follows it, even
			// when the user is not logged in or a JSON error occurred.
			return true;
		}
		
	}

	/**
	 * Fetches page mPage in the background and publishes the rows, the total count and the page
	 * count on the UI thread.
	 */
	private class LoadPmList extends AsyncTask<Void, Void, Integer> {
		private List<ExtJSONObject> oList = null;
		private int oAllcount = 0;
		private String oToUid;
		private Map<String, ExtJSONObject> oMap;
		private List<Map<String, ExtJSONObject>> oMaps = new ArrayList<Map<String, ExtJSONObject>>();

		ExtJSONObject object = null;

		@Override
		protected void onPreExecute() {
			showProgressDialog("正在加载,请稍候...");
			mTextView.setText("加载中..");
			mTextView.setGravity(Gravity.CENTER);
			super.onPreExecute();
		}

		@Override
		protected Integer doInBackground(Void... params) {
			// mPage is read when the background work starts; a doAction result of 1 means success.
			ActionPmList oPmList = new ActionPmList(PMActivity.this, mPage);
			int oResult = oPmList.doAction();
			if (oResult == 1) {
				try {
					oList = oPmList.getExtJSONObjectList();
					// allcount is the total number of conversations across all pages and drives
					// the page count.
					oAllcount = oPmList.getJSONData().getInt("allcount");
					for (int i = 0; i < oList.size(); i++) {
						oMap = new HashMap<String, ExtJSONObject>();
						object = oList.get(i);
						oToUid = object.getString("touid");
						oMap.put(oToUid, object);
						oMaps.add(oMap);
					}
				} catch (JSONException e1) {
					e1.printStackTrace();
				}
			}
			return oResult;
		}

		@Override
		protected void onPostExecute(Integer result) {

			// If page 2 is shown and "next" sets mPage to 3 but the load fails, mPage falls back
			// to 2, so the next press starts again from the page actually shown.
			if (result == 1)
				mShownPage = mPage;
			else
				mPage = mShownPage;
			if (result == 1) {

				mListView.setVisibility(View.VISIBLE);
				mAllcount = oAllcount;
				// Fifteen rows per page, the same as the cap in MyAdapter.getCount.
				int oCount = 15;
				mExtJSONObjects = oList;
				mPmList = oMaps;
				// Page count is the ceiling of allcount over 15 rows per page, e.g. 30 gives 2
				// pages and 31 gives 3. With allcount 0 the list is hidden and mAllpage is 1.
				if ((oAllcount > 0) && (oAllcount <= oCount)) {
					mAllpage = 1;
				} else if (oAllcount > oCount) {
					if (oAllcount % oCount == 0) {
						mAllpage = oAllcount / oCount;
					} else {
						mAllpage = (oAllcount / oCount) + 1;
					}
				} else if (oAllcount == 0) {
					mAllpage = 1;
					mListView.setVisibility(View.GONE);
				}

				// The header and footer are added at most once and only when there are at least
				// two pages; no code here removes them when a later load has fewer pages.
				if (!mFlag) {
					if (mAllpage > 1) {
						mFlag = true;
						mListView.addHeaderView(mHeadView);
						mListView.addFooterView(mFootView);
					}
				}
				// The page labels follow every load, so paging shows the page it moved to.
				mHpageTextView.setText(mPage + "/"+ mAllpage);
				mPageTextView.setText(mPage + "/"+ mAllpage);

			} else if (result != -10) {
				Log.i("TAG", "失败");
			}
			// Runs on both success and failure; after a failure the previous rows stay in place.
			myAdapter.notifyDataSetChanged();
			mListView.setAdapter(myAdapter);
			// After a failure mAllcount keeps its previous value, so the text still shows the last
			// known total.
			mTextView.setText("共有 " + mAllcount + " 条信息");
			mTextView.setGravity(Gravity.CENTER);
			dismissProgressDialog();
		}
	}

	/**
	 * Deletes the conversation for pmUserID on the server; only after the server reports success
	 * does it drop the matching local row and reload the page.
	 */
	protected class DeleteAllTask extends AsyncTask<Void, Void, Integer> {
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showProgressDialog("正在删除,请稍候...");
		}

		@Override
		protected Integer doInBackground(Void... params) {
			
			// pmUserID is read on the background thread and was set by the long press that started
			// this task.
			ActionDeleteAllPm oDeleteAllPm = new ActionDeleteAllPm(pmUserID);
			int result = oDeleteAllPm.doAction(); 
			
			return result;
		}

		@Override
		protected void onPostExecute(Integer result) {

			if (result == 1) {
				// Only the first entry whose touid matches is removed, and the loop stops there.
				// The list is changed here, on the UI thread, and only after the server deleted.
				for (int i = 0; i < mExtJSONObjects.size(); i++) {
					ExtJSONObject object = mExtJSONObjects.get(i);
					try {
						String uid = object.getString("touid"); 
						if (uid.equals(pmUserID)) {
							mExtJSONObjects.remove(object);
							break;
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				// The reload replaces mExtJSONObjects once it succeeds, so the local removal above
				// only shows until the new rows arrive.
				initPmList();
				mListView.setAdapter(myAdapter);// 填充控件
				myAdapter.notifyDataSetChanged();
			}
			dismissProgressDialog();
		}

	}

	/**
	 * Inflates a new login layout on each call, so the account and password fields start empty
	 * every time the dialog opens.
	 */
	public void initView() {
		DialogView = LayoutInflater.from(this).inflate(R.layout.dialog, null);
		btn_Pos = (Button) DialogView.findViewById(R.login_id.login);
		btn_Nag = (Button) DialogView.findViewById(R.login_id.cancel);
		tName = (TextView) DialogView.findViewById(R.login_id.Account);
		tPwd = (TextView) DialogView.findViewById(R.login_id.Pwd);
	}

	public void initPmList() {
        LoadPmList oLoadPmList = new LoadPmList();
        oLoadPmList.execute();
	}

	/**
	 * Shows the dialog immediately; the builder it returns has already been shown. Login runs on a
	 * background thread, and only after a result of 1 are user details fetched.
	 */
	public AlertDialog.Builder LoginDialog() {
		initView();
		AlertDialog.Builder dlg = new AlertDialog.Builder(this);
		dlg.setTitle("登录框");
		dlg.setView(DialogView);
		dialog = dlg.show();
		btn_Pos.setOnClickListener(new View.OnClickListener() {
			
				@Override
				public void onClick(View v) {
					mAccount = tName.getText().toString();
					mPwd = tPwd.getText().toString();
					// Both trimmed values must be non-empty; otherwise a toast is shown and no
					// request is sent.
					if (!"".equals(mAccount.trim()) && !"".equals(mPwd.trim())) {
						new AsyncTask<Void, Void, Integer>() {
							private ExtJSONObject mUserData;

							@Override
							protected Integer doInBackground(Void... params) {
								ActionLogin oActionLogin = new ActionLogin(mAccount,mPwd);
								int oLoginResult = oActionLogin.doAction();
								if (oLoginResult == 1) {
									ActionUserDetail oLoadUserDetail = new ActionUserDetail();
									oLoadUserDetail.doAction();
									mUserData = oLoadUserDetail.getJSONData();
								}
								return oLoginResult;
							}

							@Override
							protected void onPostExecute(Integer p_Result) {
								mResult = p_Result.intValue();
								if (mResult == 1) {
									// After the user data is stored, onPrepareOptionsMenu finds it
									// non-null and shows the exit and logout items.
									AppRuntime.setUserData(mUserData);
									showToast("登录成功");
									LoadPmList oLoadZhuTie = new LoadPmList();
									oLoadZhuTie.execute();
									// This runs before the new rows arrive; the list itself
									// refreshes in LoadPmList.onPostExecute.
									myAdapter.notifyDataSetChanged();
									dialog.dismiss();
								} else if (mResult == -10) {
									showToast("请检查账号");
								} else if (mResult == -1) {
									showToast("登录失败");
								}
							}
						}.execute();

					} else {
						showToast("账号与密码不能为空");
					}
				}
			});
		// Cancel only closes the dialog; no load starts.
		btn_Nag.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		return dlg;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean oResult;
		if (keyCode == KeyEvent.KEYCODE_BACK) {

			new AlertDialog.Builder(this)
					.setTitle("提示")
					.setMessage("您确定要退出乐论坛吗？")
					.setNegativeButton("取消",
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {

								}
							})
					.setPositiveButton("确定",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int whichButton) {
									finish();
								}
							}).show();
			oResult = true;
		} else {
			oResult = super.onKeyDown(keyCode, event);
		}
		return oResult;
	}
	
	@Override
	protected void onResume() {
		super.onResume();		
		if (isNetworkAvailable()) {
			if(mFlag2) {
				mFlag2 = false;
				if (checkLogin()) {
					initloadView();
				}else{
					LoginDialog();  //登录窗口
				}
			}
		}else{
			Toast.makeText(PMActivity.this, "网络连接失败", Toast.LENGTH_SHORT).show();
		}
		
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case 0:
			if (isNetworkAvailable()) {
				if (checkLogin()) {
					initloadView();
				}else{
					Intent intent = IntentHelper.getIntent("lenovobbs://login2?tag=" + INDEX);
					startActivity(intent);
				}
				
			} else {
				showToast("无网络");
			}
			break;
		case 1: // 设置
			Intent intent = IntentHelper.getIntent("lenovobbs://seting");
			startActivity(intent);
			break;
		case 2: // 退出
			new AlertDialog.Builder(this)
			.setTitle("提示")
			.setMessage("您确定要退出乐论坛吗？")
			.setNegativeButton("取消",new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog,int which) {

				}
			})
			.setPositiveButton("确定", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int whichButton) {
					// The menu exit sets the must-refresh flag before finishing; the back-key exit
					// does not.
					AppRuntime.setMust_Refresh(true);
					finish();
				}
			}).show();
			
			break;
			
		case 3: // 注销
			logout();
			break;
		}
		return false;
	}

	/**
	 * Clears the cookie store and user data and raises both runtime flags, then finishes this
	 * screen and opens maintab with the INDEX tag.
	 */
	protected void logout() {
		HttpRequestClient.clearCookieStore();
		AppRuntime.setUserData(null);
		AppRuntime.setMust_Refresh(true);
		AppRuntime.setLogin_State_Changed(true);
		Intent oLoginIntent = IntentHelper.getIntent("lenovobbs://maintab?tag=" + INDEX);
		finish();
		startActivity(oLoginIntent);
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		menu.add(Menu.NONE, 0, Menu.NONE, "刷新");
		menu.add(Menu.NONE, 1, Menu.NONE, "设置");
		menu.add(Menu.NONE, 2, Menu.NONE, "退出");
		// getItem uses position, which equals the item id here because the items are added in
		// order 0 to 3.
		menu.getItem(2).setVisible(false);
		menu.add(Menu.NONE, 3, Menu.NONE, "注消");
		menu.getItem(3).setVisible(false);
		return true;
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// The exit and logout items are visible only while AppRuntime holds user data.
		ExtJSONObject object = AppRuntime.getUserData();
		if (object != null ) {
			menu.getItem(2).setVisible(true);
			menu.getItem(3).setVisible(true);
		} else {
			menu.getItem(2).setVisible(false);
			menu.getItem(3).setVisible(false);
		}
		return super.onPrepareOptionsMenu(menu);
	}

	/**
	 * Caches a row's subviews in the row view's tag, so a recycled view needs no findViewById
	 * calls.
	 */
	private static class ViewHodler {
		private TextView tv_date;
		private TextView tv_name;
		private TextView tv_sendo;
		private TextView tv_content;
		private ImageView iv_photo;

	}

	private class MyAdapter extends BaseAdapter {
		int count = 15;

		@Override
		public int getCount() {
			if (mExtJSONObjects != null) {
				// For example, 20 rows give 15, 7 give 7, and a null list gives 0.
				if (mExtJSONObjects.size() < count) {
					return mExtJSONObjects.size();
				}
				return count;
			}
			return 0;
		}

		@Override
		public Object getItem(int position) {
			ExtJSONObject object = mExtJSONObjects.get(position);
			return object;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * A bitmap the loader can return at once is shown directly; otherwise the loading
		 * placeholder is shown and the callback fills the view later. An error id of 0 or less
		 * leaves the view unchanged on failure.
		 */
		public void setImageValue(ImageView p_ImageView, String p_Tag, String p_Url, int p_Width,
                int p_Height, int p_LoadingImageResourceID, final int p_ErrorImageResourceID) {
            Bitmap oBitmap = AppUtility.ImageLoader.loadImage(p_Tag, p_Url, p_Width, p_Height, new AsyncImageLoader.ImageCallback() {
                @Override
                public void imageLoaded(int p_Result, String p_Tag, Bitmap p_Bitmap) {
                	
                    // The view is looked up by tag instead of using p_ImageView. A row view
                    // recycled for another conversation carries that row's plid, so a late image
                    // cannot land in the wrong row.
                    ImageView oImageView = (ImageView)getListView().findViewWithTag(p_Tag);
                    if (oImageView != null) {
                        if (p_Result == 1) {
                            oImageView.setImageBitmap(p_Bitmap);
                        } else {
                            if (p_ErrorImageResourceID > 0) {
                                oImageView.setImageResource(p_ErrorImageResourceID);
                            }
                        }
                    }
                }
            });

            if (oBitmap == null) {
                if (p_LoadingImageResourceID > 0) {
                    p_ImageView.setImageResource(p_LoadingImageResourceID);
                }
            } else {
                p_ImageView.setImageBitmap(oBitmap);
            }
        }

        protected View getListView() {
            return mListView;
        }
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHodler mViewHodler;
			if (convertView == null) {
				mViewHodler = new ViewHodler();
				convertView = getLayoutInflater().inflate(
						R.layout.m_pmlist_item, null);
				mViewHodler.tv_content = ((TextView) convertView.findViewById(R.m_pmid.content));
				mViewHodler.tv_name = ((TextView) convertView.findViewById(R.m_pmid.author));
				
				mViewHodler.tv_date = ((TextView) convertView.findViewById(R.m_pmid.dateline));
				mViewHodler.iv_photo = ((ImageView) convertView.findViewById(R.m_pmid.userphoto));
				mViewHodler.tv_sendo = ((TextView) convertView.findViewById(R.m_pmid.sendto));
				convertView.setTag(mViewHodler);
			} else {

				mViewHodler = (ViewHodler) convertView.getTag();
				// Clears the recycled row so stale text and photos do not show while the new row's
				// image loads.
				resetViewHolder(mViewHodler);
			}

			String subject = null;
			String oReceivename = null;
			String oSendname = null;
			String odateStr = null;
			String oAuthorID = null;
			String oSendid = null;
			String oReceive= null;
			String oPlid = null;
			try {
				oPlid = mExtJSONObjects.get(position).getString("plid");
				subject = mExtJSONObjects.get(position).getString("message");
				oReceivename = mExtJSONObjects.get(position).getString("tousername");
				oSendname = mExtJSONObjects.get(position).getString("msgfrom");
				String date = mExtJSONObjects.get(position).getString("lastdateline");
				oAuthorID = mExtJSONObjects.get(position).getString("uid");
				oSendid = mExtJSONObjects.get(position).getString("msgfromid");
				oReceive =mExtJSONObjects.get(position).getString("msgtoid");
				// Integer.parseInt throws NumberFormatException, which the JSONException catch
				// below does not handle.
				odateStr = AppUtility.formatRelativeTime(Integer.parseInt(date));

			} catch (JSONException e) {
				e.printStackTrace();
			}
			if(oAuthorID.equals(oSendid)){
				mViewHodler.tv_sendo.setText("发送给");
				mViewHodler.tv_name.setText(oReceivename);
			}else{
				mViewHodler.tv_sendo.setText("来自");
				mViewHodler.tv_name.setText(oSendname);
			}
			mViewHodler.tv_content.setText(subject);
			mViewHodler.tv_date.setText(odateStr);
			String oPhotoId;
			// The photo shows the other party: the receiver when uid equals the sender id,
			// otherwise the sender.
			if(oAuthorID.equals(oSendid)){
				oPhotoId = oReceive;
			}else{
				oPhotoId = oSendid;
			}
			String userFaceUrl = AppUtility.getResourceString(R.string.apiuserphotourl) + "uid=" + oPhotoId+ "&size=middle";
			// The tag must be set before setImageValue, because the load callback finds this view
			// by that tag.
			mViewHodler.iv_photo.setTag(oPlid);
			// Requests a 100 by 100 image with the default user picture as placeholder; -1 means
			// no error image.
			setImageValue(mViewHodler.iv_photo, oPlid, userFaceUrl, 100, 100,
					R.drawable.userimage, -1);

			return convertView;
		}
		

		protected void resetViewHolder(ViewHodler p_ViewHolder) {
            p_ViewHolder.tv_content.setText(null);
            p_ViewHolder.tv_name.setText(null);
            p_ViewHolder.iv_photo.setImageDrawable(null);
            p_ViewHolder.tv_date.setText(null);
            p_ViewHolder.tv_sendo.setText(null);
        }

	}

}
