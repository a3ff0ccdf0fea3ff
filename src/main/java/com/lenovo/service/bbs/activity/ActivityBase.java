/*
 * Base activity that the screens extend for shared plumbing. onCreate restores the logged-in user
 * JSON from saved state into AppRuntime and keeps the launching intent's data URI, which the URI
 * helpers then read. It lazily builds one cancelable progress dialog, loads images through
 * AppUtility.ImageLoader with placeholder and error images, and checks login and network state.
 * Toolbar and title bar helpers only work after the matching initToolBar or initTitleBar call has
 * stored the view. Clicks on either bar go to the empty onToolbarItemClick and
 * onTitleBarButtonClick hooks.
 */
package com.lenovo.service.bbs.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.lenovo.service.R;
import com.lenovo.service.bbs.app.AppRuntime;
import com.lenovo.service.bbs.json.ExtJSONObject;
import com.lenovo.service.bbs.toobar.OnToolBarItemClickListener;
import com.lenovo.service.bbs.toobar.ToolBar;
import com.lenovo.service.bbs.toobar.ToolBarItem;
import com.lenovo.service.bbs.utility.AppUtility;
import com.lenovo.service.bbs.utility.AsyncImageLoader;

public class ActivityBase extends Activity
{

	/** ProgressDialog */
	protected ProgressDialog m_ProgressDialog;
	/**
	 * Set by initTitleBar(int, int); every title bar helper reads it, so they need that call
	 * first.
	 */
	protected LinearLayout m_TitleBar;
	/** ToolBar */
	protected ToolBar m_ToolBar;
	/**
	 * Taken from the launching intent in onCreate and read by getUriPath and getUriParameter;
	 * setUri can replace it.
	 */
	protected Uri m_DataUri;
	
	/**
	 * Modes for initTitleBar: IMAGE shows the image view, and any other value falls back to the
	 * text view.
	 */
	public static final int TITLEBAR_MODE_TEXT = 0;
	public static final int TITLEBAR_MODE_IMAGE = 1;
	
	/**
	 * Four consecutive menu item ids starting at Menu.FIRST, so FEEDBACK, ABOUT and EXIT are
	 * FIRST+1 to FIRST+3.
	 */
	public static final int MENU_HOME = Menu.FIRST;
	public static final int MENU_FEEDBACK = Menu.FIRST + 1;
	public static final int MENU_ABOUT = Menu.FIRST + 2;
	public static final int MENU_EXIT = Menu.FIRST + 3;
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// User data is restored only when AppRuntime has none and a saved bundle exists. An
		// already-set user is never overwritten.
		if (AppRuntime.getUserData() == null && savedInstanceState != null)
		{
			String userJSONString = savedInstanceState.getString("User");
			if (userJSONString != null && userJSONString.length() > 0)
			{
				// If the saved JSON fails to parse, the trace is printed and the user stays logged
				// out instead of the activity crashing.
				try
				{
					ExtJSONObject oUserData = new ExtJSONObject(userJSONString);
					AppRuntime.setUserData(oUserData);
				}
				catch (Exception ex)
				{
					ex.printStackTrace();
				}
			}
		}
		
		Intent oIntent = getIntent();
		Uri oDataUri = oIntent.getData();
		// May store null when the intent carries no data. The URI helpers then return their empty
		// defaults.
		this.setUri(oDataUri); 
	}

	protected void onSaveInstanceState(Bundle outState)
	{
		ExtJSONObject oUserData = AppRuntime.getUserData();
		if(oUserData != null)
		{
			// Saved under the same "User" key that onCreate reads back.
			outState.putString("User", AppRuntime.getUserData().toString());
		}
		super.onSaveInstanceState(outState);
	}

	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		boolean result;
		switch (keyCode)
		{
			case KeyEvent.KEYCODE_BACK:
				// Before ECLAIR the platform has no onBackPressed dispatch. The first back press
				// (repeat count 0) is routed to it by hand and returns false. On newer versions
				// the framework handles it through super.
				if (event.getRepeatCount() == 0 && Build.VERSION.SDK_INT < Build.VERSION_CODES.ECLAIR)
				{
					this.onBackPressed();
					result = false;
				}
				else
				{
					result = super.onKeyDown(keyCode, event);
				}
				break;

			default:
				result = super.onKeyDown(keyCode, event);
				break;
		}
		return result;
	}

	public void SetBright(float light)
	{
		WindowManager.LayoutParams lp = this.getWindow().getAttributes();
		// Window brightness override: 0 to 1 sets a level, and a negative value returns to the
		// user's preference.
		lp.screenBrightness = light;
		this.getWindow().setAttributes(lp);
	}

	public void onBackPressed()
	{
		this.finish();
	}

	public void bindImageView(final ImageView p_ImageView, String p_Url, int p_Width, int p_Height, final int p_LoadingImageResourceID, final int p_ErrorImageResourceID)
	{
		// The view id becomes the loader tag, so two views with the same id share a tag.
		String tag = String.valueOf(p_ImageView.getId());

		// Returns a bitmap at once on a cache hit. Otherwise it later calls imageLoaded, which
		// sets the bitmap on result 1 or the error image when that resource id is positive.
		Bitmap cachedBitmap = AppUtility.ImageLoader.loadImage(tag, p_Url, p_Width, p_Height, new AsyncImageLoader.ImageCallback()
		{

			public void imageLoaded(int p_Result, String p_Tag, Bitmap p_Bitmap)
			{

				if (p_ImageView != null)
				{
					if (p_Result == 1)
					{
						p_ImageView.setImageBitmap(p_Bitmap);
					}
					else if (p_ErrorImageResourceID > 0)
					{
						p_ImageView.setImageResource(p_ErrorImageResourceID);
					}
				}
			}
		});
		if (cachedBitmap == null)
		{
			// On a cache miss the loading placeholder is shown until the callback fires. Resource
			// id 0 or less leaves the current image unchanged.
			if (p_LoadingImageResourceID > 0)
				p_ImageView.setImageResource(p_LoadingImageResourceID);
		}
		else
		{
			p_ImageView.setImageBitmap(cachedBitmap);
		}
	}

	/**
	 * Returns the path segment at p_Level, or "" when there is no URI or too few segments. For
	 * "/forum/12/post" the leading slash is dropped, the split gives ["forum","12","post"], level
	 * 1 yields "12" and level 3 yields "" because 2 < 3. p_Level must not be negative.
	 */
	public String getUriPath(int p_Level)
	{
		String path = "";
		Uri oUri = this.getUri();
		if (oUri != null)
		{
			String uriPath = oUri.getPath();
			if(uriPath.startsWith("/"))
			{
				uriPath = uriPath.substring(1);
			}
			String[] pathArray = uriPath.split("/");
			if ((pathArray.length - 1) >= p_Level)
			{
				path = pathArray[p_Level];
			}
		}
		return path;
	}
	
	/**
	 * Returns "" only when no URI is set. With a URI, Uri.getQueryParameter returns null for a
	 * missing key.
	 */
	public String getUriParameter(String p_Key)
	{
		String value = "";
		Uri oUri = this.getUri();
		if (oUri != null)
		{
			value = oUri.getQueryParameter(p_Key);
		}
		return value;
	}

	public void showProgressDialog()
	{
		ProgressDialog oDialog = this.getProgressDialog();
		oDialog.show();
	}
	
	public void showProgressDialog(String p_Message)
	{
		ProgressDialog oDialog = this.getProgressDialog();
		// The message is set before show so the dialog never appears with stale text.
		this.updateProgressMessage(p_Message);
		oDialog.show();
	}

	public void dismissProgressDialog()
	{
		ProgressDialog oDialog = this.getProgressDialog();
		// Skipped once the activity is finishing. A cancel of this dialog also finishes the
		// activity.
		if (!this.isFinishing())
		{
			oDialog.dismiss();
		}
	}

	public void updateProgressMessage(String p_Message)
	{
		ProgressDialog oDialog = this.getProgressDialog();
		oDialog.setMessage(p_Message);
		
	}

	/**
	 * Creates the dialog once and caches it in m_ProgressDialog, so every show, update and dismiss
	 * call acts on the same instance.
	 */
	public ProgressDialog getProgressDialog()
	{
		if (m_ProgressDialog == null)
		{
			ProgressDialog oDialog = new ProgressDialog(this);
			oDialog.setIndeterminate(true);
			// Back or cancel on the dialog closes the whole activity through the listener below.
			oDialog.setCancelable(true);
			oDialog.setOnCancelListener(new DialogInterface.OnCancelListener()
			{

				public void onCancel(DialogInterface dialog)
				{
					ActivityBase.this.finish();
				}
			});
			m_ProgressDialog = oDialog;
		}
		return m_ProgressDialog;
	}
	
	public void showToast(String p_Message)
	{
		Toast.makeText(this, p_Message, Toast.LENGTH_LONG).show();
	}
	
	protected void initToolBar()
	{
		// Uses the shared toolbar id from the common layout resources.
		this.initToolBar(R.common_id.toolbar);
	}

	protected void initToolBar(int p_ToolBarID)
	{
		// If the layout has no such view, m_ToolBar stays unset. The add, update, clear, show and
		// hide helpers then have no toolbar to act on.
		ToolBar oToolBar = (ToolBar) this.findViewById(p_ToolBarID);
		if (oToolBar != null)
		{
			// Items act as plain buttons and don't keep an active state.
			oToolBar.setCanItemActive(false);
			
			oToolBar.setOnItemClickListener(new OnToolBarItemClickListener(){

				public void onTabClick(int p_ItemID)
				{
					// Forwards the clicked item's id to the overridable hook.
					ActivityBase.this.onToolbarItemClick(p_ItemID);
				}
				
			});
			m_ToolBar = oToolBar;
		}
	}

	protected void addToolBarItem(int p_ItemID, String p_Text, int p_IconResourceID)
	{
		ToolBar oToolBar = this.getToolBar();
		ToolBarItem oItem = new ToolBarItem(p_ItemID, p_Text, p_IconResourceID);
		oToolBar.addItem(oItem);
	}
	protected void addToolBarItem(int p_ItemID, String p_Text, int p_IconResourceID, boolean p_IsAnimation)
	{
		ToolBar oToolBar = this.getToolBar();
		ToolBarItem oItem = new ToolBarItem(p_ItemID, p_Text, p_IconResourceID, p_IsAnimation);
		oToolBar.addItem(oItem);
	}

	protected void updateToolBarItem(int p_ItemID, String p_Text, int p_IconResourceID)
	{
		ToolBar oToolBar = this.getToolBar();
		// A fresh item replaces the one with the same id instead of mutating it.
		ToolBarItem oItem = new ToolBarItem(p_ItemID, p_Text, p_IconResourceID);
		oToolBar.replaceItem(p_ItemID, oItem);
	}
	
	protected void updateToolBarItem(int p_ItemID, String p_Text, int p_IconResourceID, boolean p_IsAnimation)
	{
		ToolBar oToolBar = this.getToolBar();
		ToolBarItem oItem = new ToolBarItem(p_ItemID, p_Text, p_IconResourceID, p_IsAnimation);
		oToolBar.replaceItem(p_ItemID, oItem);
	}

	protected void clearToolBarItem()
	{
		ToolBar oToolBar = this.getToolBar();
		oToolBar.clearItem();
	}
	
	
	protected void showToolBar()
	{
		this.getToolBar().setVisibility(View.VISIBLE);
	}
	
	protected void hideToolBar()
	{
		this.getToolBar().setVisibility(View.GONE);
	}

	/**
	 * Empty hook, called with the id given to addToolBarItem.
	 */
	protected void onToolbarItemClick(int p_ItemID)
	{

	}

	/**
	 * No-op overload; only the id-taking overloads set m_TitleBar.
	 */
	protected void initTitleBar()
	{

	}

	protected void initTitleBar(int p_TitleBarID)
	{
		this.initTitleBar(p_TitleBarID, TITLEBAR_MODE_TEXT);
	}

	protected void initTitleBar(int p_TitleBarID, int p_Mode)
	{
		LinearLayout oTitleBar = (LinearLayout) this.findViewById(p_TitleBarID);
		// The title bar layout must contain the image and title child ids, or the visibility calls
		// fail.
		ImageView oImageView = (ImageView) oTitleBar.findViewById(R.titlebar_id.image);
		TextView oTextView = (TextView) oTitleBar.findViewById(R.titlebar_id.title);
		if (p_Mode == TITLEBAR_MODE_IMAGE)
		{
			oImageView.setVisibility(View.VISIBLE);
			oTextView.setVisibility(View.GONE);
		}
		else
		{
			oImageView.setVisibility(View.GONE);
			oTextView.setVisibility(View.VISIBLE);
		}
		m_TitleBar = oTitleBar;
	}

	protected void setTitleBarImage(int p_ResourceID)
	{
		ImageView oImageView = (ImageView) this.getTitleBar().findViewById(R.titlebar_id.image);
		oImageView.setImageResource(p_ResourceID);
	}

	protected void setTitleBarText(String p_Title)
	{
		TextView oTextView = (TextView) this.getTitleBar().findViewById(R.titlebar_id.title);
		oTextView.setText(p_Title);
	}
	
	protected void showTitleBarProgress()
	{
		((ProgressBar) this.getTitleBar().findViewById(R.titlebar_id.progress)).setVisibility(View.VISIBLE);
	}

	protected void hideTitleProgress()
	{
		((ProgressBar) this.getTitleBar().findViewById(R.titlebar_id.progress)).setVisibility(View.GONE);
	}

	protected void addTitleBarIconButton(int p_ButtonID, int p_IconResourceID)
	{
		// Inflated with no parent, so the view has no layout params until addView attaches it.
		ImageButton oImageButton = (ImageButton) LayoutInflater.from(this).inflate(R.layout.c_titlebar_iconbutton, null);
		oImageButton.setId(p_ButtonID);
		oImageButton.setImageResource(p_IconResourceID);
		oImageButton.setOnClickListener(new View.OnClickListener()
		{

			public void onClick(View v)
			{
				// The click reports the id passed as p_ButtonID, which setId assigned.
				ActivityBase.this.onTitleBarButtonClick(v.getId());
			}
		});
		LinearLayout oRightContainer = (LinearLayout) this.getTitleBar().findViewById(R.titlebar_id.rightContainer);
		oRightContainer.addView(oImageButton);
		// Read after addView, because the container supplies the params on attach. The height is
		// then stretched to fill the bar.
		ViewGroup.LayoutParams oLayoutParams = oImageButton.getLayoutParams();
		oLayoutParams.height = LinearLayout.LayoutParams.FILL_PARENT;
		oImageButton.setLayoutParams(oLayoutParams);
	}

	protected void addTitleBarTextButton(int p_ButtonID, String p_Text)
	{
		Button oButton = (Button) LayoutInflater.from(this).inflate(R.layout.c_titlebar_textbutton, null);
		oButton.setId(p_ButtonID);
		oButton.setText(p_Text);
		oButton.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				ActivityBase.this.onTitleBarButtonClick(v.getId());
			}
		});
		LinearLayout oRightContainer = (LinearLayout) this.getTitleBar().findViewById(R.titlebar_id.rightContainer);
		oRightContainer.addView(oButton);
		// This cast holds because the parent is a LinearLayout. The right margin of 5 is in
		// pixels, and the button is centred vertically.
		LinearLayout.LayoutParams oLayoutParams = (LinearLayout.LayoutParams) oButton.getLayoutParams();
		oLayoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
		oLayoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
		oLayoutParams.rightMargin = 5;
		oLayoutParams.gravity = Gravity.CENTER_VERTICAL;
		oButton.setLayoutParams(oLayoutParams);
	}

	protected void clearTitleBarButton()
	{
		LinearLayout oRightContainer = (LinearLayout) this.getTitleBar().findViewById(R.titlebar_id.rightContainer);
		// Removes every child of the right container, including any not added through these
		// helpers.
		oRightContainer.removeAllViews();
	}

	protected void onTitleBarButtonClick(int p_ButtonID)
	{

	}

	public boolean onOptionsItemSelected(MenuItem item)
	{
		// Returns false for every item, so the MENU_* ids get no handling here.
		switch(item.getItemId())
		{
			default:
				return false;
		}
	}
	
	protected ToolBar getToolBar()
	{
		return m_ToolBar;
	}
	
	protected LinearLayout getTitleBar()
	{
		return m_TitleBar;
	}
	
	public Uri getUri()
	{
		return m_DataUri;
	}

	public void setUri(Uri p_Uri)
	{
		this.m_DataUri = p_Uri;
	}
	
	public boolean checkLogin()
	{
		// True only when AppRuntime holds user data.
		boolean iFlag = false;
		ExtJSONObject object = AppRuntime.getUserData();
		if (object != null)
		{
			iFlag = true;
		}
		return iFlag;
	}
	 /**
	  * True as soon as any network reports CONNECTED. TYPE_MOBILE and TYPE_WIFI are read only for
	  * logging.
	  */
	 public boolean isNetworkAvailable() {
       boolean connected= true;
       // The application context is used for the system service lookup.
       ConnectivityManager connectivity = (ConnectivityManager) this.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
       
       // Each network type is checked for null because getNetworkInfo returns null on devices
       // without that network.
       if (connectivity != null && connectivity.getNetworkInfo(ConnectivityManager.TYPE_MOBILE) != null) {
       NetworkInfo.State mobile = connectivity.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).getState();
       Log.i("TAG", "3G网络状态  : " + mobile.toString());
       }
       if (connectivity != null && connectivity.getNetworkInfo(ConnectivityManager.TYPE_WIFI) != null) {
       NetworkInfo.State wifi = connectivity.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState();
       Log.i("TAG", "wifi网络状态 : " + wifi.toString());
       }

       //如果有 getAllNetworkInfo 方法调用它得到一个网络数组进行遍历
       if (connectivity == null) {            
           // With no connectivity service, a toast is shown and the method falls through to false.
           Toast.makeText(this, "getSystemService rend null",Toast.LENGTH_LONG).show();
       } else {            
           // The first CONNECTED entry returns true at once. An empty or null array gives false.
           NetworkInfo[] info = connectivity.getAllNetworkInfo();            
           if (info != null) {
               for (int i = 0; i < info.length; i++) {                    
                   if (info[i].getState() == NetworkInfo.State.CONNECTED) {
                	   return connected;                    
                   }                
               }            
           }        
       }        
       return false;
	 }
}
