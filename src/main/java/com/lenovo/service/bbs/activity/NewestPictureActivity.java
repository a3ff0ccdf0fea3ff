/*
 * Shows the newest forum pictures as a list of images that load on demand. MyLoadTask runs
 * ActionNewestPicture off the UI thread and, on a positive result, stores the array and attaches
 * the adapter. For each row, getView reads "src" and "itd" from that row's JSON object. It appends
 * src to the apiuserphotourl string resource to form the image URL and tags the row's ImageView
 * with the itd value. setImageValue then asks AppUtility.ImageLoader for the bitmap. A bitmap that
 * is returned at once is shown directly; otherwise a placeholder is shown until the loader
 * callback finds the view by its tag.
 */
package com.lenovo.service.bbs.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageSwitcher;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.lenovo.service.R;
import com.lenovo.service.bbs.biz.ActionNewestPicture;
import com.lenovo.service.bbs.json.ExtJSONArray;
import com.lenovo.service.bbs.json.ExtJSONObject;
import com.lenovo.service.bbs.utility.AppUtility;
import com.lenovo.service.bbs.utility.AsyncImageLoader;
import com.lenovo.service.bbs.view.ListViewHeaderManager;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

public class NewestPictureActivity extends ActivityBase {

	public static final int MENU_LOGIN = 1;
	public static final int MENU_REGISTER = 2;
	public static final int MENU_EXIT = 3;
	private static int CLICK_TIMER = 4;
	private View DialogView;
	private View ExitDialogView;
	List<Bitmap> mBitmaps = new ArrayList<Bitmap>();
	
	private ExtJSONArray mForumJsonArray;
	private ExtJSONObject mForumJsonObject;
	private ListView mListView;
	private MyAdapter myAdapter;
	private String mTag;
	private ImageView mPhoto;
	
	private ImageSwitcher mSwitcher;
	private ListViewHeaderManager mHeaderManager = null;
	
	private String mTotalMembers;
	private String mAllpost;
	private String mTodayPost;
	private String mYestodayPost;
	private String mOnlinenum;
	private String mTitleName;
	
	private boolean Is_Flag = true;
	
	private TextView tName;
	private TextView tPwd;

	
	private String mPwd = null;
	private String mAccount = null;
	
	private int mResult = -2;

	private Dialog dialog = null;
	private Button btn_Pos;
	private Button btn_Nag;
	private Button btn_exitPos;
	private Button btn_exitNag;
	
	private List<String> oFaceUlrs = new ArrayList<String>();
	private ImageView imageView;
	private Context mContext;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.m_newestlistreply);
		initTitleBar(R.subgruop_id.titlebar, TITLEBAR_MODE_TEXT);
		myAdapter = new MyAdapter();
		mListView = (ListView) findViewById(R.m_newestlistreplyid.lv);

		initNewestlist();
	}
	
	/**
	 * The p_Mode argument is ignored; the title bar is always set up in text mode with a fixed
	 * title.
	 */
	@Override
	protected void initTitleBar(int p_TitleBarID, int p_Mode) {
		mTitleName = "最新图片";
		super.initTitleBar(p_TitleBarID, TITLEBAR_MODE_TEXT);
		setTitleBarText(mTitleName);
	}

	
	private void initNewestlist() {
		MyLoadTask task = new MyLoadTask();
		task.execute();
	}

	/**
	 * Used by the image callback to look up row views by tag.
	 */
	protected View getListView() {
		return mListView;
	}

	private class MyAdapter extends BaseAdapter {

		
		@Override
		public int getCount() {
			int count = mForumJsonArray.length();
			return count;
		}

		@Override
		public Object getItem(int position) {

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
		 * Rows can be recycled while a load is running, so the callback finds the target view by
		 * p_Tag instead of holding on to p_ImageView. If no visible view carries that tag, the
		 * loaded bitmap is dropped. A result of 1 sets the bitmap; any other result shows the
		 * error image only when its resource id is above 0.
		 */
		public void setImageValue(ImageView p_ImageView, String p_Tag,
				String p_Url, int p_Width, int p_Height,
				int p_LoadingImageResourceID, int p_ErrorImageResourceID) {
			Bitmap oBitmap = AppUtility.ImageLoader.loadImage(p_Tag, p_Url,
					p_Width, p_Height, new AsyncImageLoader.ImageCallback() {
						public void imageLoaded(int p_Result, String p_Tag,
								Bitmap p_Bitmap) {
							
								ImageView oImageView = (ImageView) getListView().findViewWithTag(p_Tag);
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
			// A null return means the image is still loading. The placeholder is applied only for
			// a positive resource id, and the callback replaces it later.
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
			String oAuthorphoto = null;
			String id = null;
			try {
				// Both values come from the same row object. If the first read throws, the second
				// is skipped and both stay null.
				oAuthorphoto = mForumJsonArray.getJSONObject(position).getString("src");
				id = mForumJsonArray.getJSONObject(position).getString("itd");
				Log.v("TAG", "imagesrc = "+oAuthorphoto);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(R.layout.m_newestpicture_item, null);
				ViewHodler hodler = new ViewHodler();
				hodler.t_photo = (ImageView) convertView.findViewById(R.m_newestlistreplyid.userimage);
				convertView.setTag(hodler);
			}
			ViewHodler hodler = (ViewHodler) convertView.getTag();
			
			// URL of this row's picture
			String userFaceUrl = AppUtility.getResourceString(R.string.apiuserphotourl) + oAuthorphoto;
			// The tag must be set before the load starts, because the callback matches views by
			// this same id, which is also passed as p_Tag.
			hodler.t_photo.setTag(id);
			// Passing -1 as the error resource means a failed load leaves the loading placeholder
			// in place.
			setImageValue(hodler.t_photo, id,
					userFaceUrl, 100, 100,
					R.drawable.m_newestlistimage, -1);
			return convertView;
		}

		private class ViewHodler {
			public ImageView t_photo;
		}
	}
	

	private class MyLoadTask extends AsyncTask<String, Void, Integer> {

		private ExtJSONArray oExtJSONArray;
		private String oTagname;

		@Override
		protected void onPreExecute() {
			// 显示进度
			showProgressDialog("正在加载数据,请稍候...");
			super.onPreExecute();
		}

		@Override
		protected Integer doInBackground(String... params) {
			ActionNewestPicture oActionNewestPicture = new ActionNewestPicture(
					NewestPictureActivity.this);

			int result = oActionNewestPicture.doAction();
			oExtJSONArray = oActionNewestPicture.getJSONArray();
			return result;
		}

		@Override
		protected void onPostExecute(Integer result) {
			// A result of zero or less leaves the list without a new adapter. The progress dialog
			// is dismissed on both branches.
			if (result > 0) {
				Log.i("TAG", "size +" + result);
				mForumJsonArray = oExtJSONArray;
				mListView.setAdapter(myAdapter);
				Is_Flag = false;
				dismissProgressDialog();
			} else {
				Log.i("TAG", "没有数据");
				dismissProgressDialog();
			}
		}
	}
}
