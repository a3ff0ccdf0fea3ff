/*
 * Builds one ViewPager page and one indicator dot per displayable ad, binds the pages through an
 * inner PagerAdapter and advances them every four seconds. setAdList or show calls showAd, which
 * rebuilds the pages and dots, installs a new adapter and calls scroll. scroll starts a
 * single-thread timer whose ScrollTask posts to a Handler, and that Handler moves the pager on the
 * thread that built the manager. Touches record lastScrollTime, which pauses the timer's next
 * advance. onPageSelected keeps currentIndex and the dot highlight in step. stop() ends the timer.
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
import com.lenovo.service.model.ModelLeMei;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * Drives an auto-scrolling ad carousel in a ViewPager, with one page per ad and one indicator dot
 * per page under layout_circle_images.
 */
public class AdManager3 {
	/**
	 * Holds the last state passed to onPageScrollStateChanged.
	 */
	public int currentPageScrollStatus;

	public static final int Beta_AD_ID = 2; // Beta版本固定为2
	/**
	 * In showAd this is the only id for which an ad with an empty image string still gets a page.
	 */
	public static final int DEFAUL_AD_ID = 1;

	/**
	 * The image resource, title and type below replace the ad's own fields when showAd builds that
	 * fallback page.
	 */
	public static final int DEFAULT_AD_IMAGE_RES = R.drawable.ad;
	public static final String DEFAULT_AD_TITLE = "茄子快传使用指南";
	public static final int DEFAULT_AD_TYPE = 1;
	public static final String DEFAULT_AD_URL = "http://forum.example/forum.php?mod=viewthread&tid=177645&extra=page%3D2&hmsr=%E4%B9%90%E6%9C%8D%E5%8A%A1App%20-%20%E8%8C%84%E5%AD%90%E5%BF%AB%E4%BC%A0%E4%BD%BF%E7%94%A8%E6%8C%87%E5%8D%97&hmmd=&hmpl=&hmkw=&hmci=";
	public static final int DEFAULT_AD_URL_OPEN_TYPE = 2;

	/**
	 * Pages in display order; adapter positions index straight into this list, and each showAd
	 * clears and refills it.
	 */
	private ArrayList<View> adImageViews = null;
	private ViewPager viewPager = null;
	/**
	 * Shared by the page-change listener, which sets it, and the handler, which advances it.
	 */
	private int currentIndex = 0;
	private ViewGroup imageCircleView = null;

	/**
	 * After showAd, holds one dot per page at the same index as its page.
	 */
	private ImageView[] imageCircleViews = null;
	private SlideImageLayout slideLayout = null;
	private List<ModelAd> adList = null;
	private ScheduledExecutorService scheduledExecutorService;
	private Activity activity;
	private ModelLeMei lemei;
	private SharedPreferences prefs;

	private View mMainView;
	private int viewPagerID;

	private boolean useNetworkOneTime;
	private boolean useNetwork;

	/**
	 * Created without a Looper, so it runs on the thread that constructed AdManager3, and the
	 * pager is only moved there. With 3 pages at index 2, (2 + 1) % 3 = 0 wraps to the first page.
	 * The count check avoids a modulo by zero.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			int count = adImageViews.size();
			if (count > 0) {
				currentIndex = (currentIndex + 1) % count;
				viewPager.setCurrentItem(currentIndex);
			}

		}
	};

	public List<ModelAd> getAdList() {
		return adList;
	}



	/**
	 * Only stores references and registers the touch and page listeners; no pages exist until show
	 * or setAdList is called.
	 */
	public AdManager3(View mainView, Activity activity, ViewPager vp,
			List<ModelAd> adList, ModelLeMei lemei) {
		this.activity = activity;

		this.adList = adList;
		this.adImageViews = new ArrayList<View>();

		this.viewPager = vp;
		viewPager.setOnTouchListener(new TouchListener());
		viewPager.setOnPageChangeListener(new ImagePageChangeListener());

		this.lemei = lemei;

		mMainView = mainView;

		prefs = PreferenceManager.getDefaultSharedPreferences(activity);

	}

	

	/**
	 * Null or empty lists are ignored, and an unchanged list does not rebuild. Clearing empties
	 * the list object passed in earlier, for every holder of that reference.
	 */
	public void setAdList(List<ModelAd> adList) {
		if (adList != null && adList.size() > 0) {
			if (isAdListUpdated(this.adList, adList)) {
				if (this.adList != null) {
					this.adList.clear();
				}

				this.adList = adList;

				// Rebuilding is skipped while the activity is finishing, and a
				// NullPointerException from showAd is printed rather than thrown.
				try {
					if (!activity.isFinishing())
						showAd();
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
	 * The first advance comes 4 s after this call, then one every 4 s.
	 */
	public void scroll() {
		// 停止之前的滚动任务，避免重复调度
		stop();
		// 每四秒钟切换一次图片显示
		scheduledExecutorService = Executors.newSingleThreadScheduledExecutor();
		scheduledExecutorService.scheduleAtFixedRate(new ScrollTask(), 4, 4,
				TimeUnit.SECONDS);
	}

	/**
	 * With a null or empty list, the previous pages stay, but a fresh adapter is still set and the
	 * timer restarted.
	 */
	private void showAd() {

		if (adList != null && adList.size() > 0) {

			int length = adList.size();

			// Sized for every ad; it is trimmed at the end once skipped ads are known.
			imageCircleViews = new ImageView[length];

			// 将点点加入到ViewGroup中
			imageCircleView = (ViewGroup) mMainView
					.findViewById(R.id.layout_circle_images);

			slideLayout = new SlideImageLayout(activity, adList);
			slideLayout.setCircleImageLayout(length);// 设置底部小圆圈图片的大小

			// Dropping old pages and dots first keeps repeated calls from piling up duplicates.
			adImageViews.clear();

			imageCircleView.removeAllViews();

			for (int i = 0; i < length; i++) {

				ModelAd ad = adList.get(i);

				// An ad with an empty image gets a page only when its id is DEFAUL_AD_ID, using
				// the bundled image and title. A dot is added for every page.
				if (ad.getImage().equals("")) {
					switch (ad.getId()) {

					case DEFAUL_AD_ID:
						adImageViews.add(slideLayout.getSlideImageLayout(
								DEFAULT_AD_IMAGE_RES, DEFAULT_AD_TITLE,
								DEFAULT_AD_TYPE, null,
								DEFAUL_AD_ID));
						break;

					default:
						// continue also skips the dot step below, so the page and dot counts stay
						// equal.
						continue;

					}

				} else {

					adImageViews.add(slideLayout.getSlideImageLayout(
							ad.getImage(), ad.getTitle(), ad.getType(),
							ad.getUrl(), ad.getId()));

				}

				// Index of the page just added. For ads [A with image, B empty with id 3, C with
				// image], A is page 0, B is skipped and C gets page 1 and dot 1.
				int page = adImageViews.size() - 1;
				imageCircleViews[page] = slideLayout.getCircleImageLayout(page);

				imageCircleView.addView(slideLayout.getLinearLayout(
						imageCircleViews[page], 30, 10));

			}

			// In that example the array shrinks from 3 to 2 slots, so the dot loop in
			// onPageSelected only visits real dots.
			imageCircleViews = Arrays.copyOf(imageCircleViews, adImageViews.size());

		}

		// A new adapter makes the ViewPager drop every page from the previous one.
		viewPager.setAdapter(new SlideImageAdapter());

		scroll();

	}

	/**
	 * Does nothing if no timer exists or it is already shut down. shutdown stops further runs but
	 * lets a run in progress finish.
	 */
	public void stop() {
		if (scheduledExecutorService != null
				&& !scheduledExecutorService.isShutdown()) {
			scheduledExecutorService.shutdown();// 关闭滚动图片
		}
	}

	private class SlideImageAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return adImageViews.size();

		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// Each page's key object is its view, so identity comparison is enough.
			return view == object;
		}

		@Override
		public int getItemPosition(Object object) {
			// The PagerAdapter default is POSITION_UNCHANGED, so existing pages are kept on a data
			// change.
			return super.getItemPosition(object);

		}

		// 销毁视图
		@Override
		public void destroyItem(View view, int position, Object object) {

			((ViewPager) view).removeView((View) object);

		}

		/**
		 * 这个方法用来实例化页卡
		 */
		@Override
		public Object instantiateItem(View view, int position) {
			((ViewPager) view).addView(adImageViews.get(position));

			// The returned view becomes the key later passed to isViewFromObject and destroyItem.
			return adImageViews.get(position);
		}

		@Override
		public void restoreState(Parcelable state, ClassLoader loader) {

		}

		@Override
		public Parcelable saveState() {
			// No pager state is saved, and restoreState ignores whatever it is given.
			return null;
		}

		@Override
		public void startUpdate(View view) {

		}

		@Override
		public void finishUpdate(View view) {

		}

	}

	private class ScrollTask implements Runnable {

		@Override
		public void run() {
			synchronized (viewPager) {

				// Skips the advance if the pager was touched less than 4000 ms ago, so a manual
				// swipe holds its page for at least one more interval.
				if (System.currentTimeMillis() - lastScrollTime > 4000) {
					// Runs on the executor thread, so it only posts an empty message, and the
					// handler does the UI work.
					handler.obtainMessage().sendToTarget();
				}

			}

		}
	}

	/** 当页面切换时更新圆点状态 */
	private class ImagePageChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int state) {

			currentPageScrollStatus = state;

		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

		}

		@Override
		public void onPageSelected(int index) {

			currentIndex = index;
			slideLayout.setPageIndex(currentIndex);

			// 焦点
			for (int i = 0; i < imageCircleViews.length; i++) {
				// The selected dot gets dot_selected and every other dot gets dot_none.
				imageCircleViews[currentIndex]
						.setBackgroundResource(R.drawable.dot_selected);

				if (currentIndex != i) {
					imageCircleViews[i]
							.setBackgroundResource(R.drawable.dot_none);

				}
			}
		}

	}

	// Set on every touch of the pager and read by ScrollTask on the executor thread.
	private volatile long lastScrollTime;

	private class TouchListener implements View.OnTouchListener {

		@Override
		public boolean onTouch(View v, MotionEvent event) {

			lastScrollTime = System.currentTimeMillis();
			// Returning false leaves the event to the ViewPager, so swiping still works.
			return false;

		}

	}

	/** 判断是否需要更新adList */
	private boolean isAdListUpdated(List<ModelAd> oldAdList,
			List<ModelAd> newAdList) {

		// A first list always counts as an update.
		if (oldAdList == null && newAdList != null) {
			return true;
		}

		boolean updated = true;

		// Lists of different sizes count as changed: updated is never set false, so true is
		// returned. Lists of equal size count as changed if any position differs by equals.
		if ((oldAdList.size() == newAdList.size())) {
			int difCount = 0;

			for (int i = 0; i < oldAdList.size(); i++) {
				// Uses ModelAd.equals, which is identity unless ModelAd overrides it. Old [A, B]
				// against new [A, C] gives difCount 1, so true.
				if ((oldAdList.get(i).equals(newAdList.get(i)))) {

				} else {
					difCount++;
				}

			}

			return difCount > 0;
		}

		return updated;

	}

}
