/*
 * Fills a ViewPager with one page per guide picture and a row of numbered dots that follow the
 * current page. init stores the list and calls show, which builds the pages and dots through
 * SlideImageLayout and then installs SlideImageAdapter. Because the pages are built ahead of time,
 * the adapter only attaches and detaches them. ImagePageChangeListener, registered once in the
 * constructor, restyles the dots on each page change and lets the inactive dots jump to their page
 * when tapped.
 */
package com.lenovo.service.guide;

import android.app.Activity;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lenovo.service.R;
import com.lenovo.service.model.ModelGuidePic;

import java.util.ArrayList;
import java.util.List;

/**
 * 脱机指南，图片展示
 * 
 */
public class SlidePicManager {
	private Activity activity = null;
	private ArrayList<View> guideImageViews = null;
	private ViewPager viewPager = null;
	private int currentIndex = 0;
	private ViewGroup seqView = null;
	private TextView[] seqViews = null;
	private SlideImageLayout slideLayout = null;
	private List<ModelGuidePic> picList = null;
	private int viewPagerID;

	/**
	 * The ViewPager must already exist in the activity's layout under viewPageID. The page
	 * listener attached here stays in place across later calls to init.
	 */
	public SlidePicManager(Activity activity, int viewPageID) {
		this.activity = activity;
		this.viewPagerID = viewPageID;
		guideImageViews = new ArrayList<View>();
		viewPager = (ViewPager) activity.findViewById(viewPagerID);
		viewPager.setOnPageChangeListener(new ImagePageChangeListener());
	}

	/**
	 * 将图片集合显示 picList-图片集合
	 */
	public void init(List<ModelGuidePic> picList) {
		this.picList = picList;
		show();
	}
	
	/**
	 * 显示
	 */
	private void show() {
		// With a null or empty list nothing is rebuilt, but the adapter below is still replaced.
		if (picList != null && picList.size() > 0) {
			int length = picList.size();
			seqViews = new TextView[length];
			seqView = (ViewGroup) activity.findViewById(R.guide_content.pic_seq_dots);
			slideLayout = new SlideImageLayout(activity, picList);
			slideLayout.setCircleImageLayout(length);
			// 清除view集合中的view
			guideImageViews.clear();
			seqView.removeAllViews();

			// Dot size in pixels is 60 by default and 100 when the display is exactly 1440 pixels
			// wide.
			int seqSize = 60;
			DisplayMetrics dm = new DisplayMetrics();  
			activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
			if (dm.widthPixels == 1440) {
				seqSize = 100;
			}
			
			for (int i = 0; i < length; i++) {
				guideImageViews.add(slideLayout.getSlideImageLayout(picList.get(i).getPic()));
				seqViews[i] = slideLayout.getSeqLayout(i);
				seqView.addView(slideLayout.getLinearLayout(seqViews[i], seqSize, seqSize));
			}
		}
		
		viewPager.setAdapter(new SlideImageAdapter());
	}
	
	
	/**
	 * Each item object is the prebuilt view itself. That is why isViewFromObject compares identity
	 * and destroyItem can remove the object directly.
	 */
	private class SlideImageAdapter extends PagerAdapter {  
	    @Override  
	    public int getCount() {  
	        return guideImageViews.size();  
	    }  
	  
	    @Override  
	    public boolean isViewFromObject(View view, Object object) {  
	        return view == object;  
	    }  
	  
	    @Override  
	    public int getItemPosition(Object object) {  
	        return super.getItemPosition(object);  
	    }  
	  
	    @Override  
	    public void destroyItem(View view, int position, Object object) {  
	        ((ViewPager) view).removeView((View) object);  
	    }  
	  
	    @Override  
	    public Object instantiateItem(View view, int position) {  
	        ((ViewPager) view).addView(guideImageViews.get(position));  
	        return guideImageViews.get(position);  
	    }  
	  
	    @Override  
	    public void restoreState(Parcelable state, ClassLoader loader) {  
	    }  
	  
	    @Override  
	    public Parcelable saveState() {  
	        return null;  
	    }  
	  
	    @Override  
	    public void startUpdate(View container) {  
	    }  
	  
	    @Override  
	    public void finishUpdate(View container) {  
	    }  
	}  
	
	/**
	 * 页面切换时更新序号指示
	 */
	private class ImagePageChangeListener implements ViewPager.OnPageChangeListener {
		
		/**
		 * 此方法是在状态改变的时候调用，其中state这个参数有三种状态（0，1，2）。
		 * state==1的时辰默示正在滑动，
		 * state==2的时辰默示滑动完毕了，
		 * state==0的时辰默示什么都没做。
		 */
		@Override
		public void onPageScrollStateChanged(int state) {
		}
		
		/**
		 * 在滑动的时候调用的方法，
		 *   position :当前页面，及你点击滑动的页面
		 *   positionOffset:当前页面偏移的百分比
		 *   positionOffsetPixels:当前页面偏移的像素位置
		 */
		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		}
		
		/**
		 * 页面切换完毕。执行的方法，参数position是跳转到的页面的position
		 */
		@Override
		public void onPageSelected(int position) {
			// Relies on show having run with a non-empty list, because slideLayout and seqViews
			// are assigned only there. The selected dot gets the highlighted background, takes the
			// picture's getSeq value as text and loses its click listener. Every other dot is
			// cleared and jumps to its own page when tapped. For example, with three pictures,
			// selecting page 1 makes dots 0 and 2 clickable. Before the first selection no dot is
			// clickable.
			currentIndex = position;
			slideLayout.setPageIndex(currentIndex);
			for (int i = 0; i < seqViews.length; i++) {
				if (currentIndex == i) {
					seqViews[currentIndex].setBackgroundResource(R.drawable.bg_guide_pic_seq2);
					seqViews[currentIndex].setText(Integer.toString(picList.get(position).getSeq()));
					seqViews[currentIndex].setOnClickListener(null);
				} else {
					seqViews[i].setBackgroundResource(R.drawable.bg_guide_pic_seq);
					seqViews[i].setText("");
					final int toIndex = i;
					seqViews[i].setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							viewPager.setCurrentItem(toIndex);
						}
					});
				}
			}
		}
	}
}
