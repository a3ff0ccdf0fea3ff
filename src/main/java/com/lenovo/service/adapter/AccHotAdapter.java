/*
 * Shows "hot" items as rows with an image button and a title, reusing rows through a ViewHolder.
 * Each image comes from the shared in-memory map, from a file in the download directory, or from
 * an async load from the image server; a load then fills the map and, for file names that resolve
 * inside that directory, saves the file. A click acts on the item's type. Type 1 opens a web view
 * with the item's title and url, sends a track event and records the click on a background thread.
 * Type 2 treats the url as an Activity class name and starts that class when the network check
 * passes.
 */
package com.lenovo.service.adapter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.lenovo.service.ActivityWebViewShare;
import com.lenovo.service.R;
import com.lenovo.service.ad.DownloadHelper;
import com.lenovo.service.data.AsyncImageLoader;
import com.lenovo.service.data.DataFactory;
import com.lenovo.service.data.Util;
import com.lenovo.service.exception.SocketNotConnectException;
import com.lenovo.service.model.ModelAccHot;
import com.lenovo.service.view.CustomToast;

import java.io.File;
import java.io.IOException;
import java.util.List;

public class AccHotAdapter extends BaseAdapter {
	public List<ModelAccHot> list;
	private Activity activity;
	private DownloadHelper downloadHelper;
	private AsyncImageLoader imageLoader = new AsyncImageLoader();

	public AccHotAdapter(List<ModelAccHot> list, Activity activity) {
		this.list = list;
		this.activity = activity;
		downloadHelper = new DownloadHelper();
	}

	public List<ModelAccHot> getList() {
		return list;
	}

	public void setList(List<ModelAccHot> list) {
		this.list = list;
	}

	public int getCount() {
		return this.list == null ? 0 : this.list.size();
	}

	public Object getItem(int position) {
		return this.list.get(position);
	}

	public long getItemId(int position) {
		return 0;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		final ModelAccHot hot = this.list.get(position);
		ViewHolder holder;
		if (convertView == null) {
			convertView = activity.getLayoutInflater().inflate(
					R.layout.item_acc_hot, null);
			holder = new ViewHolder();
			holder.img = (ImageButton) convertView.findViewById(R.item_acc_hot.img);
			holder.tv_title = (TextView) convertView.findViewById(R.item_acc_hot.tv_title);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
			// A recycled row still shows the previous item's text and image background, so both
			// are reset before rebinding.
			resetViewHolder(holder);
		}
		
		// The tag records which image this row wants now; an async load that finishes after the
		// row is recycled checks it before drawing.
		holder.img.setTag(hot.getImage());
		if (Util.IMAGE_MAP.containsKey(hot.getImage())) {
			holder.img.setImageDrawable(Util.IMAGE_MAP.get(hot.getImage()));
		} else {
			this.setViewImage(holder.img, hot.getImage());
		}

		holder.tv_title.setText(hot.getTitle());
		holder.img.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				switch (hot.getType()) {
				case 1:
					if ((hot.getUrl() == null) || (hot.getUrl().trim().equals(""))
							|| (hot.getUrl().trim().toLowerCase().equals("http://"))) {
						CustomToast.makeText(activity, "暂无相关信息", Toast.LENGTH_SHORT).show();

					} else {
						Intent itent = new Intent();
						itent.putExtra("title", hot.getTitle());
						itent.putExtra("url", hot.getUrl());
						itent.setClass(activity, ActivityWebViewShare.class);
						activity.startActivity(itent);
						Util.SendTrack(activity, "acc_hot",
								hot.getTitle().trim());
						// Records the click on a background thread; the web view opens without
						// waiting for it.
						new AccClickRecordTask(hot.getId()).execute();
					}
					break;
				case 2:
					// url 字段保存要打开的 Activity 类名
					if (hot.getUrl() != null
							&& !"".equals(hot.getUrl().trim())) {
						String activity_name = hot.getUrl();
						Activity favor_promotion = null;
						Class<?> cls;
						try {
							// The class is loaded and instantiated only to get its Class for the
							// Intent. If loading or instantiation fails, the click is silently
							// ignored.
							cls = Class.forName(activity_name);
							favor_promotion = (Activity) cls.newInstance();
						} catch (ClassNotFoundException e) {
							e.printStackTrace();
						} catch (InstantiationException e) {
							e.printStackTrace();
						} catch (IllegalAccessException e) {
							e.printStackTrace();
						}
						if (favor_promotion == null) {
							break;
						}
						Intent intent = new Intent(activity, favor_promotion.getClass());
						Bundle bundle = new Bundle(); 
						bundle.putString("des", hot.getDes());
						intent.putExtras(bundle);
						
						// Without network, the click does nothing.
						if(Util.CheckNetwork(activity)) {
							activity.startActivity(intent);
						}
					}
					break;
				}
			}
		});
		return convertView;
	}

	public void setViewImage(final ImageView v, final String imageFileName) {
		v.setTag(imageFileName);
		// Computed once, so it controls both the disk read here and the save after a network load.
		final boolean inDownloadDir = isInDownloadDir(imageFileName);
		if (inDownloadDir && this.downloadHelper.isImageFileExist(imageFileName)) {
			BitmapFactory.Options option = new BitmapFactory.Options();
			// A sample size of 1 decodes the file at full resolution.
			option.inSampleSize = 1;
			Bitmap bm = BitmapFactory.decodeFile(
					this.downloadHelper.getDirPath()
							+ this.downloadHelper
									.getImageFileName(imageFileName),
					option);
			v.setImageBitmap(bm);
		} else {
			// Used when the file is missing or its name resolves outside the download directory;
			// the name is appended to the server path.
			String url = "http://app.service.example/image/" + imageFileName;
			imageLoader.loadDrawable(url, new AsyncImageLoader.ImageCallback() {
						public void imageLoaded(Drawable imageDrawable, String imageUrl) {
							// Loads that return nothing or a zero-width drawable are dropped, so
							// they are not shown or cached.
							if ((imageDrawable != null) && (imageDrawable.getIntrinsicWidth() > 0)) {
								Object tag = v.getTag();
								// If the row was recycled to another item during the load, the
								// image is not applied, but it is still cached and saved below.
								if (imageFileName == null ? tag == null : imageFileName.equals(tag)) {
									v.setImageDrawable(imageDrawable);
									// Clears the loading background set by resetViewHolder.
									v.setBackgroundDrawable(null);
								}
								Util.IMAGE_MAP.put(imageFileName, imageDrawable);
								if (inDownloadDir) {
									downloadHelper.saveFile(imageDrawable, imageFileName);
								}
							}
						}
					});
		}
	}

	/**
	 * Both paths are made canonical, so ".." segments are resolved before comparing. The prefix
	 * ends with a separator: with directory "/a/b", the file "/a/bc/x" is outside, but "/a/b/x" is
	 * inside. A null name or an I/O error counts as outside.
	 */
	private boolean isInDownloadDir(String imageFileName) {
		if (imageFileName == null) {
			return false;
		}
		try {
			String dirPath = new File(String.valueOf(this.downloadHelper.getDirPath())).getCanonicalPath();
			String prefix = dirPath.endsWith(File.separator) ? dirPath : dirPath + File.separator;
			String filePath = new File(this.downloadHelper.getDirPath()
					+ this.downloadHelper.getImageFileName(imageFileName)).getCanonicalPath();
			return filePath.startsWith(prefix);
		} catch (IOException e) {
			return false;
		}
	}

	protected void resetViewHolder(ViewHolder holder) {
		holder.tv_title.setText("");
		holder.img.setBackgroundResource(R.drawable.acc_hot_loading);
	}

	private class ViewHolder {
		public ImageView img;
		public TextView tv_title;
	}

	/**
	 * Sends the click count for one item id. Errors are printed and dropped, and nothing runs
	 * after completion.
	 */
	private class AccClickRecordTask extends AsyncTask<String, Void, String> {
		int id;
		public AccClickRecordTask(int id){
			this.id = id;
		}
		@Override
		protected String doInBackground(String... params) {
			try {
				DataFactory.getInstance().getDataProvider().hitAccHot(activity, this.id);
			} catch (SocketNotConnectException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(String err) {

		}
	}
}
