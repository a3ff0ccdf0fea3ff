/*
 * Lists the newest replies in a portrait screen with a text title bar. onCreate starts MyLoadTask,
 * which runs ActionNewestreply in the background behind a progress dialog. On a positive result it
 * stores the JSON array, attaches MyAdapter and shows the header button. Tapping the header at
 * position 0 shows a loading view and runs RefreshLoadTask, which replaces the array the same way.
 * Tapping any other row opens ForumActivity for that thread. Each row shows subject, author,
 * relative time, reply count and an avatar loaded asynchronously and tagged with the author id.
 * onCreate also inflates login and exit dialog views and keeps references to their buttons and
 * fields.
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
import com.lenovo.service.bbs.app.AppRuntime;
import com.lenovo.service.bbs.biz.ActionNewestreply;
import com.lenovo.service.bbs.json.ExtJSONArray;
import com.lenovo.service.bbs.json.ExtJSONObject;
import com.lenovo.service.bbs.utility.AppUtility;
import com.lenovo.service.bbs.utility.AsyncImageLoader;
import com.lenovo.service.bbs.utility.IntentHelper;
import com.lenovo.service.bbs.view.ListViewHeaderManager;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

public class NewestReplyActivity extends ActivityBase {
	private ListView mListView;
	private TextView tName;
	private TextView tPwd;
	private Button btn_Pos;
	private Button btn_Nag;
	private Button btn_exitPos;
	private Button btn_exitNag;
	private MyAdapter myAdapter;
	private ExtJSONObject mForumJsonObject;
	private ExtJSONArray mForumJsonArray;
	List<Bitmap> mBitmaps = new ArrayList<Bitmap>();
	private ListViewHeaderManager mHeaderManager = null;
	private String mTitleName;
	private boolean Is_Flag = true;
	private static int CLICK_TIMER = 4;
	private View DialogView;
	private View ExitDialogView;
	private String mPwd = null;
	private String mAccount = null;
	private int mResult = -2;
	private Dialog dialog = null;
	public static final int MENU_LOGIN = 1;
	public static final int MENU_REGISTER = 2;
	public static final int MENU_EXIT = 3;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		// Window features must be requested before setContentView, which is why this call comes
		// first.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.m_newestlistreply);
		this.initTitleBar(R.subgruop_id.titlebar, TITLEBAR_MODE_TEXT);
		SetBright(AppRuntime.getlight());
		myAdapter = new MyAdapter();
		mListView = (ListView) this.findViewById(R.m_newestlistreplyid.lv);
		mHeaderManager = new ListViewHeaderManager(mListView);
		// The adapter is attached only after the data arrives, so MyAdapter never reads
		// mForumJsonArray while it is still null.
		initNewestlist();
		initView();
		initLoginView();
		mListView.setOnItemClickListener(new NewestClickListener());
	}

	/**
	 * Inflated without a parent and not shown here; the inflated view and its controls are kept in
	 * fields.
	 */
	private void initLoginView() {
		DialogView = LayoutInflater.from(this).inflate(R.layout.dialog, null);
		btn_Pos = (Button) DialogView.findViewById(R.login_id.login);
		btn_Nag = (Button) DialogView.findViewById(R.login_id.cancel);
		tName = (TextView) DialogView.findViewById(R.login_id.Account);
		tPwd = (TextView) DialogView.findViewById(R.login_id.Pwd);
	}

	@Override
	protected void initTitleBar(int p_TitleBarID, int p_Mode) {
		mTitleName = " 最新回复";
		super.initTitleBar(p_TitleBarID, TITLEBAR_MODE_TEXT);
		this.setTitleBarText(mTitleName);
	}

	private void initView() {
		ExitDialogView = LayoutInflater.from(this).inflate(R.layout.exit_dialog, null);
		btn_exitPos = (Button) ExitDialogView.findViewById(R.exit_id.sure);
		btn_exitNag = (Button) ExitDialogView.findViewById(R.exit_id.cancel);
	}

	private void initNewestlist() {
		MyLoadTask oLoadTask = new MyLoadTask();
		oLoadTask.execute();

	}

	private void initRefresh() {
		RefreshLoadTask oLoadTask = new RefreshLoadTask();
		oLoadTask.execute();
	}

	/**
	 * Used by the avatar callback to scan the rows currently on screen.
	 */
	protected View getListView() {
		return mListView;
	}

	public boolean canLoadNew() {
		return true;
	}

	private class MyAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			int count = mForumJsonArray.length();
			return count;
		}

		@Override
		public Object getItem(int arg0) {
			// Returns null when the entry can't be read as an object.
			ExtJSONObject oJsonObject = null;
			try {
				oJsonObject = mForumJsonArray.getExtJSONObject(arg0);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return oJsonObject;
		}

		@Override
		public long getItemId(int arg0) {
			return arg0;
		}

		/**
		 * Stored as each row's tag, which lets the avatar callback tell item rows apart from other
		 * children of the list.
		 */
		private class ViewHodler {
			public TextView t_Subject;
			public TextView t_Author;
			public TextView t_Dateline;
			public TextView t_Replies;
			public ImageView t_photo;
		}

		/**
		 * Sets a bitmap the loader can return right away, otherwise the loading image; when the
		 * asynchronous load ends, the callback scans visible rows for avatars whose tag still
		 * equals the author id.
		 */
		public void setImageValue(ImageView p_ImageView, String p_Tag, String p_Url, int p_Width, int p_Height,
				final int p_LoadingImageResourceID, final int p_ErrorImageResourceID) {
			Bitmap p_Bitmap = AppUtility.ImageLoader.loadImage(p_Tag, p_Url, p_Width, p_Height,
					new AsyncImageLoader.ImageCallback() {
						@Override
						public void imageLoaded(int p_Result, String p_Tag, Bitmap p_Bitmap) {
							// Every visible row whose avatar still carries the tag is filled, since
							// rows of one author share it.
							ViewGroup oListView = (ViewGroup) getListView();
							for (int i = 0; i < oListView.getChildCount(); i++) {
							Object oRowTag = oListView.getChildAt(i).getTag();
							if (!(oRowTag instanceof ViewHodler)) {
								continue;
							}
							ImageView oImageView = ((ViewHodler) oRowTag).t_photo;
							if (oImageView != null && p_Tag != null && p_Tag.equals(oImageView.getTag())) {
								if (p_Result == 1) {
									oImageView.setImageBitmap(p_Bitmap);
								} else if (p_ErrorImageResourceID > 0) {
									oImageView.setImageResource(p_ErrorImageResourceID);
								}
							}
							}
						}
					});
			// Resource IDs of zero or less mean no placeholder is set.
			if (p_Bitmap == null) {
				if (p_LoadingImageResourceID > 0) {
					p_ImageView.setImageResource(p_LoadingImageResourceID);
				}
			} else {
				p_ImageView.setImageBitmap(p_Bitmap);
			}
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			String oSubject = null;
			String oAuthor = null;
			String oReplies = null;
			String odateStr = null;
			String oAuthorphoto = null;
			// If a field is missing, the JSONException skips the remaining reads, so those values
			// stay null and show as empty text.
			try {
				oSubject = mForumJsonArray.getExtJSONObject(position).getString("subject");
				oAuthor = mForumJsonArray.getExtJSONObject(position).getString("author");
				String oDateline = mForumJsonArray.getExtJSONObject(position).getString("dateline");
				odateStr = AppUtility.formatRelativeTime(Integer.parseInt(oDateline));
				Log.i("TAG", "date= " + oDateline);

				oReplies = mForumJsonArray.getExtJSONObject(position).getString("replies");
				// The author id serves both as the avatar tag and as the uid in the avatar URL.
				oAuthorphoto = mForumJsonArray.getJSONObject(position).getString("authorid");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// Rows are inflated once and then recycled; the holder avoids repeated findViewById
			// calls.
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(R.layout.m_newestlistreply_item, null);
				ViewHodler hodler = new ViewHodler();
				hodler.t_Subject = (TextView) convertView.findViewById(R.m_newestlistreplyid.subject);
				hodler.t_Author = (TextView) convertView.findViewById(R.m_newestlistreplyid.author);
				hodler.t_Dateline = (TextView) convertView.findViewById(R.m_newestlistreplyid.dateline);
				hodler.t_photo = (ImageView) convertView.findViewById(R.m_newestlistreplyid.userimage);
				hodler.t_Replies = (TextView) convertView.findViewById(R.m_newestlistreplyid.replies);
				hodler.t_photo.setTag(oAuthorphoto);
				convertView.setTag(hodler);
			}

			ViewHodler hodler = (ViewHodler) convertView.getTag();
			// Reset on every bind because a recycled row may have shown another author; with a
			// stale tag, that author's late-loading avatar would overwrite this row.
			hodler.t_photo.setTag(oAuthorphoto);
			hodler.t_Subject.setText(oSubject);
			hodler.t_Dateline.setText(odateStr);
			hodler.t_Author.setText(oAuthor);
			hodler.t_Replies.setText(oReplies);
			hodler.t_Replies.setGravity(Gravity.CENTER);
			// For author id "42" this gives the base URL followed by "uid=42&size=middle".
			String p_Url = AppUtility.getResourceString(R.string.apiuserphotourl) + "uid=" + oAuthorphoto + "&size="
					+ "middle";
			// The -1 error ID leaves the placeholder in place when the load fails.
			setImageValue(hodler.t_photo, oAuthorphoto, p_Url, 100, 100, R.drawable.m_newestlistimage, -1);
			return convertView;
		}
	}

	private class MyLoadTask extends AsyncTask<String, Void, Integer> {

		private ExtJSONArray oExtJSONArray;

		@Override
		protected void onPreExecute() {
			showProgressDialog("正在加载数据,请稍候...");
			super.onPreExecute();
		}

		@SuppressWarnings("unchecked")
		@Override
		protected Integer doInBackground(String... params) {
			ActionNewestreply oActionNewestlist = new ActionNewestreply(NewestReplyActivity.this);
			int result = oActionNewestlist.doAction();
			// The array is taken whatever the result, but it is used only when the result is
			// positive.
			this.oExtJSONArray = oActionNewestlist.getJSONArray();
			return result;
		}

		@Override
		protected void onPostExecute(Integer result) {
			// Any positive result counts as success, and the value is logged as the size.
			if (result > 0) {
				Log.i("TAG", "size +" + result);
				mForumJsonArray = this.oExtJSONArray;
				// Setting the adapter again after a refresh rebinds the list to the new array.
				mListView.setAdapter(myAdapter);
				Is_Flag = false;
				mHeaderManager.displayButtonView();
				dismissProgressDialog();
			} else {
				Log.i("TAG", "没有数据");
				dismissProgressDialog();
			}

		}
	}

	private class RefreshLoadTask extends AsyncTask<String, Void, Integer> {

		private ExtJSONArray oExtJSONArray;

		@Override
		protected void onPreExecute() {
			// No progress dialog here; the header's loading view, set by the click, shows progress
			// instead.
			super.onPreExecute();
		}

		@SuppressWarnings("unchecked")
		@Override
		protected Integer doInBackground(String... params) {
			ActionNewestreply oActionNewestlist = new ActionNewestreply(NewestReplyActivity.this);
			int result = oActionNewestlist.doAction();
			this.oExtJSONArray = oActionNewestlist.getJSONArray();
			return result;
		}

		@Override
		protected void onPostExecute(Integer result) {
			if (result > 0) {
				Log.i("TAG", "size +" + result);
				mForumJsonArray = this.oExtJSONArray;
				mListView.setAdapter(myAdapter);
				Is_Flag = false;
				mHeaderManager.displayButtonView();
				dismissProgressDialog();
			} else {
				// On failure the old array stays and the header returns from its loading view to
				// the button.
				Log.i("TAG", "没有数据");
				mHeaderManager.displayButtonView();
			}
		}
	}

	private class NewestClickListener implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			try {
				// position 0 is the list header, which triggers a refresh
				if (position == 0) {
					mHeaderManager.displayLoadingView();
					initRefresh();
					Log.i("TAG", " position 0 click");
				} else {
					// Rows are shifted by the header, so a tap at position 3 reads array index 2.
					long tId = mForumJsonArray.getExtJSONObject(position - 1).getLong("tid");
					long AuthorId = mForumJsonArray.getExtJSONObject(position - 1).getLong("authorid");
					String tSubject = mForumJsonArray.getExtJSONObject(position - 1).getString("subject");
					String tAuthorname = mForumJsonArray.getExtJSONObject(position - 1).getString("author");
					// The extras carry the thread id, author id, subject and author name to
					// ForumActivity.
					Intent oTntent = IntentHelper.getIntent();
					oTntent.putExtra("tid", tId);
					oTntent.putExtra("fid", tId);
					oTntent.putExtra("authorid", AuthorId);
					oTntent.putExtra("subject", tSubject);
					oTntent.putExtra("authorname", tAuthorname);
					oTntent.setClass(NewestReplyActivity.this, ForumActivity.class);
					startActivity(oTntent);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

}
