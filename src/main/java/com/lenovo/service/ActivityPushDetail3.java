/*
 * Shows one push message in a WebView built in code. onCreate reads the title, type, id, fid and
 * backToLaunch extras and, for two notification types, marks the message read in the default
 * SharedPreferences. It then starts LoadingPushDetailTask, which shows a progress dialog and
 * fetches the message by fid on a background thread into the push and content fields.
 * onPostExecute either loads content into the WebView, whose onPageFinished closes the dialog, or
 * shows an alert whose OK button finishes the activity. Tapped links open outside the app, and the
 * back key can lead to LaunchActivity.
 */
package com.lenovo.service;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences.Editor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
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
import com.lenovo.service.model.ModelPushInfo;

public class ActivityPushDetail3 extends BaseActivity {

	private ImageButton btnBack;
	private TextView tv_title;

	private WebView webView;
	private String content;
	private int id;
	private ModelPushInfo push;
	private int fid;

	private boolean backToLaunch;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The no-title feature has to be requested before setContentView, or Android throws.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.push_detail32);

		LinearLayout layout = (LinearLayout) this
				.findViewById(R.id.push_detail_layout);
		webView = new WebView(this);

		final Intent itent = this.getIntent();

		final String title = itent.getStringExtra("title");
		final int type = itent.getIntExtra("type", -1);

		tv_title = ((TextView) findViewById(R.id.push_detail_title));
		// A missing or empty title extra keeps the layout's own title text.
		if (title != null && !"".equals(title))
			tv_title.setText(title);
		webView.getSettings().setBuiltInZoomControls(false);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setLayoutParams(new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.FILL_PARENT));
		layout.addView(webView);

		webView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, String url) {
				dismissProgressDialog();
				super.onPageFinished(view, url);
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Every tapped link is passed through Util.filterIMEI and handed to another app as
				// ACTION_VIEW, and returning true keeps the WebView from navigating itself. Any
				// exception, such as no app handling the intent, shows the no-browser tip instead.
				try {
					Uri u = Uri
							.parse(Util.filterIMEI(ActivityPushDetail3.this, url));
					Intent it = new Intent(Intent.ACTION_VIEW, u);
					startActivity(it);
				} catch (Exception e) {
					Util.showTipsNoBrowser(ActivityPushDetail3.this);
				}
				return true;
			}
		});

		// Returning true consumes long presses so that the WebView's own long-press handling never
		// runs.
		webView.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				// refuse it, if the action is onLongClick
				return true;
			}
		});

		btnBack = (ImageButton) findViewById(R.id.btn_back);
		btnBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		setClearParameter(R.id.root_push_detail, null, null);
		try {
			// Both ids default to 0 when the extra is absent; id keys the read flag below, while
			// fid is the id sent in the request.
			this.id = this.getIntent().getIntExtra("id", 0);
			this.fid = this.getIntent().getIntExtra("fid", 0);
			backToLaunch = this.getIntent().getBooleanExtra("backToLaunch",
					false);

			// Save state of 'push message read'.
			switch (type) {
			// Only the LeFen class and benefit types mark the message read. Any other type, including -1 when the
			// extra is missing, leaves the flag untouched. For id 15 the key is
			// "is_push_msg_read_15".
			case Constants.NOTIFICATION_TYPE_LEFEN_CLASS:
				Editor edit = PreferenceManager.getDefaultSharedPreferences(
						this).edit();
				edit.putBoolean("is_push_msg_read_" + id, true);
				edit.commit();
				break;
			case Constants.NOTIFICATION_TYPE_LEFEN_BENEFIT:
				Editor edit1 = PreferenceManager.getDefaultSharedPreferences(
						this).edit();
				edit1.putBoolean("is_push_msg_read_" + id, true);
				edit1.commit();
				break;
			}

			new LoadingPushDetailTask(this).execute();
		} catch (Exception e) {

		}

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back finishes this screen and, when the backToLaunch extra was true, then opens
		// LaunchActivity; returning false leaves the event unconsumed.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			this.finish();
			if (backToLaunch) {
				Intent intent = new Intent();
				intent.setClass(this, LaunchActivity.class);
				startActivity(intent);
			}
			return false;
		} else
			return super.onKeyDown(keyCode, event);

	}

	/**
	 * Wraps dismissProgressDialog so that the dialog can be closed through an Invoker instance.
	 */
	class Invoker {
		public void dismissAlert() {
			dismissProgressDialog();
		}
	}

	private class LoadingPushDetailTask extends
			AsyncTask<String, Void, String> {

		private IDataProvider provider = DataFactory.getInstance()
				.getDataProvider();
		private Context context;
		private long showAlertTime;
		private String title = "";

		public LoadingPushDetailTask(final Context context) {

			this.context = context;

			showProgressDialog(null, "正在加载，请稍候...");
			// Records when the dialog opened so that onPostExecute can measure how long it has
			// been visible.
			showAlertTime = System.currentTimeMillis();
			getProgressDialog().setCancelable(true);
			getProgressDialog().setCanceledOnTouchOutside(false);
			// Cancelling asks the provider to abort its request and closes the screen, and touches
			// outside the dialog cannot cancel it.
			getProgressDialog().setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					provider.abortRequest();
					finish();
				}
			});
		}

		@Override
		protected String doInBackground(String... params) {
			String error = "网络连接失败，请确认网络连接正常后重试！";
			try {
				// push and content are activity fields, written here on the background thread and
				// read in onPostExecute.
				push = provider
						.getPushContentV3(context, fid+ "");

				if (push != null) {
					// A title "T" and content "C" give <div align='center'><b><font
					// color='#000000'>T<font color='#5A5A5A'></b></div>C</font>.
					content = "<div align='center'><b><font color='#000000'>" + push.getTitle()
							+ "<font color='#5A5A5A'></b></div>" + push.getContent()
							+ "</font>";
					title = push.getTitle();
					error = null;
				} else {
					error = "暂无相关内容！";
				}

			} catch (SocketNotConnectException e) {

			} catch (Exception e) {
				// A SocketNotConnectException keeps the default network-failure text, and any
				// other exception replaces it with its own message when it has one.
				if (e.getMessage() != null) {
					error = e.getMessage();
				}
			}
			return error;
		}

		@Override
		protected void onPostExecute(String err) {

			// A result within 2000 ms of the dialog opening holds the UI thread for 500 ms first;
			// a result after 300 ms is therefore handled at about 800 ms.
			if (System.currentTimeMillis() - showAlertTime < 2000) {
				try {
					Thread.sleep(500);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}

			// Nothing is shown once the activity is finishing, as it is after the dialog has been
			// cancelled.
			if (!(ActivityPushDetail3.this.isFinishing())) {

				// Only the no-content and network-failure messages raise an alert, and its OK
				// button closes the screen. Other messages only close the loading dialog.
				if (err != null) {
					if (err.equals("暂无相关内容！")
							|| err.contains("网络连接失败")) {
						new AlertDialog.Builder(context)
								.setTitle("提示")
								.setMessage(err)
								.setPositiveButton(
										"确定",
										new DialogInterface.OnClickListener() {
											@Override
											public void onClick(
													DialogInterface dialog,
													int which) {
												finish();
											}
										}).show();
					} else {
						dismissProgressDialog();
					}
				} else if (content != null && !content.trim().equals("")
						&& !content.trim().equals("null")) {
					webView.loadDataWithBaseURL("fake://", content,
							"text/html", "utf-8", "about:blank");

					// Records a "push_detail" track event carrying the message title.
					Util.SendTrack(context, "push_detail", title);
				} else {
					new AlertDialog.Builder(context).setTitle("提示")
							.setMessage("暂无相关内容！")
							.setPositiveButton("确定", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									finish();
								}
							}).show();
				}
			}
		}

	}
}
