/*
 * Built the same way as ModelItemHightView, but with the low layouts and image id. It picks a
 * layout by Util.isLargeScreen(), sets the drawable as the background, and launches the intent
 * from the activity on tap.
 */
package com.lenovo.service.model;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.lenovo.service.R;
import com.lenovo.service.data.Util;

public class ModelItemLowView {

	private View view;
	private ImageView imageView;
	
	/**
	 * 
	 * @param activity activity
	 * @param intent　需要跳转的intent
	 * @param resourceId　图片的ID
	 */
	public ModelItemLowView(final Activity activity, final Intent intent, int resourceId) {

		if (Util.isLargeScreen() == true) {
			//平板
			view = LayoutInflater.from(activity).inflate(
					R.layout.item_low_view_a936, null);
		} else {
			view = LayoutInflater.from(activity).inflate(
					R.layout.item_low_view, null);
		}
		imageView = (ImageView) view
				.findViewById(R.id.item_low_imageview);
		imageView.setBackgroundResource(resourceId);

		// The intent is captured once, so every tap starts that same Intent object.
		imageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				activity.startActivity(intent);
			}
		});

	}

	public View getView() {
		return view;
	}

}
