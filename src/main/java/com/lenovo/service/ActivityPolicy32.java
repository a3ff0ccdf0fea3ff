/*
 * Shows the warranty policy screen. onCreate sets the layout and calls initView, which wires the
 * back button, configures the WebView and starts LoadingServicePolicyTask. The task's constructor
 * opens the progress dialog on the calling thread. doInBackground fetches the policy from the data
 * provider and builds HTML into spContent, and onPostExecute either loads that HTML into the
 * WebView or toasts the error, then closes the dialog. spContent is written on the background
 * thread and read only after that work has returned.
 */
package com.lenovo.service;

import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.lenovo.service.data.DataFactory;
import com.lenovo.service.data.IDataProvider;
import com.lenovo.service.exception.SocketNotConnectException;
import com.lenovo.service.model.ModelServicePolicy;
import com.lenovo.service.view.GifView;

public class ActivityPolicy32 extends BaseActivity {

	private WebView webView;
	private TextView textView;
	private ProgressBar progressBar;
	private boolean isSecond;

	private ImageButton img_btn;

	private TextView title;

	private ImageView image_gif;
	private LinearLayout linear_gif;
	private GifView gv_failed;

	private ImageView image_gif_loading;
	private LinearLayout linear_gif_loading;
	private GifView gv_loading;

	private ActivityPolicy32 activity;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		activity = this;

		Log.i("FragmentPolicy", "FragmentPolicy_onCreate");
		setContentView(R.layout.fragment_policy);
		initView();

	}

	public void initView() {
		img_btn = (ImageButton) findViewById(R.id.btn_back);

		title = (TextView) findViewById(R.id.title);
		title.setText("保修政策");
		img_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		textView = (TextView) findViewById(R.id.fragment_policy_textcenter);
		webView = (WebView) findViewById(R.id.fragment_policy_webview);
		webView.getSettings().setBuiltInZoomControls(false);
		webView.getSettings().setJavaScriptEnabled(true);

		
		// The task is started after webView is assigned because onPostExecute loads into it, and
		// constructing the task opens the progress dialog at once.
		new LoadingServicePolicyTask(activity).execute();
	}

	public void onStart() {
		super.onStart();
		Log.i("FragmentPolicy", "FragmentPolicy__onStart");
	}

	public void onResume() {
		super.onResume();

		Log.i("FragmentPolicy", "FragmentPolicy_onResume");
	}

	public void onPause() {
		super.onPause();
		Log.i("FragmentPolicy", "FragmentPolicy_onPause");
	}

	public void onStop() {
		super.onStop();
		Log.i("FragmentPolicy", "FragmentPolicy__onStop");
	}

	public void onDestroy() {
		super.onDestroy();
		Log.i("FragmentPolicy", "FragmentPolicy__onDestroy");
	}

	private class LoadingServicePolicyTask extends
			AsyncTask<String, Void, String> {

		private IDataProvider provider = DataFactory.getInstance()
				.getDataProvider();
		private Context context;
		private String spContent;

		public LoadingServicePolicyTask(final Context context) {

			this.context = context;
			showProgressDialog(null, getResources().getString(
					R.string.service_policy_loading_msg));

			// Cancelling the dialog, for example with the back key, closes the whole screen, while
			// touches outside it are ignored so a stray tap cannot cancel the load.
			getProgressDialog().setCancelable(true);
			getProgressDialog().setCanceledOnTouchOutside(false);
			getProgressDialog().setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					finish();
				}
			});
		}

		/**
		 * Returns null on success and otherwise the message to show. A SocketNotConnectException
		 * keeps the default network-failure text. Any other exception passes its own message
		 * through, or keeps the default text when it has none.
		 */
		protected String doInBackground(String... params) {
			String error = "网络连接失败，请确认网络连接正常后重试！";
			try {
				// The activity is passed as the context, and a null policy means there is nothing
				// to show.
				ModelServicePolicy sp = provider.getServicePolicy(activity);
				if (sp != null) {
					// Puts the title, centred, above the content in one grey font; a title "A" and
					// content "B" give <font color='#5A5A5A'><div
					// align='center'>A</div><br>B</font>.
					spContent = "<font color='#5A5A5A'>" + "<div align='center'>"
							+ sp.getTitle() + "</div>" + "<br>"
							+ sp.getContent() + "</font>";
					error = null;
				} else {
					error = "暂无相关内容！";
				}
			} catch (SocketNotConnectException e) {
			} catch (Exception e) {
				if (e.getMessage() != null) {
					error = e.getMessage();
				}
			}
			return error;
		}

		@Override
		protected void onPostExecute(String err) {
	
				// An error that arrives while the activity is finishing is dropped, and the
				// message "abort request" is never toasted. In every branch the progress dialog is
				// dismissed at the end.
				if (err != null && !(activity.isFinishing())) {
					if (!err.equals("abort request")) {
						Toast.makeText(context, err, Toast.LENGTH_SHORT).show();
					}
				} else if (err == null) {
					webView.loadDataWithBaseURL("fake://", spContent,
							"text/html", "utf-8", "about:blank");
				}
			dismissProgressDialog();
		}
	}

}
