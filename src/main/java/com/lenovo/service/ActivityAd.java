/*
 * Shows an ad by the id passed in the intent extras: a background task fetches its HTML, the page
 * is loaded into a WebView built in code, and tapped links open either ActivityWebViewShare or an
 * external viewer, depending on urlOpenType. The progress dialog from the task is closed when the
 * page finishes loading or on a generic error, while not-found and network errors show a dialog
 * whose OK button finishes the activity.
 */
package com.lenovo.service;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lenovo.service.data.Constants;
import com.lenovo.service.data.DataFactory;
import com.lenovo.service.data.IDataProvider;
import com.lenovo.service.data.Util;
import com.lenovo.service.exception.SocketNotConnectException;

@SuppressLint("NewApi")
public class ActivityAd extends BaseActivity {

	/**
	 * Extra keys callers must use when starting this activity.
	 */
	public static final String BUNDLE_AD_ID = "adId";
	public static final String BUNDLE_AD_TITLE = "adTitle";
	public static final String BUNDLE_URL_OPEN_TYPE = "urlOpenType";
	private int id;
	private int urlOpenType;// 1是该应用打开 其他是浏览器打开

	private String title;
	private ImageButton btnBack;
	private TextView textView;
	private WebView webView;
	private String content;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ad32);
		textView = (TextView) findViewById(R.id.title);
		btnBack = (ImageButton) findViewById(R.id.btn_back);
		btnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ActivityAd.this.finish();
			}
		});

		LinearLayout ad_layout = (LinearLayout) findViewById(R.id.ad_layout);

		webView = new WebView(this);
		webView.getSettings().setBuiltInZoomControls(false);
		webView.getSettings().setJavaScriptEnabled(true);
		// Back first moves through the WebView history; returning false otherwise lets the
		// activity handle Back and close.
		webView.setOnKeyListener(new View.OnKeyListener() {

			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				boolean b = false;
				if (event.getAction() == KeyEvent.ACTION_DOWN) {
					if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) {
						webView.goBack();
						b = true;
					}
				}
				return b;
			}
		});
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, String url) {
				dismissProgressDialog();
			}
			// Returns true for every link, so the WebView never leaves the loaded ad and only the
			// chosen target opens the URL.
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				if (urlOpenType == Constants.URL_OPEN_IN_APP) {
					Intent it = new Intent(ActivityAd.this, ActivityWebViewShare.class);
					it.putExtra("url", url);
					it.putExtra("title", title);
					startActivity(it);
				} else {
					Uri u = Uri.parse(url);
					Intent it = new Intent(Intent.ACTION_VIEW, u);
					try {
						startActivity(it);
					} catch (ActivityNotFoundException e) {
						// No app can open this link; it is ignored.
					}
				}
				return true;
			}
		});
		// Consuming long presses suppresses the WebView's default long-press handling, such as
		// text selection.
		webView.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				return true;
			}
		});
		webView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
		ad_layout.addView(webView);

		// Without extras nothing is fetched and the page stays empty; int extras that are absent
		// read as 0.
		Bundle bundle = getIntent().getExtras();

		if (bundle != null) {
			id = bundle.getInt(BUNDLE_AD_ID);
			title = bundle.getString(BUNDLE_AD_TITLE);
			urlOpenType = bundle.getInt(BUNDLE_URL_OPEN_TYPE);
			new LoadingAdContentTask(this).execute();
		}
	}

	private class LoadingAdContentTask extends AsyncTask<String, Void, String> {
		private IDataProvider provider = DataFactory.getInstance().getDataProvider();
		private Context context;

		/**
		 * Skips the dialog if the activity is already finishing; cancelling the dialog aborts the
		 * request and closes the screen.
		 */
		public LoadingAdContentTask(Context context) {
			this.context = context;
			if (!isFinishing()) {
				showProgressDialog(null, "正在加载内容，请稍候！");
				getProgressDialog().setCanceledOnTouchOutside(false);
				getProgressDialog().setCancelable(true);
				getProgressDialog().setCanceledOnTouchOutside(false);
				getProgressDialog().setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						provider.abortRequest();
						ActivityAd.this.finish();
					}
				});
			}
		}

		/**
		 * A null result means content was loaded; a null body or a connection failure maps to a
		 * fixed message, and other exceptions keep their own message when they have one.
		 */
		@Override
		protected String doInBackground(String... params) {
			String result;
			try {
				content = provider.getAdContent(ActivityAd.this, id);
				result = content == null ? "暂无相关内容！" : null;
			} catch (SocketNotConnectException e) {
				result = "网络连接失败，请确认网络连接正常后重试！";
			} catch (Exception e) {
				result = e.getMessage() != null ? e.getMessage() : "加载失败，请稍后重试！";
			}
			return result;
		}

		/**
		 * The branch is chosen by matching the error text, so changing the strings in
		 * doInBackground means changing these checks too. On success the progress dialog is closed
		 * by onPageFinished.
		 */
		@Override
		protected void onPostExecute(String err) {
			if (!isFinishing()) {
				if (err == null) {
					// Relative links in the HTML resolve against the given base URL, and
					// about:blank is recorded as the history URL.
					webView.loadDataWithBaseURL("fake://", content, "text/html", "utf-8", "about:blank");
					Util.SendTrack(context, "announce_detail", id + "");
				} else if (err.equals("暂无相关内容！") || err.contains("网络连接失败")) {
					Util.getDialogByApiLevel(context).setTitle("提示").setMessage(err).setPositiveButton("确定", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							ActivityAd.this.finish();
						}
					}).show();
				} else {
					dismissProgressDialog();
					Util.getDialogByApiLevel(context).setTitle("提示").setMessage(err).setPositiveButton("确定", null).show();
				}
			}
		}
	}
}
