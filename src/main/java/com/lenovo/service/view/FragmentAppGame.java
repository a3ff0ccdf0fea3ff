/*
 * Shows a grid of recommended apps from the data provider and loads more pages as the user scrolls
 * near the end. onCreateView inflates the layout, shows a cancellable progress dialog and starts
 * LoadingRecommendAppListTask, which fills appList in the background and then binds the adapter on
 * the UI thread. Later scrolls call loadRemnantListItem, which fetches more on a plain thread and
 * reports back through iHandler by way of notifyDataChange. The isLoading flag is set before each
 * fetch and cleared by the handler, so only one page request runs at a time. An error or an empty
 * first result shows a toast and finishes the host activity.
 */
package com.lenovo.service.view;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.GridView;
import android.widget.Toast;

import com.lenovo.service.BaseFragment;
import com.lenovo.service.R;
import com.lenovo.service.adapter.RecommendAppAdapter;
import com.lenovo.service.data.DataFactory;
import com.lenovo.service.data.IDataProvider;
import com.lenovo.service.data.Util;
import com.lenovo.service.exception.SocketNotConnectException;
import com.lenovo.service.model.ModelRecommendAppList;

public class FragmentAppGame extends BaseFragment {
	private final static int LOAD_MORE_ACC = 1;
	private final static int SHOW_ERR_MSG = LOAD_MORE_ACC + 1;
	private Activity activity;
	private RecommendAppAdapter adapter;
	private GridView gv;
	private ModelRecommendAppList appList;
	private boolean isLoading;
	private int type;
	private View mMainView;
	/**
	 * Created with no looper argument, so it binds to the looper of the thread that constructs the
	 * fragment; the worker thread's results are therefore applied there, not on the worker.
	 */
	private Handler iHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// The adapter was built on appList, so refreshing it shows whatever the provider call
			// left in that list.
			case LOAD_MORE_ACC:
				adapter.notifyDataSetChanged();
				isLoading = false;
				break;
			case SHOW_ERR_MSG:
				CustomToast.makeText(activity, msg.obj.toString(),
						Toast.LENGTH_SHORT).show();
				isLoading = false;
				break;
			}
			super.handleMessage(msg);
		}
	};

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		Log.i("TabHost", "FragmentAppGame__onAttach");
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.i("TabHost", "FragmentAppGame__onCreate");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Log.i("TabHost", "FragmentAppGame__onCreateView");
		activity = getActivity();
		mMainView = inflater.inflate(R.layout.fragment_app_games, container,
				false);
		initeViews(mMainView);
		return mMainView;
	}

	private void initProgress() {
		// Pressing back cancels the dialog and finishes the whole host activity, while touching
		// outside it does nothing.
		showProgressDialog(null, "努力加载中...");
		getProgressDialog().setOnCancelListener(new OnCancelListener() {
			public void onCancel(DialogInterface dialog) {
				getActivity().finish();
			}
		});
		getProgressDialog().setCancelable(true);
		getProgressDialog().setCanceledOnTouchOutside(false);
	}

	private void initeViews(View v) {
		initProgress();
		gv = (GridView) v.findViewById(R.id.gv_recommend_app);
		gv.setOnScrollListener(new OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {

			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// Lists under 10 items never page. The inner check gates paging near the end, for
				// example 12 first + 6 visible = 18 = 20 - 2.
				if (totalItemCount >= 10) {
					// totalItemCount can reach 10 only after the task has set the adapter, so
					// adapter and appList are non-null here. Paging stops once the adapter holds
					// getTotalSize items, for example 40 of 40.
					if (firstVisibleItem + visibleItemCount >= totalItemCount - 2
							&& adapter.getCount() < appList.getTotalSize()) {
						Log.e("acc", new StringBuilder().append(
								adapter.getCount()).append(".........").append(
								appList.getTotalSize()).toString());
						// The guards in loadRemnantListItem decide whether a request starts.
						loadRemnantListItem();
					}
				}
			}
		});
		gv.setScrollingCacheEnabled(false);
		// Runs on each view creation, so a recreated view reloads the first page from scratch.
		new LoadingRecommendAppListTask(activity).execute();
	}

	private void loadRemnantListItem() {
		// appList is null until the first load succeeds, and the provider's hasMore flag ends
		// paging.
		if (appList != null && appList.isHasMore() && !isLoading) {
			// Set before the thread starts, so the onScroll calls that keep arriving during the
			// fetch fall through the guard.
			isLoading = true;
			new Thread() {
				@Override
				public void run() {
					// If this throws, an error message is posted and the handler clears isLoading
					// so later scrolls can try again.
					try {
						DataFactory
								.getInstance()
								.getDataProvider()
								.getRecommentAppList(activity, appList);
						notifyDataChange(LOAD_MORE_ACC, "");
					} catch (Exception e) {
						notifyDataChange(SHOW_ERR_MSG, e.getMessage() != null ? e.getMessage()
								: "网络连接失败，请确认网络连接正常后重试！");
					}
				}
			}.start();
		}
	}

	/**
	 * The message carries an empty string on success and the error text otherwise; it can be sent
	 * from any thread.
	 */
	private void notifyDataChange(int type, String errMsg) {
		Message msg = iHandler.obtainMessage();
		msg.what = type;
		msg.obj = errMsg;
		iHandler.sendMessage(msg);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		Log.i("TabHost", "FragmentAppGame__onActivityCreated");
	}

	@Override
	public void onStart() {
		super.onStart();
		Log.i("TabHost", "FragmentAppGame__onStart");
	}

	@Override
	public void onResume() {
		super.onResume();
		Log.i("TabHost", "FragmentAppGame__onResume");
	}

	@Override
	public void onPause() {
		super.onPause();
		Log.i("TabHost", "FragmentAppGame__onPause");
	}

	@Override
	public void onStop() {
		super.onStop();
		Log.i("TabHost", "FragmentAppGame__onStop");
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		Log.i("TabHost", "FragmentAppGame__onDestroyView");
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		Log.i("TabHost", "FragmentAppGame__onDestroy");
	}

	@Override
	public void onDetach() {
		super.onDetach();
		Log.i("TabHost", "FragmentAppGame__onDetach");
	}

	/**
	 * doInBackground writes the shared appList field off the UI thread, and onPostExecute reads it
	 * on the UI thread after that write.
	 */
	private class LoadingRecommendAppListTask extends
			AsyncTask<String, Void, String> {
		private Context context;
		private IDataProvider provider = DataFactory.getInstance()
				.getDataProvider();

		public LoadingRecommendAppListTask(Context context) {
			this.context = context;
		}

		@Override
		protected String doInBackground(String... arg0) {
			// This message is kept when the socket is not connected. Null means success. Any other
			// exception's non-null message replaces it.
			String str_err_info = "网络连接失败，请确认网络连接正常后重试！";
			try {
				appList = provider.getRecommendAppList(activity, type);
				str_err_info = null;
			} catch (SocketNotConnectException e) {
				// keep the default network error message
			} catch (Exception e) {
				if (e.getMessage() != null) {
					str_err_info = e.getMessage();
				}
			}
			return str_err_info;
		}

		@Override
		protected void onPostExecute(final String err) {
			try {
				// A failed dismissal is only logged, so the result below is still handled.
				dismissProgressDialog();
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (err != null) {
				// An "abort request" error is dropped silently: there is no toast and the activity
				// stays open.
				if (!err.equals("abort request")) {
					CustomToast.makeText(context, err, Toast.LENGTH_SHORT)
							.show();
					activity.finish();
				}
			} else {
				// A total of zero counts as no content, so the user sees a toast and the activity
				// closes instead of an empty grid.
				if (appList.getTotalSize() > 0) {
					adapter = new RecommendAppAdapter(appList, activity);
					gv.setAdapter(adapter);
				} else {
					CustomToast.makeText(context, "暂无相关信息",
							Toast.LENGTH_SHORT).show();
					activity.finish();
				}
				// Tracked on both success branches, including the empty one.
				Util.SendTrack(context, "acc_list", null);
			}
		}
	}

}
