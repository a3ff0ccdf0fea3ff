/*
 * Binds accessory categories to rows made of an image button and a name; tapping the button opens
 * the category list screen with the category id. Rows are reused through a ViewHolder in the row
 * tag and reset before rebinding. Images are read from a saved file when DownloadHelper has one,
 * otherwise loaded asynchronously, then put in IMAGE_MAP and saved to disk.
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
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.lenovo.service.ActivityAccListByType;
import com.lenovo.service.R;
import com.lenovo.service.ad.DownloadHelper;
import com.lenovo.service.data.AsyncImageLoader;
import com.lenovo.service.data.Util;
import com.lenovo.service.model.ModelAccType;

import java.util.List;

public class AccTypeAdapter extends BaseAdapter{
    private Activity activity = null;
    /**
     * Public and replaceable through setList, which only swaps the reference and does not call
     * notifyDataSetChanged.
     */
    public List<ModelAccType> list = null;
    public List<ModelAccType> getList() {
		return list;
	}

	public void setList(List<ModelAccType> list) {
		this.list = list;
	}

	private DownloadHelper downloadHelper;
    private AsyncImageLoader imageLoader = new AsyncImageLoader();

    public AccTypeAdapter(List<ModelAccType> list, Activity activity) {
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
        final ModelAccType type = list.get(position);

        ViewHolder holder = null;
        if (convertView == null) {
            convertView = activity.getLayoutInflater().inflate(R.layout.item_acc_type, null);
            holder = new ViewHolder();
            holder.img = (ImageButton) convertView.findViewById(R.item_acc_type.img);
            holder.tv_name = (TextView) convertView.findViewById(R.item_acc_type.name);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
            resetViewHolder(holder);
        }
        // The image is bound first; the recycled holder's earlier click listener is replaced just
        // below so it captures this row's type.
        setViewImage(holder.img, type.getImage());

        holder.img.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(activity, ActivityAccListByType.class);
                Bundle bundle = new Bundle();
                // The category id is passed as an int extra under accType.
                bundle.putInt("accType", type.getId());
                intent.putExtras(bundle);

                activity.startActivity(intent);
            }
        });
        holder.tv_name.setText(type.getName());
        return convertView;
    }

	/**
	 * The tag holds the file name after a disk hit but the full URL during a network load, and the
	 * callback compares against that URL.
	 */
	public void setViewImage(final ImageView v, final String imageFileName) {
		if (downloadHelper.isImageFileExist(imageFileName)) {
			BitmapFactory.Options option = new BitmapFactory.Options();
			option.inSampleSize = 1;
			Bitmap bm = BitmapFactory.decodeFile(downloadHelper.getDirPath()
					+ downloadHelper.getImageFileName(imageFileName), option);
			v.setTag(imageFileName);
			v.setImageBitmap(bm);
		} else {
			final String url = "http://app.vendor.example/image/" + imageFileName;
			v.setTag(url);

			imageLoader.loadDrawable(url, new AsyncImageLoader.ImageCallback() {
				public void imageLoaded(Drawable imageDrawable, String imageUrl) {

					if (imageDrawable != null) {
						if (imageDrawable.getIntrinsicWidth() > 0) {
							// The drawable is applied only if the view was not rebound to another
							// image meanwhile; caching and saving happen either way.
							if (url.equals(v.getTag())) {
								v.setImageDrawable(imageDrawable);
								v.setBackgroundDrawable(null);
							}
							// The cache key is the URL, while saveFile takes the bare file name.
							Util.IMAGE_MAP.put(url, imageDrawable);
							downloadHelper.saveFile(imageDrawable,
									imageFileName);
						}
					}
				}

			});
		}
	}

    /**
     * Only the name and background are reset; the foreground image stays until setViewImage sets a
     * new one.
     */
    protected void resetViewHolder(ViewHolder hodler) {
        hodler.tv_name.setText("");
        hodler.img.setBackgroundResource(R.drawable.new_acc_image_loading);
    }

    private class ViewHolder {
        public ImageView img;
        public TextView tv_name;
    }
}
