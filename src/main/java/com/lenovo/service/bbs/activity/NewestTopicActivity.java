/*
 * Shows a portrait list of the newest forum threads, fetched off the main thread by
 * ActionNewestTopic and drawn by an inner adapter straight from JSON objects. On creation
 * MyLoadTask runs behind a progress dialog. On a positive result it stores the array in
 * mForumJsonArray and only then attaches the adapter, which reads that shared field for every
 * count and row. Tapping the first list row shows the header's loading view and starts
 * RefreshLoadTask, which swaps in new data the same way. Tapping any other row opens ForumActivity
 * with that thread's fields. Avatars load asynchronously and are matched to recycled rows through
 * the image view's tag.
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lenovo.service.R;
import com.lenovo.service.bbs.app.AppRuntime;
import com.lenovo.service.bbs.biz.ActionNewestTopic;
import com.lenovo.service.bbs.json.ExtJSONArray;
import com.lenovo.service.bbs.json.ExtJSONObject;
import com.lenovo.service.bbs.utility.AppUtility;
import com.lenovo.service.bbs.utility.AsyncImageLoader;
import com.lenovo.service.bbs.utility.IntentHelper;
import com.lenovo.service.bbs.view.ListViewHeaderManager;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

public class NewestTopicActivity extends ActivityBase {

	private ListView mListView;

	private String mTitleName;
	private static int CLICK_TIMER = 4;
	private ExtJSONObject mForumJsonObject;
	/**
	 * Current rows, null until the first load with a positive result and then replaced whole by
	 * each later load or refresh that succeeds. The adapter reads it directly, so it must be
	 * assigned before the adapter is attached to the list.
	 */
	private ExtJSONArray mForumJsonArray;
	List<Bitmap> mBitmaps = new ArrayList<Bitmap>();
	/**
	 * Switches the list header between its loading view, shown while a refresh runs, and its
	 * button view, restored when a load ends.
	 */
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
		setContentView(R.layout.m_newestlisttopic);
		SetBright(AppRuntime.getlight());
		initTitleBar(R.subgruop_id.titlebar, TITLEBAR_MODE_TEXT);
		// The adapter is built here but attached only after data arrives, because its getCount
		// dereferences mForumJsonArray.
		myAdapter = new MyAdapter();
		mListView = (ListView) findViewById(R.m_newestlisttopicid.lv);
		mHeaderManager = new ListViewHeaderManager(mListView);
		// The task's result is delivered later on the main thread, so the views prepared by the
		// calls below exist before any result is applied.
		initNewestlist();
		initView();
		initLoginView();
		mListView.setOnItemClickListener(new NewestClickListener());
	}

	/**
	 * 初始化登录界面
	 * */
	private void initLoginView() {
		DialogView = LayoutInflater.from(NewestTopicActivity.this).inflate(
				R.layout.dialog, null);
		btn_Pos = (Button) DialogView.findViewById(R.login_id.login);
		btn_Nag = (Button) DialogView.findViewById(R.login_id.cancel);
		tName = (TextView) DialogView.findViewById(R.login_id.Account);
		tPwd = (TextView) DialogView.findViewById(R.login_id.Pwd);
	}

	/**
	 * 初始化标题栏
	 */
	@Override
	protected void initTitleBar(int p_TitleBarID, int p_Mode) {
		mTitleName = " 最新帖子";
		// Always uses text mode, whatever p_Mode the caller passed.
		super.initTitleBar(p_TitleBarID, TITLEBAR_MODE_TEXT);
		this.setTitleBarText(mTitleName);
	}

	/**
	 * 初始化提示框
	 * */
	private void initView() {
		ExitDialogView = LayoutInflater.from(NewestTopicActivity.this).inflate(
				R.layout.exit_dialog, null);
		btn_exitPos = (Button) ExitDialogView.findViewById(R.exit_id.sure);
		btn_exitNag = (Button) ExitDialogView.findViewById(R.exit_id.cancel);
	}

	/**
	 * 初始化最新帖子数据
	 * */
	private void initNewestlist() {
		new MyLoadTask().execute();
	}

	/**
	 * 刷新最新帖子数据
	 * */
	private void initRefresh() {
		new RefreshLoadTask().execute();
	}

	private class MyAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// Safe from a null array only because the load tasks assign mForumJsonArray before
			// calling setAdapter.
			int size = mForumJsonArray.length();
			return size;
		}

		@Override
		public Object getItem(int position) {
			ExtJSONObject oJsonObject = null;
			try {
				// If the entry at this position is not a JSON object, the exception is printed and
				// null is returned.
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

		public void setImageValue(ImageView p_ImageView, String p_Tag,
				String p_Url, int p_Width, int p_Height,
				int p_LoadingImageResourceID, final int p_ErrorImageResourceID) {
			// The loader either returns a bitmap at once or returns null and reports later through
			// the callback. The tag names the request so the callback can find the right view.
			Bitmap oBitmap = AppUtility.ImageLoader.loadImage(p_Tag,
					p_Url, p_Width, p_Height,
					new AsyncImageLoader.ImageCallback() {

						@Override
						public void imageLoaded(int p_Result, String p_Tag,
								Bitmap p_Bitmap) {
							// The view is looked up by tag rather than captured. A row recycled
							// for another thread has a new tag by then, so a late image for the
							// old thread finds no view and is dropped.
							ImageView oImageView = (ImageView) getListView()
									.findViewWithTag(p_Tag);
							if (oImageView != null) {
								// A result of 1 means success. Any other result shows the error
								// image only when a positive resource id was given.
								if (p_Result == 1) {
									oImageView.setImageBitmap(p_Bitmap);
								} else if (p_ErrorImageResourceID > 0) {
									oImageView
											.setImageResource(p_ErrorImageResourceID);
								}
							}
						}
					});

			// With no bitmap yet, the loading image is shown as a placeholder until the callback
			// replaces it.
			if (oBitmap == null) {
				if (p_LoadingImageResourceID > 0) {
					p_ImageView.setImageResource(p_LoadingImageResourceID);
				}
			} else {
				p_ImageView.setImageBitmap(oBitmap);
			}
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			String oSubject = null;
			String oAuthor = null;
			String odateStr = null;
			String oAuthorphoto = null;
			String oReplies = null;
			String oTid = null;
			int oAttachment = 0;
			int oDisgest = 0;
			int odisplayorder = 0;
			try {
				// Fields are read in order inside one try block. If any getter throws, every later
				// field keeps its default. For example, a missing "subject" leaves subject,
				// author, date, replies, author id and tid all null, and the row still renders
				// with blanks.
				ExtJSONObject oNewestItem = mForumJsonArray
						.getExtJSONObject(position);
				oAttachment = oNewestItem.getInt("attachment");
				oDisgest = oNewestItem.getInt("digest");
				odisplayorder = oNewestItem.getInt("displayorder");
				oSubject = oNewestItem.getString("subject");
				oAuthor = oNewestItem.getString("author");
				String oDateline = oNewestItem.getString("dateline");
				// The dateline string is parsed as an int before being formatted as relative time.
				odateStr = AppUtility.formatRelativeTime(Integer
						.parseInt(oDateline));
				Log.i("TAG", "date= " + oDateline);
				oReplies = oNewestItem.getString("replies");
				// The author id, not a photo URL, is stored here. It later builds the avatar
				// address.
				oAuthorphoto = oNewestItem.getString("authorid");
				oTid = oNewestItem.getString("tid");

			} catch (JSONException e) {
				e.printStackTrace();
			}

			ViewHodler hodler;
			// A new row is inflated only when no recycled view is offered. Its child views are
			// cached in a holder kept as the view's tag. Recycled rows get their holder back and
			// are cleared first.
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
				hodler.t_photo.setTag(oAuthorphoto);
				hodler.t_attachment = (RelativeLayout) convertView
						.findViewById(R.id.attach);
				hodler.t_displayorder = (ImageView) convertView
						.findViewById(R.id.displayorder);
				hodler.t_Digest = (ImageView) convertView
						.findViewById(R.id.digest);
				convertView.setTag(hodler);

			} else {
				hodler = (ViewHodler) convertView.getTag();
				resetViewHolder(hodler);
			}

			// Only the value 2 shows the attachment marker. Every other value hides it.
			if (oAttachment == 2) {
				hodler.t_attachment.setVisibility(View.VISIBLE);
			} else {
				hodler.t_attachment.setVisibility(View.GONE);
			}
			// Made visible first, so a recycled row hidden for value 0 reappears. Values 1 to 3
			// pick the matching badge, 0 hides it, and any other value keeps it visible with its
			// current image.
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

			// 0 hides the digest marker and positive values show it. A negative value leaves the
			// visibility from the row's previous use.
			if (oDisgest == 0) {
				hodler.t_Digest.setVisibility(View.GONE);
			} else if (oDisgest > 0) {
				hodler.t_Digest.setVisibility(View.VISIBLE);
			}

			hodler.t_Subject.setText(oSubject);
			hodler.t_Dateline.setText(odateStr);
			hodler.t_Author.setText(oAuthor);
			hodler.t_Replies.setText(oReplies);
			hodler.t_Replies.setGravity(Gravity.CENTER);
			// Replaces the tag set at inflation. The image request below uses this tid as its tag,
			// so the callback matches on it.
			hodler.t_photo.setTag(oTid);
			// For example, an author id of 57 gives the base URL followed by "uid=57&size=middle".
			String oFacePhotoUrl = AppUtility.getResourceString(R.string.apiuserphotourl)
					+ "uid=" + oAuthorphoto + "&size=middle";
			// Requests a 100 by 100 avatar with the default user image as placeholder. An error id
			// of -1 means a failed load keeps the placeholder.
			setImageValue(hodler.t_photo, oTid, oFacePhotoUrl, 100, 100,
					R.drawable.userimage, -1);
			return convertView;
		}

		private class ViewHodler {
			public TextView t_Subject;
			public TextView t_Author;
			public TextView t_Dateline;
			public ImageView t_photo;
			public TextView t_Replies;
			private RelativeLayout t_attachment;
			private ImageView t_displayorder;
			private ImageView t_Digest;
		}

		/**
		 * Clears texts and the avatar so a recycled row shows nothing stale. Badge visibilities
		 * are set again by getView instead.
		 */
		protected void resetViewHolder(ViewHodler p_ViewHolder) {
			p_ViewHolder.t_Subject.setText(null);
			p_ViewHolder.t_Author.setText(null);
			p_ViewHolder.t_Dateline.setText(null);
			p_ViewHolder.t_photo.setImageDrawable(null);
			p_ViewHolder.t_Replies.setText(null);
		}

	}; // end MyAdapter

	/**
	 * Gives the image callback the list to search for a tagged ImageView.
	 */
	protected View getListView() {
		return mListView;
	}

	public boolean canLoadNew() {
		return true;
	}

	private class NewestClickListener implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			try {
				// Position 0 is treated as the header row, so a tap there refreshes instead of
				// opening a thread.
				if (position == 0) {
					mHeaderManager.displayLoadingView();
					initRefresh();
					Log.i("TAG", " position 0 click");
				} else {
					// Data rows sit one below their array index because of the header row. For
					// example, list position 3 reads array entry 2.
					long tId = mForumJsonArray.getExtJSONObject(position - 1)
							.getLong("tid");
					long authorId = mForumJsonArray
							.getExtJSONObject(position - 1).getLong("authorid");
					String tSubject = mForumJsonArray
							.getExtJSONObject(position - 1).getString(
									"subject");
					String tAuthorname = mForumJsonArray
							.getExtJSONObject(position - 1)
							.getString("author");
					Intent intent = IntentHelper.getIntent();
					intent.putExtra("tid", tId);
					// The same thread id is put under both the "tid" and "fid" keys.
					intent.putExtra("fid", tId);
					intent.putExtra("authorid", authorId);
					intent.putExtra("subject", tSubject); // 把名字传递过去
					intent.putExtra("authorname", tAuthorname);
					intent.setClass(NewestTopicActivity.this,
							ForumActivity.class);
					startActivity(intent);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}

		}

	}

	/**
	 * RefreshLoadTask 实现Activity刷新 为耗时进程执行
	 * */
	private class RefreshLoadTask extends AsyncTask<String, Void, Integer> {

		private ExtJSONArray oExtJSONArray;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Integer doInBackground(String... params) {
			// Runs on a worker thread. The returned int is only tested for being positive, and the
			// array is kept for onPostExecute on the main thread.
			ActionNewestTopic oActionNewestlist = new ActionNewestTopic(
					NewestTopicActivity.this);
			int result = oActionNewestlist.doAction();
			oExtJSONArray = oActionNewestlist.getJSONArray();
			return result;
		}

		@Override
		protected void onPostExecute(Integer result) {
			// Only a positive result replaces the data. Otherwise the previous rows stay and the
			// header returns to its button view.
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

	private class MyLoadTask extends AsyncTask<String, Void, Integer> {

		private ExtJSONArray oExtJSONArray;

		@Override
		protected void onPreExecute() {
			// Skips the dialog when the activity is already closing.
			if (!isFinishing()) {
				showProgressDialog("正在加载数据,请稍候...");
			}
			super.onPreExecute();
		}

		@Override
		protected Integer doInBackground(String... params) {

			ActionNewestTopic oActionNewestlist = new ActionNewestTopic(
					NewestTopicActivity.this);
			int result = oActionNewestlist.doAction();
			oExtJSONArray = oActionNewestlist.getJSONArray();
			return result;
		}

		@Override
		protected void onPostExecute(Integer result) {

			// Only this branch restores the header button. A result of 0 or below leaves it as it
			// is; the progress dialog is dismissed in both cases.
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

}
