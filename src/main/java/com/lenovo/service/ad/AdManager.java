/*
 * Builds an auto-advancing ad carousel in a ViewPager. showAd turns the ad list into page views
 * and matching indicator dots, installs an adapter that serves those views, and starts a scheduled
 * task. That task runs on its own thread: it advances currentIndex and posts to a handler, which
 * changes the page on the handler's thread. Page selection from either source updates the dots and
 * the timestamp that the task checks, so a manual swipe holds off the next automatic move.
 * setAdList rebuilds only for a non-empty list that differs from the current one; stop() ends the
 * timer.
 */
package com.lenovo.service.ad;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.preference.PreferenceManager;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.lenovo.service.R;
import com.lenovo.service.model.ModelAd;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class AdManager {
	public static final int DEFAUL_AD_ID = 1;
	public static final int BETA_AD_IMAGE_RES = R.drawable.beta_image;
	public static final int DEFAULT_AD_IMAGE_RES = R.drawable.ad;
	public static final String DEFAULT_AD_TITLE = "茄子快传使用指南";
	public static final String DEFAULT_AD_URL = "http://bbs.forum.example/forum.php?mod=viewthread&tid=177645&extra=page%3D2&hmsr=%E4%B9%90%E6%9C%8D%E5%8A%A1App%20-%20%E8%8C%84%E5%AD%90%E5%BF%AB%E4%BC%A0%E4%BD%BF%E7%94%A8%E6%8C%87%E5%8D%97&hmmd=&hmpl=&hmkw=&hmci=";
	public static final int DEFAULT_AD_TYPE = 1;
	public static final int DEFAULT_AD_URL_OPEN_TYPE = 2;
	public static final int Beta_AD_ID = 2;

	/**
	 * Pages served by the adapter, in display order; cleared and refilled by each showAd call.
	 */
	private ArrayList<View> adImageViews = null;
	private ViewPager viewPager = null;
	/**
	 * Written by both the scroll thread and the UI listener; the scroll task starts its next step
	 * from whatever page was last selected.
	 */
	private int currentIndex = 0;

	private ViewGroup imageCircleView = null;
	/**
	 * Indicator dots, index-for-index with adImageViews once showAd has trimmed the array.
	 */
	private ImageView[] imageCircleViews = null;

	private SlideImageLayout slideLayout = null;
	private ScheduledExecutorService scheduledExecutorService;
	private List<ModelAd> adList = null;
	private Activity activity;
	private int viewPagerID;
	private SharedPreferences prefs;
	private boolean useNetwork;
	private boolean useNetworkOneTime;

	/** 记录上一次翻页的时间 */
	private long lastScrollTime;

	/**
	 * Created with no looper argument, so it runs on the thread that built this manager; the
	 * scroll task posts here instead of touching the ViewPager from its executor thread.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Changing the page reaches onPageSelected, which stamps lastScrollTime as if the user
			// had swiped. Restoring the saved value keeps automatic moves from delaying the next
			// automatic move.
			long userScrollTime = lastScrollTime;
			viewPager.setCurrentItem(currentIndex);
			lastScrollTime = userScrollTime;
		}
	};

	public AdManager(Activity activity, ViewPager vp, List<ModelAd> adList) {

		this.activity = activity;
		this.adList = adList;
		adImageViews = new ArrayList<View>();
		viewPager = vp;
		viewPager.setOnTouchListener(new TouchListener());
		viewPager.setOnPageChangeListener(new ImagePageChangeListener());
		this.prefs = PreferenceManager.getDefaultSharedPreferences(activity);
	}

	public List<ModelAd> getAdList() {
		return adList;
	}

	/**
	 * Null or empty lists are ignored, so the carousel keeps its current ads. An equal list causes
	 * no rebuild and no timer restart.
	 */
	public void setAdList(List<ModelAd> newAdList) {

		if (newAdList != null && newAdList.size() > 0) {
			if (isAdListUpdated(this.adList, newAdList)) {
				if (this.adList != null) {
					// The old list object is emptied before it is replaced, so any caller still
					// holding it from getAdList sees an empty list.
					this.adList.clear();
				}
				this.adList = newAdList;
				try{
					// Skips the rebuild while the activity is closing, since showAd looks up views
					// in it.
					if(!activity.isFinishing()){
						showAd();
					}
				} catch (NullPointerException e) {
					e.printStackTrace();
				}
			}
		}
	}

	public void show() {
		showAd();
	}

	/**
	 * Each call creates a new single-thread executor that runs ScrollTask every 4 seconds after a
	 * 4-second delay, after shutting down the previous one. stop() shuts down whichever executor
	 * the field holds at that moment.
	 */
	public void scroll() {
		stop();
		scheduledExecutorService = Executors.newSingleThreadScheduledExecutor();
		scheduledExecutorService.scheduleAtFixedRate(new ScrollTask(), 4, 4, TimeUnit.SECONDS);
	}

	private void showAd() {
		if (adList != null) {
			if (adList.size() > 0) {
				int circleCount = adList.size();

				// Sized for every ad. It is trimmed later because some ads may add no page.
				imageCircleViews = new ImageView[circleCount];
				imageCircleView = (ViewGroup) activity.findViewById(R.id.layout_circle_images);

				slideLayout = new SlideImageLayout(activity, adList);
				slideLayout.setCircleImageLayout(circleCount);
				// Both containers are cleared first, so a rebuild replaces the old pages and dots
				// instead of appending to them.
				adImageViews.clear();
				imageCircleView.removeAllViews();
				
				for (int i = 0; i < circleCount; i++) {
					ModelAd ad = adList.get(i);
					// An empty image marks a built-in ad chosen by id. Id 1 takes the default
					// image and title. Id 2 takes the beta image with the ad's own title. Any
					// other id adds no page and no dot.
					if(ad.getImage().equals("")){
						switch(ad.getId()){
							case DEFAUL_AD_ID:
								adImageViews.add(slideLayout.getSlideImageLayout(DEFAULT_AD_IMAGE_RES,
										DEFAULT_AD_TITLE, DEFAULT_AD_TYPE, null, DEFAUL_AD_ID));
								break;
							case Beta_AD_ID:
								adImageViews.add(slideLayout.getSlideImageLayout(BETA_AD_IMAGE_RES,
										ad.getTitle(), DEFAULT_AD_TYPE, null, Beta_AD_ID));
								break;
							default:
								continue;
						}
					} else {
						adImageViews.add(slideLayout.getSlideImageLayout(ad.getImage(),
								ad.getTitle(), ad.getType(), ad.getUrl(),ad.getId()));
					}

					// The dot index follows the page count, not the ad index, so a skipped ad
					// leaves no gap. For example, ads with ids 7, 1 and 3, where id 7 has an empty
					// image, give pages 0 and 1 for ids 1 and 3.
					int page = adImageViews.size() - 1;
					imageCircleViews[page] = slideLayout.getCircleImageLayout(page);
					imageCircleView.addView(slideLayout.getLinearLayout(imageCircleViews[page], 10, 10));
				}
				// With the example above, the array of 3 slots shrinks to 2, so onPageSelected
				// loops only over real dots.
				imageCircleViews = Arrays.copyOf(imageCircleViews, adImageViews.size());
			}
		}
		// Runs even when the list is null or empty: the pager then gets an adapter with zero
		// pages, and the timer still starts, but the task does nothing while there are no pages.
		viewPager.setAdapter(new SlideImageAdapter());//设置填充ViewPager页面的适配器
		scroll();
	}

	public void stop() {
		if (scheduledExecutorService != null) {
			if (scheduledExecutorService.isShutdown() == false) {
				scheduledExecutorService.shutdown();
			}
		}
	}

	/**
	 * Returns true when there is no old list, when the sizes differ, or when any position holds
	 * items that are not equal. Order counts: [A, B] against [B, A] is an update.
	 */
	private boolean isAdListUpdated(List<ModelAd> oldAdList, List<ModelAd> newAdList) {
		boolean result = false;
		if (oldAdList == null && newAdList != null) {
			result = true;
		} else {
			if (oldAdList.size() == newAdList.size()) {
				int count = 0;
				for (int i = 0; i < oldAdList.size(); i++) {
					if (!oldAdList.get(i).equals(newAdList.get(i))) {
						++count;
					}
				}
				if (count > 0)
					result = true;

			} else {
				result = true;
			}
		}
		return result;
	}

	/**
	 * Moves to the next page and wraps to 0 after the last one: with 3 pages, index 2 goes to 0.
	 * The move is skipped if the user selected a page within the last 4 seconds, so a manual swipe
	 * delays auto-advance.
	 */
	private class ScrollTask implements Runnable {
		@Override
		public void run() {
			synchronized (viewPager) {
				if (adImageViews.size() > 0 && (System.currentTimeMillis() - lastScrollTime) > (4 * 1000)) {
					currentIndex = (currentIndex + 1) % adImageViews.size();
					handler.obtainMessage().sendToTarget();

				}
			}
		}
	}

	/**
	 * Returning false lets every touch fall through to the pager's own swipe handling.
	 */
	private class TouchListener implements View.OnTouchListener {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			return false;
		}
	}

	private class ImagePageChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int index) {

		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {

		}

		/**
		 * Runs for user swipes and for automatic moves alike.
		 */
		@Override
		public void onPageSelected(int index) {
			// Syncing the index here makes the next automatic step continue from the page the user
			// picked.
			currentIndex = index;
			slideLayout.setPageIndex(currentIndex);
			for (int i = 0; i < imageCircleViews.length; i++) {
				imageCircleViews[currentIndex].setBackgroundResource(R.drawable.dot_selected);
				if (currentIndex != i) {
					imageCircleViews[i].setBackgroundResource(R.drawable.dot_none);
				}
			}
			// The scroll task waits until 4 seconds have passed since this stamp.
			lastScrollTime = System.currentTimeMillis();
		}

	}

	private class SlideImageAdapter extends PagerAdapter {
		@Override
		public void finishUpdate(View arg0) {

		}

		@Override
		public int getCount() {
			return adImageViews.size();
		}

		@Override
		public boolean isViewFromObject(View v, Object obj) {
			// Identity works because instantiateItem returns the page view itself as the key.
			return v == obj;
		}

		@Override
		public int getItemPosition(Object object) {
			return super.getItemPosition(object);
		}

		@Override
		public void destroyItem(View v, int position, Object obj) {
			((ViewPager) v).removeView((View) obj);

		}

		@Override
		public Object instantiateItem(View v, int position) {
			((ViewPager) v).addView(adImageViews.get(position));
			return adImageViews.get(position);
		}

		@Override
		public void restoreState(Parcelable arg0, ClassLoader arg1) {

		}

		@Override
		public Parcelable saveState() {
			return null;
		}

		@Override
		public void startUpdate(View arg0) {

		}

	}
}
