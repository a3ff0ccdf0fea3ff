/*
 * Feeds a grid of recommended-app images in which each row shows one app's image. Tapping a row
 * opens ActivityRecommendAppDetail with that app's id and title, but only when
 * Util.CheckNetwork(activity) returns true. An image is taken from Util.IMAGE_MAP first, then from
 * a file kept by DownloadHelper, and otherwise from an AsyncImageLoader download; a good download
 * is put into both the map and the file. The row count is a snapshot of list.getCurrentSize()
 * taken only in the constructor and in notifyDataSetChanged, so code that changes the list must
 * call notifyDataSetChanged before the grid sees the new rows.
 */
package com.lenovo.service.adapter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.lenovo.service.ActivityRecommendAppDetail;
import com.lenovo.service.R;
import com.lenovo.service.ad.DownloadHelper;
import com.lenovo.service.data.AsyncImageLoader;
import com.lenovo.service.data.Util;
import com.lenovo.service.model.ModelRecommendApp;
import com.lenovo.service.model.ModelRecommendAppList;

public class RecommendAppAdapter extends BaseAdapter {
	private ModelRecommendAppList list;
	// Taken when the list is handed over or changed, so a thread that loads more into it
	// changes no row count before the grid is told
	private int count;
	private Activity activity;
	private AsyncImageLoader imageLoader = new AsyncImageLoader();
	private DownloadHelper downloadHelper;

	public RecommendAppAdapter(ModelRecommendAppList list, Activity activity) {
		this.list = list;
		this.activity = activity;
		this.downloadHelper=new DownloadHelper();
		// A null list gives zero rows, so getItem and getView are never asked for a position in
		// it.
		count = list == null ? 0 : list.getCurrentSize();
	}

	@Override
	public int getCount() {
		return count;
	}

	@Override
	public void notifyDataSetChanged() {
		// The snapshot is refreshed before super notifies observers, so the getCount calls they
		// make read the new size.
		count = list == null ? 0 : list.getCurrentSize();
		super.notifyDataSetChanged();
	}

	@Override
	public Object getItem(int position) {
		return list.getAppList().get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The position must be below the count snapshot, which must not exceed the size of
		// getAppList().
		final ModelRecommendApp app = list.getAppList().get(position);

		ViewHolder holder = null;
		if (convertView == null) {
			convertView = activity.getLayoutInflater().inflate(
					R.layout.item_appgame, null);
			holder = new ViewHolder();
			holder.img = (ImageView) convertView
					.findViewById(R.id.iv_recommend_app);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
			// A recycled row goes back to the loading placeholder, so the previous app's image
			// does not stay visible while this app's image loads.
			resetViewHolder(holder);
		}

		// A new listener is set on every bind so that it captures this row's app rather than the
		// app the recycled view showed before.
		holder.img.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (Util.CheckNetwork(activity)) {
					Intent intent = new Intent();
					intent.setClass(activity,
							ActivityRecommendAppDetail.class);
					Bundle bundle = new Bundle();
					bundle.putInt("id", app.getId());
					bundle.putString("title", app.getTitle());
					intent.putExtras(bundle);
					activity.startActivity(intent);
				}
			}
		});

		// The tag records which image this view should now show; the async callback compares
		// against it before drawing.
		holder.img.setTag(app.getImage());
		// A hit in the shared in-memory map skips both the disk read and the download.
		if (Util.IMAGE_MAP.containsKey(app.getImage())) {
			holder.img.setBackgroundDrawable(Util.IMAGE_MAP.get(app.getImage()));
		} else {
			setViewImage(holder.img, app.getImage());
		}
		return convertView;
	}

	protected void setImageLink(ImageView iv, String link) {
	}

	/**
	 * Called only for recycled rows; a subclass can override it to use another placeholder.
	 */
	protected void resetViewHolder(ViewHolder hodler) {
		hodler.img.setBackgroundResource(R.drawable.loading_recommend_app2);
	}

	private class ViewHolder {
		public ImageView img;
	}

	public void setViewImage(final ImageView v, final String imageFileName) {
		
		// use the cached file if present, otherwise download and cache it
		v.setTag(imageFileName);
		if(downloadHelper.isImageFileExist(imageFileName)) {
			BitmapFactory.Options option = new BitmapFactory.Options();
			option.inSampleSize = 1; 
			// The file path is the helper's directory path joined directly to its mapped file
			// name.
			Bitmap bm=BitmapFactory.decodeFile(downloadHelper.getDirPath()+downloadHelper.getImageFileName(imageFileName), option);
			BitmapDrawable bitmapDrawable= new BitmapDrawable(bm);
			v.setBackgroundDrawable(bitmapDrawable);
		} else {
			String url = "http://app.service-portal.example/image/" + imageFileName;
			imageLoader.loadDrawable(url, new AsyncImageLoader.ImageCallback() {
	
				@Override
				public void imageLoaded(Drawable imageDrawable, String imageUrl) {
					// Only a non-null drawable with a positive width is shown and cached, so a
					// failed or empty download leaves the placeholder.
					if (imageDrawable != null
							&& imageDrawable.getIntrinsicWidth() > 0) {
						// If the view was recycled for another image while this one loaded, its
						// tag no longer matches and the drawable is not shown. It is still cached
						// for later binds. The null check keeps the comparison working when the
						// file name is null.
						if (imageFileName == null ? v.getTag() == null : imageFileName.equals(v.getTag())) {
							v.setBackgroundDrawable(imageDrawable);
						}
						Util.IMAGE_MAP.put(imageFileName, imageDrawable);
						downloadHelper.saveFile(imageDrawable, imageFileName);
					}
				}
	
			});
		}
	}

}
