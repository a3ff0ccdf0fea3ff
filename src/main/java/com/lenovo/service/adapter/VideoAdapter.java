/*
 * Feeds a list of videos to a list view, one row per video with an underlined title, an intro and
 * a thumbnail; tapping either the title or the thumbnail starts playback. Without Wi-Fi, a dialog
 * first offers to continue, open the system Wi-Fi settings or cancel, and only continuing reaches
 * goToPlayVideo. Thumbnails are looked up in Util.IMAGE_MAP, then in DownloadHelper's saved files,
 * then fetched by AsyncImageLoader, whose callback stores them in both. The row count is cached
 * and refreshed only in notifyDataSetChanged.
 */
package com.lenovo.service.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lenovo.service.ActivityVideoPlayer;
import com.lenovo.service.R;
import com.lenovo.service.ad.DownloadHelper;
import com.lenovo.service.data.AsyncImageLoader;
import com.lenovo.service.data.Util;
import com.lenovo.service.model.ModelVideo;
import com.lenovo.service.model.ModelVideoList;

public class VideoAdapter extends BaseAdapter{

	private ModelVideoList list;
	// Taken when the list is handed over or changed, so a thread that loads more into it
	// changes no row count before the list view is told
	private int count;
	private Activity activity;
	private AsyncImageLoader imageLoader = new AsyncImageLoader();
    private DownloadHelper downloadHelper;
	
	public VideoAdapter(ModelVideoList list, Activity activity) {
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
		// Refreshes the cached count just before super informs the list view; until this runs,
		// rows added to the list are not reported and getView is not asked for them.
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

	@SuppressLint("NewApi")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final ModelVideo video = list.getList().get(position);
		
		ViewHolder holder = null;
		// Recycled rows keep their views in the ViewHolder tag and are cleared by resetViewHolder
		// before the new video is bound, so no old title or intro remains.
		if (convertView == null) {
			convertView = activity.getLayoutInflater().inflate(R.layout.item_video, null);
			holder = new ViewHolder();
			holder.tv_title = (TextView) convertView.findViewById(R.id.video_title);
			holder.iv_video = (ImageView) convertView.findViewById(R.id.video_image);
			holder.tv_intro = (TextView) convertView.findViewById(R.id.video_intro);
			
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();	
	    	resetViewHolder(holder);
		}
		
		// The title is wrapped in u tags and parsed as HTML so that it is drawn underlined.
		holder.tv_title.setText(Html.fromHtml("<u>" + video.getTitle() + "</u>"));
		holder.tv_intro.setText(video.getIntro());
		// The thumbnail listener and the title listener below run the same Wi-Fi check and dialog,
		// so a change to one has to be made to both.
		holder.iv_video.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (!Util.isWifiConnected(activity)) {
						Util.getDialogByApiLevel(activity).setTitle("提示").setMessage("视频播放对网络要求较高，建议您使用WLAN网络访问！").setPositiveButton("继续播放", new DialogInterface.OnClickListener() {
							
							@Override
							public void onClick(DialogInterface dialog, int which) {
								goToPlayVideo(video);
							}
						}).setNeutralButton("网络设置", new DialogInterface.OnClickListener() {
							
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// Util.callApplication is given the settings package and its Wi-Fi
								// settings class name; playback does not start on this path.
								Util.callApplication(activity, "com.android.settings", "wifi.WifiSettings");
							}
						}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
							
							@Override
							public void onClick(DialogInterface dialog, int which) {
							}
						}).show();
				} else {
					goToPlayVideo(video);
				}
			}
		});
		holder.tv_title.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (!Util.isWifiConnected(activity)) {
						Util.getDialogByApiLevel(activity).setTitle("提示").setMessage("视频播放对网络要求较高，建议您使用WLAN网络访问！").setPositiveButton("继续播放", new DialogInterface.OnClickListener() {
							
							@Override
							public void onClick(DialogInterface dialog, int which) {
								goToPlayVideo(video);
							}
						}).setNeutralButton("网络设置", new DialogInterface.OnClickListener() {
							
							@Override
							public void onClick(DialogInterface dialog, int which) {
								Util.callApplication(activity, "com.android.settings", "wifi.WifiSettings");
							}
						}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
							
							@Override
							public void onClick(DialogInterface dialog, int which) {
							}
						}).show();
				} else {
					goToPlayVideo(video);
				}
			}
		});
		
		// Tagging the view with the image name lets the download callback check that the row still
		// belongs to this video.
		holder.iv_video.setTag(video.getImage());
		if(Util.IMAGE_MAP.containsKey(video.getImage())) {
			holder.iv_video.setImageDrawable(Util.IMAGE_MAP.get(video.getImage()));
		} else {
	    	setViewImage(holder.iv_video, video.getImage());
		}
		return convertView;
	}

	private void goToPlayVideo(ModelVideo video)
    {
		// Older systems use the built-in player; newer ones open the video page in a browser
		if(Build.VERSION.SDK_INT<19
		    &&!Util.GET_PHONE_MODEL().equals("Lenovo A560")){
			Intent intent = new Intent();
			intent.setClass(activity, ActivityVideoPlayer.class);
			Bundle bundle = new Bundle();
			// The player receives the video as three extras (id, source type and URL) rather than
			// as the model object.
			bundle.putInt("VIDEO_ID", video.getId());
			bundle.putString(
					"VIDEO_SRC_TYPE", video.getSrcType());
			bundle.putString("VIDEO_URL", video.getUrl());
			intent.putExtras(bundle);
			activity.startActivity(intent);
		}
		else{
			// The page address is built from the video id alone; id 42, for example, gives an
			// address ending in videoId=42, and ACTION_VIEW lets the system choose the app that
			// opens it.
			String videoUrl = "http://app.service-portal.example/video.aspx?videoId="
	    	       + video.getId();
	    		 Uri u = Uri.parse(videoUrl);  
	    	                  Intent it = new Intent(Intent.ACTION_VIEW, u);  
	    		activity.startActivity(it);
		}
    	
    }
	
	private class ViewHolder {
		public TextView tv_title;
		public TextView tv_intro;
		public ImageView iv_video;
	}
	
	protected void resetViewHolder(ViewHolder hodler) {
		hodler.tv_title.setText(""); 
		hodler.tv_intro.setText("");
		hodler.iv_video.setBackgroundResource(R.drawable.video_pic_loading);
	}
	
	public void setViewImage(ImageView v, final String imageFileName) {
		v.setTag(imageFileName);
		if (downloadHelper.isImageFileExist(imageFileName)){
			BitmapFactory.Options option = new BitmapFactory.Options();
			// An inSampleSize of 1 decodes the saved thumbnail at full resolution.
			option.inSampleSize = 1;
			Bitmap bm =  BitmapFactory.decodeFile(downloadHelper.getDirPath() + downloadHelper.getImageFileName(imageFileName), option);	
			v.setImageBitmap(bm);
		} else {
	    	final String url = "http://app.service-portal.example/image/" + imageFileName;
	    	imageLoader.loadDrawable(url, new AsyncImageLoader.ImageCallback() {

				@Override
				public void imageLoaded(Drawable imageDrawable, String imageUrl) {
					if (imageDrawable == null || imageDrawable.getIntrinsicWidth() <= 0)
						return;
					// The reference test matches a null name with a null tag; otherwise equals
					// decides, so only a view still tagged with this name gets the drawable.
					if (v.getTag() == imageFileName || (imageFileName != null && imageFileName.equals(v.getTag())))
						v.setImageDrawable(imageDrawable);
					// Caching and saving happen even when the view was reused, so the next bind of
					// this video finds it in IMAGE_MAP.
					Util.IMAGE_MAP.put(imageFileName, imageDrawable);
					downloadHelper.saveFile(imageDrawable, imageFileName);
				}
	    		
	    	});
		}
	}
	
}
