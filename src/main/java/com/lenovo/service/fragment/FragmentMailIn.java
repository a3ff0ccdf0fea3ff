/*
 * Shows a fixed remote repair page in a WebView, starting the load only once the fragment is both
 * visible and has its view. Either setUserVisibleHint or onCreateView triggers the load, whichever
 * runs when the other condition is already met, and each load also starts a RecordFuncHitTask that
 * records one use in the background. MyWebViewClient switches two overlay panels that onCreateView
 * sets up: a loading animation that stays up until the page finishes, and a failure panel shown on
 * a load or SSL error. Tapping the failure panel hides it and repeats the same load and record.
 * Links tapped inside the page open in another app, not in this WebView.
 */
package com.lenovo.service.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lenovo.lps.reaper.sdk.AnalyticsTracker;
import com.lenovo.service.BaseFragment;
import com.lenovo.service.R;
import com.lenovo.service.data.DataFactory;
import com.lenovo.service.data.IDataProvider;
import com.lenovo.service.data.Util;
import com.lenovo.service.exception.SocketNotConnectException;
import com.lenovo.service.view.GifView;

public class FragmentMailIn extends BaseFragment {
	private WebView webView;

	private GifView gv_loading;
	/**
	 * Every load path (visibility change, view creation, retry tap) loads this same address.
	 */
	private final static String url = "http://m.service-center.example/SendRepairForApp.aspx";
	private View mMainView;
	/**
	 * Set in onCreate, before onCreateView builds the GifViews and tasks that are given it.
	 */
	private FragmentActivity activity;
	private GifView gv_failed;
	private ImageView image_gif_loading;
	private ImageView image_gif;
	private LinearLayout linear_gif_loading;
	private LinearLayout linear_gif;
	private ProgressBar progressBar;
	private TextView textView;

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		// webView stays null until onCreateView runs, so a hint that arrives earlier is skipped
		// here and onCreateView starts the load through getUserVisibleHint instead; each later
		// visible hint reloads the page and records another hit.
		if (isVisibleToUser && webView != null) {
			webView.loadUrl(url);
			new RecordFuncHitTask(activity).execute();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activity = getActivity();
		Log.i("FragmentMailIn", "FragmentMailIn_onCreate");
	}

	@SuppressLint({ "SetJavaScriptEnabled", "NewApi" })
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Log.i("FragmentMailIn", "FragmentMailIn_onCreateView");
		mMainView = inflater.inflate(R.layout.fragment_mail_in, container,
				false);

		image_gif_loading = (ImageView) mMainView
				.findViewById(R.id.fragment_use_loading_img);
		linear_gif_loading = (LinearLayout) mMainView
				.findViewById(R.id.fragment_use_loading_ll);
		// The loading panel starts visible so the animation covers the WebView until
		// onPageFinished or an error callback hides it.
		gv_loading = new GifView(activity);
		gv_loading.setGifImage(Util.getGifImageLoadingRandom());
		gv_loading.setAsBackground(image_gif_loading);
		linear_gif_loading.setVisibility(View.VISIBLE);

		image_gif = (ImageView) mMainView
				.findViewById(R.id.fragment_use_failed_img);
		linear_gif = (LinearLayout) mMainView
				.findViewById(R.id.fragment_use_failed_ll);
		gv_failed = new GifView(activity);
		gv_failed.setAsBackground(image_gif);
		textView = (TextView) mMainView
				.findViewById(R.id.fragment_policy_textcenter);
		// Wraps the refresh string in an HTML u tag so the label is shown underlined.
		textView.setText(Html.fromHtml("<u>" + getString(R.string.refresh)
				+ "</u>"));
		// Retry puts the panels back into their loading state before reloading, so the client
		// callbacks can hide the animation again when this attempt finishes or fails.
		linear_gif.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				linear_gif.setVisibility(View.GONE);
				textView.setVisibility(View.GONE);
				linear_gif_loading.setVisibility(View.VISIBLE);
				webView.loadUrl(url);
				new RecordFuncHitTask(activity).execute();

			}
		});

		webView = (WebView) mMainView.findViewById(R.id.fragment_mailIn_webview);// 获取WebView对象
		webView.getSettings().setBuiltInZoomControls(false);
		webView.getSettings().setJavaScriptEnabled(true);// 设置允许执行JS脚本
		// The client is attached before the loadUrl below so that finish and error callbacks for
		// the first load already reach the overlay panels.
		webView.setWebViewClient(new MyWebViewClient());
		// Handles a fragment that was marked visible before its view existed, a case
		// setUserVisibleHint skipped because webView was still null.
		if (getUserVisibleHint()) {
			webView.loadUrl(url);
			new RecordFuncHitTask(activity).execute();
		}
		return mMainView;
	}

	@Override
	public void onStart() {
		super.onStart();
		Log.i("FragmentMailIn", "FragmentMailIn_onStart");
	}

	@Override
	public void onResume() {
		super.onResume();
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

	// 网页加载过程中执行的
	public class MyWebViewClient extends WebViewClient {

		/**
		 * Only the loading panel is hidden here; the failure panel keeps whatever visibility an
		 * error callback gave it.
		 */
		@Override
		public void onPageFinished(WebView view, String url) {
			linear_gif_loading.setVisibility(View.GONE);
			super.onPageFinished(view, url);
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
		}

		@Override
		public void onLoadResource(WebView view, String url) {
			super.onLoadResource(view, url);
		}

		/**
		 * On a load error the loading animation is replaced by the tappable failure panel, which
		 * is the only way to retry from this screen.
		 */
		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			linear_gif_loading.setVisibility(View.GONE);
			linear_gif.setVisibility(View.VISIBLE);
			super.onReceivedError(view, errorCode, description, failingUrl);
		}

		/**
		 * SSL errors show the same failure panel; the WebViewClient default in super cancels the
		 * load instead of proceeding.
		 */
		@Override
		public void onReceivedSslError(WebView view,
				SslErrorHandler handler,
				SslError error) {
			linear_gif_loading.setVisibility(View.GONE);
			linear_gif.setVisibility(View.VISIBLE);
			super.onReceivedSslError(view, handler, error);
		}

		/**
		 * Returning true for every URL keeps all navigation out of this WebView: the link is sent
		 * as ACTION_VIEW to another app, and if starting it throws, for example when no app can
		 * handle it, a no-browser tip is shown instead.
		 */
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			try {
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
				startActivity(intent);
			}catch(Exception e) {
				Util.showTipsNoBrowser(activity);
			}
			
			return true;
		}
	}

	/**
	 * Records one use of this feature with the data provider on a background thread, tagged with a
	 * fixed feature label and the phone model.
	 */
	private class RecordFuncHitTask extends AsyncTask<String, Void, String> {

		private IDataProvider provider;
		private Context context;

		public RecordFuncHitTask(Context context) {
			// The provider is looked up when the task is built, on the thread that calls the
			// constructor.
			provider = DataFactory.getInstance().getDataProvider();
			this.context = context;
		}

		@Override
		protected String doInBackground(String... params) {
			// Starts as the network-failure message, which is returned when
			// SocketNotConnectException is caught because that catch leaves it unchanged; success
			// sets it to null, and any other exception returns its own message, which may be null.
			String err = "网络连接失败，请确认网络连接正常后重试！";
			try {
				provider.recordFuncHit(context,
						"寄修服务", Util.GET_PHONE_MODEL());
				err = null;
			} catch (SocketNotConnectException e) {

			} catch (Exception e) {
				err = e.getMessage();
			}
			return err;
		}

		@Override
		protected void onPostExecute(String err) {
		}
	}

}
