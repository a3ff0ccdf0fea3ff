/*
 * Shows a web page in a WebView, taking the url (or inline HTML in "localText") and the title from
 * the launching Intent, with a back button and a share button. initView reads the extras, wires
 * the key and click handlers and starts loading while BaseActivity's progress dialog is on screen.
 * MyWebViewClient hides that dialog when most pages finish, shows the optional "dialogContent"
 * alert until it is confirmed, and on the first page start makes the dialog cancelable so that
 * cancelling it closes the activity. The share button appears only for a nonzero "id", which
 * showShare puts into a fixed share link, and a RecordFuncHitTask reports one hit under the page
 * title.
 */
package com.lenovo.service;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.TextView;

import com.lenovo.service.data.DataFactory;
import com.lenovo.service.data.IDataProvider;
import com.lenovo.service.data.ShareUtil;
import com.lenovo.service.data.Util;
import com.lenovo.service.exception.SocketNotConnectException;
import com.lenovo.service.view.AlertDialogLFW;

/**
 * 公用webview
 */
public class ActivityWebViewShare extends BaseActivity implements View.OnClickListener {
	
	private TextView tv_title;
	private WebView webview_content;
	private WebChromeClient webChromeClient;
	private ImageButton btn_back;
	private ImageButton btnShare;
	private String title;
	private String url;
	/**
	 * Alert text shown after a page finishes; it is set to null when the user confirms, so the
	 * alert stops appearing.
	 */
	private String dialogContent;
	private Intent intent;
	/**
	 * Extra "id": 0, the default, hides the share button; any other value becomes the id query
	 * parameter of the share link.
	 */
	private int id;
	/**
	 * Sent as the remark of the hit record; nothing here changes it from empty.
	 */
	private String remark = "";
	/**
	 * Set on the first onPageStarted, so the progress dialog's cancel handling is configured only
	 * once per activity.
	 */
	private boolean isInit = false;
	/**
	 * Copy of the title, used as the function name in the hit record.
	 */
	private String funcName;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before content is added, so this comes before
		// super.onCreate and setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.common_webview_share);
		
		
		initView();
		
	}
	/**
	 * Extra "exist": when true, the back button closes the screen at once instead of stepping back
	 * through WebView history.
	 */
	private boolean isBackBtnExist = false;
	
	private void showShare() {
        // For example, id 42 gives a link ending in "?id=42".
        String contentUrl = "http://app.service.example/share/evaluation.aspx?id="+id;
        String shareTitleContent = title + ",建议下载安装“示例助手”App,随时随地乐享示例服务";
        
        // Two variants are passed: one with the link appended and one without, for ShareUtil to
        // choose between.
        String shareContentWithUrl = "【" +Util.GET_PHONE_MODEL_FOR_SHARE()+ "】" + title +",点击链接查看详细内容："+ contentUrl;
        String shareContent = "【" +Util.GET_PHONE_MODEL_FOR_SHARE()+ "】" + title +",点击链接查看详细内容：";
        ShareUtil.shareShowUI(this, shareTitleContent, contentUrl, shareContentWithUrl, shareContent);
	}
	private void initView() {
		// Dismissed by MyWebViewClient.onPageFinished; if the user cancels it instead,
		// onPageStarted's listener finishes the activity.
		showProgressDialog(null, "正在加载");
		
		btn_back = (ImageButton) findViewById(R.id.btn_back);
		tv_title = (TextView) findViewById(R.id.tv_title);
		webview_content = (WebView) findViewById(R.id.webview_content);

		btn_back.setOnClickListener(this);
		webview_content.getSettings().setJavaScriptEnabled(true);
		webview_content.setWebViewClient(new MyWebViewClient());
		//处理back键
		webview_content.setOnKeyListener(new View.OnKeyListener()
		{
		    public boolean onKey(View v, int keyCode, KeyEvent event)
		    {											
		        // Only ACTION_DOWN is consumed. Returning false lets the key reach the activity,
		        // so a back press with no history closes the screen.
		        if (event.getAction() == KeyEvent.ACTION_DOWN)
		        {
		        	if (keyCode == KeyEvent.KEYCODE_BACK && webview_content.canGoBack())
		            {   
		                webview_content.goBack();
		                return true;
		            }
		        }		        
		        return false;
		    }
		});
		//获取传过来的标题和URL
		intent = getIntent();
		title = intent.getStringExtra("title");
		url = intent.getStringExtra("url");
		id = intent.getIntExtra("id", 0);
		isBackBtnExist = intent.getBooleanExtra("exist", false);
		dialogContent = intent.getStringExtra("dialogContent");
		// Missing extras become empty strings, so filterIMEI's contains call and setText never
		// receive null.
		title = title == null ? "" : title;
		url = url == null ? "" : url;
		this.funcName = title;
	
		// filterIMEI may replace the url field. The loadUrl below reads that field, so it loads
		// the url with the IMEI appended.
		this.filterIMEI(url);
		tv_title.setText(title);
		if(url != null || !"".equals(url)){
			webview_content.loadUrl(url);
		}
		// Inline HTML is loaded after the URL, so when both are present the local text replaces
		// the URL load.
		if(intent.hasExtra("localText")){
			webview_content.loadDataWithBaseURL(null, intent.getStringExtra("localText"), "text/html", "utf-8", null);
		}
		btnShare = (ImageButton) findViewById(R.id.announce_detail_btn_share);
		// INVISIBLE rather than GONE keeps the button's space in the layout.
		btnShare.setVisibility(id != 0 ? View.VISIBLE : View.INVISIBLE);
		btnShare.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View arg0) {
				showShare();				
			}
		});
		// Runs once per onCreate, and its result is ignored.
		RecordFuncHitTask recordFuncHitTask = new RecordFuncHitTask(this);
		recordFuncHitTask.execute();
	}
	
	/**
	 * When the url contains "imei" anywhere, the device IMEI is appended to the very end. For
	 * example, "...?imei=" becomes "...?imei=<IMEI>". The parameter shadows the field, but the
	 * result is written to the field.
	 */
	private void filterIMEI(String url ){
		if(url.contains("imei")){
			this.url=url+ Util.getIMEIFromAndroid(this);
		
		}
		
	}
	
	/**
	 * A null title is ignored, and the current title stays.
	 */
	protected void setTitle(String tv){
		if(tv != null){
			tv_title.setText(tv);
		}
	}
	
	protected void setURL(String url){
		if(url != null){
			webview_content.loadUrl(url);
		}
	} 

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			// By default, back steps through WebView history and finishes only when no earlier
			// page remains.
			if (!isBackBtnExist){
				if (webview_content.canGoBack() ) {
					webview_content.goBack();
				} else {
						finish();
				}
			}else{
				finish();
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onBackPressed() {	
		super.onBackPressed();		
	}
	/**
	 * The positive button, labelled cancel, does nothing; the negative button, labelled confirm,
	 * finishes the activity.
	 */
	private void showBackDialog() {
		new AlertDialog.Builder(this).setMessage("是否退出延保服务")
				.setPositiveButton("取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				}).setNegativeButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						finish();
					}
				}).show();
	}
	
	public class MyWebViewClient extends WebViewClient {
		@Override
		public void onPageFinished(WebView view, String url) {
		
			super.onPageFinished(view, url);
			// Pages under the warranty link path leave the progress dialog on screen.
			if(!url.contains("http://app.service.example/link/warranty.aspx")){
				dismissProgressDialog();
			}
			
			// Shown after every finished page until the user confirms, since only confirming
			// clears dialogContent. setCancelable(false) forces a button press.
			if(dialogContent != null && !"".equals(dialogContent)){
				AlertDialog.Builder builder=AlertDialogLFW.createAlertDialogBuilder(ActivityWebViewShare.this);
				builder.setMessage(dialogContent);
				builder.setTitle(title+"提示");
				builder.setCancelable(false);
				builder.setNegativeButton("确定", new DialogInterface.OnClickListener() {					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialogContent =null;//提示框仅出现一次
						dialog.dismiss();
						
					}
				});
				builder.show();
			}
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			// The progress dialog exists here because initView shows it before any load starts.
			if(!isInit){
				getProgressDialog().setOnCancelListener(new DialogInterface.OnCancelListener() {
					
					@Override
					public void onCancel(DialogInterface dialog) {
						ActivityWebViewShare.this.finish();
					}
				});
				getProgressDialog().setCancelable(true);
				getProgressDialog().setCanceledOnTouchOutside(false);
				isInit = true;
			}
		}
		
		@Override
		public void onLoadResource(WebView view, String url) {
			super.onLoadResource(view, url);
		}
		
		
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// tel: links open the dialer with the number filled in. Every other url is loaded in
			// this same WebView, and returning true tells the WebView that the host handled the
			// navigation.
			if (url.startsWith("tel:")) {  
	            Intent intent = new Intent(Intent.ACTION_DIAL,  
	                    Uri.parse(url));  
	            startActivity(intent);  
	            return true;
	        } else {  
	        	view.loadUrl(url); 	            
	        	return true;
	        } 
		}
	}
	
	/**
	 * 功能点点击次数统计任务
	 * 
	 *
	 */
	private class RecordFuncHitTask extends AsyncTask<String, Void, String> {
		private Context context;
		private IDataProvider provider = DataFactory.getInstance().getDataProvider();

		public RecordFuncHitTask(Context _context) {
			this.context = _context;
		}

		@Override
		protected String doInBackground(String... arg0) {
			String strErr = "网络连接失败，请确认网络连接正常后重试！";
			try {
				provider.recordFuncHit(this.context,funcName,remark);
				strErr = null;
			} catch (SocketNotConnectException e) {
			} catch (Exception e) {
				strErr = e.getMessage();
			}
			return strErr;
		}

		@Override
		protected void onPostExecute(String err) {	
			
		}
	}
	
}
