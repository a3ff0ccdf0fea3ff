package com.lenovo.service.ad;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.lenovo.service.ActivityAd;
import com.lenovo.service.ActivityWebViewShare;
import com.lenovo.service.R;
import com.lenovo.service.data.Constants;
import com.lenovo.service.data.DataFactory;
import com.lenovo.service.data.Util;
import com.lenovo.service.model.ModelAd;

import java.util.List;

/**
 * Builds the ad carousel pages and dots. Images load as in the guide pages. A tap counts a hit
 * and opens the ad: type 1 opens its url (in the app when urlOpenType is 1, else in the browser),
 * type 4 starts the activity its url names, other ads show their content in ActivityAd.
 */
public class SlideImageLayout extends com.lenovo.service.guide.SlideImageLayout {
	private Activity activity;
	private List<ModelAd> adList;

	public SlideImageLayout(Activity activity, List<ModelAd> adList) {
		super(activity, null);
		this.activity = activity;
		this.adList = adList;
	}

	public View getSlideImageLayout(int drawableRes, String title, int type, String url, int id) {
		ImageView iv = new ImageView(activity);
		iv.setImageResource(drawableRes);
		View v = getLinearLayout(iv, LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
		v.setOnClickListener(new AdClick(title, type, url, id));
		return v;
	}

	public View getSlideImageLayout(String image, String title, int type, String url, int id) {
		View v = getSlideImageLayout(image);
		v.setOnClickListener(new AdClick(title, type, url, id));
		return v;
	}

	/** The first dot starts selected; AdManager moves the selection. */
	public ImageView getCircleImageLayout(int index) {
		ImageView iv = new ImageView(activity);
		iv.setBackgroundResource(index == 0 ? R.drawable.dot_selected : R.drawable.dot_none);
		return iv;
	}

	private class AdClick implements View.OnClickListener {
		private String title;
		private int type;
		private String url;
		private int id;

		AdClick(String title, int type, String url, int id) {
			this.title = title;
			this.type = type;
			this.url = url;
			this.id = id;
		}

		@Override
		public void onClick(View v) {
			// urlOpenType, and the url of the built-in ad, are only on the list entry.
			int urlOpenType = 0;
			String link = url;
			for (ModelAd ad : adList) {
				if (ad.getId() == id) {
					urlOpenType = ad.getUrlOpenType();
					if (link == null) link = ad.getUrl();
				}
			}
			new Thread() {
				@Override
				public void run() {
					try {
						DataFactory.getInstance().getDataProvider().hitAd(activity, id);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}.start();
			if (type == Constants.AD_TYPE_URL && !TextUtils.isEmpty(link)) {
				if (urlOpenType == Constants.URL_OPEN_IN_APP) {
					Intent it = new Intent(activity, ActivityWebViewShare.class);
					it.putExtra("url", link);
					it.putExtra("title", title);
					activity.startActivity(it);
				} else {
					Util.startBrowser(activity, link);
				}
			} else if (type == Constants.AD_TYPE_FUNCTION) {
				Util.startActivityForFunction(activity, link);
			} else {
				Intent it = new Intent(activity, ActivityAd.class);
				it.putExtra(ActivityAd.BUNDLE_AD_ID, id);
				it.putExtra(ActivityAd.BUNDLE_AD_TITLE, title);
				it.putExtra(ActivityAd.BUNDLE_URL_OPEN_TYPE, urlOpenType);
				activity.startActivity(it);
			}
		}
	}
}
