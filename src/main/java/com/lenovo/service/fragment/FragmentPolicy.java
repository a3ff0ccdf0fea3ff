/*
 * Shows a service-policy text fetched from the data provider, rendered as HTML in a WebView behind
 * a loading panel and a tappable failure panel. A load starts from setUserVisibleHint once the
 * view exists, from onCreateView when the fragment is already visible, or from a tap on the
 * failure panel. LoadingServicePolicyTask builds an HTML string on a background thread and, back
 * on the main thread, either loads it into the WebView or reveals the failure panel and its
 * refresh label, hiding the loading panel in both cases.
 */
package com.lenovo.service.fragment;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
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
import com.lenovo.service.model.ModelServicePolicy;
import com.lenovo.service.view.GifView;

public class FragmentPolicy extends BaseFragment {
	private WebView webView;

	private View mMainView;
	private ProgressBar progressBar;
	private TextView textView;
	private boolean isSecond;
	private FragmentActivity activity;
	private GifView gv_loading;
	private GifView gv_failed;
	private ImageView image_gif_loading;
	private ImageView image_gif;
	private LinearLayout linear_gif_loading;
	private LinearLayout linear_gif;

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		// mMainView is null until onCreateView, so early hints are skipped and onCreateView's
		// getUserVisibleHint check starts the load; every later visible hint fetches the policy
		// again.
		if (isVisibleToUser && mMainView != null) {
			new LoadingServicePolicyTask(activity).execute();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activity = getActivity();
		Log.i("FragmentPolicy", "FragmentPolicy_onCreate");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Log.i("FragmentPolicy", "FragmentPolicy__onCreateView");
		mMainView = inflater.inflate(R.layout.fragment_policy, container, false);
		textView = (TextView) mMainView.findViewById(R.id.fragment_policy_textcenter);
		image_gif_loading = (ImageView) mMainView
				.findViewById(R.id.fragment_use_loading_img);
		linear_gif_loading = (LinearLayout) mMainView
				.findViewById(R.id.fragment_use_loading_ll);
		gv_loading = new GifView(activity);
		gv_loading.setGifImage(Util.getGifImageLoadingRandom());
		gv_loading.setAsBackground(image_gif_loading);
		// Visible from the start so the animation covers the empty WebView until onPostExecute
		// hides it.
		linear_gif_loading.setVisibility(View.VISIBLE);

		image_gif = (ImageView) mMainView
				.findViewById(R.id.fragment_use_failed_img);
		linear_gif = (LinearLayout) mMainView
				.findViewById(R.id.fragment_use_failed_ll);
		gv_failed = new GifView(activity);
		gv_failed.setAsBackground(image_gif);
		// The refresh label is underlined through an HTML u tag; it stays in the layout until
		// onPostExecute shows it on failure.
		textView.setText(Html.fromHtml("<u>"+getString(R.string.refresh)+"</u>"));
		
		// Retry returns the panels to the loading state before starting a new task, whose
		// onPostExecute sets them again.
		linear_gif.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				linear_gif_loading.setVisibility(View.VISIBLE);
				textView.setVisibility(View.GONE);
				linear_gif.setVisibility(View.GONE);
				new LoadingServicePolicyTask(activity).execute();
			}
		});

		webView = (WebView) mMainView.findViewById(R.id.fragment_policy_webview);// 获取WebView对象
		webView.getSettings().setBuiltInZoomControls(false);
		webView.getSettings().setJavaScriptEnabled(true);// 设置允许执行JS脚本
		// Covers a fragment that was already visible before its view existed, which
		// setUserVisibleHint skipped.
		if (getUserVisibleHint()) {
			new LoadingServicePolicyTask(activity).execute();
		}
		return mMainView;
	}

	@Override
	public void onStart() {
		super.onStart();
		Log.i("FragmentPolicy", "FragmentPolicy__onStart");
	}

	@Override
	public void onResume() {
		super.onResume();
		AnalyticsTracker.getInstance().trackPageResume("FragmentPolicy");

		Log.i("FragmentPolicy", "FragmentPolicy_onResume");
	}

	@Override
	public void onPause() {
		super.onPause();
		AnalyticsTracker.getInstance().trackPagePause("FragmentPolicy");

		Log.i("FragmentPolicy", "FragmentPolicy_onPause");
	}

	@Override
	public void onStop() {
		super.onStop();
		Log.i("FragmentPolicy", "FragmentPolicy__onStop");
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		Log.i("FragmentPolicy", "FragmentPolicy__onDestroy");
	}

	private class LoadingServicePolicyTask extends
			AsyncTask<String, Void, String> {
		private IDataProvider provider;
		private Context context;
		/**
		 * Written in doInBackground and read in onPostExecute; AsyncTask makes the background
		 * write visible to the main-thread callback.
		 */
		private String spContent;

		public LoadingServicePolicyTask(Context context) {
			provider = DataFactory.getInstance().getDataProvider();
			this.context = context;
		}

		@Override
		protected String doInBackground(String... params) {
			// Stays as the network-failure message when SocketNotConnectException is caught, since
			// that catch leaves it unchanged.
			String err = "网络连接失败，请确认网络连接正常后重试！";
			try {
				ModelServicePolicy sp = provider.getServicePolicy(activity);
				// A null policy yields a no-content message instead of an exception, so it reaches
				// the failure panel like a network error.
				if (sp != null) {
					// The centred title and the content share one grey font tag, and both are
					// inserted into the markup as the provider returned them.
					spContent = "<font color='#5A5A5A'><div align='center'>" + sp.getTitle() + "</div><br>"
							+ sp.getContent()+"</font>";
					err = null;
				} else {
					err = "暂无相关内容！";
				}

			} catch (SocketNotConnectException e) {

			} catch (Exception e) {
				// A null exception message keeps the default text, so err is non-null after any
				// exception and onPostExecute takes the failure path.
				if (e.getMessage() != null) {
					err = e.getMessage();
				}
			}
			return err;
		}

		@Override
		protected void onPostExecute(String err) {
			// The failure panel and refresh label are revealed only while the activity is not
			// finishing.
			if (err != null && !activity.isFinishing()) {
				linear_gif.setVisibility(View.VISIBLE);
				textView.setVisibility(View.VISIBLE);
				isSecond = true;
			} else if (err == null) {
				// Renders the built HTML string directly with a custom base URL, UTF-8 encoding
				// and about:blank as the history URL.
				webView.loadDataWithBaseURL("fake://", spContent, "text/html",
						"utf-8", "about:blank");
			}
			// Runs for every outcome, including the finishing case, so the loading animation is
			// hidden after each completed task.
			linear_gif_loading.setVisibility(View.GONE);

		}
	}

}
