/*
 * Shows accessory records from a list model as rows, each with name, model, price, market status,
 * a match marker and an image. A fresh row is inflated on every call. The row count is a snapshot
 * taken in the constructor and renewed only by notifyDataSetChanged, so the caller has to call
 * that after the list grows. An image found in the shared drawable map under its image string is
 * set at once. Otherwise the async loader fetches it, then puts it on the view and into the map.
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
import com.lenovo.service.data.AsyncImageLoader;
import com.lenovo.service.data.Util;
import com.lenovo.service.model.ModelAccessory;
import com.lenovo.service.model.ModelAccessoryList;

public class AccAdapter extends BaseAdapter {

	private Context context;
	private ModelAccessoryList list;
	// Taken when the list is handed over or changed, so a thread that loads more into it
	// changes no row count before the list view is told
	private int count;
	private AsyncImageLoader imageLoader = new AsyncImageLoader();

	public AccAdapter(ModelAccessoryList list, Context context) {
		super();
		this.list = list;
		this.context = context;
		count = (list == null) ? 0 : list.getCurrentSize();
	}

	@Override
	public int getCount() {
		return count;
	}

	@Override
	public void notifyDataSetChanged() {
		// The snapshot is renewed before calling super, so the list view reads the new count when
		// it is told of the change.
		count = (list == null) ? 0 : list.getCurrentSize();
		super.notifyDataSetChanged();
	}

	@Override
	public Object getItem(int position) {
		return list.getAccList().get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0, so ids do not tell rows apart.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ModelAccessory acc = list.getAccList().get(position);

		LayoutInflater inflater = LayoutInflater.from(context);
		// convertView is not reused, so each call builds a new row; with a null root, layout
		// attributes on the row's root element are not applied.
		View view = inflater.inflate(R.layout.item_acc, null);

		TextView name_text = (TextView) view.findViewById(R.id.acc_Name);
		final ImageView acc_img = (ImageView) view.findViewById(R.id.acc_image);
		TextView model_text = (TextView) view.findViewById(R.id.acc_model);
		TextView price_text = (TextView) view.findViewById(R.id.acc_price);
		TextView acc_on_market_text = (TextView) view
				.findViewById(R.id.acc_on_market);
		ImageView matchImage = (ImageView) view.findViewById(R.id.acc_match);

		name_text.setText(acc.getName());
		model_text.setText("型        号：" + acc.getModel());
		price_text.setText("价        格：" + acc.getPrice());
		acc_on_market_text.setText("上市情况：" + acc.getOnMarket());
		// The marker is only ever hidden here, which works because each row is freshly inflated
		// with it visible.
		if (!acc.isMatch()) {
			matchImage.setVisibility(View.INVISIBLE);
		}

		// 设置行间背景色
		if (position % 2 == 1) {
			// Odd positions get the darker grey and even positions the lighter one, e.g. position
			// 3 gets 0xffe1e1e1 and position 4 gets 0xfff6f6f6.
			view.setBackgroundColor(0xffe1e1e1);
		} else {
			view.setBackgroundColor(0xfff6f6f6);
		}
		// 显示图片
		if (Util.IMAGE_MAP.containsKey(acc.getImage())) {
			acc_img.setImageDrawable(Util.IMAGE_MAP.get(acc
					.getImage()));
		} else {
			setViewImage(acc_img, acc.getImage());
		}

		return view;
	}

	/**
	 * The callback keeps the ImageView it was given and sets the drawable on it when the load
	 * finishes.
	 */
	public void setViewImage(final ImageView v, final String url) {
		imageLoader.loadDrawable(url, new AsyncImageLoader.ImageCallback() {

			@Override
			public void imageLoaded(Drawable imageDrawable, String imageUrl) {

				// Only a drawable with a positive intrinsic width is shown and cached, so an empty
				// or failed load is not stored and is tried again the next time the row is drawn.
				if (imageDrawable != null
						&& imageDrawable.getIntrinsicWidth() > 0) {
					v.setImageDrawable(imageDrawable);
					Util.IMAGE_MAP.put(url, imageDrawable);
				}

			}
		});
	}

}
