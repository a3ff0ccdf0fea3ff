/*
 * Shows a list of pinned forum topics fetched from the server, and opens a topic screen when a row
 * is tapped. onCreate builds the adapter, list and header manager, then starts MyLoadTask. That
 * task runs ActionNewestTop off the main thread and, on a positive result, stores its JSON array
 * in mForumJsonArray and attaches MyAdapter. MyAdapter renders each row from that shared array and
 * loads author avatars asynchronously, matching finished images to rows by view tag. Tapping list
 * position 0 starts RefreshLoadTask, which repeats the fetch and swaps in the new array; any other
 * tap opens ForumActivity for the matching topic.
 */
package com.lenovo.service.bbs.activity;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.lenovo.service.R;
import com.lenovo.service.bbs.biz.ActionNewestTop;
import com.lenovo.service.bbs.json.ExtJSONArray;
import com.lenovo.service.bbs.json.ExtJSONObject;
import com.lenovo.service.bbs.utility.AppUtility;
import com.lenovo.service.bbs.utility.AsyncImageLoader;
import com.lenovo.service.bbs.utility.IntentHelper;
import com.lenovo.service.bbs.view.ListViewHeaderManager;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

public class NewestTopActivity extends ActivityBase {
	private ListView mListView;
	private MyAdapter myAdapter;
	private ExtJSONObject mForumJsonObject;
	/**
	 * Shared by the adapter and the click listener; the adapter is only attached right after a
	 * load task assigns this, so the list never asks for rows before the first successful load.
	 */
	private ExtJSONArray mForumJsonArray;
	List<Bitmap> mBitmaps = new ArrayList<Bitmap>();
	private ListViewHeaderManager mHeaderManager = null;
	public static final int MENU_LOGIN = Menu.FIRST;
	public static final int MENU_REGISTER = Menu.FIRST + 1;
	public static final int MENU_EXIT = Menu.FIRST + 2;
	private boolean Is_Flag = true;
	private View DialogView;
	private Button btn_Pos;
	private Button btn_Nag;
	private TextView tName;
	private TextView tPwd;
	private String mPwd = null;
	private String mAccount = null;
	private int mResult = -2;
	private Dialog dialog = null;
	private View ExitDialogView;
	private Button btn_exitPos;
	private Button btn_exitNag;
	private static int CLICK_TIMER = 4;
	private String mTitleName;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		// Android requires window features to be requested before setContentView, so this call
		// must stay ahead of the layout being set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.m_digesttopiclist);
		initTitleBar(R.subgruop_id.titlebar, TITLEBAR_MODE_TEXT);

		myAdapter = new MyAdapter();
		mListView = (ListView) findViewById(R.m_digesttopicid.lv);
		// The header manager wraps the list before the first load, because the load task's success
		// path calls displayButtonView on it.
		mHeaderManager = new ListViewHeaderManager(mListView);
		// The task's results arrive later on the main thread, so the views set up below are ready
		// before onPostExecute runs.
		initNewestlist();
		initView();
		initLoginView();
		mListView.setOnItemClickListener(new NewestClickListener());

	}

	private void initLoginView() {
		// The login dialog layout is inflated once with no parent, and its buttons and fields are
		// cached in fields for later use.
		DialogView = LayoutInflater.from(this).inflate(R.layout.dialog, null);
		btn_Pos = (Button) DialogView.findViewById(R.login_id.login);
		btn_Nag = (Button) DialogView.findViewById(R.login_id.cancel);
		tName = (TextView) DialogView.findViewById(R.login_id.Account);
		tPwd = (TextView) DialogView.findViewById(R.login_id.Pwd);

	}

	/**
	 * 初始化标题
	 */
	protected void initTitleBar(int p_TitleBarID, int p_Mode) {
		// The title is a fixed string, and the mode argument is ignored in favour of
		// TITLEBAR_MODE_TEXT.
		mTitleName = "最新置顶";
		super.initTitleBar(p_TitleBarID, TITLEBAR_MODE_TEXT);
		setTitleBarText(mTitleName);
	}

	/**
	 * 初始化views
	 */
	private void initView() {
		ExitDialogView = LayoutInflater.from(this).inflate(R.layout.exit_dialog,
				null);
		btn_exitPos = (Button) ExitDialogView.findViewById(R.exit_id.sure);
		btn_exitNag = (Button) ExitDialogView.findViewById(R.exit_id.cancel);

	}

	/**
	 * 最新置顶列表初始化
	 */
	private void initNewestlist() {
		// A new task object is made on each call because an AsyncTask instance can only be
		// executed once.
		MyLoadTask task = new MyLoadTask();
		task.execute();
	}

	/**
	 * 最新置顶列表刷新
	 */
	private void initRefresh() {
		RefreshLoadTask task = new RefreshLoadTask();
		task.execute();
	}

	private class MyAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			int size = mForumJsonArray.length();
			return size;
		}

		@Override
		public Object getItem(int position) {
			// Returns null instead of throwing when the array lookup raises JSONException.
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

		/**
		 * 设置imageview布局
		 */
		public void setImageValue(ImageView p_ImageView, String p_Tag,
				String p_Url, int p_Width, int p_Height,
				final int p_LoadingImageResourceID,
				final int p_ErrorImageResourceID) {
			// A bitmap returned at once is shown directly; otherwise the placeholder is shown, and
			// the callback fills the image in later.
			Bitmap oBitmap = AppUtility.ImageLoader.loadImage(p_Tag, p_Url,
					p_Width, p_Height, new AsyncImageLoader.ImageCallback() {
						@Override
						public void imageLoaded(int p_Result, String p_Tag,
								Bitmap p_Bitmap) {
							// The callback searches the visible children for a view carrying p_Tag
							// rather than keeping p_ImageView, because a recycled row may by then
							// show a different author.
							ViewGroup oListView = (ViewGroup) getListView();
							for (int i = 0; i < oListView.getChildCount(); i++) {
								ImageView oImageView = (ImageView) oListView.getChildAt(i)
										.findViewWithTag(p_Tag);
								if (oImageView != null) {
									// A p_Result of 1 sets the bitmap; any other result shows the
									// error image only when its id is positive, so the -1 passed
									// from getView leaves the placeholder in place.
									if (p_Result == 1) {
										oImageView.setImageBitmap(p_Bitmap);
									} else {
										if (p_ErrorImageResourceID > 0)
											oImageView
													.setImageResource(p_ErrorImageResourceID);
									}
								}
							}
						}
					});

			// 显示图片...
			if (oBitmap == null) {
				// Only a positive resource id is applied; zero or a negative id leaves the view as
				// it was.
				if (p_LoadingImageResourceID > 0)
					p_ImageView.setImageResource(p_LoadingImageResourceID);
			} else {
				p_ImageView.setImageBitmap(oBitmap);

			}

		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			String oSubject = null;
			String oAuthor = null;
			String oReplies = null;
			String oDateline = null;
			String odateStr = null;
			String oAuthorphoto = null;
			// A JSONException on any key stops the reads there, so that field and the ones after
			// it stay null for this row.
			try {
				oSubject = mForumJsonArray.getExtJSONObject(position).getString(
						"subject");
				oAuthor = mForumJsonArray.getExtJSONObject(position).getString(
						"author");
				oDateline = mForumJsonArray.getExtJSONObject(position).getString(
						"dateline");
				// The dateline string is parsed to an int before being turned into relative-time
				// text.
				odateStr = AppUtility.formatRelativeTime(Integer
						.parseInt(oDateline));
				Log.i("TAG", "date= " + oDateline);
				oReplies = mForumJsonArray.getExtJSONObject(position).getString(
						"replies");
				// The author id serves both as the avatar view's tag and as the uid in the avatar
				// URL.
				oAuthorphoto = mForumJsonArray.getJSONObject(position).getString(
						"authorid");

			} catch (JSONException e) {
				e.printStackTrace();
			}

			// Only new rows are inflated and have their views looked up; recycled rows reuse the
			// holder stored in their tag.
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(
						R.layout.m_digesttopiclist_item, null);
				ViewHodler hodler = new ViewHodler();
				hodler.t_Subject = (TextView) convertView
						.findViewById(R.m_digesttopicid.subject);
				hodler.t_Author = (TextView) convertView
						.findViewById(R.m_digesttopicid.author);
				hodler.t_Dateline = (TextView) convertView
						.findViewById(R.m_digesttopicid.dateline);
				hodler.t_photo = (ImageView) convertView
						.findViewById(R.m_digesttopicid.userimage);
				hodler.t_Replies = (TextView) convertView
						.findViewById(R.m_digesttopicid.replies);

				convertView.setTag(hodler);
			}

			ViewHodler hodler = (ViewHodler) convertView.getTag();

			// recycled rows must carry the current author's tag for the image callback
			hodler.t_photo.setTag(oAuthorphoto);
			hodler.t_Subject.setText(oSubject);
			hodler.t_Dateline.setText(odateStr);
			hodler.t_Author.setText(oAuthor);
			hodler.t_Replies.setText(oReplies);
			hodler.t_Replies.setGravity(Gravity.CENTER);

			// Builds the resource base URL followed by uid and size parameters; for example,
			// author id 42 gives the base followed by uid=42&size=middle.
			StringBuilder oStringBuilder = new StringBuilder(
					String.valueOf(AppUtility.getResourceString(R.string.apiuserphotourl)));
			oStringBuilder.append("uid=");
			oStringBuilder.append(oAuthorphoto);
			oStringBuilder.append("&size=");
			oStringBuilder.append("middle");
			String nUserFaceUrl = oStringBuilder.toString();

			// Requests a 100 by 100 avatar, keyed by author id, with the list placeholder drawable
			// while it loads.
			setImageValue(hodler.t_photo, oAuthorphoto, nUserFaceUrl, 100, 100,
					R.drawable.m_newestlistimage, -1);

			return convertView;
		}

		/**
		 * Caches the row's child views, so getView avoids repeated findViewById calls on recycled
		 * rows.
		 */
		private class ViewHodler {
			public TextView t_Subject;
			public ImageView t_photo;
			public TextView t_Author;
			public TextView t_Dateline;
			public TextView t_Replies;
		}
	}

	/**
	 * @Title: NewestTopActivity.java
	 * @Description:最新置顶异步加载
	 */
	private class MyLoadTask extends AsyncTask<String, Void, Integer> {

		private ExtJSONArray oExtJSONArray;

		@Override
		protected void onPreExecute() {
			// The progress dialog is skipped when the activity is already finishing.
			if (!isFinishing())
				showProgressDialog("正在加载数据,请稍候...");
			super.onPreExecute();
		}

		@Override
		protected Integer doInBackground(String... params) {
			ActionNewestTop oActionNewestTop = new ActionNewestTop(
					NewestTopActivity.this);
			// The array is read on the background thread, then handed to onPostExecute through
			// this field, and onPostExecute runs on the main thread.
			int result = oActionNewestTop.doAction();
			oExtJSONArray = oActionNewestTop.getJSONArray();
			return result;
		}

		@Override
		protected void onPostExecute(Integer result) {

			if (result > 0) {
				Log.i("TAG", "size +" + result);
				// The array is assigned before setAdapter, so getCount sees the new data as soon
				// as the adapter is attached.
				mForumJsonArray = oExtJSONArray;
				mListView.setAdapter(myAdapter);
				Is_Flag = false;
				mHeaderManager.displayButtonView();
				dismissProgressDialog();

			} else {
				// On a non-positive result, the previous array and adapter are left untouched, and
				// only the dialog is closed.
				Log.i("TAG", "没有数据");
				dismissProgressDialog();
			}
		}
	}

	/**
	 * @Title: NewestTopActivity.java
	 * @Description: 最新置顶类表item按钮监听绑定事件
	 */
	private class NewestClickListener implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			try {
				// Position 0 is treated as the header row; tapping it switches the header to its
				// loading view and starts a refresh.
				if (position == 0) {
					mHeaderManager.displayLoadingView();
					initRefresh();
					Log.i("TAG", " position 0 click");
				} else {
					// List positions are shifted by one to index the array; for example, tapping
					// position 2 opens array entry 1.
					long oTid = mForumJsonArray.getExtJSONObject(position - 1)
							.getLong("tid");
					long oauthorid = mForumJsonArray.getExtJSONObject(
							position - 1).getLong("authorid");

					String oSubject = mForumJsonArray.getExtJSONObject(
							position - 1).getString("subject");
					String oAuthorname = mForumJsonArray.getExtJSONObject(
							position - 1).getString("author");
					Intent intent = IntentHelper.getIntent();
					intent.putExtra("tid", oTid);
					intent.putExtra("fid", oTid);
					intent.putExtra("authorid", oauthorid);
					intent.putExtra("subject", oSubject);
					intent.putExtra("authorname", oAuthorname);
					// The intent from IntentHelper is pointed explicitly at ForumActivity with the
					// topic's id, author and subject as extras.
					intent.setClass(NewestTopActivity.this,
							ForumActivity.class);
					startActivity(intent);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * @Title: NewestTopActivity.java
	 * @Description: 异步下拉刷新
	 */
	private class RefreshLoadTask extends AsyncTask<String, Void, Integer> {

		private ExtJSONArray oExtJSONArray;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		/**
		 * Runs the same fetch as MyLoadTask, but shows no progress dialog, since the header's
		 * loading view shows the refresh instead.
		 */
		@Override
		protected Integer doInBackground(String... params) {
			ActionNewestTop oActionNewestTop = new ActionNewestTop(
					NewestTopActivity.this);
			int result = oActionNewestTop.doAction();
			oExtJSONArray = oActionNewestTop.getJSONArray();
			return result;
		}

		@Override
		protected void onPostExecute(Integer result) {

			if (result > 0) {
				Log.i("TAG", "size +" + result);
				mForumJsonArray = oExtJSONArray;
				mListView.setAdapter(myAdapter);
				Is_Flag = false;
				mHeaderManager.displayButtonView();
				dismissProgressDialog();
			} else {
				Log.i("TAG", "没有数据");
				// On a failed refresh, the header goes back to its button view so it can be tapped
				// again, and the old list stays as it was.
				mHeaderManager.displayButtonView();
			}
		}

	}

	/**
	 * Used by the image callback to scan the currently visible rows.
	 */
	protected View getListView() {
		return mListView;
	}

	/**
	 * Always reports true.
	 */
	public boolean canLoadNew() {
		return true;
	}

}
