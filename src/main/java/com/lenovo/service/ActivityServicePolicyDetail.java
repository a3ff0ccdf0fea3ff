/*
 * Shows a service policy page. onCreate embeds a WebView built in code, then starts a background
 * task that fetches the policy from the shared data provider while a cancelable progress dialog is
 * shown. The task writes the rendered HTML to spContent and returns null on success or an error
 * message otherwise. onPostExecute then either loads spContent into the WebView and sends a
 * tracking event, or shows an alert that finishes the activity. Cancelling the progress dialog
 * aborts the provider request and closes the screen.
 */
package com.lenovo.service;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.lenovo.service.data.DataFactory;
import com.lenovo.service.data.IDataProvider;
import com.lenovo.service.data.Util;
import com.lenovo.service.exception.SocketNotConnectException;
import com.lenovo.service.model.ModelServicePolicy;

@SuppressLint("NewApi")
@SuppressWarnings("deprecation")
public class ActivityServicePolicyDetail extends BaseActivity{

	private ImageButton btnBack;
	private WebView webView;
	private String spContent;
	
	@SuppressLint("SetJavaScriptEnabled")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		// The no-title feature has to be requested before setContentView installs the layout, or
		// the window rejects it.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.service_policy_detail);
				
		LinearLayout layout = (LinearLayout) findViewById(R.id.sp_layout);
		// The WebView is created here rather than taken from the layout, and is added to sp_layout
		// below, filling it in both directions.
		webView = new WebView(this);
		webView.getSettings().setBuiltInZoomControls(false);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setLayoutParams(new ViewGroup.LayoutParams(
	            android.view.ViewGroup.LayoutParams.FILL_PARENT, 
	            android.view.ViewGroup.LayoutParams.FILL_PARENT));
		// consume long clicks so no text selection / context menu appears
		webView.setOnLongClickListener(new View.OnLongClickListener() {
			
			@Override
			public boolean onLongClick(View v) {				
				return true;
			}
		});
		layout.addView(webView);
		
		btnBack = (ImageButton) findViewById(R.id.sp_btn_back);
		btnBack.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		setClearParameter(R.id.root_service_policy_detail, null, null);
		// The task constructor shows the progress dialog, so the dialog appears on the UI thread
		// before execute starts the background fetch.
		new LoadingServicePolicyTask(this).execute();
	}

	@Override
	public void onBackPressed() {
		finish();
	}
	
	private class LoadingServicePolicyTask extends AsyncTask<String, Void, String> {
		
		private IDataProvider provider = DataFactory.getInstance().getDataProvider();
		private Context context;

		public LoadingServicePolicyTask(Context context) {
			super();
			this.context = context;
			
			showProgressDialog(null,
					getResources().getString(
							R.string.service_policy_loading_msg));
			getProgressDialog().setCancelable(true);
			getProgressDialog().setCanceledOnTouchOutside(false);
			getProgressDialog().setOnCancelListener(new DialogInterface.OnCancelListener() {
	
				@Override
				public void onCancel(DialogInterface dialog) {
					// Cancelling stops the pending provider request and closes the screen, so
					// onPostExecute later sees isFinishing and shows no alert.
					provider.abortRequest();
					finish();
				}
			});
		}

		@Override
		protected String doInBackground(String... params) {
			
			// Starts as the network failure message and keeps it if SocketNotConnectException is
			// caught. It becomes null on success, the empty-content message for a null policy, or
			// the exception text for any other exception.
			String err = "网络连接失败，请确认网络连接正常后重试！";
			
			try {
				ModelServicePolicy sp = provider.getServicePolicy(ActivityServicePolicyDetail.this);
				
				if (sp != null) {
					// The title is centred above the content, and both sit inside one grey font
					// tag. onPostExecute reads this HTML back.
					spContent = "<font color='#5A5A5A'><div align='center'>" + sp.getTitle() + "</div><br>"
			                 + sp.getContent() + "</font>";
					err = null;
				} else {
					err = "暂无相关内容！";
				}
				
			} catch (SocketNotConnectException e) {
				
			} catch (Exception e) {
				err = e.getMessage() != null ? e.getMessage() : e.toString();
			}
			
			return err;
		}

		@Override
		protected void onPostExecute(String err) {
			
			if (err != null && !ActivityServicePolicyDetail.this.isFinishing()) {
				
				// Only the empty-content and network-failure messages get an alert that closes the
				// screen. Any other exception text just ends with the progress dialog dismissed.
				if (err.equals("暂无相关内容！") || err.contains("网络连接失败")) {
					Util.getDialogByApiLevel(context)
							.setTitle("提示")
							.setMessage(err)
							.setPositiveButton("确定",
									new DialogInterface.OnClickListener() {

										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
											finish();
										}
									}).show();
				}
			} else if (err == null) {
				                
				// The string is loaded as UTF-8 HTML with a placeholder base URL and about:blank
				// as the history URL.
				ActivityServicePolicyDetail.this.webView.loadDataWithBaseURL(
						"fake://",
						spContent, "text/html", "utf-8", "about:blank");
				try {
					// A tracking failure is only logged, so it cannot stop the loaded page from
					// showing.
					Util.SendTrack(context, "policy", Util.GET_PHONE_MODEL());
				} catch (Exception e) {
					Log.e("ActivityServicePolicyDetail", String.valueOf(e.getMessage()));
				}
			}
			
			// This runs on every path, including after an error alert, so the progress dialog is
			// always dismissed.
			ActivityServicePolicyDetail.this.dismissProgressDialog();
		}
	}
}
