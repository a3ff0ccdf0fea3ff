/*
 * Provides the "more" tab: a list of entries, a title-bar login button and an options menu, each
 * of which changes with whether AppRuntime holds user data. onResume rebuilds the list each time
 * so its entries match the current login state, and the click listener maps positions back to
 * entries using the same check. Menu items 0 to 4 are added in onCreateOptionsMenu and shown or
 * hidden by position in onPrepareOptionsMenu. Logout, exit and a confirmed back key all set the
 * shared refresh flag, so the main tab host rebuilds its tabs.
 */
package com.lenovo.service.bbs.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.lenovo.service.R;
import com.lenovo.service.bbs.app.AppRuntime;
import com.lenovo.service.bbs.http.HttpRequestClient;
import com.lenovo.service.bbs.json.ExtJSONObject;
import com.lenovo.service.bbs.utility.IntentHelper;
import com.lenovo.service.data.Util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MoreActivity extends ActivityBase 
{
	private  TextView user_tv;
	private  Button lg_but;
	public static final int MENU_LOGIN = Menu.FIRST;
	public static final int MENU_REGISTER = Menu.FIRST + 1;
	public static final int MENU_EXIT = Menu.FIRST + 2;
	private boolean flag=false;
	/**
	 * Tab index passed back to the tab host after logout; in the three-tab logged-out set, index 2
	 * is this more tab.
	 */
	private static int  INDEX = 2;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView, as the platform requires.
		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		setContentView(R.layout.m_morelist);
        initTitleBar(R.postblog_id.titlebar, TITLEBAR_MODE_TEXT);
		user_tv = (TextView)findViewById(R.titlebar_id.username);
		lg_but = (Button)findViewById(R.titlebar_id.login);
		// Wires the title-bar login button once; onResume only toggles its visibility.
		lgtitleClick();
	}

	@Override
	protected void onResume() 
	{
		super.onResume();
		
		// The adapter is recreated on every resume so the entries follow a login or logout done in
		// another screen.
		ListView oNewestList = (ListView)findViewById(R.m_newestlistaid.lv);
		
		SimpleAdapter oAdapater = new SimpleAdapter(this, 
				 getData(), 
				 R.layout.morelist_item,
				 new String[]{"title","img","arrowimg"}, 
				 new int[]{R.moreid.title,R.moreid.img, R.moreid.arrow_img});
		
		oNewestList.setAdapter(oAdapater);
		oNewestList.setOnItemClickListener(new MoreClickListener());	
		
		// Shows the user-name text when logged in, or the login button otherwise, never both.
		if(checkLogin()){
			user_tv.setVisibility(View.VISIBLE);
			lg_but.setVisibility(View.GONE);
		}else{
			lg_but.setVisibility(View.VISIBLE);
			user_tv.setVisibility(View.GONE);
		}
	}
	protected void lgtitleClick() {
		lg_but.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Opens the login screen through an IntentHelper URI, without the network check
				// that the menu login uses.
				Intent intent = IntentHelper.getIntent("lenovobbs://login2");
				MoreActivity.this.startActivity(intent);
			}
		});
		
	}
	@Override
	protected void initTitleBar(int p_TitleBarID, int p_Mode)
	{
		// Forces text mode whatever mode the caller passes, and sets the forum title.
		super.initTitleBar(p_TitleBarID, TITLEBAR_MODE_TEXT);
	    setTitleBarText("乐论坛");
	}

	/**
	 * Builds rows keyed by title, img and arrowimg, the keys the adapter maps to views. Logged in,
	 * the rows are personal center, who is online and search. Logged out, the personal center row
	 * is left out, so who is online moves to position 0.
	 */
	private List<Map<String, Object>> getData() 
	{
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		
		//个人中心
		Map<String, Object> map0 = new HashMap<String, Object>();
		map0.put("title", "个人中心");
		map0.put("img", R.drawable.centere);
		map0.put("arrowimg",R.drawable.arrow_group);
		if(checkLogin()){
			list.add(map0);
		}
		//谁在线上
		Map<String, Object> map1 = new HashMap<String, Object>();
		map1.put("title", "谁在线上");
		map1.put("img", R.drawable.who);
		map1.put("arrowimg",R.drawable.arrow_group);
		list.add(map1);
		//搜索
		Map<String, Object> map2 = new HashMap<String, Object>();
		map2.put("title", "搜索");
		map2.put("img", R.drawable.search);
		list.add(map2);
		return list;
	}
	
	public boolean onPrepareOptionsMenu(Menu menu){

		ExtJSONObject oUser =AppRuntime.getUserData();
        if(oUser != null)
        {
        	// Positions match the add order in onCreateOptionsMenu: 0 login, 1 register, 2
        	// settings, 3 exit, 4 logout. Settings at position 2 is never hidden.
        	menu.getItem(0).setVisible(false);
            menu.getItem(1).setVisible(false);
            menu.getItem(3).setVisible(true);
		    menu.getItem(4).setVisible(true);
        }
        else
        {
            menu.getItem(0).setVisible(true);
            menu.getItem(1).setVisible(true);
            menu.getItem(3).setVisible(false);
            menu.getItem(4).setVisible(false);
        }
        
        return true;
    }
	
	public boolean onCreateOptionsMenu(Menu menu) {
		menu.add(0,0, 0, "登录");
		menu.add(0,1, 0, "注册");
		menu.add(0,2, 0, "设置");
		menu.add(0, 3, 0, "退出");
        // Exit and logout start hidden; onPrepareOptionsMenu shows them once a user is present.
        menu.getItem(3).setVisible(false);
        menu.add(0,4, 0, "注消");
        menu.getItem(4).setVisible(false);
		return true;
	}

	public boolean onOptionsItemSelected(MenuItem item) {
		// Item ids equal menu positions, since each add call passes the same number as its id.
		switch(item.getItemId()) 
		{
		case 0:
			// Login and register open only when Util.CheckNetwork passes; otherwise the selection
			// does nothing.
			if(Util.CheckNetwork(this)){
				Intent intent = IntentHelper.getIntent("lenovobbs://login2");
				startActivity(intent);
				Log.i("TAG", "1");
			}
			break;
		case 1://注册
			Log.i("TAG", "2");
			if(Util.CheckNetwork(this)){
				Intent registertIntent = IntentHelper.getIntent("lenovobbs://register");
				startActivity(registertIntent);
			}
			break;
		case 2:
			Intent ninthtIntent = IntentHelper.getIntent("lenovobbs://seting");
			startActivity(ninthtIntent);
			break;
		case 3: 
			
			new AlertDialog.Builder(MoreActivity.this)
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
					// Sets the refresh flag before finishing so the tab host rebuilds on its next
					// resume.
					AppRuntime.setMust_Refresh(true); 
					MoreActivity.this.finish();
				}
			}).show();
			break;
		case 4:
			logout();
			break;
		default:
			break;

		}
		return super.onOptionsItemSelected(item);
	}
	/**
	 * Clears cookies and the stored user and sets the refresh flag. It then finishes and
	 * relaunches the tab host through a maintab URI with tag 2, which selects this more tab in the
	 * logged-out set.
	 */
	protected void logout() {
		HttpRequestClient.clearCookieStore();
		AppRuntime.setUserData(null);
		AppRuntime.setMust_Refresh(true);
		Intent oLoginIntent = IntentHelper.getIntent("lenovobbs://maintab?tag="+INDEX);
		MoreActivity.this.finish();
		MoreActivity.this.startActivity(oLoginIntent);
	}
	public boolean checkLogin()
	{
		 boolean iFlag = false; 
		 
		 ExtJSONObject oUser =AppRuntime.getUserData();
         if(oUser != null)
         {
         	iFlag = true;
         }
        
         return iFlag;
	}
	
	private class MoreClickListener implements AdapterView.OnItemClickListener
	{	
		public void onItemClick(AdapterView<?> parent, View view, int position,long id) 
		{
			if(Util.CheckNetwork(MoreActivity.this)){
			// Positions follow the list built by getData: 0 is personal center when logged in and
			// who is online otherwise, 1 is who is online or search, and 2 exists only when logged
			// in. With no network, no click does anything.
			switch(position){
			case 0:
				if(checkLogin()){
					Intent intent = new Intent(MoreActivity.this,PersonCenterActivity.class);
					MoreActivity.this.startActivity(intent);
				}else{
					Intent intent = IntentHelper.getIntent();
					intent.setClass(MoreActivity.this, UserOnlineActivity.class);
					startActivity(intent);
				}
			
				break;
			case 1:
				if(checkLogin()){
					Intent intent = IntentHelper.getIntent();
					intent.setClass(MoreActivity.this, UserOnlineActivity.class);
					startActivity(intent);
				}else{
					onSearchRequested();
				}
				
				break;
			case 2:
				onSearchRequested();
				break;
			default:
				break;
			}
			
			

		    
		    String uri = "";
			
			if (uri.length() > 0)
			{
				Intent oIntent = IntentHelper.getIntent(uri);
				MoreActivity.this.startActivity(oIntent);
			}
			}
		}
	}
	
	
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean oRet = false;
		// Same back-key handling as the tab host: the key is consumed, a dialog asks for
		// confirmation, and the refresh flag is set before finishing.
		if(keyCode == KeyEvent.KEYCODE_BACK)
		{

			new AlertDialog.Builder(MoreActivity.this)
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
					AppRuntime.setMust_Refresh(true); 
					MoreActivity.this.finish();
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
}
