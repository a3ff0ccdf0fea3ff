/*
 * Builds a clickable image tile. The constructor inflates one of two layouts depending on
 * Util.isLargeScreen(), sets the given drawable as the image view's background, and starts the
 * given intent from the activity when the image is tapped. getView returns the built view for the
 * caller to add to its own container.
 */
package com.lenovo.service.model;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.lenovo.service.R;
import com.lenovo.service.data.Util;

/**
 * @Description: 这是长图，但是很窄 scrollview中嵌入android:layout_width="fill_parent"
 *               android:layout_height="wrap_content"
 *               linearlayout使图片在整个手机长度没有超过长度范围（若单独一个在scrollview中，会超过屏幕长度）,
 *               在linearlayout中嵌入此图片，之间没有空隙
 */
public class ModelItemHightView {

	private View view;
	private ImageView imageView;
	
	/**
	 * 
	 * @param activity activity
	 * @param intent　需要跳转的intent
	 * @param resourceId　图片的ID
	 */
	public ModelItemHightView(final Activity activity, final Intent intent, int resourceId) {

		if (Util.isLargeScreen() == true) {
			//平板
			view = LayoutInflater.from(activity).inflate(
					R.layout.item_hight_view_a936, null);
		} else {
			view = LayoutInflater.from(activity).inflate(
					R.layout.item_hight_view, null);
		}
		imageView = (ImageView) view
				.findViewById(R.id.item_hight_imageview);
		// Set as the background rather than the image source, so the drawable is stretched to fill
		// the view's bounds.
		imageView.setBackgroundResource(resourceId);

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
