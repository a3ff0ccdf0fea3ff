/*
 * Plays a video web page full screen inside a WebView and drives the page's first video element
 * with injected JavaScript. onCreate reads the video id, URL and source type from the launching
 * intent, sets up the WebView and its clients, shows a progress dialog, loads the URL, registers a
 * phone-state receiver and requests transient audio focus. When the page finishes loading,
 * MyWebviewCient hides the dialog, injects a script that starts playback and calls back through
 * the Invoker bridge at the end, and records the viewing on a background task. Pausing, pressing
 * Back or an incoming call pause the video, release audio focus and end the activity.
 */
package com.lenovo.service;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceResponse;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Toast;
import android.widget.VideoView;

import com.lenovo.service.data.DataFactory;
import com.lenovo.service.data.Util;
import com.lenovo.service.exception.SocketNotConnectException;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class ActivityVideoPlayer extends BaseActivity implements  android.media.AudioManager.OnAudioFocusChangeListener{

	/**
	 * Intent extra keys read by onCreate. Whenever a caller passes extras it must include the
	 * source type, since onCreate calls equals on it without a null check.
	 */
	public static final String PARAM_VIDEO_ID="VIDEO_ID"; 
	public static final String PARAM_VIDEO_URL="VIDEO_URL"; 
	public static final String PARAM_VIDEO_SRC_TYPE="VIDEO_SRC_TYPE";

	/**
	 * Sent to the data provider by VideoWatchRecordTask; stays 0 when the intent has no extras.
	 */
	private int videoId;

	private String videoSrcType;

	/**
	 * Loaded at start and again by the replay button in Invoker.showEnd, so both loads carry the
	 * same screen-size parameters.
	 */
	private String videoUrl;

	private FrameLayout frameLayout = null;

	private WebView webView = null;
	
	/**
	 * Installed on webView in onCreate; ChromeClient.onShowCustomView assigns itself here again.
	 */
	private WebChromeClient chromeClient = null;
	
	private View myView = null;
	
	private WebChromeClient.CustomViewCallback myCallBack = null;
	
	/**
	 * Reads the current call state from TelephonyManager rather than from the intent. It
	 * unregisters itself before finishing, so the later call in onDestroy reaches the catch in
	 * unregisterPhoneReceiver.
	 */
	private BroadcastReceiver phoneReceiver=new BroadcastReceiver() {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			TelephonyManager tm = (TelephonyManager) context
					.getSystemService(Context.TELEPHONY_SERVICE);
			switch (tm.getCallState()) {
			case TelephonyManager.CALL_STATE_RINGING:
				ActivityVideoPlayer.this.dismissProgressDialog();
				unregisterPhoneReceiver();
				ActivityVideoPlayer.this.finish();
				break;
			default:
				break;
			}
		
		}
	};

	@Override public void onCreate(Bundle savedInstanceState) { 
		super.onCreate(savedInstanceState); 
		// The no-title feature must be requested before setContentView, which comes three lines
		// later.
		requestWindowFeature(Window.FEATURE_NO_TITLE); 
		            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN); 
		            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.video_player); 

		frameLayout = (FrameLayout)findViewById(R.id.framelayout);  

		FrameLayout.LayoutParams LayoutParameters = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);  
		frameLayout.setLayoutParams(LayoutParameters);  
		
		webView = (WebView)findViewById(R.id.webview);  
		Bundle bundle = this.getIntent().getExtras();
		if(bundle!=null){
			videoId=bundle.getInt(PARAM_VIDEO_ID);
			videoSrcType=bundle.getString(PARAM_VIDEO_SRC_TYPE);
			videoUrl = bundle.getString(PARAM_VIDEO_URL);
			// Only source type "1" gets the screen size in dp appended with '&', so its URL must
			// already hold a query string; for example "...?v=9" on a 360x640 dp screen becomes
			// "...?v=9&width=360&height=640".
			if(videoSrcType.equals("1")){
				videoUrl=videoUrl+"&width="+Util.getScreenWidthDp(this)+"&height="+Util.getScreenHeightDp(this);
				Log.e("video url", videoUrl);
			}
		} 

		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);

		webView.setWebViewClient(new MyWebviewCient());

		chromeClient= new ChromeClient(); 
		webView.setWebChromeClient(chromeClient);
		webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
		webView.setHorizontalScrollBarEnabled(false);
		webView.setVerticalScrollBarEnabled(false);
		// Appends a fixed token to the default user agent, which the served page can read.
		String USER_AGENT_STRING=webView.getSettings().getUserAgentString()+" Rong/2.0";
		webView.getSettings().setUserAgentString(USER_AGENT_STRING);
		webView.getSettings().setSupportZoom(false);
		webView.getSettings().setPluginState(WebSettings.PluginState.ON);
	       webView.getSettings().setLoadWithOverviewMode(true);
		// The bridge the injected script reaches as window.invoker is added only on API 17 and
		// later, where only @JavascriptInterface methods are exposed; on older versions the
		// script's window.invoker calls have no target.
		if (android.os.Build.VERSION.SDK_INT >= 17) {
			webView.addJavascriptInterface(new Invoker(), "invoker");
		}
		// Dismissed by onPageFinished, by Invoker.dismissLoadingHint, or by the phone receiver
		// when a call rings.
		showProgressDialog(null,"正在加载视频，请稍等！");
		webView.loadUrl(videoUrl); 
		// Restores saved WebView history after the fresh loadUrl, so a recreated activity returns
		// to its saved page.
		if(savedInstanceState!=null){
			webView.restoreState(savedInstanceState);
		}
		 // Unregistered either by the receiver itself on ringing or in onDestroy.
		 IntentFilter filter = new IntentFilter(TelephonyManager.ACTION_PHONE_STATE_CHANGED);
	        registerReceiver(phoneReceiver, filter );
	        
	    // Transient focus lets other apps pause their audio while the video plays; onPause,
	    // onDestroy and onBackPressed give it back.
	    muteAudioFocus(this, true);
	}
	
	/**
	 * unregisterReceiver throws when the receiver is no longer registered; the catch absorbs that
	 * second call after the ringing branch already ran.
	 */
	private void unregisterPhoneReceiver(){
		try{
			unregisterReceiver(phoneReceiver);
		}catch(Exception ex){
			ex.printStackTrace();
		}
	 
	}

	@Override protected void onResume(){
		super.onResume();
		try{
			// A javascript: URL runs the script in the current page. It targets only the first
			// video element; with none, v is undefined and the error stays in the page without
			// reaching Java.
			String js="javascript: var v=document.getElementsByTagName('video')[0]; v.play(); ";
			webView.loadUrl(js);		 
		}catch(Exception e){
			e.printStackTrace();
		}

	}


	/**
	 * Order: pause the video, tear down the WebView, abandon focus, then unregister, all inside
	 * one try so a failing step skips the rest but super.onDestroy still runs.
	 */
	@Override protected void onDestroy() {
		try{
			String js="javascript: var v2=document.getElementsByTagName('video')[0]; v2.pause(); ";
			webView.loadUrl(js);
			webView.removeAllViews();
			webView.destroy(); 
		    muteAudioFocus(this, false);
		    unregisterPhoneReceiver();
		}catch(Exception e){
			e.printStackTrace();
		}
		 
		super.onDestroy(); 

	}
	/**
	 * Destroys the WebView and finishes, so leaving the activity for any reason ends it; onDestroy
	 * then repeats the teardown inside its own try.
	 */
	@Override protected void onPause()
	{
		try{
			String js="javascript: var v2=document.getElementsByTagName('video')[0]; v2.pause(); ";
			webView.loadUrl(js);
			webView.removeAllViews();
			webView.destroy();
		    muteAudioFocus(this, false);
		    finish();
		}catch(Exception e){
			e.printStackTrace();
		}
		 
		super.onPause();
	}
	/**
	 * Looks up a public no-argument WebView method by name through reflection and invokes it; each
	 * failure is logged with the message as the log tag.
	 */
	@SuppressWarnings("unused")
	private void callHiddenWebViewMethod(String name){ 
		if (webView != null) {
			try {
				Method method = WebView.class.getMethod(name);
				method.invoke(webView);
			} catch (NoSuchMethodException e) {
				Log.d("No such method: " + name + e, "");
			} catch (IllegalAccessException e) {
				Log.d("Illegal Access: " + name + e, "");
			} catch (InvocationTargetException e) {
				Log.d("Invocation Target Exception: " + name + e, "");
			}
		}
	}


	/**
	 * Same teardown as onPause but without unregistering the receiver, which is left to onDestroy;
	 * finish replaces the default Back handling.
	 */
	@Override public void onBackPressed()
	{
		String js="javascript: var v2=document.getElementsByTagName('video')[0]; v2.pause(); ";
		webView.loadUrl(js);
		webView.removeAllViews();
		webView.destroy();
	    muteAudioFocus(this, false);
		finish();	 
	} 
	@Override  public boolean onKeyDown(int keyCode,KeyEvent keyEvent) {  
		boolean result = false;  
		// Back is routed here only below API 5, where the framework does not call onBackPressed
		// itself; newer versions go through super, which does.
		if (keyEvent.getRepeatCount() == 0 && android.os.Build.VERSION.SDK_INT < 5 && keyCode == KeyEvent.KEYCODE_BACK){ 
			onBackPressed(); 
			result = false;
		} else{  
			result = super.onKeyDown(keyCode, keyEvent);  
		}
		return result;  
	}  

	@Override
	public void onSaveInstanceState(Bundle outState){
		super.onSaveInstanceState(outState);
		// Stored state is read back by restoreState in onCreate.
		webView.saveState(outState);
	}

	/**
	 * Exposes obj to page scripts as window.objName.
	 */
	public void addJavaScriptMap(Object obj,String objName){
		webView.addJavascriptInterface(obj, objName);
	} 



	/**
	 * Swaps the WebView for the page's full-screen custom view and back, using the WebView's
	 * parent in the layout as the container.
	 */
	public class ChromeClient extends WebChromeClient implements MediaPlayer.OnCompletionListener,MediaPlayer.OnErrorListener{

		private WebChromeClient.CustomViewCallback mCustomViewCallback;
		private FrameLayout mCustomViewContainer; 
		private LinearLayout mContentView;
		private VideoView mVideoView;	

		FrameLayout.LayoutParams COVER_SCREEN_GRAVITY_CENTER = new FrameLayout.LayoutParams(  
		        ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,  
		        Gravity.CENTER);  
		
		private View myView = null;
        private WebChromeClient.CustomViewCallback myCallback=null;
        private WebView wv;
        
        @Override
        public void onShowCustomView(View view, CustomViewCallback callback) {
                // A show request while one is already active only notifies the stored callback and
                // returns; the new view is not added.
                if (myCallback != null) {
                        myCallback.onCustomViewHidden();
                        myCallback = null;
                        return;
                }
                // Same view as webView, looked up again from the layout.
                wv = (WebView) findViewById(R.id.webview);

                long id = Thread.currentThread().getId();
                Log.v("WidgetChromeClient", "kai debug in showCustomView Ex: "
                                + id);
                final ViewGroup parent = (ViewGroup) wv.getParent();
                String s = parent.getClass().getName();
                Log.v("WidgetChromeClient", "kai debug Ex: " + s);

                // replace the WebView with the full-screen custom view
                parent.removeView(wv);

                parent.addView(view);
                myView = view;
                // Kept so onHideCustomView and the next onShowCustomView can report the view as
                // hidden.
                myCallback = callback;
                chromeClient = this;
        }

        @Override
        public void onHideCustomView() {
                long id = Thread.currentThread().getId();
                Log.v("WidgetChromeClient", "kai debug in hideCustom Ex: " + id);
                // Acts only while a custom view is shown, putting the WebView back into the custom
                // view's parent.
                if (myView != null) {
                        if (myCallback != null) {
                                myCallback.onCustomViewHidden();
                                myCallback = null;
                        }
                        final ViewGroup parent = (ViewGroup) myView.getParent();
                        parent.removeView(myView);
                        parent.addView(wv); 
                        myView = null; 
                }
        }


		@Override  
		public void onCompletion(MediaPlayer mp) { 
			Log.d("DEBUG", "onCompleted");
			mp.stop();
			mCustomViewContainer.setVisibility(View.GONE);  
			onHideCustomView();
			setContentView(mContentView);
			ActivityVideoPlayer.this.finish();
		}

		@Override  
		public boolean onError(MediaPlayer arg0, int arg1, int arg2) {
			Log.e("Eror", "onError");
			setContentView(mContentView);			
			return true;  
		}
	}  




	/**
	 * Methods reachable from page JavaScript as window.invoker; the injected script calls showEnd
	 * and dismissLoadingHint.
	 */
	class Invoker{
		@JavascriptInterface
		public void dismissLoadingHint(){
			try{
				ActivityVideoPlayer.this.dismissProgressDialog();
			}catch(Exception e){
				e.printStackTrace();
			}
		}
		@JavascriptInterface
		public void showToast(String text){
			Toast.makeText(ActivityVideoPlayer.this, text, Toast.LENGTH_SHORT).show();
		}
		/**
		 * Replay reloads videoUrl, which fires onPageFinished again and so records another
		 * viewing.
		 */
		@JavascriptInterface
		public void showEnd(){
			new AlertDialog.Builder(ActivityVideoPlayer.this)
			.setTitle("提示")
			.setMessage("视频播放结束！")
			.setPositiveButton("再次播放", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					webView.loadUrl(videoUrl);
				}
			})
			.setNegativeButton("返回列表", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					ActivityVideoPlayer.this.finish();
				}
			})
			.show();
		}
		/**
		 * Every button and a cancel all finish the activity; the chosen answer is not stored or
		 * sent.
		 */
		@JavascriptInterface
		public void showComment(){
			new AlertDialog.Builder(ActivityVideoPlayer.this)
			.setTitle("提示")
			.setMessage("视频播放结束，视频内容对您有帮助吗？")
			.setPositiveButton("有帮助", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					ActivityVideoPlayer.this.finish();
				}
			})
			.setNeutralButton("没有帮助",  new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					ActivityVideoPlayer.this.finish();
				}
			})
			.setNegativeButton("不知道", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					ActivityVideoPlayer.this.finish();
				}
			})
			.setCancelable(true)
			.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					ActivityVideoPlayer.this.finish();					
				}
			})
			.show();
		}
	}



	public class MyWebviewCient extends WebViewClient{

		@Override
		public WebResourceResponse shouldInterceptRequest(WebView view,
				String url) { 
			// Delegates without intercepting, so every request goes to the network normally.
			return super.shouldInterceptRequest(view, url);
		}
		@Override
		public void onPageFinished(WebView view, String url) {
			try{ 
				ActivityVideoPlayer.this.dismissProgressDialog();
				// Adds native controls, plays, and calls showEnd when a timeupdate finds
				// currentTime exactly equal to duration. Event timing decides whether that match
				// happens and how many times it does.
				String js="javascript: var v=document.getElementsByTagName('video')[0]; v.setAttribute('controls','controls');" +
						"function showEndHint(){window.invoker.showEnd();};" +
						"function hiddenLoadingHint(){window.invoker.dismissLoadingHint();};" +
						"v.play();" +
						"v.addEventListener('timeupdate',function() { if(v.currentTime==v.duration){ window.invoker.showEnd();} }, true); ";
				webView.loadUrl(js);
				// Runs once per page finish, including replay reloads.
				new VideoWatchRecordTask(ActivityVideoPlayer.this).execute();
			}catch(Exception e){
				e.printStackTrace();
			}
		}
	};
	
	@Override
	public void onAudioFocusChange(int focus) { 
	    // Regains transient focus on gain and abandons it on permanent loss; transient losses and
	    // ducking are ignored.
	    if(focus == AudioManager.AUDIOFOCUS_GAIN)
	         muteAudioFocus(ActivityVideoPlayer.this, true);
	    else if(focus == AudioManager.AUDIOFOCUS_LOSS)
	        muteAudioFocus(ActivityVideoPlayer.this, false);
	}

	/**
	 * Returns true only when the request or abandon call reports granted; returns false for a null
	 * context or below API 7.
	 */
	public static boolean muteAudioFocus(Context context, boolean isMuteBackgroundMusic) { 
	    boolean bool = false;
	    
	    if (context == null) {
	        return bool;
	    }
	    
	    if (android.os.Build.VERSION.SDK_INT >= 7) {
	        AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
	        
	        if (isMuteBackgroundMusic) {
	        	// No listener is passed, so focus changes are not delivered for this request.
	        	int result=am.requestAudioFocus(null , AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
	            bool = (result== AudioManager.AUDIOFOCUS_REQUEST_GRANTED);
	        } else {
	        	int result=am.abandonAudioFocus(null);
	            bool = (result== AudioManager.AUDIOFOCUS_REQUEST_GRANTED);
	        }
	        
	        Log.d("video player", "mute background musice=" + isMuteBackgroundMusic + " result=" + bool);
	    }
	    return bool;
	}
	/**
	 * Records a viewing of videoId; parameters are ignored, exceptions are printed, the result is
	 * always null and onPostExecute does nothing with it.
	 */
	private class VideoWatchRecordTask extends AsyncTask<String, Void, String> {
		private Context context;

		public VideoWatchRecordTask(Context context) {
			this.context = context;
		}

		protected String doInBackground(String... params) {
			try {
				DataFactory.getInstance().getDataProvider().watchVideo(context, videoId);
			} catch (SocketNotConnectException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		protected void onPostExecute(String err) {
		}
	}
}
