/*
 * Shows a list of hot forum topics fetched over the network and opens a topic's thread when a row
 * is tapped. onCreate starts MyLoadTask, which runs ActionHotTopic off the UI thread. On a
 * positive result it stores the JSON array in mForumJsonArray and only then attaches MyAdapter, so
 * the adapter never reads an unset array. Row 0 of the list is a header run by
 * ListViewHeaderManager: tapping it shows a loading view and runs RefreshLoadTask, which replaces
 * the array the same way, while every other row maps to array index position - 1. Avatars load
 * asynchronously and are matched back to rows by view tag.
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
import com.lenovo.service.bbs.biz.ActionHotTopic;
import com.lenovo.service.bbs.json.ExtJSONArray;
import com.lenovo.service.bbs.json.ExtJSONObject;
import com.lenovo.service.bbs.utility.AppUtility;
import com.lenovo.service.bbs.utility.AsyncImageLoader;
import com.lenovo.service.bbs.utility.IntentHelper;
import com.lenovo.service.bbs.view.ListViewHeaderManager;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

public class HotTopicActivity extends ActivityBase {
	private ListView mListView;
	private ExtJSONObject mForumJsonObject;
	private ExtJSONArray mForumJsonArray;
	private MyAdapter myAdapter;
	
	private View DialogView;
	private View ExitDialogView;
	private String mTitleName;
	
	public final static int MENU_LOGIN = Menu.FIRST;
	public final static int MENU_REGISTER = Menu.FIRST + 1;
	public final static int MENU_EXIT = Menu.FIRST + 2;
	List<Bitmap> mBitmaps = new ArrayList<Bitmap>();
	private static int CLICK_TIMER = 4;
	private ListViewHeaderManager mHeaderManager = null;
	private boolean Is_Flag = true;
	private Button btn_Pos;
	private Button btn_Nag;
	private Button btn_exitPos;
	private Button btn_exitNag;

	private TextView tName;
	private TextView tPwd;
	private String mPwd = null;
	private String mAccount = null;
	private int mResult = -2;
	private Dialog dialog = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The orientation and the no-title feature are set before setContentView, because Android
		// requires requestWindowFeature to be called before content is added.
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.m_digesttopiclist);
		SetBright(AppRuntime.getlight());
		this.initTitleBar(
				R.subgruop_id.titlebar, 0);
		myAdapter = new MyAdapter();
		mListView = (ListView) findViewById(R.m_digesttopicid.lv);

		// The header manager is created before the load task starts, because the task's
		// onPostExecute calls displayButtonView on it.
		mHeaderManager = new ListViewHeaderManager(mListView);
		initNewestlist();
		initView();
		initLoginView();
		mListView.setOnItemClickListener(new NewestClickListener());
	}

	private void initLoginView() {
		DialogView = LayoutInflater.from(this).inflate(R.layout.dialog, null);

		btn_Pos = (Button) DialogView.findViewById(R.login_id.login);
		btn_Nag = (Button) DialogView.findViewById(R.login_id.cancel);
		tName = (TextView) DialogView.findViewById(R.login_id.Account);
		tPwd = (TextView) DialogView.findViewById(R.login_id.Pwd);
	}

	@Override
	protected void initTitleBar(int p_TitleBarID, int p_Mode) {
		mTitleName = "好评热贴";
		super.initTitleBar(p_TitleBarID, TITLEBAR_MODE_TEXT);
		this.setTitleBarText(mTitleName);
	}

	private void initView() {
		ExitDialogView = LayoutInflater.from(this).inflate(R.layout.exit_dialog, null);
		btn_exitPos = (Button) ExitDialogView.findViewById(R.exit_id.sure);
		btn_exitNag = (Button) ExitDialogView.findViewById(R.exit_id.cancel);
	}

	private class MyAdapter extends BaseAdapter {

		/**
		 * Only runs after onPostExecute has assigned mForumJsonArray, since that is where the
		 * adapter is attached to the list.
		 */
		@Override
		public int getCount() {
			int count = mForumJsonArray.length();

			return count;
		}

		@Override
		public Object getItem(int position) {
			// Returns null when the item cannot be read, because the exception is only logged.
			ExtJSONObject oJsonObject = null;
			try {
				oJsonObject = mForumJsonArray
						.getExtJSONObject(position);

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
		 * Keeps a row's child views in the row's tag, so a recycled row does not look them up
		 * again with findViewById.
		 */
		class ViewHodler {
			public TextView t_Subject;
			public TextView t_Author;
			public TextView t_Dateline;
			public ImageView t_photo;

			public TextView t_Replies;
			private RelativeLayout t_attachment;
			private ImageView t_displayorder,t_Digest;
		}

		/**
		 * Shows the loader's cached bitmap at once when it has one; otherwise shows the loading
		 * image and lets the callback fill in the picture later. The callback finds the view by
		 * tag in the list rather than using p_ImageView, because the row may have been recycled
		 * for another topic by then. If no view still carries p_Tag, the picture is dropped. A
		 * resource ID of 0 or less means no placeholder or no error image.
		 */
		public void setImageValue(ImageView p_ImageView, String p_Tag,
				String p_Url, int p_Width, int p_Height,
				int p_LoadingImageResourceID, final int p_ErrorImageResourceID) {
			Bitmap oImage = AppUtility.ImageLoader.loadImage(p_Tag, p_Url,
					p_Width, p_Height, new AsyncImageLoader.ImageCallback() {
						@Override
						public void imageLoaded(int p_Result, String p_Tag,
								Bitmap p_Bitmap) {
							ImageView oImageView = (ImageView) getListView()
									.findViewWithTag(p_Tag);

							if (oImageView != null) {
								// A result of 1 means the load succeeded; any other result falls
								// back to the error image when one was given.
								if (p_Result == 1)
									oImageView.setImageBitmap(p_Bitmap);
								else {
									if (p_ErrorImageResourceID > 0)
										oImageView
												.setImageResource(p_ErrorImageResourceID);
								}
							}
						}
					});

			if (oImage == null) {
				if (p_LoadingImageResourceID > 0)
					p_ImageView.setImageResource(p_LoadingImageResourceID);
			} else
				p_ImageView.setImageBitmap(oImage);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHodler hodler;
			ExtJSONObject oHotTopicItem;
			String oTid = null;
			String oAuthor = null, oSubject = null, oDateline = null, odateStr = null;
			String oReplies = null,oAuthorphoto=null;
			int oAttachment = 0, oDisgest = 0,odisplayorder = 0;
			// If a field is missing, the JSON exception is only logged, so fields read after it
			// keep their null or 0 defaults and the row shows blanks.
			try {

				oHotTopicItem = mForumJsonArray
						.getExtJSONObject(position);
				oAttachment = oHotTopicItem.getInt("attachment");
				oDisgest = oHotTopicItem.getInt("digest");
				odisplayorder=oHotTopicItem.getInt("displayorder");
				// 帖子ID
				oTid = oHotTopicItem.getString("tid");
				// 帖子主题
				oSubject = oHotTopicItem.getString("subject");
				// 发帖人
				oAuthor = oHotTopicItem.getString("author");
				// 发帖时间
				oDateline = oHotTopicItem.getString("dateline");
				// dateline arrives as a string holding an integer, and formatRelativeTime turns
				// that integer into the displayed text.
				int distancedate = Integer.parseInt(oDateline);
				odateStr = AppUtility.formatRelativeTime(distancedate);
				Log.i("TAG", "date= " + oDateline);
				// 回复数
				oReplies = oHotTopicItem.getString("replies");
				oAuthorphoto=oHotTopicItem.getString("authorid");

			} catch (JSONException e) {
				e.printStackTrace();
			}

			if (convertView == null) {
				convertView = getLayoutInflater().inflate(
						R.layout.m_forumlist_itema, null);

				// 初始化数据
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
				// This first tag is replaced with the topic id further down, before the image is
				// requested.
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
			// Only an attachment value of 2 shows the attachment marker.
			if (oAttachment == 2) {
				hodler.t_attachment.setVisibility(View.VISIBLE);

			} else {
				hodler.t_attachment.setVisibility(View.GONE);
			}
			// A recycled row may have hidden this icon, so it is made visible before the check: 0
			// hides it, and 1 to 3 pick the matching top icon.
			hodler.t_displayorder.setVisibility(View.VISIBLE);
			if(odisplayorder==0){
				hodler.t_displayorder.setVisibility(View.GONE);
			}else if(odisplayorder==1){
				hodler.t_displayorder.setImageResource(R.drawable.top1);	
			}else if(odisplayorder==2){
				hodler.t_displayorder.setImageResource(R.drawable.top2);
			}else if(odisplayorder==3){
				hodler.t_displayorder.setImageResource(R.drawable.top3);
			}
			if(oDisgest==0){
				hodler.t_Digest.setVisibility(View.GONE);
			}else if(oDisgest>0){
				hodler.t_Digest.setVisibility(View.VISIBLE);
			}
			
			hodler.t_Subject.setText(oSubject);
			hodler.t_Dateline.setText(odateStr);
			hodler.t_Author.setText(oAuthor);
			hodler.t_Replies.setText(oReplies);
			hodler.t_Replies.setGravity(Gravity.CENTER);
			// The avatar view is tagged with the topic id, and setImageValue uses the same id as
			// its tag, so a late callback finds this view only while it still shows this topic.
			// Example: a row tagged 57 is scrolled and rebound to 80, so the late callback for 57
			// finds no view with that tag and does nothing.
			hodler.t_photo.setTag(oTid);
			String userFaceUrl=AppUtility.getResourceString(R.string.apiuserphotourl) + "uid=" + oAuthorphoto
					+ "&size=middle";
			// Passing -1 as the error image means a failed load leaves the userimage placeholder
			// in place.
			setImageValue(hodler.t_photo, oTid,
					userFaceUrl, 100, 100,
					R.drawable.userimage, -1);
			return convertView;
		}

		/**
		 * Clears the texts and the photo background of a recycled row before getView fills it
		 * again; setImageValue then replaces the photo's image.
		 */
		protected void resetViewHolder(ViewHodler p_ViewHolder) {
			// 初始化数据
			p_ViewHolder.t_Subject.setText(null);
			p_ViewHolder.t_Author.setText(null);
			p_ViewHolder.t_Dateline.setText(null);

			p_ViewHolder.t_photo.setBackgroundDrawable(null);
			p_ViewHolder.t_Replies.setText(null);
		}

	}

	/**
	 * Initial load: shows a progress dialog, fetches on a background thread, and publishes the
	 * array on the UI thread.
	 */
	private class MyLoadTask extends AsyncTask<String, Void, Integer> {
		private ExtJSONArray oExtJSONArray;

		@Override
		protected void onPreExecute() {
			showProgressDialog("正在加载数据,请稍候...");
			super.onPreExecute();
		}

		@Override
		protected Integer doInBackground(String... params) {
			ActionHotTopic oActionHotTopic = new ActionHotTopic(
					HotTopicActivity.this);
			// 访问网络返回结果
			int result = oActionHotTopic.doAction();
			// 获取Json数据
			oExtJSONArray = oActionHotTopic.getJSONArray();
			return result;
		}

		@Override
		protected void onPostExecute(Integer result) {
			// Any result above 0 counts as success; otherwise the list stays as it was and the
			// dialog is only dismissed.
			if (result > 0) {
				Log.i("TAG", "size +"
						+ result);
				mForumJsonArray = oExtJSONArray;
				// Setting the adapter again after each load makes the list re-read the new array.
				mListView.setAdapter(myAdapter);
				Is_Flag = false;
				mHeaderManager.displayButtonView();
				dismissProgressDialog();
			}else {
				Log.i("TAG","没有数据");
				dismissProgressDialog();
			}

		}
	}

	private class NewestClickListener implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			try {
				long tId;
				// Row 0 is the header, so tapping it refreshes, and data rows are offset by one:
				// tapping row 3 opens array item 2.
				if (position == 0) {
					mHeaderManager.displayLoadingView();
					initRefresh();
					Log.i("TAG", " position 0 click");
				} else {
					tId = mForumJsonArray.getExtJSONObject(position - 1)
							.getLong("tid");
					long authorId = mForumJsonArray
							.getExtJSONObject(position - 1).getLong("authorid");
					String tSubject = mForumJsonArray.getExtJSONObject(
							position - 1).getString("subject");
					String tAuthorname = mForumJsonArray.getExtJSONObject(
							position - 1).getString("author");
					Intent intent = IntentHelper.getIntent();
					// The forum screen receives the topic id under both "tid" and "fid".
					intent.putExtra("tid", tId);
					intent.putExtra("fid", tId);
					intent.putExtra("authorid", authorId);
					intent.putExtra("subject", tSubject);
					intent.putExtra("authorname", tAuthorname);
					intent.setClass(HotTopicActivity.this, ForumActivity.class);
					HotTopicActivity.this.startActivity(intent);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	private void initNewestlist() {
		MyLoadTask task = new MyLoadTask();
		task.execute();
	}

	private void initRefresh() {
		RefreshLoadTask task = new RefreshLoadTask();
		task.execute();
	}

	/**
	 * Runs the same fetch as MyLoadTask but shows no progress dialog. The click handler has
	 * already shown the header's loading view, and both outcomes switch it back to the button
	 * view.
	 */
	private class RefreshLoadTask extends AsyncTask<String, Void, Integer> {
		private ExtJSONArray oExtJSONArray;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Integer doInBackground(String... params) {
			ActionHotTopic oActionHotTopic = new ActionHotTopic(
					HotTopicActivity.this);
			// 访问网络返回结果
			int result = oActionHotTopic.doAction();
			// 获取Json数据
			oExtJSONArray = oActionHotTopic.getJSONArray();
			return result;
		}

		@Override
		protected void onPostExecute(Integer result) {
			if (result > 0) {
				Log.i("TAG", "size +"
						+ result);
				mForumJsonArray = oExtJSONArray;
				mListView.setAdapter(myAdapter);
				Is_Flag = false;
				mHeaderManager.displayButtonView();
				dismissProgressDialog();
			}else {
				Log.i("TAG","没有数据");
				mHeaderManager.displayButtonView();
			}
		}
	}

	/**
	 * The image callback in setImageValue uses this to search the list's rows by tag.
	 */
	protected View getListView() {
		return mListView;
	}

	public boolean canLoadNew() {
		return true;
	}
}
