/*
 * Builds the views for a swipeable picture guide: each picture becomes an ImageView wrapped in a
 * full-size LinearLayout, and each page gets a small numbered TextView dot. Pictures come from a
 * soft-reference memory cache, from a file DownloadHelper already saved, or from an asynchronous
 * download that shows a placeholder and then saves the file for later calls. setCircleImageLayout
 * must run before getSeqLayout, since it allocates the array the dots are stored in.
 */
package com.lenovo.service.guide;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lenovo.service.R;
import com.lenovo.service.ad.DownloadHelper;
import com.lenovo.service.data.AsyncImageLoader;
import com.lenovo.service.data.AsyncImageLoaderByPath;
import com.lenovo.service.data.Util;
import com.lenovo.service.model.ModelGuidePic;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 脱机指南界面滚动的图片
 * 
 */
public class SlideImageLayout {
	private ArrayList<ImageView> imageList = null;
	private Activity activity = null;
	private TextView[] seqImageViews = null;
	private TextView seqImageView = null;
	private int pageIndex = 0;
	private AsyncImageLoader imageLoader = new AsyncImageLoader();
	private AsyncImageLoaderByPath imageLoaderByPath = new AsyncImageLoaderByPath(
			activity);
	/** 缓存图片 **/
	private Map<String, SoftReference<Bitmap>> imageCache = new HashMap<String, SoftReference<Bitmap>>();
	private List<ModelGuidePic> picList;
	private DownloadHelper downloadHelper;

	public SlideImageLayout(Activity activity, List<ModelGuidePic> picList) {
		this.activity = activity;
		imageList = new ArrayList<ImageView>();
		this.picList = picList;
		downloadHelper = new DownloadHelper();
	}

	/**
	 * Wraps one picture in a LinearLayout that fills its parent with weight 1. The image may still
	 * be loading when this returns.
	 */
	public View getSlideImageLayout(String imageFileName) {
		LinearLayout imageLinerLayout = new LinearLayout(activity);
		LinearLayout.LayoutParams imageLinerLayoutParames = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT, 1.0f);

		ImageView iv = new ImageView(activity);
		setViewImage(iv, imageFileName);
		imageLinerLayout.addView(iv, imageLinerLayoutParames);
		imageList.add(iv);
		return imageLinerLayout;
	}

	/**
	 * Sources are tried in order: the in-memory soft-reference cache keyed by file name, then a
	 * file DownloadHelper already saved, then a network download. A cache entry whose bitmap has
	 * been reclaimed is dropped and the picture is loaded again from the other sources.
	 */
	public void setViewImage(final ImageView v, final String imageFileName) {
		SoftReference<Bitmap> softReference = imageCache.get(imageFileName);
		Bitmap cachedBitmap = softReference != null ? softReference.get() : null;
		if (softReference != null && cachedBitmap == null) {
			imageCache.remove(imageFileName);
		}
		if (cachedBitmap != null) {
			v.setImageBitmap(cachedBitmap);
		} else if (downloadHelper.isImageFileExist(imageFileName)) {
			String filePath = downloadHelper.getImageFilePath(imageFileName);
			// The file's bytes come from AsyncImageLoaderByPath.decodeBitmap. The decoded bitmap
			// is then cached by file name for later calls.
			Bitmap bitmap = BitmapFactory
					.decodeByteArray(
							AsyncImageLoaderByPath
									.decodeBitmap(filePath),
							0,
							AsyncImageLoaderByPath.decodeBitmap(
									filePath).length);
			imageCache.put(imageFileName, new SoftReference<Bitmap>(bitmap));
			v.setImageBitmap(bitmap);
		} else {
			final String url;
			// A name containing "http" is used as the full URL. Any other name is appended to the
			// fixed image base address.
			if (imageFileName != null && imageFileName.contains("http")) {
				url = imageFileName;
			} else {
				url = "http://app.service.example/image/" + imageFileName;
			}

			// The loading placeholder stays visible until the callback delivers a usable drawable.
			v.setImageResource(R.drawable.guide_pic_loading);

			imageLoader.loadDrawable(url, new AsyncImageLoader.ImageCallback() {

				@Override
				public void imageLoaded(Drawable imageDrawable, String imageUrl) {
					// A null or zero-width drawable leaves the placeholder in place. A good one is
					// kept in Util.IMAGE_MAP under its URL and saved under imageFileName, so the
					// next call for that name takes the saved-file branch. imageCache is not
					// filled here.
					if (imageDrawable != null
							&& imageDrawable.getIntrinsicWidth() > 0) {
						v.setImageDrawable(imageDrawable);
						v.setBackgroundDrawable(null);
						Util.IMAGE_MAP.put(url, imageDrawable);
						downloadHelper.saveFile(imageDrawable, imageFileName);
					}
				}
			});
		}
	}

	/**
	 * Gives the view a fixed pixel width and height with weight 0, for example 60×60 for a dot.
	 */
	public View getLinearLayout(View view, int width, int height) {
		LinearLayout linerLayout = new LinearLayout(activity);
		LinearLayout.LayoutParams linerLayoutParames = new LinearLayout.LayoutParams(width, height, 0.0f);
		linerLayout.addView(view, linerLayoutParames);
		return linerLayout;
	}

	/**
	 * Allocates room for size dots, so every index later passed to getSeqLayout must be below
	 * size.
	 */
	public void setCircleImageLayout(int size) {
		seqImageViews = new TextView[size];
	}

	/**
	 * Only dot 0 starts highlighted with the text "1". The rest start blank until the page
	 * listener updates them. The second setLayoutParams replaces the first, which leaves the dot
	 * at wrap_content inside its fixed-size wrapper.
	 */
	public TextView getSeqLayout(int index) {
		seqImageView = new TextView(activity);
		seqImageView.setTextColor(Color.WHITE);
		seqImageView.setGravity(Gravity.CENTER);
		int imageWidth = (int) (Util.getScreenWidthDp(activity) / 480.0f)*100;
		seqImageView.setLayoutParams(new ViewGroup.LayoutParams(imageWidth, imageWidth));
		seqImageViews[index] = seqImageView;
		seqImageViews[index].setLayoutParams(new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		if (index == 0) {
			seqImageViews[index].setBackgroundResource(R.drawable.bg_guide_pic_seq2);
			seqImageViews[index].setText("1");
		} else {
			seqImageViews[index].setBackgroundResource(R.drawable.bg_guide_pic_seq);
		}
		return seqImageViews[index];
	}

	public void setPageIndex(int index) {
		this.pageIndex = index;
	}
}
