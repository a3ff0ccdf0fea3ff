/*
 * Shows pictures fetched by ActionNewestPicture in a Gallery. onCreate starts MyLoadTask. Once the
 * task returns a positive result, it stores the JSON array in mForumJsonArray and only then
 * attaches an ImageAdapter, so getView never runs before the data exists. Each cell builds a
 * picture URL from its item's src field and loads it through the shared image loader, which
 * matches late results back to the cell by its tag.
 */
package com.lenovo.service.bbs.activity;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.ViewSwitcher;

import com.lenovo.service.R;
import com.lenovo.service.bbs.biz.ActionNewestPicture;
import com.lenovo.service.bbs.json.ExtJSONArray;
import com.lenovo.service.bbs.utility.AppUtility;
import com.lenovo.service.bbs.utility.AsyncImageLoader;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

public class ImageTest extends ActivityBase implements
		AdapterView.OnItemSelectedListener, ViewSwitcher.ViewFactory {

	private ExtJSONArray mForumJsonArray;
	private Context mContext;
	private List<String> oFaceUlrs = new ArrayList<String>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.m_newestpicture);
		Gallery gallery = (Gallery) findViewById(R.newestpictureid.gallery);
		// The pictures are shown once they have loaded: getView reads them.
		new MyLoadTask().execute();
		gallery.setOnItemSelectedListener(this);
	}

	/**
	 * The selection callbacks registered in onCreate take no action.
	 */
	public void onItemSelected(AdapterView parent, View v, int position, long id) {

	}

	public void onNothingSelected(AdapterView parent) {

	}

	/**
	 * Builds a full-size image view on a black background that scales the picture to fit while
	 * keeping its proportions.
	 */
	public View makeView() {
		ImageView i = new ImageView(this);
		i.setBackgroundColor(0xFF000000);
		i.setScaleType(ImageView.ScaleType.FIT_CENTER);
		i.setLayoutParams(new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.FILL_PARENT));
		return i;
	}

	public class ImageAdapter extends BaseAdapter {
		/**
		 * Stores the context in the activity's mContext field, which getView uses to create each
		 * cell.
		 */
		public ImageAdapter(Context c) {
			mContext = c;
		}

		public int getCount() {

			// The gallery always reports five cells, however many items were loaded.
			return 5;
		}

		public Object getItem(int position) {
			return position;
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			ImageView imageView = new ImageView(mContext);
				String oImagesrc=null;
			        // If reading "src" or "itd" fails, the cell is returned as an empty ImageView
			        // and no load starts.
			        try {
					oImagesrc=mForumJsonArray.getJSONObject(position).getString("src");
					mForumJsonArray.getJSONObject(position).getString("itd");
					Log.v("TAG", "imagesrc = " + oImagesrc);
				} catch (JSONException e) {
					
					e.printStackTrace();
					return imageView;
				}
				// The list is refilled on every call with one entry per array item, each the URL
				// prefix plus this cell's src, so the entry taken at position is that same URL.
				oFaceUlrs.clear();
				for (int j = 0; j < mForumJsonArray.length(); j++) {
					String userFaceUrl = AppUtility
							.getResourceString(R.string.apiuserphotourl) + oImagesrc;
					
					oFaceUlrs.add(userFaceUrl);
				}
				String url=oFaceUlrs.get(position);
			        // An http address is fetched by the image loader; the gallery view that still
			        // carries the address as its tag gets the picture.
			        imageView.setTag(url);
			        Bitmap oBitmap = AppUtility.ImageLoader.loadImage(url, url, 0, 0,
			                new AsyncImageLoader.ImageCallback() {
			            @Override
			            public void imageLoaded(int p_Result, String p_Tag, Bitmap p_Bitmap) {
			                ImageView oImageView = (ImageView) findViewById(R.newestpictureid.gallery).findViewWithTag(p_Tag);
			                // A failed load leaves the cell empty, since no error image is set.
			                if (oImageView != null && p_Result == 1) {
			                    oImageView.setImageBitmap(p_Bitmap);
			                }
			            }
			        });
			        // A bitmap the loader already has is shown at once; otherwise the cell stays
			        // blank until the callback arrives.
			        if (oBitmap != null) {
			            imageView.setImageBitmap(oBitmap);
			        }

			return imageView;

		}

	}
	
/**
 * Loads the picture list on a background thread while a progress dialog is shown.
 */
private class MyLoadTask extends AsyncTask<String, Void, Integer> {
		
		private ExtJSONArray oExtJSONArray;
		private String oTagname;
			

		@Override
		protected void onPreExecute() {
			showProgressDialog("正在加载数据,请稍候...");
			super.onPreExecute();
		}

		@Override
		protected Integer doInBackground(String... params) {
			ActionNewestPicture oActionNewestPicture = new ActionNewestPicture(ImageTest.this);
			// 访问网络返回结果
			int result = oActionNewestPicture.doAction();
			// 获取Json数据
			oExtJSONArray = oActionNewestPicture.getJSONArray();
			return result;
		}

		@Override
		protected void onPostExecute(Integer result) {
			// On failure no adapter is set, so the gallery stays empty.
			if (result > 0) {
				Log.i("TAG", "size +"
						+ result);
				mForumJsonArray = oExtJSONArray;
				((Gallery) findViewById(R.newestpictureid.gallery)).setAdapter(new ImageAdapter(ImageTest.this));
				dismissProgressDialog();
			}else {
				Log.i("TAG","没有数据");
				dismissProgressDialog();
			}
		}
	}
}
