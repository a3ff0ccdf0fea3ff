/*
 * Shows one article in a WebView created at runtime. The id comes from the launching intent, and
 * LoadingAccArticleDetailTask fetches the article through the data provider and builds an HTML
 * fragment from its title and content. onPostExecute then loads the fragment or shows an error
 * dialog that closes the screen. The task's progress dialog closes when the page finishes
 * rendering. Cancelling that dialog aborts the request and finishes the activity.
 */
package com.lenovo.service;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.lenovo.service.data.DataFactory;
import com.lenovo.service.data.IDataProvider;
import com.lenovo.service.data.Util;
import com.lenovo.service.exception.SocketNotConnectException;
import com.lenovo.service.model.ModelAccArticle;

@SuppressLint("NewApi")
public class ActivityAccArticleDetail extends BaseActivity {
	private ImageButton btnBack;
	private WebView webView;
	private int id;
	private String articleContent;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.acc_article_detail);

		LinearLayout layout = (LinearLayout) findViewById(R.id.acc_article_detail_layout);
		webView = new WebView(this);
		webView.getSettings().setBuiltInZoomControls(false);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
		layout.addView(webView);
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, String url) {
				dismissProgressDialog();
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				Uri u = Uri.parse(url);
				Intent it = new Intent(Intent.ACTION_VIEW, u);
				startActivity(it);
				return true; 
			}

		});

		btnBack = (ImageButton) findViewById(R.id.acc_article_detail_btn_back);
		btnBack.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				ActivityAccArticleDetail.this.finish();
			}
		});

		Bundle bundle = getIntent().getExtras();
		// With no extras, no task runs and the view stays blank. Extras without "id" make getInt
		// return 0, so article 0 is requested.
		if (bundle != null) {
			id = bundle.getInt("id");
			new LoadingAccArticleDetailTask(this).execute();
		}

		setClearParameter(R.id.root_acc_article_detail, null, null);
	}

	private class LoadingAccArticleDetailTask extends AsyncTask<String, Void, String> {
		private IDataProvider provider = DataFactory.getInstance().getDataProvider();
		private Context context;
		/**
		 * Records when the dialog appeared; onPostExecute measures the elapsed time from this
		 * value.
		 */
		private long showAlertTime;// 显示的时间

		public LoadingAccArticleDetailTask(Context context) {
			this.context = context;
			showProgressDialog(null, "正在加载详细内容，请稍候！");
			this.showAlertTime = System.currentTimeMillis();
			getProgressDialog().setCancelable(true);
			getProgressDialog().setCanceledOnTouchOutside(false);
			getProgressDialog().setOnCancelListener(new OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					provider.abortRequest();
					ActivityAccArticleDetail.this.finish();
				}
			});
		}

		@Override
		protected String doInBackground(String... params) {
			try {
				ModelAccArticle article = provider.getAccArticle(ActivityAccArticleDetail.this, id);
				if (article != null) {
					// Every occurrence of this literal is replaced with the string from
					// Util.getHotline before the HTML is built.
					if(article.getContent().contains("4000000000")){
						article.setContent(article.getContent().replace("4000000000", Util.getHotline()));
					}
					// The title is centred in bold black, then the colour switches to gray for the
					// content. The content is followed by a closing font tag.
					articleContent = "<br><div align='center'><b><font color='#000000'>" + article.getTitle() + "<font color='#5A5A5A'></b><br><br></div>";
					articleContent = articleContent + article.getContent() + "</font>";
				} else {
					// onPostExecute matches this exact text to choose its dialog.
					return "暂无相关内容！";
				}
			} catch (SocketNotConnectException e) {
				return "网络连接失败，请确认网络连接正常后重试！";
			} catch (Exception e) {
				return e.getMessage() != null ? e.getMessage() : "加载失败，请稍后重试！";
			}
			return null;
		}

		@Override
		protected void onPostExecute(String err) {
			// Example: a result after 300 ms waits another 500 ms on the main thread, while one
			// after 2500 ms is handled immediately.
			long alertedTime = System.currentTimeMillis() - this.showAlertTime;
			if (alertedTime < 2000)// 等待窗口显示不足2秒时延时500毫秒
				try {
					Thread.sleep(500);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			if (err != null) {
				dismissProgressDialog();
				// Both branches show the same closing dialog. An error equal to "abort request"
				// shows nothing.
				if (err.equals("暂无相关内容！") || err.contains("网络连接失败")) {
					Util.getDialogByApiLevel(context).setTitle("提示").setMessage(err).setPositiveButton("确定", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							ActivityAccArticleDetail.this.finish();
						}
					}).show();
				} else if (!err.equals("abort request")) {
					Util.getDialogByApiLevel(context).setTitle("提示").setMessage(err).setPositiveButton("确定", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							ActivityAccArticleDetail.this.finish();
						}
					}).show();
				}
			} else {
				webView.loadDataWithBaseURL("fake://", articleContent, "text/html", "utf-8", "about:blank");
				Util.SendTrack(context, "announce_detail", id + "");
			}
		}
	}
}
