/*
 * Searches forum posts or users and shows one page of results at a time in a single ListView,
 * using background tasks and two adapters. onCreate chooses the mode. A system search intent runs
 * a post search with its query extra; any other intent's data URI host picks post or user search,
 * and the URI's last path segment is the keyword. Each task reads the shared 1-based mPage in the
 * background. Back on the main thread it turns the result count into mAllpage, attaches the paging
 * header and footer once, and swaps in the adapter's list. Paging buttons change mPage before
 * starting a task, and forum pages after the first go through the page URL saved by the previous
 * forum task.
 */
package com.lenovo.service.bbs.activity;

import android.app.SearchManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.lenovo.service.R;
import com.lenovo.service.bbs.app.AppRuntime;
import com.lenovo.service.bbs.biz.ActionForumPage;
import com.lenovo.service.bbs.biz.ActionForumSearch;
import com.lenovo.service.bbs.biz.ActionSearchUser;
import com.lenovo.service.bbs.json.ExtJSONObject;
import com.lenovo.service.bbs.utility.AppUtility;
import com.lenovo.service.bbs.utility.AsyncImageLoader;
import com.lenovo.service.bbs.utility.IntentHelper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

/**
 * Relies on ActivityBase for the title bar, toast, progress-dialog and network-check helpers used
 * below.
 */
public class SearchActivity extends ActivityBase {

	private Button mFirButton;
	private Button mPreButton;
	private Button mNexButton;
	private Button mLasButton;
	private TextView mPageTextView;
	private TextView mHpageTextView;
	private TextView mNote;
	private Button mHfirButton;
	private Button mHpreButton;
	private Button mHnexButton;
	private Button mHlasButton;
	private View mFootView;
	private View mHeadView;

	private ListView mListView;
	private LinearLayout mContainer;

	/**
	 * Current 1-based page; paging listeners set it before a task starts, and doInBackground reads
	 * it off the main thread.
	 */
	private int mPage = 1;
	/**
	 * One page count per instance, kept between searches; each successful task overwrites it,
	 * except when the result count is 0.
	 */
	private int mAllpage = 1;
	/**
	 * Last keyword passed to initForumList or initUserList; paging listeners reuse it so later
	 * pages query the same term.
	 */
	private String mKeyWord = null;

	/**
	 * Replaced as a whole by each forum task's result list; MyAdapter and MyListItemClickListener
	 * both index into it.
	 */
	private List<ExtJSONObject> mForumlist = new ArrayList<ExtJSONObject>();
	/**
	 * Replaced as a whole by each successful SearchUserTask; read by Useradapter.
	 */
	private List<ExtJSONObject> mUserlist = new ArrayList<ExtJSONObject>();
	private MyAdapter mAdapter = null;
	private Useradapter mUseradapter = null;
	private MyButtonClickListener myButtonClickListener = null;
	private UserListButtonClickListener mUserListButtonClickListener = null;

	/**
	 * Page URL returned by a forum search or page request; PageTask sends it back with mPage and
	 * then overwrites it with the newer value.
	 */
	private String mPageUrl;

	/**
	 * Becomes true once the header and footer are added to mListView, so later tasks do not add
	 * them again.
	 */
	private boolean mFlag = false;
	private boolean mInflateFlag = false;
	private boolean mLoginFlag = false;
	/**
	 * Lower-cased host of the launching data URI; it picks the search mode and the paging listener
	 * type.
	 */
	private String host = null;
	private String keyWord = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The no-title feature has to be requested before setContentView, so it comes before
		// super.onCreate and the layout inflation.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.a_search);
		mContainer = (LinearLayout) findViewById(R.search_id.list_container);

		mAdapter = new MyAdapter();
		mUseradapter = new Useradapter();
		myButtonClickListener = new MyButtonClickListener();
		mUserListButtonClickListener = new UserListButtonClickListener();

		AbsListView.LayoutParams params = new AbsListView.LayoutParams(AbsListView.LayoutParams.FILL_PARENT,
				AbsListView.LayoutParams.FILL_PARENT);
		mListView = new ListView(this);
		mListView.setLayoutParams(params);
		// A zero cache colour hint keeps the list from drawing an opaque fill behind its rows
		// while scrolling.
		mListView.setCacheColorHint(0);

		Intent intent = getIntent();

		// A system search intent always means a post search, so it gets the forum paging listener
		// and item handler without checking the network.
		if (Intent.ACTION_SEARCH.equalsIgnoreCase(intent.getAction())) {
			initheadView(mListView, myButtonClickListener);
			initfootView(mListView, myButtonClickListener);
			mListView.setOnItemClickListener(new MyListItemClickListener());

			String keyWord = intent.getStringExtra(SearchManager.QUERY);
			searchForum(keyWord);

		} else {
			// Non-search launches need a data URI: the host ("searchforum" or "searchuser") picks
			// the mode and the last path segment is the keyword.
			host = intent.getData().getHost().toLowerCase();
			this.keyWord = intent.getData().getLastPathSegment();

			if (isNetworkAvailable()) {
				if (host.equals("searchforum")) {
					mListView.setOnItemClickListener(new MyListItemClickListener());
					searchForum(this.keyWord);
				} else if (host.equals("searchuser")) {
					// User search runs only when AppRuntime has user data; otherwise only the
					// title bar and a toast are shown.
					ExtJSONObject object = AppRuntime.getUserData();
					if (object != null) {
						mListView.setOnItemClickListener(new UserListItemClickListener());
						searchUser(this.keyWord);
					} else {
						initTitleBar("搜索用户");
						showToast("您没有权限查找用户,请先登录,谢谢 .");
					}
				}
			} else {
				Toast.makeText(this, "网络连接失败", Toast.LENGTH_SHORT).show();
				mContainer.setVisibility(View.VISIBLE);
			}
			// Builds the header and footer after the task has started. This still works because
			// onPostExecute is posted to the main thread and can only run after onCreate returns.
			initInflateView(host);
		}
	}

	/**
	 * Sets the post-search title, then starts the search and puts the list into the container.
	 */
	protected void searchForum(String p_KeyWord){
		this.initTitleBar("搜索帖子");
		this.initForumList(p_KeyWord);
	}
	
	protected void searchUser(String p_KeyWord){
		this.initTitleBar("搜索用户");
		this.initUserList(p_KeyWord);
	}

	protected void initTitleBar(String p_Title){
		this.initTitleBar(R.search_id.titlebar);
		this.setTitleBarText(p_Title);
	}
	
	/**
	 * The task gets the keyword as a parameter, so storing mKeyWord after execute is still in time
	 * for the paging buttons, which only fire later on the main thread.
	 */
	protected void initForumList(String p_KeyWord) {
		SearchForumTask oSearchForumTask = new SearchForumTask();
		oSearchForumTask.execute(p_KeyWord);

		this.mKeyWord = p_KeyWord;

		LinearLayout oForumListContainer = (LinearLayout) this
				.findViewById(R.search_id.list_container);
		// Adds the same ListView instance created in onCreate to the container.
		oForumListContainer.addView(mListView);
	}

	/**
	 * Same flow as initForumList, but uses SearchUserTask and leaves the adapter choice to that
	 * task's onPostExecute.
	 */
	protected void initUserList(String p_KeyWord) {
		SearchUserTask oSearchUserTask = new SearchUserTask();
		oSearchUserTask.execute(p_KeyWord);

		this.mKeyWord = p_KeyWord;

		LinearLayout oUserListContainer = (LinearLayout) this
				.findViewById(R.search_id.list_container);
		oUserListContainer.addView(mListView);
	}

	//设置上下分页按钮
	protected void initInflateView(String host) {
		if (host.equals("searchforum")) {
			initheadView(mListView, myButtonClickListener);
			initfootView(mListView, myButtonClickListener);
		} else {
			initheadView(mListView, mUserListButtonClickListener);
			initfootView(mListView, mUserListButtonClickListener);
		}
	}

	/**
	 * Inflates the header row and wires its four paging buttons to the listener. The buttons live
	 * only inside the inflated view; the page label and the view are kept so a task can attach the
	 * header and update the label later.
	 */
	protected void initheadView(ListView pListView, OnClickListener listener) {
		LayoutInflater mInflater = getLayoutInflater();
		View headview = mInflater.inflate(
				com.lenovo.service.R.layout.m_listview_header, null);
		Button mHpreButton = (Button) headview
				.findViewById(com.lenovo.service.R.listheadid.prebutton);
		Button mHfirButton = (Button) headview
				.findViewById(com.lenovo.service.R.listheadid.firbutton);
		Button mHlasButton = (Button) headview
				.findViewById(com.lenovo.service.R.listheadid.lasbutton);
		Button mHnexButton = (Button) headview
				.findViewById(com.lenovo.service.R.listheadid.nexbutton);
		mHpageTextView = (TextView) headview
				.findViewById(com.lenovo.service.R.listheadid.page);

		mHpreButton.setOnClickListener(listener);
		mHfirButton.setOnClickListener(listener);
		mHlasButton.setOnClickListener(listener);
		mHnexButton.setOnClickListener(listener);

		mHeadView = headview;
	}

	/**
	 * Mirror of initheadView for the footer row, keeping its page label in mPageTextView and the
	 * view in mFootView.
	 */
	protected void initfootView(ListView pListView, OnClickListener listener) {
		LayoutInflater mInflater = getLayoutInflater();
		View footview = mInflater.inflate(
				com.lenovo.service.R.layout.m_listview_footer, null);
		Button mPreButton = (Button) footview
				.findViewById(com.lenovo.service.R.listfootid.prebutton);
		Button mFirButton = (Button) footview
				.findViewById(com.lenovo.service.R.listfootid.firbutton);
		Button mLasButton = (Button) footview
				.findViewById(com.lenovo.service.R.listfootid.lasbutton);
		Button mNexButton = (Button) footview
				.findViewById(com.lenovo.service.R.listfootid.nexbutton);
		mPageTextView = (TextView) footview
				.findViewById(com.lenovo.service.R.listfootid.page);
		mPreButton.setOnClickListener(listener);
		mFirButton.setOnClickListener(listener);
		mLasButton.setOnClickListener(listener);
		mNexButton.setOnClickListener(listener);

		mFootView = footview;
	}

	/**
	 * Handles both header and footer paging buttons for post results; each pair of cases does the
	 * same thing for the two rows. Every accepted move changes mPage first and then starts a
	 * PageTask, which reads mPage in the background.
	 */
	protected class MyButtonClickListener implements OnClickListener {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.listheadid.prebutton:
				// Decrements before checking: from page 1 mPage goes to 0, the first-page toast
				// shows and mPage is set back to 1, so no request is sent.
				--mPage;
				if (0 >= mPage) {
					showToast("已经是首页了");
					mPage = 1;
				} else {
					PageTask loadPreTask = new PageTask();
					loadPreTask.execute(mKeyWord);
				}
				break;
			case R.listheadid.firbutton:
				if (mPage == 1) {
					showToast("已经是首页了");
				} else {
					mPage = 1;
					PageTask loadFirTask = new PageTask();
					loadFirTask.execute(mKeyWord);
				}
				break;
			case R.listheadid.nexbutton:
				// Next is refused when it would pass the last page. For example, with mPage 3 and
				// mAllpage 3, 4 > 3 shows the last-page toast.
				if (mPage + 1 > mAllpage) {
					showToast("已经是尾页了");
				} else {
					++mPage;
					PageTask loadNexTask = new PageTask();
					loadNexTask.execute(mKeyWord);
				}
				break;
			case R.listheadid.lasbutton:
				// Last is a no-op on the last page; otherwise it jumps straight to mAllpage.
				if (mPage == mAllpage) {
					showToast("已经是尾页了");
				} else {
					mPage = mAllpage;
					PageTask loadLasTask = new PageTask();
					loadLasTask.execute(mKeyWord);
				}
				break;
			case R.listfootid.prebutton:
				--mPage;
				if (0 >= mPage) {
					showToast("已经是首页了");
					mPage = 1;
				} else {
					PageTask loadPreTask = new PageTask();
					loadPreTask.execute(mKeyWord);
				}
				break;
			case R.listfootid.firbutton:
				if (mPage == 1) {
					showToast("已经是首页了");
				} else {
					mPage = 1;
					PageTask loadFirTask = new PageTask();
					loadFirTask.execute(mKeyWord);
				}
				break;
			case R.listfootid.nexbutton:
				if (mPage + 1 > mAllpage) {
					showToast("已经是尾页了");
				} else {
					++mPage;
					PageTask loadNexTask = new PageTask();
					loadNexTask.execute(mKeyWord);
				}
				break;
			case R.listfootid.lasbutton:
				if (mPage == mAllpage) {
					showToast("已经是尾页了");
				} else {
					mPage = mAllpage;
					PageTask loadLasTask = new PageTask();
					loadLasTask.execute(mKeyWord);
				}
				break;
			}
		}
	}

	/**
	 * Same bounds logic as MyButtonClickListener for user results, except each page is fetched by
	 * a fresh SearchUserTask with the stored keyword and the new mPage.
	 */
	protected class UserListButtonClickListener implements OnClickListener {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.listheadid.prebutton:
				--mPage;
				if (0 >= mPage) {
					showToast("已经是首页了");
					mPage = 1;
				} else {
					SearchUserTask loadPreTask = new SearchUserTask();
					loadPreTask.execute(mKeyWord);
				}
				break;
			case R.listheadid.firbutton:
				if (mPage == 1) {
					showToast("已经是首页了");
				} else {
					mPage = 1;
					SearchUserTask loadFirTask = new SearchUserTask();
					loadFirTask.execute(mKeyWord);
				}
				break;
			case R.listheadid.nexbutton:
				if (mPage + 1 > mAllpage) {
					showToast("已经是尾页了");
				} else {
					++mPage;
					SearchUserTask loadNexTask = new SearchUserTask();
					loadNexTask.execute(mKeyWord);
				}
				break;
			case R.listheadid.lasbutton:
				if (mPage == mAllpage) {
					showToast("已经是尾页了");
				} else {
					mPage = mAllpage;
					SearchUserTask loadLasTask = new SearchUserTask();
					loadLasTask.execute(mKeyWord);
				}
				break;
			case R.listfootid.prebutton:
				--mPage;
				if (0 >= mPage) {
					showToast("已经是首页了");
					mPage = 1;
				} else {
					SearchUserTask loadPreTask = new SearchUserTask();
					loadPreTask.execute(mKeyWord);
				}
				break;
			case R.listfootid.firbutton:
				if (mPage == 1) {
					showToast("已经是首页了");
				} else {
					mPage = 1;
					SearchUserTask loadFirTask = new SearchUserTask();
					loadFirTask.execute(mKeyWord);
				}
				break;
			case R.listfootid.nexbutton:
				if (mPage + 1 > mAllpage) {
					showToast("已经是尾页了");
				} else {
					++mPage;
					SearchUserTask loadNexTask = new SearchUserTask();
					loadNexTask.execute(mKeyWord);
				}
				break;
			case R.listfootid.lasbutton:
				if (mPage == mAllpage) {
					showToast("已经是尾页了");
				} else {
					mPage = mAllpage;
					SearchUserTask loadLasTask = new SearchUserTask();
					loadLasTask.execute(mKeyWord);
				}
				break;
			}
		}
	}

	/**
	 * Fetches another page of post results through mPageUrl, so it depends on a SearchForumTask
	 * having run first to set that URL.
	 */
	protected class PageTask extends AsyncTask<String, Void, Integer> {

		/**
		 * Each task keeps its own result list and count, and they reach the activity only in
		 * onPostExecute on the main thread.
		 */
		List<ExtJSONObject> oForumList = new ArrayList<ExtJSONObject>();
		int oSearchResult = 0;

		@Override
		protected void onPreExecute() {
			showProgressDialog("正在搜索,请稍候...");
			super.onPreExecute();
		}

		@Override
		protected Integer doInBackground(String... params) {
			ActionForumPage oForumPage = new ActionForumPage(SearchActivity.this,
					SearchActivity.this.mPageUrl, mPage);
			int result = oForumPage.doAction();
			
			try {
				// If either JSON read fails, the count stays 0 and mPageUrl keeps its old value,
				// but the returned list is still used.
				oSearchResult = oForumPage.getJSONData().getInt("allcount");
				SearchActivity.this.mPageUrl = oForumPage.getJSONData().getString("pageurl");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			oForumList = oForumPage.getExtJsonList();
			return result;
		}

		@Override
		protected void onPostExecute(Integer result) {
			// Result 1 is success and -1 hides the list. Any other code just closes the progress
			// dialog, leaving the current list as it is.
			if (result == 1) {
				mListView.setVisibility(View.VISIBLE);
				// Page size used to derive the page count from "allcount". For example, 45 results
				// give 45 / 20 + 1 = 3 pages and 40 give exactly 2.
				int oCount = 20;

				if (oSearchResult > 0 && oSearchResult <= oCount) {
					mAllpage = 1;
				} else if (oSearchResult > oCount) {
					if (oSearchResult % oCount == 0) {
						mAllpage = oSearchResult / oCount;
					} else {
						mAllpage = oSearchResult / oCount + 1;
					}
				} else if (oSearchResult == 0) {
					mListView.setVisibility(View.GONE);
				}

				// The header and footer are attached only the first time more than one page
				// exists; with a single page the list has no paging rows.
				if (!mFlag && (mAllpage > 1)) {
					mFlag = true;
					mListView.addHeaderView(mHeadView);
					mListView.addFooterView(mFootView);
				}
				// Both labels show "current/total", for example "2/3".
				mHpageTextView.setText(String.valueOf(mPage) + "/"
						+ String.valueOf(mAllpage));
				mPageTextView.setText(String.valueOf(mPage) + "/"
						+ String.valueOf(mAllpage));

				mForumlist = oForumList;
				mListView.setAdapter(mAdapter);
				mAdapter.notifyDataSetChanged();
			} else if (result == -1) {
				mListView.setVisibility(View.GONE);
				dismissProgressDialog();
				return;
			}
			dismissProgressDialog();
		}
	}

	/**
	 * First search for posts: it sends the keyword and mPage, then stores the returned "pageurl"
	 * in mPageUrl for PageTask. The list handling matches PageTask, plus messages for the failure
	 * codes.
	 */
	protected class SearchForumTask extends AsyncTask<String, Void, Integer> {
		List<ExtJSONObject> oForumList = new ArrayList<ExtJSONObject>();
		int oSearchResult = 0; // 搜索结果数

		@Override
		protected void onPreExecute() {
			showProgressDialog("正在搜索,请稍候...");
			super.onPreExecute();
		}

		@Override
		protected Integer doInBackground(String... params) {
			ActionForumSearch oForumSearch = new ActionForumSearch(
					SearchActivity.this, params[0], mPage);
			int result = oForumSearch.doAction();
			try {
				// If the count can't be read, it stays 0, so a successful result with no count
				// hides the list.
				oSearchResult = oForumSearch.getJSONData().getInt("allcount");
				SearchActivity.this.mPageUrl = oForumSearch.getJSONData().getString("pageurl");
			} catch (JSONException e) {
				e.printStackTrace();
			}

			oForumList = oForumSearch.getExtJsonList();
			return result;
		}

		@Override
		protected void onPostExecute(Integer result) {
			if (result == 1) {
				mListView.setVisibility(View.VISIBLE);
				int oCount = 20;

				if (oSearchResult > 0 && oSearchResult <= oCount) {
					mAllpage = 1;
				} else if (oSearchResult > oCount) {
					if (oSearchResult % oCount == 0) {
						mAllpage = oSearchResult / oCount;
					} else {
						mAllpage = oSearchResult / oCount + 1;
					}
				} else if (oSearchResult == 0) {
					mListView.setVisibility(View.GONE);
				}

				if (!mFlag && (mAllpage > 1)) {
					mFlag = true;
					mListView.addHeaderView(mHeadView);
					mListView.addFooterView(mFootView);
				}
				mHpageTextView.setText(String.valueOf(mPage) + "/"
						+ String.valueOf(mAllpage));
				mPageTextView.setText(String.valueOf(mPage) + "/"
						+ String.valueOf(mAllpage));

				mForumlist = oForumList;
				mListView.setAdapter(mAdapter);
				mAdapter.notifyDataSetChanged();
			} else if (result == -1) {
				mListView.setVisibility(View.GONE);
				showToast("对不起,没有找到相应的帖子");
				dismissProgressDialog();
				return;
			} else if (result == -100) {
				dismissProgressDialog();
				showToast("网络连接失败，请重试！");
				finish();
			}
			dismissProgressDialog();
		}
	}

	/**
	 * Searches users by keyword and page number. The list and count are read only when the action
	 * returns 1, so on failure both keep their empty defaults.
	 */
	protected class SearchUserTask extends AsyncTask<String, Void, Integer> {
		int oSearchResult = 0;
		List<ExtJSONObject> oUserList = new ArrayList<ExtJSONObject>();

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showProgressDialog("正在搜索,请稍候...");
		}

		@Override
		protected Integer doInBackground(String... params) {
			ActionSearchUser oSearchUser = new ActionSearchUser(params[0], mPage);
			int result = oSearchUser.doAction();
			if (result == 1) {
				try {
					oUserList = oSearchUser.getExtJsonList();
					// If "allcount" is missing, oUserList has already been assigned, but the count
					// stays 0 and the list is hidden below.
					oSearchResult = oSearchUser.getJSONData().getInt("allcount");
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			return result;
		}

		@Override
		protected void onPostExecute(Integer result) {
			if (result == 1) {
				mListView.setVisibility(View.VISIBLE);
				// Pages are counted at 20 results each here, while Useradapter shows at most 10
				// rows.
				int oCount = 20;

				if (oSearchResult > 0 && oSearchResult <= oCount) {
					mAllpage = 1;
				} else if (oSearchResult > oCount) {
					if (oSearchResult % oCount == 0) {
						mAllpage = oSearchResult / oCount;
					} else {
						mAllpage = oSearchResult / oCount + 1;
					}
				} else if (oSearchResult == 0) {
					showToast("对不起,没有找到相应的用户");
					mListView.setVisibility(View.GONE);
				}

				if (!mFlag && (mAllpage > 1)) {
					mFlag = true;
					mListView.addHeaderView(mHeadView);
					mListView.addFooterView(mFootView);
				}
				mHpageTextView.setText(String.valueOf(mPage) + "/"
						+ String.valueOf(mAllpage));
				mPageTextView.setText(String.valueOf(mPage) + "/"
						+ String.valueOf(mAllpage));
				mUserlist = oUserList;
				mListView.setAdapter(mUseradapter);
				mUseradapter.notifyDataSetChanged();
			} else if (result == -1) {
				mListView.setVisibility(View.GONE);
				// A -1 result shows the same not-found toast text as the post search.
				showToast("对不起,没有找到相应的帖子");
				dismissProgressDialog();
				return;
			}
			dismissProgressDialog();
		}
	}

	/**
	 * Serves rows of post results from mForumlist, each with author, subject, date, reply count
	 * and the author's avatar.
	 */
	protected class MyAdapter extends BaseAdapter {
		int count = 20;

		@Override
		public int getCount() {
			// Shows at most 20 rows even if the list is longer; a null list gives 0 rows.
			return mForumlist!=null? (mForumlist.size() <= count ? mForumlist.size()
					: count):0;
		}

		@Override
		public Object getItem(int position) {
			return mForumlist.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}
		
		/**
		 * Shows the image straight away if the loader returns one from cache. Otherwise it sets
		 * the loading drawable and waits for the callback. A resource ID of zero or below means
		 * "don't set an image" for both the loading and the error cases.
		 */
		public void setImageValue(final ImageView p_ImageView, String p_Tag, 
				final String p_Url, int p_Width, int p_Height, 
				final int p_LoadingImageResourceID, final int p_ErrorImageResourceID){
			Bitmap oBitmap = AppUtility.ImageLoader.loadImage(p_Tag, 
					p_Url, p_Width, p_Height, new AsyncImageLoader.ImageCallback() {
						@Override
						public void imageLoaded(int p_Result, String p_Tag,
								Bitmap p_Bitmap) {
							// The callback finds its ImageView by tag in the list rather than
							// using p_ImageView. A row recycled for another post has a different
							// tag, so a late image lands on no view.
							ImageView oImageView = (ImageView) getListView().findViewWithTag(p_Tag);
							if(oImageView!=null)
							{
								if(p_Result == 1)
								{	
									oImageView.setImageBitmap(p_Bitmap);
								}
								else
								{
									if(p_ErrorImageResourceID>0)
									{
										oImageView.setImageResource(p_ErrorImageResourceID);
									}
								}
							}
						}
					});
			
			if(oBitmap==null)
			{
				if(p_LoadingImageResourceID>0){
					p_ImageView.setImageResource(p_LoadingImageResourceID);
				}
			}
			else
			{
				p_ImageView.setImageBitmap(oBitmap);
			}
		}
		
		protected View getListView()
		{
			return mListView;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Standard view-holder reuse: a new row inflates and stores its holder as the tag, and
			// a recycled row reuses the holder after clearing old values.
			ViewHodler hodler;
			String name = null;
			String subject = null;
			String dateline = null;
			String replies = null;
			String ophoto = null;
			String oTid = null;

			if (convertView == null) {
				hodler = new ViewHodler();
				convertView = getLayoutInflater().inflate(
						R.layout.m_searchlist_item, null);

				hodler.t_name = (TextView) convertView
						.findViewById(com.lenovo.service.R.m_searchforumid.author);
				hodler.t_subject = (TextView) convertView
						.findViewById(com.lenovo.service.R.m_searchforumid.subject);
				hodler.t_date = (TextView) convertView
						.findViewById(com.lenovo.service.R.m_searchforumid.dateline);
				hodler.t_replices = (TextView) convertView
						.findViewById(com.lenovo.service.R.m_searchforumid.replies);
				hodler.t_photo = (ImageView) convertView
						.findViewById(com.lenovo.service.R.m_searchforumid.photoimage);
				convertView.setTag(hodler);
			} else {
				hodler = (ViewHodler) convertView.getTag();
				resetViewHolder(hodler);
			}
			// The fields are read in order. If one is missing, it and the ones after it stay null,
			// so those views show empty text.
			try {
				ExtJSONObject oSearchItem = mForumlist.get(position);
				oTid = oSearchItem.getString("tid");
				name = oSearchItem.getString("author");
				subject = oSearchItem.getString("subject");
				dateline = oSearchItem.getString("dateline");
				replies = oSearchItem.getString("replies");
				ophoto = oSearchItem.getString("authorid");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			hodler.t_name.setText(name);
			hodler.t_subject.setText(subject);
			hodler.t_date.setText(dateline);
			hodler.t_replices.setText(replies);
			
			//将ophoto加入请求的url
			String userFaceUrl = new StringBuilder(String.valueOf(AppUtility.getResourceString(R.string.apiuserphotourl))).append("uid=")
					.append(ophoto).append("&size=middle").toString();
			
			// The photo view is tagged with the post's tid, which is the same tag passed to the
			// loader so the async callback can find this view.
			hodler.t_photo.setTag(oTid);	
			this.setImageValue(hodler.t_photo, oTid, userFaceUrl, 100, 100, R.drawable.userimage, -1);
			
			return convertView;
		}

		/**
		 * Clears text and image so a recycled row never shows the previous post's data while new
		 * values or the avatar load.
		 */
		protected void resetViewHolder(ViewHodler p_ViewHolder) {
			p_ViewHolder.t_name.setText(null);
			p_ViewHolder.t_date.setText(null);
			p_ViewHolder.t_photo.setImageDrawable(null);
			p_ViewHolder.t_replices.setText(null);
			p_ViewHolder.t_subject.setText(null);
		}
	}

	/**
	 * Opens the user centre for the tapped user. getItemAtPosition already accounts for header
	 * rows, and header or footer taps yield no ExtJSONObject, so they are ignored.
	 */
	protected class UserListItemClickListener implements OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			try {
				Object oItem = parent.getItemAtPosition(position);
				if (!(oItem instanceof ExtJSONObject)) {
					return;
				}
				long oUserID = ((ExtJSONObject) oItem).getLong("uid");
				Intent oIntent = IntentHelper.getIntent("lenovobbs://usercenter?id="+oUserID);
				SearchActivity.this.startActivity(oIntent);
				
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Opens the tapped post in ForumActivity, passing its tid and author name as extras.
	 */
	protected class MyListItemClickListener implements OnItemClickListener {
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			String t_authorName = null;
			// Rejects taps on the header and footer, which have no ExtJSONObject item.
			if (!(parent.getItemAtPosition(position) instanceof ExtJSONObject)) {
				return;
			}
			try {
				// When there is more than one page a header row is present, so list position 1
				// maps to mForumlist index 0.
				if (mAllpage > 1) {
					id = mForumlist.get(position - 1).getLong("tid");
					t_authorName = mForumlist.get(position - 1).getString(
							"author");
				} else {
					id = mForumlist.get(position).getLong("tid");
					t_authorName = mForumlist.get(position).getString("author");
				}
			} catch (JSONException e) {
				// If the JSON read fails, id keeps the adapter's row ID and the author name may
				// stay null, yet the post is still opened with them.
				e.printStackTrace();
			}
			Log.i("TAG", "ITEM " + position);
			Log.i("TAG", "帖子ID  " + id);

			Intent intent = IntentHelper.getIntent();
			intent.setClass(SearchActivity.this, ForumActivity.class);
			intent.putExtra("tid", id);
			intent.putExtra("authorname", t_authorName);
			startActivity(intent);
		}
	}

	/**
	 * Holder for a user row, keeping the name TextView as the row's tag.
	 */
	protected static class UserViewHodler {
		private TextView t_Name;
	}

	protected class Useradapter extends BaseAdapter {
		/**
		 * Shows at most 10 user rows from mUserlist; a null list gives 0.
		 */
		int count = 10;

		@Override
		public int getCount() {
			return mUserlist!=null? mUserlist.size() <= count ? mUserlist
					.size() : count:0;
		}

		@Override
		public Object getItem(int position) {
			ExtJSONObject object = mUserlist.get(position);
			return object;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			try {
				// The username is read before any view is inflated, so a missing "username" skips
				// both inflation and binding for that row.
				String oName = mUserlist.get(position).getString("username");

				if (convertView == null) {
					convertView = getLayoutInflater().inflate(
							R.layout.m_useronlineitem, null);

					UserViewHodler hodler = new UserViewHodler();

					hodler.t_Name = (TextView) convertView
							.findViewById(com.lenovo.service.R.useronlineid.name);

					convertView.setTag(hodler);
				}

				UserViewHodler tag = (UserViewHodler) convertView.getTag();
				tag.t_Name.setText(oName);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return convertView;
		}
	}

	/**
	 * Holder for a post row: the author, date, subject, reply-count and avatar views, found once
	 * per inflated row.
	 */
	protected class ViewHodler {
		TextView t_name;
		TextView t_date;
		TextView t_subject;
		TextView t_replices;
		ImageView t_photo;
	}
}
