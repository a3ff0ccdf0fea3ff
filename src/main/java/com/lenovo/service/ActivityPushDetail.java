/*
 * Shows one push message in a WebView. onCreate builds the WebView, reads an integer id from the
 * launching Intent's data URI, cancels the matching notification when that URI contains "notify",
 * and starts LoadingPushDetailTask. The task opens a cancellable progress dialog in its
 * constructor and fetches the message on a background thread into the shared push and content
 * fields. onPostExecute then either shows an alert whose button finishes the activity, or loads
 * the built HTML. The WebView client closes the progress dialog once that HTML has rendered.
 */
package com.lenovo.service;

import android.app.AlertDialog;
import android.app.NotificationManager;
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

import com.lenovo.service.data.DataFactory;
import com.lenovo.service.data.IDataProvider;
import com.lenovo.service.data.Util;
import com.lenovo.service.exception.SocketNotConnectException;
import com.lenovo.service.model.ModelPushInfo;

/**
 * 乐推送
 */
public class ActivityPushDetail extends BaseActivity {
	// 定义变量
	private int id;// 乐推送 id

	/**
	 * Set by the background task and null when the provider finds nothing.
	 */
	private ModelPushInfo push;// 乐推送内容
	// 控件
	private ImageButton btnBack;// 返回按钮

	// WebView组件
	private WebView webView;
	// 显示String格式的内容
	private String content;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Must run before setContentView, because window features can't be requested once content
		// has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);// 设置无标题
		super.onCreate(savedInstanceState);
		setContentView(R.layout.push_detail);

		// 申请对WebView引用
		LinearLayout layout = (LinearLayout) findViewById(R.id.push_detail_layout);
		// Created in code and added to the layout container; MATCH_PARENT on both axes makes it
		// fill that container.
		webView = new WebView(this);
		webView.getSettings().setBuiltInZoomControls(false);// 屏蔽缩放控件
		webView.getSettings().setJavaScriptEnabled(true);// 支持js脚本
		webView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		layout.addView(webView);// 加入布局
		// 设置资讯连接网页化
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, String url) {
				// On success the progress dialog opened by LoadingPushDetailTask is closed here,
				// after rendering, not in onPostExecute.
				dismissProgressDialog();
			}

			// Returning true stops the WebView from navigating; each tapped link goes to whatever
			// app handles ACTION_VIEW for it, and the tap is dropped if none does.
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// 链接交由外部浏览器打开
				Uri u = Uri.parse(url);
				Intent it = new Intent(Intent.ACTION_VIEW, u);
				try {
					startActivity(it);
				} catch (ActivityNotFoundException e) {
				}
				return true;
			}
		});
		// 设置WebView长按无反应(屏蔽其效果)
		webView.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				// Consuming the long press means the WebView's own long-press handling never runs.
				return true;
			}
		});

		// 申请控件引用
		btnBack = (ImageButton) findViewById(R.id.push_detail_btn_back);// 返回按钮
		// 注册返回按钮的监听事件
		btnBack.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();// 返回
			}
		});

		setClearParameter(R.id.root_push_detail, null, null);

		try {
			// Expects a data URI such as ...?id=42, which gives id 42. A missing URI, a missing
			// parameter or a non-numeric value throws, and the empty catch then leaves the screen
			// blank with no task started.
			id = Integer.parseInt(getIntent().getData().getQueryParameter("id"));
			// 从通知栏进入时，清除对应的通知
			if (getIntent().getDataString().contains("notify")) {
				// 取消通知栏
				NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
				// The push id is also used as the notification id, so the notification whose id
				// equals the push id is removed.
				notificationManager.cancel(id);
			}
			new LoadingPushDetailTask(this).execute();
		} catch (Exception e) {
		}
	}

	/**
	 * 点击后退键会直接退出
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back finishes at once and skips the superclass handler; other keys get the default
		// handling.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			this.finish();
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}

	// 关闭进度框
	class Invoker {
		public void dismissAlert() {
			dismissProgressDialog();
		}
	}

	/**
	 * 加载乐推送内容
	 */
	private class LoadingPushDetailTask extends AsyncTask<String, Void, String> {
		// Provider对象
		private IDataProvider provider = DataFactory.getInstance().getDataProvider();
		// 上下文
		private Context context;
		// 进度框显示的时间
		private long showAlertTime;
		private String title = "";

		/**
		 * Runs on the UI thread before execute(), so the dialog is already showing when the
		 * background work starts; cancelling it aborts the provider request and closes the screen.
		 */
		public LoadingPushDetailTask(Context context) {
			this.context = context;
			showProgressDialog(null, "正在加载，请稍候...");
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
			// The network-failure text is the default and is cleared only on a successful fetch,
			// so a SocketNotConnectException still returns it.
			String err = "网络连接失败，请确认网络连接正常后重试！";
			try {
				push = provider.getPushContent(context, id + "");// 取得乐推送内容
				if (push != null) {
					// The title is centred and black, with the time below it; the grey font tag
					// opened here covers the time and the body until the final closing tag.
					content = "<div align='center'><b><font color='#000000'>" + push.getTitle()
							+ "<font color='#5A5A5A'></b><br><br>" + push.getTime() + "</div><br>" + push.getContent() + "</font>";
					title = push.getTitle();
					err = null;
				} else {
					err = "暂无相关内容！";
				}
			} catch (SocketNotConnectException e) {
				// 中断请求不做处理
			} catch (Exception e) {
				// 得到捕获到异常
				if (e.getMessage() != null) {
					// A null exception message keeps the default network-failure text.
					err = e.getMessage();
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
				// Any other text is replaced by the network-failure message, so the check below
				// always passes and every error ends in an alert that finishes the activity.
				if (!err.equals("暂无相关内容！") && !err.contains("网络连接失败")) {
					err = "网络连接失败，请确认网络连接正常后重试！";
				}
				if (err.equals("暂无相关内容！") || err.contains("网络连接失败")) {
					// 弹出消息提醒
					new AlertDialog.Builder(context).setTitle("提示").setMessage(err).setPositiveButton("确定", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							ActivityPushDetail.this.finish();
						}
					}).show();
				}
			} else {
				if (content == null || content.trim().equals("") || content.trim().equals("null")) {
					new AlertDialog.Builder(context).setTitle("提示").setMessage("暂无相关内容！").setPositiveButton("确定", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							ActivityPushDetail.this.finish();
						}
					}).show();
					return;
				}
				// The HTML is loaded as inline data; when it finishes, onPageFinished above closes
				// the progress dialog.
				webView.loadDataWithBaseURL("fake://", content, "text/html", "utf-8", "about:blank");
				Util.SendTrack(context, "push_detail", title);
			}
		}

	}
}
