/*
 * Hosts the app's bottom tab bar and rebuilds it whenever the shared refresh flag in AppRuntime is
 * set. onResume reads the logged-in user from AppRuntime and adds the home and board tabs. It adds
 * the follow and PM tabs only for a logged-in user, then the more tab, and selects the tab named
 * by the launching intent's tag query parameter. The user JSON is saved in the instance state and
 * restored in onCreate. Confirming the back-key dialog sets the refresh flag before finishing, so
 * the tabs are built again on the next start.
 */
package com.lenovo.service.bbs.activity;

import android.app.AlertDialog;
import android.app.TabActivity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TabHost.TabSpec;
import android.widget.TabWidget;
import android.widget.TextView;

import com.lenovo.service.R;
import com.lenovo.service.bbs.app.AppRuntime;
import com.lenovo.service.bbs.json.ExtJSONObject;

public class MainTabActivity extends TabActivity 
{
	/**
	 * Set from whether AppRuntime held user data at the last rebuild; it decides both which tabs
	 * exist and which background they get.
	 */
	private boolean m_IsLogin=false;
	private  ExtJSONObject m_oUser = null;
	/**
	 * Tab index as text, taken from the intent's tag parameter in onResume and parsed as an int.
	 * Its meaning depends on the tab set: 2 is the follow tab when logged in (five tabs) but the
	 * more tab when logged out (three tabs).
	 */
	private  String INDEX = "0";
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.m_maintab);
        
        // Restores the user only when the runtime holds none and a saved bundle exists, so a user
        // already in AppRuntime is not replaced by the saved copy. A parse failure is printed and
        // leaves the user unset, so the tabs are built as logged out.
        if(AppRuntime.getUserData() == null && savedInstanceState != null){
        	String sUserInfo = savedInstanceState.getString("User");
			if(sUserInfo != null && sUserInfo.length() > 0){
				try {
					ExtJSONObject oUserData = new ExtJSONObject(sUserInfo);
					AppRuntime.setUserData(oUserData);
				}catch (Exception e){
					e.printStackTrace();
				}
			}
		}
    }
    
    protected void onSaveInstanceState(Bundle outState){
    	ExtJSONObject oUserData = AppRuntime.getUserData();
		if(oUserData != null){
			// Stores the user as JSON text under the same "User" key that onCreate reads back.
			outState.putString("User", AppRuntime.getUserData().toString());
		}
		super.onSaveInstanceState(outState);
    }
    
    @Override
	protected void onResume() {
		super.onResume();
		SetBright(AppRuntime.getlight());
		// Explicit starts carry no data: they open the first tab.
		INDEX = getIntent().getData() == null ? "0" : getIntent().getData().getQueryParameter("tag");
		Log.i("TAG", "isMust_Refresh :"+AppRuntime.isMust_Refresh());
		// Tabs are rebuilt only while the refresh flag is set; otherwise a resume keeps the
		// existing tabs and selection.
		if(AppRuntime.isMust_Refresh() == true)
		{
			m_oUser = AppRuntime.getUserData();
			if(m_oUser != null )
			{
				m_IsLogin = true;
			}
			else
			{
				m_IsLogin =false;
			}
			final TabHost tabHost = getTabHost();
	        tabHost.setCurrentTab(0);
	        // Removing all tabs and calling setup again lets the tab list be rebuilt from nothing
	        // with the current login state.
	        tabHost.clearAllTabs();
	        tabHost.setup();
	        
	        TabWidget  mTabwidget = tabHost.getTabWidget();
	      	
	        String sNewest = "首页";
	        int iNewestImg = R.drawable.newesta;
	        View oNewestview = createTabItemView(sNewest,iNewestImg);
	        TabSpec oNewestSpec = tabHost.newTabSpec(sNewest);
	        oNewestSpec.setIndicator(oNewestview);
	        oNewestSpec.setContent(new Intent(this, HomePageActivity.class));
	        tabHost.addTab(oNewestSpec);
	        
	        //板块
	        String sPlate = "板块";
	        int iPlateImg = R.drawable.platea;
	        View oPlateview = createTabItemView(sPlate,iPlateImg);
	        TabSpec oPlateSpec = tabHost.newTabSpec(sPlate);
	        oPlateSpec.setIndicator(oPlateview);
			oPlateSpec.setContent(new Intent(this, GroupActivity.class));
			tabHost.addTab(oPlateSpec);
	        
			if(m_IsLogin)//判断是否登陆，登陆哪些tab可以显示
			{
				//关注
		        String slove = "关注";
		        int iloveImg = R.drawable.attentiona;
		        View oloveview = createTabItemView(slove,iloveImg);
		        TabSpec oloveSpec = tabHost.newTabSpec(slove);
		        oloveSpec.setIndicator(oloveview);
				oloveSpec.setContent(new Intent(this, FavoriteListActivity.class));
				tabHost.addTab(oloveSpec);
		        //PM
		        String sPM = "PM";
		        int iPMImg = R.drawable.pma;
		        View oPMview = createTabItemView(sPM,iPMImg);
		        TabSpec oPMSpec = tabHost.newTabSpec(sPM);
		        oPMSpec.setIndicator(oPMview);
		        oPMSpec.setContent(new Intent(this, PMActivity.class));
		        tabHost.addTab(oPMSpec);
		        
			
			}
	        //更多
	        sMore = "更多";
	        int iMoreImg = R.drawable.morea;
	        View oMoreview = createTabItemView(sMore,iMoreImg);
	        TabSpec oMoreSpec = tabHost.newTabSpec(sMore);
	        oMoreSpec.setIndicator(oMoreview);
	        oMoreSpec.setContent(new Intent(this, MoreActivity.class));
	        tabHost.addTab(oMoreSpec);

	        // Logged out, tag values 0 to 2 are in range; logged in, 0 to 4.
	        int oIndex = Integer.parseInt(INDEX);
	        tabHost.setCurrentTab(oIndex);
	        
	        
	        if(m_IsLogin)//登陆
	        {
	            // Every tab view gets a background that matches the login state, with a different
	            // drawable for the logged-out set.
	            for (int i = 0; i < mTabwidget.getTabCount() ; i++) {        
	                View view = mTabwidget.getChildTabViewAt(i);      
	                view.setBackgroundResource(R.drawable.tabback);
	            }
	        }
	        else
	        {
	        	 for (int i = 0; i < mTabwidget.getTabCount() ; i++) {        
	 	            View view = mTabwidget.getChildTabViewAt(i);      
	 	            view.setBackgroundResource(R.drawable.nologin_tabback);
	 	        }
	    
	        }
	        mTabwidget.requestLayout();
	        // Clearing the flag after the rebuild makes later resumes skip the rebuild until a
	        // login, logout or exit sets it again.
	        AppRuntime.setMust_Refresh(false);
		}
	}
     
	/**
	 * 设置屏幕亮度
	 */
	public void SetBright(float paramFloat){
		// Brightness set through the window's layout params applies only to this window; on the
		// platform a negative value means the user's default and 0 to 1 sets the level.
		WindowManager.LayoutParams oLayoutParams = getWindow().getAttributes();
		oLayoutParams.screenBrightness=paramFloat;
		getWindow().setAttributes(oLayoutParams);
	}
	
    private View createTabItemView(String sText,int iResID)
	{
		LayoutInflater oInflater = LayoutInflater.from(this);
		// Inflated without a parent because the view is handed to a tab spec as its indicator.
		View oParent = oInflater.inflate(R.layout.childitem, null);
		
		TextView oTextView = (TextView)oParent.findViewById(R.tabitem.caption);
		
		ImageView oImage = (ImageView)oParent.findViewById(R.tabitem.image);
		
		oTextView.setText(sText);
		oImage.setImageResource(iResID);
		
		return oParent;
	}
	
    
    public boolean onKeyDown(int keyCode, KeyEvent event) {
    	boolean oRet = false;
    	// The back key is consumed here: it shows a confirm dialog and returns true, so the
    	// activity stays open unless the user confirms.
    	if(keyCode == KeyEvent.KEYCODE_BACK)
    	{
			new AlertDialog.Builder(MainTabActivity.this)
			.setTitle("提示")
				 //设置对话框标题
			.setMessage("您确定要退出乐论坛吗？")
				 //设置显示的内容
			.setNegativeButton("取消", new DialogInterface.OnClickListener() {
				
				public void onClick(DialogInterface dialog, int which) {
	
				}
			})
			.setPositiveButton("确定", new DialogInterface.OnClickListener() {
	
				public void onClick(DialogInterface dialog, int whichButton) {//响应事件
					// Setting the refresh flag before finishing makes the tab host rebuild its
					// tabs on its next resume.
					AppRuntime.setMust_Refresh(true);
					MainTabActivity.this.finish();
				}
			}).show();
			
		    oRet = true;
		}
    	else
    	{
    		oRet = super.onKeyDown(keyCode, event);
    	}
    	
    	return oRet;
	}
	
	private String sMore;
	
	public static final int MENU_LOGIN = 0;
	public static final int MENU_REGISTER = 1;
	public static final int MENU_EXIT = 2;
}
