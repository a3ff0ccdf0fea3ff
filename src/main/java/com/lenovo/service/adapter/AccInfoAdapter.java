/*
 * Binds a list of accessory records to list rows, showing the name, the price with an optional
 * struck-through original price and promotion label, a match marker and a picture. getView reuses
 * rows through a ViewHolder kept in the row tag and clears it with resetViewHolder before
 * rebinding. Pictures come first from the shared Util.IMAGE_MAP cache, then from a file saved by
 * DownloadHelper, and last from an asynchronous network load whose result is written back to both
 * the cache and disk. Tapping the picture opens the link in an external viewer, or opens the
 * in-app detail page and records the hit.
 */
package com.lenovo.service.adapter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextPaint;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.lenovo.service.ActivityAccDetailPage;
import com.lenovo.service.R;
import com.lenovo.service.ad.DownloadHelper;
import com.lenovo.service.data.AsyncImageLoader;
import com.lenovo.service.data.DataFactory;
import com.lenovo.service.data.Util;
import com.lenovo.service.exception.AbortRequestException;
import com.lenovo.service.exception.SocketNotConnectException;
import com.lenovo.service.model.ModelAccInfo;
import com.lenovo.service.model.ModelAccList;
import com.lenovo.service.view.CustomToast;

public class AccInfoAdapter extends BaseAdapter{
    private Activity activity = null;
    private ModelAccList list = null;
    private DownloadHelper downloadHelper;
    /**
     * One loader per adapter, shared by every row for network fetches.
     */
    private AsyncImageLoader imageLoader = new AsyncImageLoader();

    public AccInfoAdapter(ModelAccList list, Activity activity) {
        this.list = list;
        this.activity = activity;
        downloadHelper = new DownloadHelper();
    }

    public int getCount() {
        // The row count comes from getCurrentSize rather than the size of getAccList, so only that
        // many entries are shown; a null list gives zero rows.
        return list == null ? 0 : list.getCurrentSize();
    }

    public Object getItem(int position) {
        return list.getAccList().get(position);
    }

    public long getItemId(int position) {
        // Every row reports id 0, so ids carry no identity here.
        return 0;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        final ModelAccInfo acc = list.getAccList().get(position);

        ViewHolder holder = null;
        // Child views are looked up only when a row is first inflated; recycled rows take the
        // holder back from the tag, which is why setTag must follow creation.
        if (convertView == null) {
            convertView = activity.getLayoutInflater().inflate(R.layout.item_acc_info, null);
            holder = new ViewHolder();
            holder.name_text = (TextView) convertView.findViewById(R.item_acc_info.tv_name);
            holder.acc_img = (ImageView) convertView.findViewById(R.item_acc_info.img);
            holder.price_text = (TextView) convertView.findViewById(R.item_acc_info.tv_price);
            holder.original_price_text = (TextView) convertView.findViewById(R.item_acc_info.tv_original_price);
            holder.matchImage = (ImageView) convertView.findViewById(R.item_acc_info.iv_acc_match);
            holder.promoteLabel = (ImageView) convertView.findViewById(R.item_acc_info.iv_acc_promote);
            
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
            // Clearing the text and showing the loading background before rebinding keeps a
            // recycled row from briefly showing the previous accessory.
            resetViewHolder(holder);
        }

        holder.name_text.setText(acc.getName());
        
        // A promotion price counts only if it has non-blank text; for example "  " falls to the
        // else branch, which shows the regular price and hides both the original-price view and
        // the label.
        if(acc.getPromotePrice() != null && !acc.getPromotePrice().trim().equals("")){
            holder.price_text.setText(acc.getPromotePrice());
            holder.original_price_text.setText(acc.getPrice());
            TextPaint tp = holder.original_price_text.getPaint(); 
            // Strikes through the regular price so it reads as the old price next to the promotion
            // price.
            tp.setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
            holder.original_price_text.setVisibility(View.VISIBLE);
            holder.promoteLabel.setVisibility(View.VISIBLE);
        }else{
            holder.price_text.setText(acc.getPrice());
            holder.original_price_text.setVisibility(View.GONE);
            holder.promoteLabel.setVisibility(View.GONE);
        }

        // A new listener is attached on every bind and replaces the one from the row's previous
        // item, so the captured acc is always the entry now shown.
        holder.acc_img.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            	// A link counts only when it is non-blank and is not just the bare scheme prefix;
            	// otherwise a toast is shown and a no-link event is tracked.
            	if (acc.getLink() != null && !acc.getLink().trim().equals("")
            			&& !acc.getLink().trim().toLowerCase().equals("http://")){
            		Util.SendTrack(activity, "acc_link", acc.getName().trim());
            		// External links go to whatever app handles ACTION_VIEW for the URI; internal
            		// ones open the detail page with the trimmed link and name as extras.
            		if (acc.isOutLink()){
            			Uri u = Uri.parse(acc.getLink());
            			Intent it = new Intent(Intent.ACTION_VIEW, u);
            			activity.startActivity(it);
            		} else {
            			Intent intent = new Intent();
            			intent.setClass(activity, ActivityAccDetailPage.class);
            			Bundle bundle = new Bundle();
            			bundle.putString("accLink", acc.getLink().trim());
            			bundle.putString("accName", acc.getName().trim());
            			intent.putExtras(bundle);
            			activity.startActivity(intent);
            			// The hit is reported after the page has been started, so a failed report,
            			// which is only printed, does not stop navigation.
            			try {
							DataFactory.getInstance().getDataProvider().hitAccLink(activity, acc.getId());
						} catch (SocketNotConnectException e) {
							e.printStackTrace();
						} catch (AbortRequestException e) {
							e.printStackTrace();
						}
            		}
            	}else{
            		 CustomToast.makeText(activity, "暂无相关信息", Toast.LENGTH_SHORT).show();
                     Util.SendTrack(activity, "acc_link", "no link " + acc.getName().trim());
            	}
            }
        });

        // INVISIBLE rather than GONE keeps the marker's space, so the row layout does not shift
        // between matched and unmatched items.
        if (!acc.isMatch()) {
            holder.matchImage.setVisibility(View.INVISIBLE);
        } else {
            holder.matchImage.setVisibility(View.VISIBLE);
        }

        // A cached drawable is shown at once on a white background; the tag is still updated so a
        // pending load for another file will not overwrite it.
        if (Util.IMAGE_MAP.containsKey(acc.getImage())) {
            holder.acc_img.setTag(acc.getImage());
            holder.acc_img.setBackgroundResource(R.color.white);
            holder.acc_img.setImageDrawable(Util.IMAGE_MAP.get(acc.getImage()));
        } else {
            setViewImage(holder.acc_img, acc.getImage());
        }

        return convertView;
    }

    protected void setImageLink(ImageView iv, String link) {
    }

    /**
     * Leaves the visibility of the match and promotion views alone, since getView sets both on
     * every bind.
     */
    protected void resetViewHolder(ViewHolder hodler) {
        hodler.name_text.setText("");
        hodler.price_text.setText("");
        hodler.original_price_text.setText("");
        hodler.acc_img.setBackgroundResource(R.drawable.new_acc_image_loading);
        hodler.acc_img.setImageDrawable(null);
    }

    /**
     * Sets the tag first so a later callback can tell whether the view still wants this file. A
     * file already on disk is decoded at full size (inSampleSize 1) on the calling thread;
     * otherwise the image is requested from the server.
     */
    public void setViewImage(final ImageView v, final String imageFileName) {
		v.setTag(imageFileName);
		if (downloadHelper.isImageFileExist(imageFileName)) {
			BitmapFactory.Options option = new BitmapFactory.Options();
			option.inSampleSize = 1;
			Bitmap bm = BitmapFactory.decodeFile(downloadHelper.getDirPath()
					+ downloadHelper.getImageFileName(imageFileName), option);
			v.setImageBitmap(bm);
		} else {
			String url = "http://app.vendor.example/image/" + imageFileName;

			imageLoader.loadDrawable(url, new AsyncImageLoader.ImageCallback() {
				public void imageLoaded(Drawable imageDrawable, String imageUrl) {

					// Null or zero-width drawables are dropped and not cached, so the next bind
					// requests them again.
					if (imageDrawable != null) {
						if (imageDrawable.getIntrinsicWidth() > 0) {
							// The view may have been recycled for another item during the load, so
							// the image is applied only when the tag still names this file;
							// caching and saving happen either way so later binds skip the
							// network.
							if (v.getTag() == imageFileName || (imageFileName != null
									&& imageFileName.equals(v.getTag()))) {
								v.setImageDrawable(imageDrawable);
								v.setBackgroundDrawable(null);
							}
							Util.IMAGE_MAP.put(imageFileName, imageDrawable);
							downloadHelper.saveFile(imageDrawable,
									imageFileName);
						}
					}
				}

			});
		}
	}

	private class ViewHolder {
		public TextView name_text;
		public ImageView acc_img;
		public TextView price_text;
		public TextView original_price_text;
		public ImageView matchImage;
		public ImageView promoteLabel;
	}
}
