/*
 * Shows the web page whose URL arrives in the "accLink" extra, in a WebView added at runtime to
 * the bbs_layout container. A progress dialog covers loading: each finished page dismisses it, as
 * does page script calling invoker.dismissAlert, and cancelling it closes the screen. After every
 * page load the WebViewClient empties the first header and footer elements through a javascript:
 * URL. Back steps through the WebView history and finishes only at the first entry; MobclickAgent
 * gets resume and pause calls for time tracking.
 */
package com.lenovo.service;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.mobclick.android.MobclickAgent;

public class ActivityAccDetailPage extends BaseActivity {
	private ImageButton btnBack;
	WebView webView;

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.acc_link);
		btnBack = (ImageButton) findViewById(R.id.bbs_btn_back);
		btnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ActivityAccDetailPage.this.finish();
			}
		});
		LinearLayout layout = ((LinearLayout) findViewById(R.id.bbs_layout));
		// The WebView is built in code and added to the layout with FILL_PARENT on both axes.
		webView = new WebView(this);
		webView.setBackgroundColor(0xFFFFFFFF);
		webView.getSettings().setBuiltInZoomControls(false);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setSavePassword(false);
		webView.getSettings().setSaveFormData(false);
		webView.getSettings().setSupportZoom(false);
		// The "invoker" object is registered only on API 17 and above, where only
		// @JavascriptInterface methods are exposed; on older versions page calls to window.invoker
		// find no object.
		if (android.os.Build.VERSION.SDK_INT >= 17) {
			webView.addJavascriptInterface(new Invoker(), "invoker");
		}
		webView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
		if (android.os.Build.VERSION.SDK_INT >= 17) {
			webView.addJavascriptInterface(new Invoker(), "invoker");
		}
		webView.setLayoutParams(new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.FILL_PARENT));
		layout.addView(webView);
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, String url) {
				Log.d("WebView", "onPageFinished ");
				// This runs after every page finish, including pages reached by links; a page
				// without a header or footer makes the script fail inside the page only.
				view.loadUrl("javascript:document.getElementsByTagName('header')[0].innerHTML='';"
						+ "javascript:document.getElementsByTagName('footer')[0].innerHTML='';");
				dismissProgressDialog();
				super.onPageFinished(view, url);
			}
		});

		showProgressDialog(null, getResources().getString(
				R.string.acc_detail_loading_msg));
		getProgressDialog().setCancelable(true);
		getProgressDialog().setCanceledOnTouchOutside(false);
		getProgressDialog().setOnCancelListener(
				new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						ActivityAccDetailPage.this.finish();
					}

				});
		Bundle bundle = this.getIntent().getExtras();
		// Without extras nothing is loaded, so onPageFinished never fires and the dialog stays
		// until the user cancels it.
		if (bundle != null) {
			String link = bundle.getString("accLink");
			webView.loadUrl(link);
		}
	}

	/**
	 * 
	 * 客户端与页面js交互的接口类，提供给js调用 Javascript调用该类方法的语法是:window.(自定义的名称).(该类的方法名)
	 * 例如我们调用close     则应该使用window.invoker.close()
	 * 这里的"invoker"是和webView.addJavascriptInterface(new Invoker(),"invoker");中第二个参数相照应的
	 */
	class Invoker {
		/**
		 * 调用这个方法来关闭该窗口
		 */
		@JavascriptInterface
		public void close() {
			ActivityAccDetailPage.this.finish();
		}

		/**
		 * 调用这个方法来取消等待的Alert
		 */
		@JavascriptInterface
		public void dismissAlert() {
			ActivityAccDetailPage.this.dismissProgressDialog();
		}

		/**
		 * 调用这个方法来下载文件
		 * 
		 * @param url
		 *            在Javascript中获取的文件路径
		 */
		@JavascriptInterface
		public void download(String url) {
			// url is relative to the bbs_url string resource, e.g. "x/y.zip" is appended to it,
			// and the joined address is opened by whichever app handles ACTION_VIEW.
			String downloadUrl = new StringBuilder(
					ActivityAccDetailPage.this.getString(R.string.bbs_url))
					.append(url).toString();
			Intent intent = new Intent(Intent.ACTION_VIEW,
					Uri.parse(downloadUrl)); // 启动浏览器
			startActivity(intent);
		}

		/**
		 * 调用这个方法之后会将该网页的HTML代码通过HTML这个标签传进来
		 * 
		 * @param html
		 *            网页的HTML代码
		 */
		@JavascriptInterface
		public void showSource(String html) {
			Log.d("HTML", html);
		}

	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this); // 统计时长
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			// An index above 0 means there is history to go back to, e.g. after following two
			// links the index is 2, so Back goes to 1, then 0, and only then finishes.
			int currentIndex = webView.copyBackForwardList().getCurrentIndex();
			Log.e("acc link", currentIndex+"");
			if (currentIndex != 0) {
				webView.goBack();
			} else {
				finish();
			}
			return false;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}
}
