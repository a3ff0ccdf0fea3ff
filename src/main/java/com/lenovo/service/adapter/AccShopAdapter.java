/*
 * Shows a list of shops, each row with a name, URL text and a logo fetched over the network.
 * getView inflates a fresh row on every call and does not use convertView, so there is no holder
 * or reset step.
 */
package com.lenovo.service.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lenovo.service.R;
import com.lenovo.service.ad.DownloadHelper;
import com.lenovo.service.data.AsyncImageLoader;
import com.lenovo.service.data.Util;
import com.lenovo.service.model.ModelAccShop;

import java.util.List;

public class AccShopAdapter extends BaseAdapter{
    private List<ModelAccShop> shops;
    private Context context;
    private DownloadHelper downloadHelper;
    private AsyncImageLoader imageLoader = new AsyncImageLoader();

    public AccShopAdapter(List<ModelAccShop> shops, Context activity) {
        this.shops = shops;
        this.context = activity;
        downloadHelper = new DownloadHelper();
    }

    public int getCount() {
        // A null list gives zero rows.
        return shops == null ? 0 : shops.size();
    }

    public Object getItem(int position) {
        return shops.get(position);
    }

    public long getItemId(int position) {
        return 0;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        final ModelAccShop shop = shops.get(position);

        View view = LayoutInflater.from(context).inflate(R.layout.item_acc_shop, null);
        TextView name = (TextView) view.findViewById(R.id.acc_shop_name);
        name.setText(shop.getName());

        TextView url = (TextView) view.findViewById(R.id.acc_shop_url);
        url.setText(shop.getUrl());

        ImageView logo = (ImageView) view.findViewById(R.id.acc_shop_logo);
        setViewImage(logo, shop.getLogo());
        return view;
    }

	/**
	 * Always fetches from the network with no disk check. The callback applies the drawable to the
	 * view it was given without comparing a tag, and caches it in IMAGE_MAP keyed by the full URL,
	 * not the file name.
	 */
	public void setViewImage(final ImageView v, final String imageFileName) {
		final String url = "http://app.vendor.example/image/" + imageFileName;
		imageLoader.loadDrawable(url, new AsyncImageLoader.ImageCallback() {
			public void imageLoaded(Drawable imageDrawable, String imageUrl) {

				// Null or zero-width results are ignored and leave the logo view unchanged.
				if (imageDrawable != null) {
					if (imageDrawable.getIntrinsicWidth() > 0) {
						v.setImageDrawable(imageDrawable);
						v.setBackgroundDrawable(null);
						Util.IMAGE_MAP.put(url, imageDrawable);
					}
				}
			}
		});
	}
}
