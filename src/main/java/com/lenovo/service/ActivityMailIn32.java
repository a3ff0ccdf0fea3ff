/*
 * Shows the mail-in repair web page in a WebView behind a progress dialog, and in the background
 * records one use of this function. The WebViewClient dismisses the dialog when the page finishes
 * or reports an error, and it sends each link the page follows to an outside app instead of
 * loading it in place. Cancelling the progress dialog closes the activity, so a user stuck on a
 * slow load can leave. Lifecycle callbacks log under the tag "FragmentMailIn", and resume and
 * pause are reported to AnalyticsTracker under the same page name.
 */
package com.lenovo.service;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lenovo.lps.reaper.sdk.AnalyticsTracker;
import com.lenovo.service.data.DataFactory;
import com.lenovo.service.data.IDataProvider;
import com.lenovo.service.data.Util;
import com.lenovo.service.exception.SocketNotConnectException;
import com.lenovo.service.view.GifView;

public class ActivityMailIn32 extends BaseActivity {
	private GifView gv_loading;
	private GifView gv_failed;
	private LinearLayout linear_gif_loading;
	private LinearLayout linear_gif;
	private ImageView image_gif;
	private ImageView image_gif_loading;

	private WebView webView;
	private TextView title;
	private TextView textView;
	private ImageButton img_btn;
	private ActivityMailIn32 activity;
	private ProgressBar progressBar;

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activity = this;

		Log.i("FragmentMailIn", "FragmentMailIn_onCreate");

		setContentView(com.lenovo.service.R.layout.fragment_mail_in);
		initView();
	}

	private void initView() {
		img_btn = (ImageButton) findViewById(R.id.btn_back);
		title = (TextView) findViewById(R.id.title);
		title.setText("寄修服务");
		img_btn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(final View v) {
				finish();
			}
		});

		webView = (WebView) findViewById(R.id.fragment_mailIn_webview);
		// JavaScript is enabled for the loaded page, and zoom controls stay hidden.
		webView.getSettings().setBuiltInZoomControls(false);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebViewClient(new MyWebViewClient());
		// A URL loaded directly like this does not pass through shouldOverrideUrlLoading, so the
		// first page opens inside the WebView.
		webView.loadUrl("http://m.service.example/SendRepairForApp.aspx");

		new RecordFuncHitTask(activity).execute();

		// The dialog is shown right after the load starts and is removed by the WebViewClient
		// callbacks.
		showProgressDialog(null, getString(R.string.service_policy_loading_msg));
		getProgressDialog().setOnCancelListener(
				new DialogInterface.OnCancelListener() {

					public void onCancel(DialogInterface dialog) {
						// 点击取消后关闭页面
						finish();
					}

				});
		// A back press cancels the dialog and so finishes the activity, while a touch outside it
		// does nothing.
		getProgressDialog().setCancelable(true);
		getProgressDialog().setCanceledOnTouchOutside(false);
	}

	@Override
	public void onStart() {
		super.onStart();
		Log.i("FragmentMailIn", "FragmentMailIn_onStart");
	}

	@Override
	public void onResume() {
		super.onResume();
		// Resume and pause are paired so the analytics library can measure time spent on this
		// page.
		AnalyticsTracker.getInstance().trackPageResume("FragmentMailIn");
		Log.i("FragmentMailIn", "FragmentMailIn_onResume");
	}

	@Override
	public void onPause() {
		super.onPause();
		AnalyticsTracker.getInstance().trackPagePause("FragmentMailIn");
		Log.i("FragmentMailIn", "FragmentMailIn_onPause");
	}

	@Override
	public void onStop() {
		super.onStop();
		Log.i("FragmentMailIn", "FragmentMailIn_onStop");
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		Log.i("FragmentMailIn", "FragmentMailIn_onDestroy");
	}

	public class MyWebViewClient extends WebViewClient {

		@Override
		public void onPageFinished(final WebView view, final String url) {
			// The page has loaded, so the blocking dialog can go; calling dismiss again after an
			// error callback is harmless here.
			dismissProgressDialog();
			super.onPageFinished(view, url);
		}

		@Override
		public void onPageStarted(final WebView view, final String url,
				final Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
		}

		@Override
		public void onLoadResource(final WebView view, final String url) {
			super.onLoadResource(view, url);
		}

		@Override
		public void onReceivedError(final WebView view, final int errorCode,
				final String description, final String failingUrl) {
			// On a load error the dialog is dismissed too, so a failed page never leaves the
			// screen blocked.
			dismissProgressDialog();
			super.onReceivedError(view, errorCode, description, failingUrl);
		}

		@Override
		public void onReceivedSslError(final WebView view,
				final SslErrorHandler handler, final SslError error) {
			dismissProgressDialog();
			// Dismisses the dialog, then leaves the SSL decision to the default WebViewClient
			// handling.
			super.onReceivedSslError(view, handler, error);
		}

		@Override
		public boolean shouldOverrideUrlLoading(final WebView view,
				final String url) {
			// Each navigation the page starts becomes an ACTION_VIEW intent for the URL, limited
			// to apps that accept browsable links, with any fixed component and selector cleared.
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
			intent.addCategory(Intent.CATEGORY_BROWSABLE);
			intent.setComponent(null);
			intent.setSelector(null);
			startActivity(intent);
			// Returning true tells the WebView not to load the URL itself.
			return true;
		}

	}

	/**
	 * 创建异步任务用来记录功能使用情况
	 */
	private class RecordFuncHitTask extends AsyncTask<String, Void, String> {

		/**
		 * The provider is fetched when the task is created, on the thread that constructs it.
		 */
		private IDataProvider provider = DataFactory.getInstance()
				.getDataProvider();
		private Context context;

		public RecordFuncHitTask(final Context context) {
			this.context = context;
		}

		/**
		 * Result contract: null on success, the default network message on
		 * SocketNotConnectException, or the exception's own message for any other failure.
		 */
		@Override
		protected String doInBackground(final String... params) {
			String error = "网络连接失败，请确认网络连接正常后重试！";
			try {
				provider.recordFuncHit(context, "寄修服务",
						Util.GET_PHONE_MODEL());

				error = null;

			} catch (SocketNotConnectException e) {
				// 无网络时保留默认错误信息
			} catch (Exception e) {
				error = e.getMessage();

			}
			return error;
		}

		/**
		 * The result string is not used, so a failed record is ignored silently.
		 */
		@Override
		protected void onPostExecute(final String err) {

		}
	}

}
