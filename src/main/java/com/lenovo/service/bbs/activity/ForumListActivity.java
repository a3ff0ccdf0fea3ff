/*
 * Shows one page of threads for the forum whose fid comes in the launch intent, with paging
 * controls and links to sub-forums. ReLoadTask fetches the page held in mPage in the background.
 * On success it swaps in mForumJsonArray and rebinds MyAdapter; on failure it rolls mPage back to
 * mRepage, the last page that loaded. The list header and footer each carry first/prev/next/last
 * buttons, and MyButtonClickListener changes mPage before starting a load. LoadSubListTask
 * separately adds one header row per sub-forum, each opening another instance of this activity;
 * item taps and the options menu open the thread, home, posting or login screens.
 */
package com.lenovo.service.bbs.activity;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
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
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lenovo.service.R;
import com.lenovo.service.bbs.app.AppRuntime;
import com.lenovo.service.bbs.biz.ActionForumlist;
import com.lenovo.service.bbs.biz.ActionLoadSubList;
import com.lenovo.service.bbs.json.ExtJSONArray;
import com.lenovo.service.bbs.json.ExtJSONObject;
import com.lenovo.service.bbs.utility.AppUtility;
import com.lenovo.service.bbs.utility.AsyncImageLoader;
import com.lenovo.service.bbs.utility.IntentHelper;
import com.lenovo.service.bbs.view.ListViewFooterManager;
import com.lenovo.service.bbs.view.ListViewHeaderManager;
import com.lenovo.service.data.Util;

import java.util.List;

import org.json.JSONException;

/**
 * Paging state is split between mPage (the page requested) and mRepage (the page last shown), so a
 * failed load can be undone.
 */
public class ForumListActivity extends ActivityBase {
	private final static int EXIT_APPLICATION = 1;	
	private ListView mListView = null;
	private Button mPreButton;
	private Button mFirButton;
	private Button mLasButton;
	private Button mNexButton;
	private TextView mTag = null;
	private TextView mPageTextView, tName, tPwd;
	private int VIEW_COUNT = 20;
	/**
	 * Stays null until the first successful ReLoadTask; the adapter is only attached after it is
	 * assigned.
	 */
	private ExtJSONArray mForumJsonArray;
	private MyAdapter myAdapter;
	private Button mHpreButton;
	private Button mHfirButton;
	private Button mHlasButton;
	private Button mHnexButton;
	private TextView mHpageTextView;
	private MyButtonClickListener myButtonClickListener = null;
	private LinearLayout mLay, mLayone;
	private String mSubGroupName1;
	private TextView mSubGroupTv1;
	/**
	 * False until the header and footer views have been added to mListView.
	 */
	private boolean mFlag = false;
	private long mFid;
	private long mSubIdOne;
	private List<ExtJSONObject> mSubList = null;
	private ExtJSONObject mSubJsonObject, mForumJsonObject;
	/**
	 * Copied from the server's "allpage" value on each successful load; the last and next buttons
	 * compare mPage against it.
	 */
	private int mTotalPage;
	private int mTpage;
	private View mHeadView, mFootView, DialogView;
	private ListViewHeaderManager mListViewHeaderManager = null;
	private ListViewFooterManager mListViewFooterManager = null;
	private String mForumlistTag; 
	private String mForumlistTag1;
	private String mPwd = null;
	private String mAccount = null;
	private int mResult = -2;
	private static int index = 1;
	private Button btn_Pos, btn_Nag;
	private RelativeLayout m_attachment;
	private Dialog dialog = null;
	/**
	 * 1-based page number sent to ActionForumlist. The button handlers change it before the load
	 * runs, and ReLoadTask resets it to mRepage if the load fails.
	 */
	private int mPage = 1;
	private int mPageSize;
	private long mAuthorId;
	private ProgressBar mProgressBar;
	/**
	 * Written by ReLoadTask.doInBackground and read in onPostExecute once the background step has
	 * finished.
	 */
	private int oTotalPageNumber;
	/**
	 * Set to mPage only after a successful load, so it always names the page currently on screen.
	 */
	private int mRepage = 1;
	private static int oPage = 1;

	/**
	 * Reads the forum id, starts the first page load and the sub-forum load, and builds the views.
	 * initView must run before LoadSubListTask executes because that task adds rows to mLay, which
	 * initView inflates.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.m_forumlist);
		this.SetBright(AppRuntime.getlight());
		myAdapter = new MyAdapter();
		// Bundle.getLong gives 0 when the "fid" extra is missing.
		mFid = getIntent().getExtras().getLong("fid");
		if (isNetworkAvailable()) {
			initForumlist();
			Refiesh();
		} else {
			Toast.makeText(this, "网络连接失败", Toast.LENGTH_SHORT).show();
			finish();
		}
		this.initView();
		this.initLoginView();
		// Both titles are read before initTitleBar, which builds the title text from them.
		mForumlistTag = getIntent().getExtras().getString("title");
		mForumlistTag1 = getIntent().getExtras().getString("title1");
		this.initToolBar();
		this.initTitleBar(R.forumlist_id.titlebar);
		LoadSubListTask task = new LoadSubListTask();
		task.execute();
	}
	/**
	 * Wires the refresh button to reload whatever page mPage currently holds.
	 */
	private void Refiesh(){
		Button reButton = (Button)this.findViewById(R.m_forumlistid.refresh);
		reButton.setOnClickListener(new View.OnClickListener(){
		
			public void onClick(View arg0) {
				initForumlist();
			}});
	}
	/**
	 * Starts a background load of page mPage; the list is rebuilt in the task's onPostExecute.
	 */
	private void initForumlist() {
		ReLoadTask task = new ReLoadTask();
		task.execute();
	}

	private void addForumlist() {
		ReLoadTask task = new ReLoadTask();
		task.execute();
	}

	/**
	 * Inflates the footer and header, which both hold paging buttons, and sends all eight buttons
	 * to one shared listener that tells them apart by view id. The header and footer are only
	 * attached to the list after the first successful load.
	 */
	private void initView() {
		LayoutInflater factory = LayoutInflater.from(this);
		View view = factory.inflate(R.layout.m_listview_footer, null);
		mPreButton = (Button) view.findViewById(R.listfootid.prebutton);
		mFirButton = (Button) view.findViewById(R.listfootid.firbutton);
		mLasButton = (Button) view.findViewById(R.listfootid.lasbutton);
		mNexButton = (Button) view.findViewById(R.listfootid.nexbutton);
		mPageTextView = (TextView) view.findViewById(R.listfootid.page);
		mFootView = view;

		View headview = factory.inflate(R.layout.m_listview_header, null);
		mLay = (LinearLayout) headview
				.findViewById(R.listheadid.simpleInfoContainer);
		mHfirButton = (Button) headview.findViewById(R.listheadid.firbutton);
		mHpreButton = (Button) headview.findViewById(R.listheadid.prebutton);
		mHlasButton = (Button) headview.findViewById(R.listheadid.lasbutton);
		mHnexButton = (Button) headview.findViewById(R.listheadid.nexbutton);
		mHpageTextView = (TextView) headview.findViewById(R.listheadid.page);
		mHeadView = headview;
		myButtonClickListener = new MyButtonClickListener();
		DialogView = factory.inflate(R.layout.exit_dialog, null);
		btn_Pos = (Button) DialogView.findViewById(R.exit_id.sure);
		btn_Nag = (Button) DialogView.findViewById(R.exit_id.cancel);
		mListView = (ListView) findViewById(R.id.list);
		mPreButton.setOnClickListener(myButtonClickListener);
		mFirButton.setOnClickListener(myButtonClickListener);
		mLasButton.setOnClickListener(myButtonClickListener);
		mNexButton.setOnClickListener(myButtonClickListener);
		mHpreButton.setOnClickListener(myButtonClickListener);
		mHfirButton.setOnClickListener(myButtonClickListener);
		mHlasButton.setOnClickListener(myButtonClickListener);
		mHnexButton.setOnClickListener(myButtonClickListener);
		mListView.setOnItemClickListener(new MyListItemClickListener());
	}
	/**
	 * Runs after initView, so DialogView, btn_Pos and btn_Nag end up pointing at the login
	 * dialog's views rather than the exit dialog's.
	 */
	public void initLoginView() {
		DialogView = LayoutInflater.from(this).inflate(R.layout.dialog, null);
		btn_Pos = (Button) DialogView.findViewById(R.login_id.login);
		btn_Nag = (Button) DialogView.findViewById(R.login_id.cancel);
		tName = (TextView) DialogView.findViewById(R.login_id.Account);
		tPwd = (TextView) DialogView.findViewById(R.login_id.Pwd);
	}

	/**
	 * Forces text mode whatever p_Mode is, and shows the parent title and this forum's title
	 * joined by ">", e.g. "A>B".
	 */
	@Override
	protected void initTitleBar(int p_TitleBarID, int p_Mode) {
		super.initTitleBar(p_TitleBarID, TITLEBAR_MODE_TEXT);
		this.setTitleBarText(mForumlistTag1 + ">" + mForumlistTag);
	}

	/**
	 * Opens the tapped thread in ForumActivity, passing its tid, author, subject and this forum's
	 * fid.
	 */
	private class MyListItemClickListener implements AdapterView.OnItemClickListener {

		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			try {
				// a header view is present once the first page has loaded
				if (mListView.getHeaderViewsCount() > 0) {
					position = position - 1;
				}
				// After the header shift, list position 1 maps to index 0 of mForumJsonArray.
				long tid = mForumJsonArray.getExtJSONObject(position)
						.getLong("tid");
				// The author id is also kept in the mAuthorId field, not just passed in the
				// intent.
				mAuthorId = mForumJsonArray.getJSONObject(position).getLong(
						"authorid");
				String oAuthorName = mForumJsonArray.getExtJSONObject(position)
						.getString("author");
				String oSubject = mForumJsonArray.getExtJSONObject(position)
						.getString("subject");
				Intent intent = IntentHelper.getIntent();
				intent.putExtra("authorname", oAuthorName);
				intent.putExtra("authorid", mAuthorId);
				intent.putExtra("tid", tid);
				intent.putExtra("fid", mFid);
				intent.putExtra("subject", oSubject);
				intent.setClass(ForumListActivity.this, ForumActivity.class);
				// Logs a thread-view tracking event tagged with this forum's title before the
				// thread screen starts.
				Util.SendTrack(ForumListActivity.this, "bbs_post_view", mForumlistTag);
				startActivity(intent);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

	}

	/**
	 * Binds rows from mForumJsonArray. The activity gives it the current array by calling
	 * setAdapter again after every load, not by notifying it.
	 */
	private class MyAdapter extends BaseAdapter {
		/**
		 * Read once, when the adapter is built in onCreate, so later changes to the page size
		 * setting do not change it.
		 */
		int count = AppRuntime.getPageNumber();

		/**
		 * Caps the row count at the page size: with 25 entries and count 20 it returns 20, and
		 * with 12 entries it returns 12.
		 */
		public int getCount() {
			return mForumJsonArray.length() < count ? mForumJsonArray.length()
					: count;

		}

		public Object getItem(int position) {
			ExtJSONObject oJsonObject = null;
			try {
				oJsonObject = mForumJsonArray.getExtJSONObject(position);

			} catch (JSONException e) {
				e.printStackTrace();
			}
			return oJsonObject;
		}

		public long getItemId(int position) {
			return position;
		}

		/**
		 * Caches one row's child views in the row's tag so recycled rows skip the findViewById
		 * lookups.
		 */
		private class ViewHodler {
			public TextView t_Subject, t_Author, t_Dateline, t_Replies;
			public ImageView t_photo;
			private RelativeLayout t_attachment;
			private ImageView t_displayorder, t_Digest;
		}

		/**
		 * Builds or recycles a row, then sets the attachment marker, pin icon, digest marker,
		 * texts and author photo from the thread at this position.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			String oSubject = null, oReplies = null, oAuthor = null, oAuthorphoto = null, oDateStr = null;
			int oAttachment = 0, oDisgest = 0, odisplayorder = 0;
			ViewHodler hodler;
			String oTid = null;

			try {
				ExtJSONObject oForumItem = mForumJsonArray
						.getExtJSONObject(position);
				// If any of these JSON reads throws, the later fields keep their defaults (null
				// text, 0 flags), so the row shows with markers hidden.
				oDisgest = oForumItem.getInt("digest");
				oTid = oForumItem.getString("tid");
				oAttachment = oForumItem.getInt("attachment");
				odisplayorder = oForumItem.getInt("displayorder");
				oSubject = oForumItem.getString("subject");
				oAuthor = oForumItem.getString("author");
				// "dblastpost" holds a number in string form; it is parsed to int and turned into
				// relative-time text.
				oDateStr = AppUtility.formatRelativeTime(Integer
						.parseInt(oForumItem.getString("dblastpost")));
				oReplies = oForumItem.getString("replies");
				oAuthorphoto = oForumItem.getString("authorid");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(
						R.layout.m_forumlist_itema, null);
				hodler = new ViewHodler();
				hodler.t_Subject = (TextView) convertView
						.findViewById(R.m_forumid.subject);
				hodler.t_Author = (TextView) convertView
						.findViewById(R.m_forumid.author);
				hodler.t_Dateline = (TextView) convertView
						.findViewById(R.m_forumid.dateline);
				hodler.t_photo = (ImageView) convertView
						.findViewById(R.m_forumid.photoimage);
				hodler.t_Replies = (TextView) convertView
						.findViewById(R.m_forumid.replies);
				hodler.t_attachment = (RelativeLayout) convertView
						.findViewById(R.id.attach);
				hodler.t_displayorder = (ImageView) convertView
						.findViewById(R.id.displayorder);
				hodler.t_Replies.setGravity(Gravity.CENTER);
				hodler.t_Digest = (ImageView) convertView
						.findViewById(R.id.digest);
				convertView.setTag(hodler);
			} else {
				// A recycled row still shows the previous thread's text and photo, so those are
				// cleared before rebinding.
				hodler = (ViewHodler) convertView.getTag();
				resetViewHolder(hodler);
			}
			// Only attachment value 2 shows the attachment marker; 0, 1 and any other value hide
			// it.
			if (oAttachment == 2) {
				hodler.t_attachment.setVisibility(View.VISIBLE);
			} else {
				hodler.t_attachment.setVisibility(View.GONE);
			}
			// Made visible first because a recycled row may have been hidden. Then 0 hides it and
			// 1 to 3 pick the matching pin image.
			hodler.t_displayorder.setVisibility(View.VISIBLE);
			if (odisplayorder == 0) {
				hodler.t_displayorder.setVisibility(View.GONE);
			} else if (odisplayorder == 1) {
				hodler.t_displayorder.setImageResource(R.drawable.top1);
			} else if (odisplayorder == 2) {
				hodler.t_displayorder.setImageResource(R.drawable.top2);
			} else if (odisplayorder == 3) {
				hodler.t_displayorder.setImageResource(R.drawable.top3);
			}
			// Any positive digest value shows the marker; 0 hides it.
			if (oDisgest == 0) {
				hodler.t_Digest.setVisibility(View.GONE);
			} else if (oDisgest > 0) {
				hodler.t_Digest.setVisibility(View.VISIBLE);
			}
			hodler.t_Subject.setText(oSubject);
			hodler.t_Dateline.setText(oDateStr);
			hodler.t_Author.setText(oAuthor);
			hodler.t_Replies.setText(oReplies);
			// Avatar URL: the configured photo base plus uid set to the author id and the middle
			// size.
			String userFaceUrl = AppUtility
					.getResourceString(R.string.apiuserphotourl)
					+ "uid="
					+ oAuthorphoto + "&size=middle";
			// The thread id tag lets the async callback find this exact ImageView later. If the
			// row is recycled for another thread first, the tag changes and the stale bitmap is
			// not applied.
			hodler.t_photo.setTag(oTid);
			setImageValue(hodler.t_photo, oTid, userFaceUrl, 100, 100,
					R.drawable.userimage, -1);
			return convertView;
		}

		/**
		 * Clears only the texts and photo; the markers need no reset because getView sets them for
		 * every row.
		 */
		protected void resetViewHolder(ViewHodler p_ViewHolder) {
			p_ViewHolder.t_Subject.setText(null);
			p_ViewHolder.t_Author.setText(null);
			p_ViewHolder.t_Dateline.setText(null);
			p_ViewHolder.t_photo.setImageDrawable(null);
			p_ViewHolder.t_Replies.setText(null);
		}

		/**
		 * A cache hit returns a bitmap at once. Otherwise the loading image shows until the
		 * callback fires, and the error image is only used when its id is above 0. Here -1 is
		 * passed, so a failed load leaves the placeholder in place.
		 */
		public void setImageValue(ImageView p_ImageView, String p_Tag,
				String p_Url, int p_Width, int p_Height,
				int p_LoadingImageResourceID, int p_ErrorImageResourceID) {
			Bitmap oBitmap = AppUtility.ImageLoader.loadImage(p_Tag, p_Url,
					p_Width, p_Height, new AsyncImageLoader.ImageCallback() {

						public void imageLoaded(int p_Result, String p_Tag,
								Bitmap p_Bitmap) {
							// The view is looked up by tag at callback time, not captured, so a
							// row that was scrolled away and reused gets nothing.
							ImageView oImageView = (ImageView) getListView()
									.findViewWithTag(p_Tag);
							if (oImageView != null) {
								if (p_Result == 1) {
									oImageView.setImageBitmap(p_Bitmap);
								} else {
									if (p_ErrorImageResourceID > 0) {
										oImageView
												.setImageResource(p_ErrorImageResourceID);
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

	}

	/**
	 * Every button moves mPage first and then starts ReLoadTask, which reads mPage in the
	 * background. If the load fails, ReLoadTask resets mPage to mRepage.
	 */
	protected class MyButtonClickListener implements View.OnClickListener {
		public void onClick(View v) {
			switch (v.getId()) {

			// Example: mPage 1 becomes 0, the toast shows and mPage goes back to 1, so no request
			// is made.
			case R.listfootid.prebutton:
				mPage = mPage - 1;
				if (mPage <= 0) {
					showToast("已经是首页了");
					mPage = mPage + 1;
				} else {
					ReLoadTask task = new ReLoadTask();
					task.execute();
				}
				break;
			// Same guard as the footer button; setting 1 directly gives the same result as adding
			// 1 back, because mPage can only reach 0 from 1.
			case R.listheadid.prebutton:
				mPage = mPage - 1;
				if (mPage <= 0) {
					showToast("已经是首页了");
					mPage = 1;
				} else {
					ReLoadTask task = new ReLoadTask();
					task.execute();
				}
				break;
			// Also resets the static index to 1; mPage is unchanged when already on the first
			// page.
			case R.listfootid.firbutton:
				index = 1;
				if (mPage == 1) {
					showToast("已经是首页了");
				} else {
					mPage = 1;
					ReLoadTask loadFirTask = new ReLoadTask();
					loadFirTask.execute();
				}
				break;
			case R.listheadid.firbutton:
				if(mPage == 1){
					showToast("已经是首页了");
			}else{
				mPage = 1;
				ReLoadTask loadFirTask1 = new ReLoadTask();
				loadFirTask1.execute();
			}
			break;
			// mTotalPage comes from the last successful load, so this jumps to the last page known
			// at that time.
			case R.listfootid.lasbutton:
				if (mPage == mTotalPage) {
					showToast("已经是尾页了");
				} else {
					mPage = mTotalPage;
					ReLoadTask loadLasTask = new ReLoadTask();
					loadLasTask.execute();
				}
				break;
			case R.listheadid.lasbutton:
				if (mPage == mTotalPage) {
					showToast("已经是尾页了");
				} else {
					mPage = mTotalPage;
					ReLoadTask loadLasTask1 = new ReLoadTask();
					loadLasTask1.execute(Integer.valueOf(index));
				}
				break;
			// Example: mPage 5 with mTotalPage 5 shows the toast and leaves mPage at 5; with
			// mTotalPage 6 it loads page 6.
			case R.listfootid.nexbutton:
				if (mPage + 1 > mTotalPage) {
					showToast("已经是尾页了");
				} else {
					mPage = mPage + 1;
					ReLoadTask loadNexTask = new ReLoadTask();
					loadNexTask.execute();
				}
				break;
			case R.listheadid.nexbutton:
				if (mPage + 1 > mTotalPage) {
					showToast("已经是尾页了");
				} else {
					mPage = mPage + 1;
					ReLoadTask loadNexTask = new ReLoadTask();
					loadNexTask.execute();
				}
				break;

			}
		}

		public void checkButton() {
			if (mPage <= 1) {
				mPage = 1;
			} else {
				if (mPage == mTotalPage) {
					mPage = mTotalPage;
					mNexButton.setEnabled(false);
				} else {
					mFirButton.setEnabled(true);
					mNexButton.setEnabled(true);
				}
			}
		}
	}

	/**
	 * Loads page mPage of forum mFid. The progress dialog opened in onPreExecute is dismissed in
	 * every branch of onPostExecute.
	 */
	private class ReLoadTask extends AsyncTask<Integer, Void, Integer> {
		private List<ExtJSONObject> oJsonObjects = null;
		private ExtJSONArray oExtJSONArray;
		private int opage = 1;
		private String oMessage = null;

		protected void onPreExecute() {
			showProgressDialog("正在加载数据,请稍候...");
			super.onPreExecute();
		}

		/**
		 * Runs off the UI thread; it only keeps the response in task fields and oTotalPageNumber
		 * and does not touch views.
		 */
		protected Integer doInBackground(Integer... params) {
			mPageSize = AppRuntime.getPageNumber();
			ActionForumlist oActionForumlist = new ActionForumlist(
					ForumListActivity.this, mFid, mPage, mPageSize);
			// A result of -1 means a failure whose text is taken from getMessage; any other value
			// means data can be read.
			int result = oActionForumlist.doAction();
			if (result != -1) {
				try {
					// If "allpage" is missing, the exception is printed and oTotalPageNumber keeps
					// its previous value.
					oTotalPageNumber = oActionForumlist.getJSONData().getInt("allpage");
					Log.i("TAG", "总页数 :"+oTotalPageNumber);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				oExtJSONArray = oActionForumlist.getJSONArray();
				oJsonObjects = oActionForumlist.getJsonList();
			} else {
				oMessage = oActionForumlist.getMessage();
			}
			return result;
		}

		/**
		 * A positive result commits the page. -100 is reported as a network failure. Any other
		 * value shows the action's message. Both failure paths put mPage back to the last page
		 * shown.
		 */
		protected void onPostExecute(Integer result) {
			if (result > 0) {
				// The total page count and mRepage are updated only here, so the paging guards
				// always use values from a load that succeeded.
				mTotalPage = oTotalPageNumber;
				mRepage = mPage;
				Log.i("TAG", "size +"+result);
				mForumJsonArray = oExtJSONArray;
				// The header and footer are added once, on the first successful load; mFlag stops
				// them being added twice. They go in before
				// setAdapter, which older platform versions require.
				if (mFlag == false) {
					mFlag = true;
					mListView.addHeaderView(mHeadView);
					mListView.addFooterView(mFootView);
				}
				// Setting the adapter again makes the list rebind from the new mForumJsonArray.
				mListView.setAdapter(myAdapter);
				// Both page labels read "page/total", e.g. "3/7".
				mPageTextView.setText(mPage + "/" +  oTotalPageNumber);
				mHpageTextView.setText(mPage + "/" + oTotalPageNumber);
				dismissProgressDialog();
				super.onPostExecute(result);
			} else if (result == -100) {
				mPage = mRepage;
				showToast("网络连接失败");
				dismissProgressDialog();
		

			} else {
				// Undoes the change the button handler made to mPage, so the next prev/next works
				// from the page still on screen.
				mPage = mRepage;
				showToast(oMessage);
				dismissProgressDialog();
			}
		}
	}

	/**
	 * Fetches the sub-forums of mFid and adds one clickable row per entry to the header's mLay
	 * container.
	 */
	protected class LoadSubListTask extends AsyncTask<Void, Void, Integer> {
		List<ExtJSONObject> oList = null;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Integer doInBackground(Void... params) {
			// Stays -1 if doAction throws, which leads to the silent failure branch in
			// onPostExecute.
			int result = -1;
			ActionLoadSubList oLoadSubList = new ActionLoadSubList(mFid);
			try {
				result = oLoadSubList.doAction();
				oList = oLoadSubList.getSubList();
			} catch (Exception e) {

			}

			return result;
		}

		@Override
		protected void onPostExecute(Integer result) {
			// Only result 1 builds rows; -100 shows a network toast and any other value does
			// nothing.
			if (result == 1) {
				mSubList = oList;
				int mSize = mSubList.size();
				for (int i = 0; i < mSize; i++) {
					try {
						// Each entry gets its own inflated row; mLayone and mSubGroupTv1 are
						// overwritten on every pass and end up pointing at the last row.
						View childForum = LayoutInflater.from(
								ForumListActivity.this).inflate(
								R.layout.m_childforum, null);
						mLayone = (LinearLayout) childForum
								.findViewById(R.listheadid.layone);
						mSubGroupTv1 = (TextView) childForum
								.findViewById(R.listheadid.subone);
						mSubGroupName1 = mSubList.get(i).getString("name");
						mSubIdOne = mSubList.get(i).getLong("fid");
						mSubGroupTv1.setText(mSubGroupName1);
						mLay.addView(childForum);
						// the view id is the index into mSubList used by subGroupClick
						mLayone.setId(i);
						mLayone.setOnClickListener(new subGroupClick(i));

					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			} else {
				if (result == -100) {
					showToast("网络连接失败");
				}
			}
		}

		/**
		 * Opens this same activity for the tapped sub-forum, passing its fid, its name as "title"
		 * and a fixed parent label as "title1". The new screen's title bar shows these joined by
		 * ">".
		 */
		private class subGroupClick implements View.OnClickListener {
			long mSubID;
			String mSubName;
			int mPos;

			public subGroupClick(int pos) {
				mPos = pos;
			}

			@Override
			public void onClick(View v) {

				try {
					// The row's view id, set in onPostExecute, is used as the index into mSubList.
					mSubName = mSubList.get(v.getId()).getString("name");
					mSubID = mSubList.get(v.getId()).getLong("fid");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				Intent intentSubOne = IntentHelper.getIntent();
				intentSubOne.putExtra("fid", mSubID);
				intentSubOne.putExtra("title", mSubName);
				intentSubOne.putExtra("title1", "子版块");
				intentSubOne.setClass(ForumListActivity.this,
						ForumListActivity.class);
				startActivity(intentSubOne);

			}
		}

	}

	/**
	 * Adds two items with ids Menu.FIRST and Menu.FIRST + 1; onOptionsItemSelected switches on
	 * these same ids.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu p_Menu) {
		int groupId = 0;
		int menuItemOrder = Menu.NONE;
		p_Menu.add(groupId, Menu.FIRST,menuItemOrder, "首页");
		p_Menu.add(groupId, Menu.FIRST + 1, menuItemOrder, "发帖");
		return true ;
	}

	/**
	 * The first item opens MainTabActivity. The second opens PostForumActivity for this forum, or
	 * the login screen through IntentHelper when checkLogin fails.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		Intent intent;
		switch (item.getItemId())
		{
			case Menu.FIRST:
				intent = new Intent(this, MainTabActivity.class);
				startActivity(intent);
				break;
			case Menu.FIRST + 1:
				if (checkLogin())
				{
					Intent intentPostThread = new Intent(this, PostForumActivity.class);
					intentPostThread.putExtra("fid", mFid);
					startActivity(intentPostThread);
				}
				else
				{
					Intent intentLogin = IntentHelper.getIntent("lenovobbs://login2");
					startActivity(intentLogin);
				}
				break;
		}
		// Returns false for every item, including the two it has already handled.
		return false ;
	}
	
}
