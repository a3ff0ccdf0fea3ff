/*
 * Binds evaluation entries to rows that each show one image as the view background. Rows reuse a
 * ViewHolder from the tag and are reset to a loading background first; the image then comes from
 * IMAGE_MAP, a file saved by DownloadHelper, or an asynchronous download that fills both. Tapping
 * the image, when the network check passes, runs LoadingEvaluationPage, which records the view on
 * a background thread and then, on the main thread, opens the web page screen with the entry's
 * URL, title and id.
 */
package com.lenovo.service.adapter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.lenovo.service.ActivityWebViewShare;
import com.lenovo.service.R;
import com.lenovo.service.ad.DownloadHelper;
import com.lenovo.service.data.AsyncImageLoader;
import com.lenovo.service.data.DataFactory;
import com.lenovo.service.data.Util;
import com.lenovo.service.exception.SocketNotConnectException;
import com.lenovo.service.model.ModelEvaluation;

import java.util.List;

public class EvaluationAdapter extends BaseAdapter{
    private Activity activity = null;
    private List<ModelEvaluation> list = null;
    private DownloadHelper downloadHelper;
    private AsyncImageLoader imageLoader = new AsyncImageLoader();

    public EvaluationAdapter(List<ModelEvaluation> list, Activity activity) {
        this.list = list;
        this.activity = activity;
        downloadHelper = new DownloadHelper();
    }

    public int getCount() {
        return list == null ? 0 : list.size();
    }

    public Object getItem(int position) {
        return list.get(position);
    }

    public long getItemId(int position) {
        return 0;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        final ModelEvaluation app = list.get(position);

        ViewHolder holder = null;
        if (convertView == null) {
            convertView = activity.getLayoutInflater().inflate(R.layout.item_evaluation, null);
            holder = new ViewHolder();
            holder.img = (ImageView) convertView.findViewById(R.id.iv_recommend_app);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
            resetViewHolder(holder);
        }
        // The listener is re-created on each bind so it captures this row's entry; with no network
        // the tap does nothing.
        holder.img.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            	if (Util.CheckNetwork(activity)){
            		new LoadingEvaluationPage(app).execute(new String[]{});
            	}
            }
        });

        // The tag is set before either image path, so a load still running for an earlier item
        // sees the mismatch and leaves this view alone.
        holder.img.setTag(app.getImage());
        // Cached drawables go on the background, as setViewImage does, so they replace the loading
        // background set by resetViewHolder.
        if(Util.IMAGE_MAP.containsKey(app.getImage())){
            holder.img.setBackgroundDrawable(Util.IMAGE_MAP.get(app.getImage()));
        }else{
            setViewImage(holder.img,app.getImage());
        }
        return convertView;
    }

    protected void setImageLink(ImageView iv, String link) {
    }

    protected void resetViewHolder(ViewHolder hodler) {
        hodler.img.setBackgroundResource(R.drawable.loading_recommend_app2);
    }

    /**
     * Both paths draw through the background, not the image drawable. A disk hit is decoded at
     * full size on the calling thread and wrapped in a BitmapDrawable.
     */
    public void setViewImage(final ImageView v, final String imageFileName) {
        v.setTag(imageFileName);
        if (downloadHelper.isImageFileExist(imageFileName)) {
            BitmapFactory.Options option = new BitmapFactory.Options();
            option.inSampleSize = 1;
            Bitmap bm = BitmapFactory.decodeFile(downloadHelper.getDirPath()
                    + downloadHelper.getImageFileName(imageFileName), option);
            BitmapDrawable bitmapDrawable = new BitmapDrawable(bm);
            v.setBackgroundDrawable(bitmapDrawable);
        } else {
            String url = "http://app.vendor.example/image/" + imageFileName;
            imageLoader.loadDrawable(url, new AsyncImageLoader.ImageCallback() {

                public void imageLoaded(Drawable imageDrawable, String imageUrl) {
                    
                    if (imageDrawable != null) {
                        if (imageDrawable.getIntrinsicWidth() > 0) {
                            // The view is updated only if its tag still holds this file name;
                            // caching and saving still happen when it does not.
                            if (imageFileName != null && imageFileName.equals(v.getTag())) {
                                v.setBackgroundDrawable(imageDrawable);
                            }
                            Util.IMAGE_MAP.put(imageFileName, imageDrawable);
                            downloadHelper.saveFile(imageDrawable, imageFileName);
                        }
                    }
                }
            });
        }
    }

    private class ViewHolder {
        public ImageView img;
    }
    

    /**
     * 异步获取评测页面
     */
	private class LoadingEvaluationPage extends AsyncTask<String, Void, String> {
		/**
		 * The entry whose hit is recorded and whose page is opened.
		 */
		private ModelEvaluation eva;
		public LoadingEvaluationPage(ModelEvaluation eva) {
			this.eva = eva;
		}

		/**
		 * A failure to record the hit is only printed and the method returns null either way, so
		 * the page still opens when recording fails.
		 */
		protected String doInBackground(String... params) {
			
			try {
				DataFactory.getInstance().getDataProvider()
						.hitEvaluation(activity, eva.getId(), eva.getTitle());
			} catch (SocketNotConnectException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		/**
		 * Runs on the main thread after doInBackground; err is always null and goes unused.
		 */
		protected void onPostExecute(String err) {
			Intent it = new Intent(activity, ActivityWebViewShare.class);
			it.putExtra("url", eva.getUrl());
			it.putExtra("title", eva.getTitle());
			it.putExtra("id", eva.getId());
			activity.startActivity(it);
		}
	}
}
