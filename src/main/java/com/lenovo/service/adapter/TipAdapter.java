/*
 * Feeds a list of tips to a list view, one row per tip with a title and a clickable thumbnail.
 * When Util.CheckNetwork passes, a click opens ActivityTipDetail with the tip's id and
 * large-picture name. Thumbnails come from the shared Util.IMAGE_MAP first, then from a file saved
 * by DownloadHelper, then from the network through AsyncImageLoader, whose callback fills both
 * caches. The row count is cached and refreshed only in notifyDataSetChanged.
 */
package com.lenovo.service.adapter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lenovo.service.ActivityTipDetail;
import com.lenovo.service.R;
import com.lenovo.service.ad.DownloadHelper;
import com.lenovo.service.data.AsyncImageLoader;
import com.lenovo.service.data.Util;
import com.lenovo.service.model.ModelTip;
import com.lenovo.service.model.ModelTipList;

public class TipAdapter extends BaseAdapter {

	private ModelTipList list;
	// Taken when the list is handed over or changed, so a thread that loads more into it
	// changes no row count before the list view is told
	private int count;
	private Activity activity;
	private AsyncImageLoader imageLoader = new AsyncImageLoader();
    private DownloadHelper downloadHelper;
    
	public TipAdapter(ModelTipList list, Activity activity) {
		this.list = list;
		this.activity = activity;
		downloadHelper = new DownloadHelper();
		count = (list == null) ? 0 : list.getCurrentSize();
	}
	
	@Override
	public int getCount() {
		return count;
	}

	@Override
	public void notifyDataSetChanged() {
		// Re-reading the size here, just before super informs the list view, is the only place
		// count changes after construction, so callers must invoke this after adding items.
		count = (list == null) ? 0 : list.getCurrentSize();
		super.notifyDataSetChanged();
	}

	@Override
	public Object getItem(int position) {
		return list.getList().get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final ModelTip tip = list.getList().get(position);
		ViewHolder holder = null;
		// Rows are recycled: a new row stores its views in a ViewHolder tag, while a reused row
		// has its title cleared and the loading picture set before this tip is bound.
		if (convertView == null) {
			convertView = activity.getLayoutInflater().inflate(R.layout.item_tip, null);
			holder = new ViewHolder();
			holder.tv_title = (TextView) convertView.findViewById(R.item_tip.title);
			holder.iv_pic = (ImageView) convertView.findViewById(R.item_tip.pic);
			
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
			
	    	resetViewHolder(holder);
		}

		holder.tv_title.setText(tip.getTitle());
		holder.iv_pic.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(Util.CheckNetwork(activity)){
					Intent intent = new Intent();
					intent.setClass(activity, ActivityTipDetail.class);
					Bundle bundle = new Bundle();
					bundle.putInt("id", tip.getId());
					bundle.putString("bpic", tip.getBigPic());
					intent.putExtras(bundle);
					activity.startActivity(intent);
				}
			}
		});
		

		// The tag records which image this view should now show, so a late download for a tip
		// whose row was reused elsewhere is not drawn here.
		holder.iv_pic.setTag(tip.getSmallPic());
		if(Util.IMAGE_MAP.containsKey(tip.getSmallPic())) {
			holder.iv_pic.setImageDrawable(Util.IMAGE_MAP.get(tip.getSmallPic()));
		} else {
	    	setViewImage(holder.iv_pic, tip.getSmallPic());
		}
		return convertView;
	}
	
	private class ViewHolder {
		public TextView tv_title;
		public ImageView iv_pic;
	}
	
	protected void resetViewHolder(ViewHolder hodler) {
		hodler.tv_title.setText(""); 
		hodler.iv_pic.setBackgroundResource(R.drawable.item_tip_loading);
	}
	
	public void setViewImage(ImageView v, final String imageFileName) {
		v.setTag(imageFileName);
		if (downloadHelper.isImageFileExist(imageFileName)){
			BitmapFactory.Options option = new BitmapFactory.Options();
			// A sample size of 1 decodes the saved file at full size.
			option.inSampleSize = 1;
			Bitmap bm =  BitmapFactory.decodeFile(downloadHelper.getDirPath() + downloadHelper.getImageFileName(imageFileName), option);	
			v.setImageBitmap(bm);
		} else {
	    	final String url = "http://app.service-portal.example/image/" + imageFileName;
	    	imageLoader.loadDrawable(url, new AsyncImageLoader.ImageCallback() {

				@Override
				public void imageLoaded(Drawable imageDrawable, String imageUrl) {
					// Null or zero-width drawables are ignored and are neither shown nor cached.
					if (imageDrawable == null || imageDrawable.getIntrinsicWidth() <= 0)
						return;
					if (imageFileName == null ? v.getTag() == null : imageFileName.equals(v.getTag()))
						v.setImageDrawable(imageDrawable);
					// The image is cached in memory and saved to disk even when the view has moved
					// on, so a later bind of the same tip finds it in IMAGE_MAP.
					Util.IMAGE_MAP.put(imageFileName, imageDrawable);
					downloadHelper.saveFile(imageDrawable, imageFileName);
				}
	    		
	    	});
		}
	}

}
