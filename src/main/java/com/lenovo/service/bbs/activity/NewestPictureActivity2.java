/*
 * Shows a horizontal gallery of thumbnails above a large image switcher. onCreate starts a
 * background task that fetches a JSON array and turns each entry into two URLs, a thumbnail one in
 * mSmallSrcs and a full-size one in mSrcs, then tells the adapter to refresh. The adapter draws
 * thumbnails from mSmallSrcs, loaded through the shared AppUtility.ImageLoader. Selecting a
 * gallery item loads the full image at the same index from mSrcs into the switcher.
 */
package com.lenovo.service.bbs.activity;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageSwitcher;
import android.widget.ImageView;
import android.widget.ViewSwitcher;

import com.lenovo.service.R;
import com.lenovo.service.bbs.app.AppRuntime;
import com.lenovo.service.bbs.biz.ActionNewestPicture;
import com.lenovo.service.bbs.json.ExtJSONArray;
import com.lenovo.service.bbs.json.ExtJSONObject;
import com.lenovo.service.bbs.utility.AppUtility;
import com.lenovo.service.bbs.utility.AsyncImageLoader;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

public class NewestPictureActivity2 extends ActivityBase implements ViewSwitcher.ViewFactory,
		AdapterView.OnItemSelectedListener {
	private ImageSwitcher mSwitcher;
	private Gallery mGallery;
	private ImageView mImageView;
	private ImageAdapter mAdapter;
	private List<Bitmap> mSmallBitmaps = new ArrayList<Bitmap>();
	private List<Bitmap> mBitmaps = new ArrayList<Bitmap>();
	/**
	 * Thumbnail URLs; the gallery's item count and thumbnails come from this list.
	 */
	private List<String> mSmallSrcs = new ArrayList<String>();
	/**
	 * Full-size URLs, index-aligned with mSmallSrcs because onPostExecute appends to both lists in
	 * the same step.
	 */
	private List<String> mSrcs = new ArrayList<String>();
	private ExtJSONArray mExtArray = null;
	private static final Integer[] mThumbIds = { R.drawable.attention_but, R.drawable.attentiona, };
	private static final Integer[] mImageIds = { R.drawable.attention_but, R.drawable.attentiona };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.m_newestpicture);
		mSwitcher = (ImageSwitcher) findViewById(R.newestpictureid.switcher);
		mGallery = (Gallery) findViewById(R.newestpictureid.gallery);
		// The switcher builds its child views through makeView, so the factory must be set before
		// images are pushed into it.
		mSwitcher.setFactory(this);
		mAdapter = new ImageAdapter(this);
		// The task runs asynchronously, so the adapter attached below starts with empty lists
		// until onPostExecute calls notifyDataSetChanged.
		initPictureData();
		mSwitcher.setInAnimation(AnimationUtils.loadAnimation(this, android.R.anim.fade_in));
		mSwitcher.setOutAnimation(AnimationUtils.loadAnimation(this, android.R.anim.fade_out));
		mGallery.setAdapter(mAdapter);
		mGallery.setOnItemSelectedListener(this);
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
		// The position doubles as the loader tag: selecting item 3 tags the request "3", which the
		// callback compares with the gallery's current selection.
		final String tag = String.valueOf(position);
		Bitmap p_Bitmap = AppUtility.ImageLoader.loadImage(tag, mSrcs.get(position), 0, 0,
				new AsyncImageLoader.ImageCallback() {
			@Override
			public void imageLoaded(int p_Result, String p_Tag, Bitmap p_Bitmap) {
				BitmapDrawable oDrawable = new BitmapDrawable(p_Bitmap);
				// only show the image if it still belongs to the selected item
				if (p_Tag.equals(String.valueOf(mGallery.getSelectedItemPosition()))) {
					mSwitcher.setImageDrawable(oDrawable);
				}
			}
		});
		// With no bitmap to return right away, a placeholder fills the switcher until the callback
		// delivers the image.
		if (p_Bitmap == null) {
			mSwitcher.setImageResource(R.drawable.userimage);
		}
	}

	@Override
	public void onNothingSelected(AdapterView<?> arg0) {
	}

	@Override
	public View makeView() {
		// Called once per child view the switcher creates, so mImageView holds only the most
		// recently made one.
		mImageView = new ImageView(this);
		return mImageView;
	}

	public void initPictureData() {
		MyLoadNewestPicture oLoadTask = new MyLoadNewestPicture();
		oLoadTask.execute();
	}

	protected class MyLoadNewestPicture extends AsyncTask<Void, Void, Integer> {
		/**
		 * Written on the background thread and read in onPostExecute on the UI thread.
		 */
		private ExtJSONArray oExtJSONArray = null;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@SuppressWarnings("unchecked")
		@Override
		protected Integer doInBackground(Void... params) {
			ActionNewestPicture oActionNewestPicture = new ActionNewestPicture(NewestPictureActivity2.this);
			int oResult = oActionNewestPicture.doAction();
			// A result of 1 is success; any other result gets an empty array so later reads never
			// see null.
			if (oResult == 1) {
				oExtJSONArray = oActionNewestPicture.getJSONArray();
			} else {
				oExtJSONArray = new ExtJSONArray();
			}
			return oResult;
		}

		@Override
		protected void onPostExecute(Integer output) {
			if (output == 1) {
				// Each JSON field value is appended to this prefix: a smallsrc of "abc" yields the
				// prefix followed by "abc".
				String oSmallSrc = "http://" + AppRuntime.m_PictureHost + "/dz20/uc_server/avatar.php?";
				String oSrc = "http://" + AppRuntime.m_PictureHost + "/dz20/uc_server/avatar.php?";
				mExtArray = oExtJSONArray;
				for (int i = 0; i < mExtArray.length(); i++) {
					try {
						ExtJSONObject oJsonObject = mExtArray.getExtJSONObject(i);
						String src = oJsonObject.optString("smallsrc");
						src = oSmallSrc + src;
						String src2 = oJsonObject.optString("src");
						src2 = oSrc + src2;
						mSmallSrcs.add(src);
						mSrcs.add(src2);
					} catch (JSONException e) {
						e.printStackTrace();
					}

				}
				Log.i("TAG", mExtArray.toString());
			} else if (output == -1) {
				showToast("对不起,出错了");
				return;
			}
			mAdapter.notifyDataSetChanged();
		}
	}

	protected class ImageAdapter extends BaseAdapter {
		private Context mContext;

		public ImageAdapter(Context pContext) {
			mContext = pContext;
		}

		@Override
		public int getCount() {
			// the gallery shows at most 20 pictures
			return mSmallSrcs.size() > 20 ? 20 : mSmallSrcs.size();
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Shows a bitmap the loader can return right away, otherwise the loading image; when the
		 * asynchronous load finishes, the callback finds the thumbnail again by its tag inside the
		 * gallery. Resource IDs of zero or less are skipped.
		 */
		public void setImageValue(ImageView p_ImageView, String p_Tag, String p_Url, int p_Width, int p_Height,
				final int p_LoadingImageResourceID, final int p_ErrorImageResourceID) {
			Bitmap p_Bitmap = AppUtility.ImageLoader.loadImage(p_Tag, p_Url, p_Width, p_Height,
					new AsyncImageLoader.ImageCallback() {
						@Override
						public void imageLoaded(int p_Result, String p_Tag, Bitmap p_Bitmap) {
							// The thumbnail may have scrolled out of the gallery by the time the
							// load ends, so a missing view is ignored.
							ImageView oImageView = (ImageView) getGarlleyView().findViewWithTag(p_Tag);
							if (oImageView != null) {
								if (p_Result == 1) {
									oImageView.setImageBitmap(p_Bitmap);
								} else if (p_ErrorImageResourceID > 0) {
									oImageView.setImageResource(p_ErrorImageResourceID);
								}
							}
						}
					});
			if (p_Bitmap == null) {
				if (p_LoadingImageResourceID > 0) {
					p_ImageView.setImageResource(p_LoadingImageResourceID);
				}
			} else {
				p_ImageView.setImageBitmap(p_Bitmap);
			}
		}

		protected View getGarlleyView() {
			return mGallery;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			// Each call builds a new ImageView and tags it with its URL so the load callback can
			// find it.
			ImageView i = new ImageView(mContext);
			try {
				String p_Tag = mSmallSrcs.get(position);
				i.setTag(p_Tag);
				// An error resource of -1 means a failed load leaves the loading image in place.
				setImageValue(i, p_Tag, mSmallSrcs.get(position), 100, 100, R.drawable.userimage, -1);
				i.setScaleType(ImageView.ScaleType.FIT_CENTER);
			} catch (Exception e) {
				i.setImageResource(R.drawable.userimage);
				Log.e("DEBUGTAG", "Remtoe Image Exception", e);
			}
			return i;
		}
	}
}
