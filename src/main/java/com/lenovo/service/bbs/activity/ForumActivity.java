/*
 * Shows one forum thread in a WebView, with reply, follow and private-message buttons for it.
 * onCreate reads the thread and author details from the launching intent and wires the buttons. It
 * then runs WebViewTask, which after a one-second background pause copies the HTTP client's
 * cookies into the WebView's cookie manager and loads the thread page. Links tapped in the page
 * are routed by scheme: app-scheme links become intents or page reloads, and http links open in an
 * outside viewer. The three buttons open the login screen when checkLogin fails; follow runs
 * AddFavoriteTask off the UI thread.
 */
package com.lenovo.service.bbs.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.SystemClock;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ProgressBar;

import com.lenovo.service.R;
import com.lenovo.service.bbs.app.AppRuntime;
import com.lenovo.service.bbs.biz.ActionFavoriteForum;
import com.lenovo.service.bbs.http.HttpRequestClient;
import com.lenovo.service.bbs.json.ExtJSONObject;
import com.lenovo.service.bbs.toobar.ToolBar;
import com.lenovo.service.bbs.utility.IntentHelper;

import java.util.List;

import org.apache.http.client.CookieStore;
import org.apache.http.cookie.Cookie;

public class ForumActivity extends ActivityBase
{
	private static final int TAB_REPLY=1;
	private static final int TAB_FAVORITE=2;
	private static final int TAB_PM=3;
	private static final int TAB_MORE=4;

	private ToolBar mToolBar;
	private ExtJSONObject mForumExtJSONObject;
	private WebView mWebView;
	private String mForumJsonString;
	private ProgressBar mProgressBar;
	/**
	 * Thread id from the "tid" extra; it stays zero until initData runs and feeds the page URLs,
	 * the reply link and the follow action.
	 */
	private long mTid=0;
	private long mFid=0;
	private long mAuthorId=0;
	private String mAuthorName=null;
	private String mSubject=null;
	private String mUrl=null;
	private Button mReplay;
	private Button mAttention;
	private Button mPM;
	private String mCookit;
	

	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
	    setContentView(R.layout.m_forumdetail);
	    initTitleBar(R.subgruop_id.titlebar,TITLEBAR_MODE_TEXT);
	    SetBright(AppRuntime.getlight());
		// Must run before WebViewTask starts, because onPreExecute uses mProgressBar and
		// onPostExecute builds URLs from mTid; the launching intent must carry extras.
		initData();
		initTitleBut();
		mWebView = (WebView)findViewById(R.m_forum_id.mywebview);
		new WebViewTask().execute();
		
    }
	/**
	 * Follows the current thread in the background; a result of 1 counts as success and any other
	 * value is reported as already followed.
	 */
	private class AddFavoriteTask extends AsyncTask<Void,Void,Integer>
	{
		@Override
		protected void onPreExecute()
		{
			showProgressDialog("正在关注,请稍候...");
			super.onPreExecute();
		}
		@Override
		protected Integer doInBackground(Void... arg0)
		{
			ActionFavoriteForum oFavoriteForum=new ActionFavoriteForum(mTid,null);
			return oFavoriteForum.doAction();
		}
		@Override
		protected void onPostExecute(Integer result)
		{
			if(result.intValue()==1)
			{
				showToast("关注成功");
			}
			else
			{
				showToast("抱歉,您已关注,请勿重复关注");
			}
			// Runs after the toast in both branches, so the dialog closes whether or not the
			// follow took effect.
			dismissProgressDialog();
			super.onPostExecute(result);
		}
		
		
	}
	@SuppressWarnings("deprecation")
	private class WebViewTask extends AsyncTask<Void, Void, Boolean>
	 {
			/**
			 * Overwritten for each copied cookie, so after the loop only the last cookie's string
			 * remains.
			 */
			String sessionCookie = "";
			CookieManager cookieManager;
			@Override
			   protected void onPreExecute()
			   {
				showProgressDialog("正在加载帖子内容，请稍候...");
				mProgressBar.setVisibility(View.VISIBLE);
				 CookieSyncManager.createInstance(ForumActivity.this); 
				 cookieManager = CookieManager.getInstance();
				 cookieManager.removeSessionCookie();
				 CookieStore oCookieStore=HttpRequestClient.getCookieStore();
				 
				 if(oCookieStore!=null)
				 {
				 cookieManager.removeSessionCookie();
				 }
			    	
			   }
			
			
			@Override
			protected Boolean doInBackground(Void... param)
			{
					
			  
				// The background step only waits, so cookie copying and page loading start about a
				// second after the task begins.
				SystemClock.sleep(1000);
				return false;
			}

			@Override
			protected void onPostExecute(Boolean result)
			{
				CookieStore oCookieStore=HttpRequestClient.getCookieStore();
				mCookit=oCookieStore.toString();
				List<Cookie> oCookies=oCookieStore.getCookies();
				// Each cookie with a non-null value other than "deleted" is written for the forum
				// host, with a sync after each one; for example sid=abc with domain forum.example
				// becomes "sid=abc; domain=forum.example".
				for (int i = 0; i < oCookies.size(); i++)
				{
					Cookie oCookie=oCookies.get(i);
		            String cookieName = oCookie.getName();
		            String value = oCookie.getValue();
		             if (value != null && !value.equals("deleted"))
		             {
		                sessionCookie =cookieName+"="+value+"; domain="+oCookie.getDomain();
		                cookieManager.setCookie("forum.example", sessionCookie);
		                CookieSyncManager.getInstance().sync();
			        }		
				}
				WebSettings webSettings = mWebView.getSettings();
				webSettings.setJavaScriptEnabled(true);
				webSettings.setUserAgentString("PelsavexBrowser");
				// Dispatch a shift key press to the WebView
				KeyEvent shiftPressEvent = new KeyEvent(0,0,0,KeyEvent.KEYCODE_SHIFT_LEFT,0,0);
				shiftPressEvent.dispatch(mWebView);
				// The client is installed before loadUrl, so the first page's onPageFinished
				// closes the dialog opened in onPreExecute.
				mWebView.setWebViewClient(new WebViewClient()
				{
					@Override
					public void onPageFinished(WebView view, String url)
					{
						dismissProgressDialog();
					}

					@Override
					public boolean shouldOverrideUrlLoading(WebView view,String p_url)
					{
						Uri theUri = Uri.parse(p_url);
						if(theUri != null)
						{
							String scheme = theUri.getScheme();
							// App-scheme links are handled inside the app; returning true in each
							// branch stops the WebView from loading them itself.
							if (scheme.equals("lenovobbs"))
							{
								String host = theUri.getHost();
								Intent intent ;
								if (host.equals("login"))
								{
									intent = IntentHelper.getIntent(
											 "lenovobbs://login2");
									startActivity(intent);
									return true;
								}
								else if(host.equals("viewthread"))
								{
									// The page number is copied straight into the thread URL; for
									// example page=3 with tid 42 and a page size of 20 gives
									// ...&tid=42&page=3&pagesize=20.
									String page = theUri.getQueryParameter("page");
									String pageUrl = "http://forum.example/source/plugin/bbs/requo/forum.php?mod=viewthread" + 
											"&tid=" + mTid + "&page=" + page+ "&pagesize="+AppRuntime.getM_pageNumber();
									mWebView.loadUrl(pageUrl);
									return true;
								}else
								{
									// Any other app-scheme host is handed whole to IntentHelper to
									// build the intent.
									Intent oIntent=IntentHelper.getIntent(p_url);
									startActivity(oIntent);
									return true;
								}
							}else if (scheme.equals("http"))
							{
								Log.i("TAG", "http");
									// Plain http links leave this screen and open through an
									// ACTION_VIEW intent.
									Intent viewIntent=new  Intent("android.intent.action.VIEW",Uri.parse(p_url));
									startActivity(viewIntent);
									return true;
							}
						}
						// Links with any other scheme load in this same WebView.
						view.loadUrl(p_url);
						return true;
					}

				});
		
			// The final URL is the base from resources, then the thread id, then the page-size
			// parameter, so the base string must end where the tid value goes.
			String url="&pagesize="+AppRuntime.getM_pageNumber();
			String oUrl=getUrl(ForumActivity.this, mTid)+url;
			mWebView.loadUrl(oUrl);
			mProgressBar.setVisibility(View.GONE);
		}
	}
	/**
	 * Besides returning the thread URL, stores it in mUrl.
	 */
	public String getUrl(Context pContext,long tid)
	{
		String pBaseUrl=pContext.getString(R.string.apiforumdetailurl);
		mUrl=pBaseUrl+tid;
		Log.i("TAG", "tai==="+mUrl);
		return mUrl;
	}
	@Override
	protected void initTitleBar(int pTitleBarID, int p_Mode)
	{
		// The mode argument is ignored; the bar is always set to text mode with a fixed title.
		super.initTitleBar(pTitleBarID, TITLEBAR_MODE_TEXT);
		setTitleBarText("帖子详情");
	}
	private void initData()
	{
		mAuthorName=this.getIntent().getExtras().getString("authorname");
		Log.i("TAG", "authorName="+mAuthorName);
		mFid=this.getIntent().getExtras().getLong("fid");
		mAuthorId=this.getIntent().getExtras().getLong("authorid");
		mWebView = (WebView)findViewById(R.m_forum_id.mywebview);
		mProgressBar=(ProgressBar)findViewById(R.forumdetail_id.probar);
		mTid=getIntent().getExtras().getLong("tid");
		Log.i("TAG", "tid= "+mTid); 
	}
	private void initTitleBut()
	{
		mReplay=(Button)findViewById(R.forumid.button_replay);
		mAttention=(Button)findViewById(R.forumid.button_attention);
		mPM=(Button)findViewById(R.forumid.button_pm);
		mReplay.setOnClickListener(new View.OnClickListener()
		{
			
			@Override
			public void onClick(View v)
			{
				if(checkLogin())
				{
					// The reply screen gets the thread id as a query parameter in the app-scheme
					// URI.
					Intent intent=IntentHelper.getIntent("lenovobbs://postreply?tid="+mTid);
					Log.v("TAG", "subject1 = " + mSubject);
					startActivity(intent);
				}else
				{
					Intent intent=IntentHelper.getIntent("lenovobbs://login2");
					startActivity(intent);
				}
				
			}
		});
		mAttention.setOnClickListener(new View.OnClickListener()
		{
			
			@Override
			public void onClick(View v)
			{
				if(checkLogin())
				{
					AddFavoriteTask task=new AddFavoriteTask();
					task.execute();
				}else{
					Intent intent=IntentHelper.getIntent("lenovobbs://login2");
					startActivity(intent);
				}
				
			}
		});
		mPM.setOnClickListener(new View.OnClickListener()
		{
			
			@Override
			public void onClick(View v)
			{
				if(checkLogin())
				{
					// The message screen gets the post author's id and name as intent extras, not
					// through a URI.
					Intent intent2=IntentHelper.getIntent();
					intent2.setClass(ForumActivity.this, PostPmActivity.class);
					intent2.putExtra("authorid", mAuthorId);
					intent2.putExtra("authorname", mAuthorName);
					startActivity(intent2);
				}else
				{
					Intent intent=IntentHelper.getIntent("lenovobbs://login2");
					startActivity(intent);
				}
				
			}
		});
	}
	
}
