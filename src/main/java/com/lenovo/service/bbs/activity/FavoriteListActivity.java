/*
 * Shows the signed-in user's followed threads as a paged list, fetching each page from the server
 * in a background task and letting the user open a thread or unfollow it. The first resume with a
 * network connection triggers the automatic load; after that, the refresh button and the refresh
 * menu item reload. Each load runs MyLoadTask, which fetches page mPage through ActionFavorite and
 * then, on the UI thread, replaces mExtJSONObjects and rebinds MyAdapter. Header and footer pager
 * bars are built in onCreate but attached only when a load first reports more than one page; their
 * buttons change mPage and start a new load. Unfollowing puts the row's favid in mFavoid, runs
 * DeleteFavoriteTask, and reloads the current page on success.
 */
package com.lenovo.service.bbs.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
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
import com.lenovo.service.bbs.biz.ActionDeleteFavorite;
import com.lenovo.service.bbs.biz.ActionFavorite;
import com.lenovo.service.bbs.http.HttpRequestClient;
import com.lenovo.service.bbs.json.ExtJSONArray;
import com.lenovo.service.bbs.json.ExtJSONObject;
import com.lenovo.service.bbs.utility.AppUtility;
import com.lenovo.service.bbs.utility.AsyncImageLoader;
import com.lenovo.service.bbs.utility.IntentHelper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

/**
 * 我的关注
 */
public class FavoriteListActivity extends ActivityBase  {

	private Button login;
	private TextView mPageTextView, mHpageTextView;
	private ListView mListView;
	private View mHeadView;
	private View mFootView;
	private Button mFirButton, mPreButton, mNexButton, mLasButton, mHfirButton,
			mHpreButton, mHnexButton, mHlasButton;
	/**
	 * 1-based page number sent to ActionFavorite; the pager buttons keep it between 1 and mAllpage
	 * before starting a load.
	 */
	private int mPage = 1;
	private TextView mAllCount;	
	/**
	 * Total page count from the last successful load; being static it is shared by every instance
	 * of this class.
	 */
	private static int mAllpage = 1;
	private MyAdapter myAdapter;
	private MyButtonClickListener myButtonClickListener = null;
	private ExtJSONArray mForumJsonArray;
	/**
	 * Rows currently shown, replaced as a whole by MyLoadTask.onPostExecute and read by index from
	 * the adapter, the item click listener and the unfollow listener.
	 */
	private List<ExtJSONObject> mExtJSONObjects;
	private ExtJSONObject mForumJsonObject;
	/**
	 * Total follow count reported by the server, shown in the mAllCount text.
	 */
	private int myAllCount;
	private long tId;
	private int mRemoveID;
	/**
	 * Turns true once the header and footer have been added to the list, so they are added at most
	 * once.
	 */
	private boolean mFlag = false;
	/**
	 * Set on the first resume that has a network connection, so later resumes do not reload on
	 * their own.
	 */
	private boolean mFlag3 = false;
	private int mPosition;// 删除的pos哦
	/**
	 * favid of the row being unfollowed; written by the cancel button listener before
	 * DeleteFavoriteTask reads it in the background.
	 */
	private int mFavoid;
	private static int mFLAG = 2;
	private ViewHodler hodler;
	private int mRemoveFid;
	/**
	 * Passed as the tag query parameter in the login and main-tab URIs.
	 */
	private static int INDEX = 2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView, so both requests come first.
		requestWindowFeature(Window.FEATURE_NO_TITLE);//不显示标题栏
		// 启用标题栏进度指示
		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		setContentView(R.layout.m_favoritelist);
		initTitleBar(R.postblog_id.titlebar,TITLEBAR_MODE_TEXT);
		//取得重新登陆按钮view对象
		TextView view = (TextView) this.findViewById(R.m_favoriteid.plogin);
		// 关注总数视图
		mAllCount = (TextView) findViewById(R.m_favoriteid.prompt);
		mAllCount.setGravity(Gravity.CENTER);//设置字体居中
		mListView = (ListView) findViewById(R.m_newestlistaid.lv);
		// 可以用一个实例化对象，多次用于事件监听
		myButtonClickListener = new MyButtonClickListener();
		// Needs myButtonClickListener to exist already, or the pager buttons would be given a null
		// listener.
		initInflateView();
		mExtJSONObjects = new ArrayList<ExtJSONObject>();
		myAdapter = new MyAdapter();
		// Only wires the refresh button; the first load happens in onResume.
		Refiesh();
		// 添加收藏点击事件
		mListView.setOnItemClickListener(new FavoriteClickListener());
	}

	@Override
	protected void initTitleBar(int p_TitleBarID, int p_Mode) {
		super.initTitleBar(p_TitleBarID, TITLEBAR_MODE_TEXT);
		this.setTitleBarText("乐论坛");
	}

	/**
	 * 刷新
	 */
	private void Refiesh() {
		// 取得刷新按键
		Button reButton = (Button) this.findViewById(R.m_favoriteid.refresh);
		reButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// When logged in, reloads page mPage as it stands; otherwise opens the login
				// screen with the INDEX tag.
				if(checkLogin()){
					initFavoritelist();
				}else {
					Intent intent = IntentHelper.getIntent("lenovobbs://login2?tag="+INDEX);
					FavoriteListActivity.this.startActivity(intent);
				}
			}
		});

	}

	/**
	 * 初始化 浮动view
	 */
	protected void initInflateView() {
		initheadView(mListView);
		initfootView(mListView);
	}

	protected void initheadView(ListView pListView) {
		// ---------------------头部部分
		View headview = getLayoutInflater().inflate(
				R.layout.m_listview_header, null);
		// These locals shadow the button fields of the same names, so only mHpageTextView and
		// mHeadView are kept from the header.
		Button mHpreButton = (Button) headview
				.findViewById(R.listheadid.prebutton);
		Button mHfirButton = (Button) headview
				.findViewById(R.listheadid.firbutton);
		Button mHlasButton = (Button) headview
				.findViewById(R.listheadid.lasbutton);
		Button mHnexButton = (Button) headview
				.findViewById(R.listheadid.nexbutton);
		mHpageTextView = (TextView) headview.findViewById(R.listheadid.page);

		// 设置监听器
		mHpreButton.setOnClickListener(myButtonClickListener);
		mHfirButton.setOnClickListener(myButtonClickListener);
		mHlasButton.setOnClickListener(myButtonClickListener);
		mHnexButton.setOnClickListener(myButtonClickListener);

		// 取得整个view
		mHeadView = headview;

		Log.i("TAG", "head");
	}

	protected void initfootView(ListView pListView) {
		// ------------------底部部分
		View footview = getLayoutInflater().inflate(
				R.layout.m_listview_footer, null);
		Button mPreButton = (Button) footview
				.findViewById(R.listfootid.prebutton);
		Button mFirButton = (Button) footview
				.findViewById(R.listfootid.firbutton);
		Button mLasButton = (Button) footview
				.findViewById(R.listfootid.lasbutton);
		Button mNexButton = (Button) footview
				.findViewById(R.listfootid.nexbutton);
		mPageTextView = (TextView) footview.findViewById(R.listfootid.page);
		// 设置监听器
		mPreButton.setOnClickListener(myButtonClickListener);
		mFirButton.setOnClickListener(myButtonClickListener);
		mLasButton.setOnClickListener(myButtonClickListener);
		mNexButton.setOnClickListener(myButtonClickListener);

		mFootView = footview;

		Log.i("TAG", "foot");
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Without a connection only a toast is shown, and mFlag3 stays false, so the next resume
		// tries the first load again.
		if (this.isNetworkAvailable()) {
			Log.i("TAG", "flag = " + mFlag3);
			if (!mFlag3) {
				mFlag3 = true;
				if(checkLogin()){
					initFavoritelist();
				}else {
					Intent intent = IntentHelper.getIntent("lenovobbs://login2?tag="+INDEX);
					FavoriteListActivity.this.startActivity(intent);
				}
			}
		} else {
			Toast.makeText(FavoriteListActivity.this, "网络连接失败",
					Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * 加载关注列表
	 */
	private void initFavoritelist() {
		// A new task is created for each load because an AsyncTask instance can be executed only
		// once.
		MyLoadTask task = new MyLoadTask();
		task.execute();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean returnValue = true;
		// 按返回
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			new AlertDialog.Builder(this)
					.setTitle("提示")
					.setMessage("您确定要退出乐论坛吗？")
					.setNegativeButton("取消",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
								}
							})
					.setPositiveButton("确定",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
									// 标识--返回上一界面需要刷新
									AppRuntime.setMust_Refresh(true);
									finish();

								}
							}).show();
			return true;
		} else
			returnValue = super.onKeyDown(keyCode, event);

		return returnValue;
	}

	// 判断网络是否连接上
	@Override
	public boolean isNetworkAvailable() {
		// Returns true as soon as any network reports CONNECTED; returns false when the manager is
		// null (with a toast), when the array is null, or when none is connected.
		ConnectivityManager manager = (ConnectivityManager) this
				.getApplicationContext().getSystemService(
						Context.CONNECTIVITY_SERVICE);

		if (manager == null) {
			Toast.makeText(this, "getSystemService rend null", Toast.LENGTH_LONG).show();
		} else {
			NetworkInfo[] networkInfo = manager.getAllNetworkInfo();

			if (networkInfo != null) {
				for (int i = 0; i < networkInfo.length; i++) {
					if (networkInfo[i].getState() == NetworkInfo.State.CONNECTED) {
						return true;
					}
				}
			}

			return false;
		}
		return false;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		Intent intent;
		// Ids match those added in onCreateOptionsMenu: 0 refresh, 1 settings, 2 exit, 3 logout;
		// every case returns false.
		switch (item.getItemId()) {
		// 刷新OptionMenu
		case 0:
			if (this.isNetworkAvailable()) {
				if(checkLogin()){
					initFavoritelist();
				}else {
					intent = IntentHelper.getIntent("lenovobbs://login2?tag=" + INDEX);
					startActivity(intent);
				}
			} else {
				showToast("无网络");
			}
			break;
		// 设置OptionMenu
		case 1:
			intent = IntentHelper.getIntent("lenovobbs://seting");
			startActivity(intent);
			break;
		// 退出
		case 2:
			new AlertDialog.Builder(FavoriteListActivity.this)
					.setTitle("提示")
					.setMessage("您确定要退出乐论坛吗？")
					.setNegativeButton("取消",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
								}
							})
					.setPositiveButton("确定",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
									// 标识--返回上一界面需要刷新
									AppRuntime.setMust_Refresh(true);
									finish();

								}
							}).show();
			break;

		// 注销
		case 3:
			logout();
			break;
		default:
			break;
		}
		return false;
	}

	/**
	 * Clears cookies and user data, sets the refresh and login-state-changed flags, then finishes
	 * and opens the main tab with the INDEX tag.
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
		menu.add(0, 0, 0, "刷新");
		menu.add(0, 1, 0, "设置");
		menu.add(0, 2, 0, "退出");
		// getItem takes a position, which equals the id here because all four items share order 0
		// and keep the order they were added in.
		menu.getItem(2).setVisible(false);// 需要登陆后显示
		menu.add(0, 3, 0, "注消");
		menu.getItem(3).setVisible(false);//需要登陆后显示
		return true;
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {//这里控制是否显示需要登陆
		// Exit and logout are shown only while AppRuntime holds user data.
		ExtJSONObject oJsonObject = AppRuntime.getUserData();
		if (oJsonObject != null) {
			menu.getItem(2).setVisible(true);
			menu.getItem(3).setVisible(true);
		} else {
			menu.getItem(2).setVisible(false);
			menu.getItem(3).setVisible(false);
		}
		return super.onPrepareOptionsMenu(menu);
	}

	/**
	 * Shows a progress dialog, calls ActionDeleteFavorite with mFavoid off the UI thread, and
	 * treats a result of 1 as success.
	 */
	private class DeleteFavoriteTask extends AsyncTask<Void, Void, Integer> {

		@Override
		protected void onPreExecute() {
			showProgressDialog("正在取消关注, 请稍候...");
		}

		@Override
		protected Integer doInBackground(Void... params) {
			// 取消关注
			// 将该值传入此Action中进行网络请求
			ActionDeleteFavorite oDeleteFavorite = new ActionDeleteFavorite(
					FavoriteListActivity.this, mFavoid);
			return oDeleteFavorite.doAction();
		}

		protected void onPostExecute(Integer result) {
			// Any result other than 1 counts as failure; on success the current page is reloaded
			// before the toast.
			if (result == 1) {
				// 重新加载列表
				initFavoritelist();

				showToast("已取消关注");
			} else {
				showToast("取消关注失败");
			}
			dismissProgressDialog();
		}

	}

	/**
	 * Opens ForumActivity for the tapped row with the extras tid, authorname and authorid; when
	 * not logged in it only shows a toast.
	 */
	private class FavoriteClickListener implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			try {
				if (checkLogin()) {
					// While a header view is attached it sits at list position 0. Position 3 in
					// the ListView is therefore element 2 in mExtJSONObjects.
					position = position - mListView.getHeaderViewsCount();
					if (position < 0 || position >= myAdapter.getCount()) {
						return;
					}
					// A row missing any of these keys throws JSONException, which is logged, and
					// no screen is opened.
					mRemoveID = mExtJSONObjects.get(position).getInt("favid");
					tId = mExtJSONObjects.get(position).getLong("id");
					String tAuthorname = mExtJSONObjects.get(position)
							.getString("username");
					long tAuthorId = mExtJSONObjects.get(position).getLong(
							"userid");
					Log.i("TAG", "favoriteTID=" + tId);
					Intent oIntent = IntentHelper.getIntent();
					oIntent.putExtra("tid", tId);
					oIntent.putExtra("authorname", tAuthorname);
					oIntent.putExtra("authorid", tAuthorId);
					oIntent.setClass(FavoriteListActivity.this, ForumActivity.class);
					startActivity(oIntent);
				} else {
					showToast("请先登录后再浏览");
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

	}

	/**
	 * Binds rows of mExtJSONObjects to m_favorite_item views, each with subject, relative time,
	 * author, avatar and its own unfollow listener.
	 */
	private class MyAdapter extends BaseAdapter {

		/**
		 * Upper limit on rows shown, whatever the size of the list.
		 */
		int count = 20;
		String dateString = null;

		@Override
		public int getCount() {
			// For example, 25 loaded objects show 20 rows, 7 show 7, and a null list shows 0.
			return mExtJSONObjects != null ? ((mExtJSONObjects.size()) <= count ? mExtJSONObjects.size() : count) : 0;
		}

		@Override
		public Object getItem(int position) {
			ExtJSONObject oJsonObject = mExtJSONObjects.get(position);
			return oJsonObject;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			String oSubject = null;
			String oAuthorphoto = null;
			String oAuthorName = null;
			String oId = null;
			// If a key is missing, the fields read after it stay null, and dateString, being an
			// adapter field, keeps the value from the previous row.
			try {
				ExtJSONObject oFavoriteItem=mExtJSONObjects.get(position);
				oId = oFavoriteItem.getString("id");
				oAuthorName = oFavoriteItem.getString("username");
				dateString = AppUtility.formatRelativeTime(oFavoriteItem.getInt("dateline"));
				oSubject = oFavoriteItem.getString("title");
				oAuthorphoto = oFavoriteItem.getString("userid");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// A new row is inflated once and its child views are cached in a ViewHodler stored as
			// the tag; recycled rows reuse that holder.
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(R.layout.m_favorite_item, null);
				hodler = new ViewHodler();
				// 绑定视图
				hodler.t_username=(TextView) convertView.findViewById(R.m_forumid.author);
				hodler.t_Subject = (TextView) convertView.findViewById(R.m_forumid.subject);
				hodler.t_Dateline = (TextView) convertView.findViewById(R.m_forumid.dateline);
				hodler.t_Button = (Button) convertView.findViewById(R.favoriteid.cancel);
				hodler.t_photo=(ImageView) convertView.findViewById(R.favoriteid.authorimage);
				convertView.setTag(hodler);
			} else {
				hodler = (ViewHodler) convertView.getTag();
			}
			
			hodler.t_Subject.setText(oSubject);
			hodler.t_Dateline.setText(dateString);
			hodler.t_username.setText(oAuthorName);
			// A new listener is made on each bind, holding this adapter position, which indexes
			// mExtJSONObjects directly because adapter positions do not count headers.
			hodler.t_Button.setOnClickListener(new MyButtonOnclickListener(position));
			// 头像处理
			String userFaceUrl = AppUtility
					.getResourceString(R.string.apiuserphotourl)
					+ "uid="
					+ oAuthorphoto+"&size=middle";
			// The thread id is the tag so the image callback can find this ImageView; if the view
			// has since been bound to another row, its tag has changed and the late bitmap is not
			// applied to it.
			hodler.t_photo.setTag(oId);
			// 小图显示
			setImageValue(hodler.t_photo, oId, userFaceUrl, 100, 100, R.drawable.userimage, -1);

			return convertView;
		}

		private void resetView(ViewHodler pHodler){
			pHodler.t_Subject.setText(null);
			pHodler.t_Dateline.setText(null);
			pHodler.t_username.setText(null);
			pHodler.t_photo.setImageDrawable(null);
		}
		/**
		 * Shows a bitmap the loader returns at once; otherwise shows the loading drawable, and the
		 * callback later sets the bitmap, or the error image only when its id is above 0 (here -1,
		 * so the loading drawable stays on failure).
		 */
		public void setImageValue(ImageView p_ImageView, String p_Tag, String p_Url, int p_Width, int p_Height, final int p_LoadingImageResourceID, final int p_ErrorImageResourceID) {
			Bitmap oBitmap = AppUtility.ImageLoader.loadImage(p_Tag, p_Url, p_Width, p_Height, new AsyncImageLoader.ImageCallback() {
					public void imageLoaded(int p_Result, String p_Tag, Bitmap p_Bitmap) {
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
		protected View getListView(){
			return mListView;
		}
	}

	/**
	 * Fetches page mPage in the background and, on the UI thread, swaps in the rows, updates the
	 * page labels and count, and attaches the pager bars when they are first needed.
	 */
	private class MyLoadTask extends AsyncTask<String, Void, Integer> {
		/**
		 * These defaults of 1 are kept when the count fields cannot be read from the response.
		 */
		int oAllCount = 1;
		int oAllpage = 1;
		private ExtJSONArray oExtJSONArray;
		private List<ExtJSONObject> oList;

		@Override
		protected void onPreExecute() {
			showProgressDialog("正在加载数据,请稍候...");
			mAllCount.setText("加载中..");
			super.onPreExecute();
		}

		@Override
		protected Integer doInBackground(String... params) {
			// 我的关注
			ActionFavorite oActionFavorite = new ActionFavorite(
					FavoriteListActivity.this, mPage);
			// A result of 1 means success; the list is fetched whatever the result, and
			// onPostExecute uses it only on success.
			int result = oActionFavorite.doAction();
			// 获取JSON对象中的关于页面跳转的信息
			oList = oActionFavorite.getExtJsonList();
			try {
				// count1 is the total number of follows and allpage the total number of pages.
				oAllCount = oActionFavorite.getJSONData().getInt("count1");// 共有多少纪录
				oAllpage = oActionFavorite.getJSONData().getInt("allpage");// 一共有多少页

			} catch (JSONException e) {

				e.printStackTrace();
			}
			return result;
		}

		protected void onPostExecute(Integer result) {

			if (result == 1) {
				myAllCount = oAllCount;
				mExtJSONObjects = oList;
				if (mExtJSONObjects.size() > 0) {
					Log.i("TAG", "size +" + result);
					mListView.setVisibility(View.VISIBLE);
					mAllpage = oAllpage;
					// The adapter is cleared first because older ListView versions accept header
					// views only while no adapter is set.
					if (!mFlag) {
						if (mAllpage > 1) {
							mFlag = true;
							mListView.setAdapter(null);
							mListView.addHeaderView(mHeadView);
							mListView.addFooterView(mFootView);
						}
					}
					// For example, page 2 of 5 shows "2/5" in both bars.
					mHpageTextView.setText(mPage + "/" + String.valueOf(mAllpage));
					mPageTextView.setText(mPage + "/" + String.valueOf(mAllpage));
				} else {
					// An empty page hides the list, but the adapter is still rebound and the count
					// is still updated below.
					mListView.setVisibility(View.GONE);
					showToast("没有数据");
				}
				mListView.setAdapter(myAdapter);
				myAdapter.notifyDataSetChanged();

				mAllCount.setText("共有 " + myAllCount + " 条关注");

				dismissProgressDialog();
			} else {
				mListView.setVisibility(View.GONE);
				showToast("没有数据");
				dismissProgressDialog();
			}

		}

	}

	// 翻页按键监听
	protected class MyButtonClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			// Header and footer buttons have separate ids but run the same logic, so changes must
			// be made in both places.
			switch (v.getId()) {
			// 头部
			// 首页
			case R.listheadid.firbutton:
				if (mPage == 1) {
					showToast("已经是首页了");
				} else {
					mPage = 1;
					MyLoadTask hfirtask = new MyLoadTask();
					hfirtask.execute();
				}
				break;
			case R.listheadid.prebutton:
				// Decrements first: from page 1 it becomes 0, shows a toast and resets to 1
				// without loading; from page 3 it loads page 2.
				mPage--;
				if (mPage <= 0) {
					showToast("已经是首页了");
					mPage = 1;
				} else {
					MyLoadTask hpretask = new MyLoadTask();
					hpretask.execute();
				}
				break;
			case R.listheadid.nexbutton:
				// Moves on only when mPage+1 is at most mAllpage; for example, page 5 of 5 only
				// shows a toast.
				if (mPage + 1 > mAllpage) {
					showToast("已经是尾页了");
				} else {
					mPage++;
					MyLoadTask hnextask = new MyLoadTask();
					hnextask.execute();
				}
				break;
			case R.listheadid.lasbutton:
				if (mPage == mAllpage) {
					showToast("已经是尾页了");
				} else {
					// Jumps straight to the last known page, using mAllpage from the previous
					// load.
					mPage = mAllpage;
					MyLoadTask hlastask = new MyLoadTask();
					hlastask.execute();
				}
				break;
			// 底部
			case R.listfootid.firbutton:
				if (mPage == 1) {
					showToast("已经是首页了");
				} else {
					mPage = 1;
					MyLoadTask firtask = new MyLoadTask();
					firtask.execute();
				}
				break;
			case R.listfootid.prebutton:
				mPage--;
				if (mPage <= 0) {
					showToast("已经是首页了");
					mPage = 1;
				} else {
					MyLoadTask pretask = new MyLoadTask();
					pretask.execute();
				}
				break;
			case R.listfootid.nexbutton:
				if (mPage + 1 > mAllpage) {
					showToast("已经是尾页了");
				} else {
					mPage++;
					MyLoadTask nextask = new MyLoadTask();
					nextask.execute();
				}
				break;
			case R.listfootid.lasbutton:
				if (mPage == mAllpage) {
					showToast("已经是尾页了");
				} else {
					mPage = mAllpage;
					MyLoadTask lastask = new MyLoadTask();
					lastask.execute();
				}
				break;
			}
		}
	}

	// 大button按键监听 取消关注
	private class MyButtonOnclickListener implements View.OnClickListener {
		/**
		 * Holds the row index given at bind time; a click reads favid from whatever list
		 * mExtJSONObjects holds at that moment.
		 */
		private boolean is_visible = true;
		private int mPos;

		public MyButtonOnclickListener(int pos) {
			mPos = pos;
		}

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.favoriteid.cancel:
				try {
					mPosition = mPos;
					// mPosition is stored, but only mFavoid is passed on to DeleteFavoriteTask.
					mFavoid = mExtJSONObjects.get(mPos).getInt("favid");
					// 执行请求任务
					DeleteFavoriteTask task = new DeleteFavoriteTask();
					task.execute();
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;

			}

		}

	}
	    //复用优化相关实体类
		private class ViewHodler
		{
			/**
			 * Child views of one row, cached so that rebinding a recycled row skips findViewById.
			 */
			public TextView t_username;
			public TextView t_Subject;
			public TextView t_Dateline;
			public Button t_Button;
			public ImageView t_photo;
		}
}
