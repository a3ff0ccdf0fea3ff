/*
 * Shows a recommended app's detail page. onCreate builds a WebView, reads an int id and a title
 * from the Intent extras, seeds a ModelRecommendApp with them and starts
 * LoadingRecommendAppDetailTask. On a background thread, the task replaces that model with the
 * provider's result and builds an HTML string into the content field. onPostExecute then either
 * shows an alert that finishes the activity, or loads the HTML and, when a download URL came back,
 * makes the download button open it. showShare builds its share texts from the same app field, and
 * the WebView client closes the progress dialog when rendering ends; with no extras, nothing is
 * loaded.
 */
package com.lenovo.service;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.lenovo.service.data.DataFactory;
import com.lenovo.service.data.IDataProvider;
import com.lenovo.service.data.ShareUtil;
import com.lenovo.service.data.Util;
import com.lenovo.service.exception.SocketNotConnectException;
import com.lenovo.service.model.ModelRecommendApp;

@SuppressLint("NewApi")
public class ActivityRecommendAppDetail extends BaseActivity {
	/**
	 * Extra keys that callers such as ActivityRecommendAppList use to pass the app id (an int) and
	 * its title.
	 */
	public static final String PARAM_RECOMMEND_APP_ID = "id";
	public static final String PARAM_RECOMMEND_APP_TITLE = "title";
	// 定义变量
	private ModelRecommendApp app;
	private int id;// 推荐应用 id
	private String title;// 推荐应用 title

	// 控件
	private ImageButton btnBack;// 返回按钮
	private ImageButton btnShare;// 分享按钮
	private Button btn_download;

	// WebView组件
	private WebView webView;
	// 显示String格式的内容
	private String content;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);// 设置无标题
		super.onCreate(savedInstanceState);
		setContentView(R.layout.recommend_app);

		// 申请对WebView引用
		LinearLayout layout = (LinearLayout) findViewById(R.id.recommend_app_detail_layout);
		webView = new WebView(this);
		webView.getSettings().setBuiltInZoomControls(false);// 屏蔽缩放控件
		webView.getSettings().setJavaScriptEnabled(true);// 支持js脚本
		webView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		layout.addView(webView);// 加入布局
		// 设置WebView长按无反应(屏蔽其效果)
		webView.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				return true;
			}
		});
		// 设置资讯连接网页化
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, String url) {
				dismissProgressDialog();
			}

			// Returning true keeps links out of the WebView; each link is opened by the app that
			// handles ACTION_VIEW for it.
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// 链接交由外部浏览器打开
				Uri u = Uri.parse(url);
				Intent it = new Intent(Intent.ACTION_VIEW, u);
				startActivity(it);
				return true;
			}
		});

		// 申请控件引用
		btnBack = (ImageButton) findViewById(R.id.btn_back_recommend_app);// 返回按钮
		// 设置监听器
		// 注册两个按钮的监听事件
		btnBack.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();// 返回
			}
		});

		btnShare = (ImageButton) findViewById(R.id.announce_detail_btn_share);
		// The button is hidden but keeps its listener; INVISIBLE, unlike GONE, still reserves its
		// space in the layout.
		btnShare.setVisibility(View.INVISIBLE);
		btnShare.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showShare();
			}
		});
		btn_download = (Button) findViewById(R.id.btn_download);

		setClearParameter(R.id.root_recommend_app, null, null);

		Bundle bundle = this.getIntent().getExtras();

		// 获取上一个页面传递过来的参数
		if (bundle != null) {
			app = new ModelRecommendApp();
			// getInt gives 0 when the id extra is absent, and getString gives null for a missing
			// title.
			id = bundle.getInt(PARAM_RECOMMEND_APP_ID);
			title = bundle.getString(PARAM_RECOMMEND_APP_TITLE);
			app.setId(id);
			app.setTitle(title);
			// The task reads the app field, so it has to be seeded before execute().
			new LoadingRecommendAppDetailTask(this).execute();
		}
	}

	/**
	 * 分享
	 */
	private void showShare() {
		// 目标url
		final String contentUrl = "http://share.example/share/app.aspx?id=" + app.getId();
		// This local shadows the title field: it is the app title followed by a sentence inviting
		// the reader to install the app.
		final String title = app.getTitle() + "," + "建议下载安装“乐服务”App,随时随地乐享联想服务";
		// 分享文本
		String sshow = "【" + Util.GET_PHONE_MODEL_FOR_SHARE() + "】" + app.getTitle() + "," + "点击链接查看详细内容：" + contentUrl;
		// qq空间描述
		String qqZoneContent = "【" + Util.GET_PHONE_MODEL_FOR_SHARE() + "】" + app.getTitle() + "," + "点击链接查看详细内容：";

		// Passes four strings: the share title, the link, the full text with the link appended,
		// and the same text without the link for the QQ Zone description.
		ShareUtil.shareShowUI(this, title, contentUrl, sshow, qqZoneContent);
	}

	/**
	 * 加载应用内容
	 */
	private class LoadingRecommendAppDetailTask extends AsyncTask<String, Void, String> {
		// Provider对象
		private IDataProvider provider = DataFactory.getInstance().getDataProvider();
		// 上下文
		private Context context;
		// 进度框显示的时间
		private long showAlertTime;

		/**
		 * Runs on the UI thread before execute(), so the dialog shows first; cancelling it aborts
		 * the provider request and finishes the activity.
		 */
		public LoadingRecommendAppDetailTask(Context context) {
			this.context = context;
			showProgressDialog(null, "正在加载详细内容，请稍候...");
			showAlertTime = System.currentTimeMillis();
			// 当拥有一个进度条时，按返回键隐藏进度条，中断任务
			getProgressDialog().setCancelable(true);
			getProgressDialog().setCanceledOnTouchOutside(false);
			getProgressDialog().setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					provider.abortRequest();// 终止网络请求
					finish();// 结束界面
				}
			});
		}

		@Override
		protected String doInBackground(String... arg0) {
			// Stays the network-failure text if a SocketNotConnectException interrupts the
			// request.
			String err = "网络连接失败，请确认网络连接正常后重试！";
			try {
				// The seeded model is sent with its id and title, and the return value replaces
				// the field; a null return leaves app null and yields the no-content message.
				app = provider.getRecommendAppContent(context, app);// 取得推荐应用内容
				if (app != null) {
					content = "<div align='center'><b><font color='#000000'>" + app.getTitle() + "</font></b><br><br></div>" + app.getContent();
					err = null;
				} else {
					err = "暂无相关内容！";
				}
			} catch (SocketNotConnectException e) {
				// 中断请求不做处理
			} catch (Exception e) {
				// 得到捕获到异常
				err = e.getMessage();
				// The error is normalised on the background thread: only the no-content text or a
				// message containing the network-failure phrase are kept, and anything else,
				// including null, becomes the network-failure message.
				if (err == null || !(err.equals("暂无相关内容！") || err.contains("网络连接失败"))) {
					err = "网络连接失败，请确认网络连接正常后重试！";
				}
			}
			return err;
		}

		@Override
		protected void onPostExecute(String err) {
			// 进度条显示不足2秒时稍作延迟
			if (System.currentTimeMillis() - showAlertTime < 2000) {
				try {
					Thread.sleep(500);
				} catch (InterruptedException e1) {
					e1.printStackTrace();
				}
			}
			// 当页面要结束时，不再刷新页面
			if (isFinishing()) {
				return;
			}
			if (err != null) {
				// Every non-null err reaching this point is one of these two messages, so each
				// error shows an alert whose button finishes the activity.
				if (err.equals("暂无相关内容！") || err.contains("网络连接失败")) {
					// 弹出消息提醒
					Util.getDialogByApiLevel(context).setTitle("提示").setMessage(err).setPositiveButton("确定", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							ActivityRecommendAppDetail.this.finish();
						}
					}).show();
				}
			} else {
				webView.loadDataWithBaseURL("fake://", content, "text/html", "utf-8", "about:blank");
				// Tracked under the announce_detail key, using the title from the extras rather
				// than the fetched one.
				Util.SendTrack(context, "announce_detail", title);
				// The button gets a listener only when a non-empty download URL was returned;
				// otherwise tapping it does nothing.
				if (app != null && app.getDownloadUrl() != null && !app.getDownloadUrl().equals("")) {
					btn_download.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							Uri u = Uri.parse(app.getDownloadUrl());
							Intent it = new Intent(Intent.ACTION_VIEW, u);
							startActivity(it);
						}
					});
				}
			}
		}

	}
}
