/*
 * Base for the app's activities. It fixes portrait orientation unless Util.isTBModel is true, pins
 * font scale to 1, applies the theme, and reports resume and pause to three analytics trackers
 * only while background data and network are allowed. It also owns one lazily created progress
 * dialog that subclasses show, fetch and dismiss. On destroy it detaches drawable callbacks and
 * strips child views under a root registered through setClearParameter.
 */
package com.lenovo.service;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListView;

import com.baidu.mobstat.StatService;
import com.lenovo.lps.reaper.sdk.AnalyticsTracker;
import com.lenovo.lps.reaper.sdk.ReaperActivity;
import com.lenovo.service.data.Util;
import com.lenovo.service.view.GifView;
import com.umeng.analytics.MobclickAgent;

@SuppressLint("ResourceAsColor")
public class BaseActivity extends  ReaperActivity {
	private ProgressDialog dialog;
	private ProgressDialog progressDialog;
	private int root;
	private GifView gv;
	
	private GifView gv_wating;
	private ListView removeLv;
	private GridView removeGv;

	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		if (!Util.isTBModel()){
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);// 固定竖屏
		}
		// Called once with null so the font-scale reset applies before subclasses inflate content;
		// the method reads the current configuration and ignores its argument.
		onConfigurationChanged(null);
		Util.setTheme(this);
	}
	/**
	 * The first call creates an indeterminate dialog; later calls only re-show it, so their title
	 * and msg are not applied. It is skipped while finishing, because showing a dialog on a
	 * closing window can throw.
	 */
	public void showProgressDialog(String title, String msg) {
		if(isFinishing()) return;
		if (progressDialog == null) {
			progressDialog = ProgressDialog.show(this, title, msg, true);
		} else {
			if (!progressDialog.isShowing()) {
				progressDialog.show();
			} 
		}
	}
	
	/**
	 * Null until showProgressDialog has run once.
	 */
	public ProgressDialog getProgressDialog(){
		return progressDialog;
	}
	
	/**
	 * Exceptions from dismiss are caught, for example when the window is already gone.
	 */
	public void dismissProgressDialog() {
		try{
			if(progressDialog != null){
				progressDialog.dismiss();
			}
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	/**
	 * Until this is called, root stays 0 and both lists stay null, so onDestroy only cleans
	 * whatever findViewById returns for that id.
	 */
	public void setClearParameter(int root,ListView removeLv,GridView removeGv){
		this.root = root;
		
		this.removeLv = removeLv;
		this.removeGv = removeGv;
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		Log.e("destory", root+"");
		if(removeLv != null){
			// getCount counts adapter items while getChildAt covers only the rows on screen, so
			// later indexes give null, which unbindDrawables ignores.
			for (int j = 0; j < removeLv.getCount(); j++) {
				unbindDrawables(removeLv.getChildAt(j));
			}
		}
		
		if(removeGv != null){
			for (int j = 0; j < removeGv.getCount(); j++) {
				unbindDrawables(removeGv.getChildAt(j));
			}
		}
		
		View cl = this.findViewById(root);
		unbindDrawables(cl);
		System.gc();
		Runtime.getRuntime().gc();  
	}

	/**
	 * Recursively clears background callbacks so drawables stop referencing views, then removes
	 * the children. AdapterView children are not descended into, because removeAllViews throws on
	 * an AdapterView.
	 */
	protected void unbindDrawables(View view) {
		if (view != null && view.getBackground() != null) {
			view.getBackground().setCallback(null);
	    }
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				if(!(((ViewGroup) view).getChildAt(i) instanceof AdapterView)){
					unbindDrawables(((ViewGroup) view).getChildAt(i));
				}	
		    }
			((ViewGroup) view).removeAllViews();
		}
	}
	
	protected void hiddenVirtualMenuKey() {
		try { 
            // The flag is read by reflection so the code runs on platform versions without the
            // field; a missing field is silently ignored.
            int flag = WindowManager.LayoutParams.class.getField("FLAG_NEEDS_MENU_KEY").getInt(null);
            getWindow().clearFlags(flag);
		} 
		catch (NoSuchFieldException e) {
		     
		    }
		catch (IllegalAccessException e) {
		     Log.w("blog.example",
		       "Could not access FLAG_NEEDS_MENU_KEY in addLegacyOverflowButton()", e);
		    }
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Pause uses the same two checks, so resume and pause calls stay paired unless the
		// settings change in between.
		if(Util.isBackgroundDataAllowed(getContentResolver()) && Util.isNetworkAllowed(this)){
			MobclickAgent.onResume(this);  
		    StatService.onResume(this); 
		    AnalyticsTracker.getInstance().trackResume(this);
		}
	}
	
	
	@Override
	protected void onPause() {
		super.onPause();
		if(Util.isBackgroundDataAllowed(getContentResolver()) && Util.isNetworkAllowed(this)){
			MobclickAgent.onPause(this);
			StatService.onPause(this); 
		    AnalyticsTracker.getInstance().trackPause(this);
		}
		
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
		Configuration config = getResources().getConfiguration();
		// The user's system font size is overridden; for example, a scale of 1.3 becomes 1, so
		// layouts keep their designed text size.
		if(config.fontScale != 1) {//non-default size   
			config.fontScale = 1;// 设置正常字体大小的倍数
		}
		getResources().updateConfiguration(config, 
		getResources().getDisplayMetrics());
		super.onConfigurationChanged(config);
		
	 Log.i("BaseActivity", "onConfigurationChanged");
	}
}
