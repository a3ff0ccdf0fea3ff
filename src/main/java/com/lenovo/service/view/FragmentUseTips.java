/*
 * Shows tips in a grid, loading the first page behind a cancelable progress dialog and further
 * pages as the user scrolls near the end. LoadingTipListTask fills the shared tipList field and
 * builds the adapter on it. Scrolling calls loadRemnantListItem, which starts
 * LoadingMoreTipListTask to pass that same tipList to the provider. Its outcome is posted to
 * iHandler, which refreshes the adapter or shows an error toast. The isLoading flag is set before
 * a load-more task starts and cleared on error or when LOAD_MORE is handled; the lifecycle
 * overrides only log.
 */
package com.lenovo.service.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.GridView;
import android.widget.Toast;

import com.lenovo.service.BaseFragment;
import com.lenovo.service.R;
import com.lenovo.service.adapter.TipAdapter;
import com.lenovo.service.data.DataFactory;
import com.lenovo.service.data.IDataProvider;
import com.lenovo.service.data.Util;
import com.lenovo.service.exception.SocketNotConnectException;
import com.lenovo.service.model.ModelTipList;

@SuppressLint("NewApi")
public class FragmentUseTips extends BaseFragment {

	/**
	 * Null until the first task succeeds; the adapter is built on this object and the load-more
	 * task hands it to getMoreTipList, keeping no other result.
	 */
	private ModelTipList tipList;
	private Activity activity;
	private View mMainView;
	private GridView gv_tip;
	/**
	 * True while a load-more task is in flight; loadRemnantListItem checks it so repeated scroll
	 * callbacks do not start a second task.
	 */
	private boolean isLoading;
	private TipAdapter adapter;
	private String type;

	private final static String PREF_TIP_LIST_FIRST_TIME = "firstTipList";
	private static final int LOAD_MORE = 1;
	private static final int SHOW_ERR_MSG = 2;

	/**
	 * Bound to the looper of the thread that constructs the fragment; the LOAD_MORE case hides the
	 * title-bar spinner and refreshes the grid before clearing isLoading.
	 */
	private Handler iHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {
			case LOAD_MORE: {
				activity.setProgressBarIndeterminateVisibility(false);
				adapter.notifyDataSetChanged();
				isLoading = false;
				break;
			}
			case SHOW_ERR_MSG:
				// Only reached with the non-null error string from LoadingMoreTipListTask, so
				// msg.obj is not null here.
				CustomToast.makeText(activity, msg.obj.toString(),
						Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}

			super.handleMessage(msg);
		}

	};

	@Override
	public void onAttach(Activity attachedActivity) {
		super.onAttach(attachedActivity);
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
		mMainView = inflater.inflate(R.layout.frgment_use_tips, container,
				false);

		initeViews(mMainView);

		return mMainView;
	}

	private void initProgress() {
		showProgressDialog(null, "努力加载中...");
		// Cancelling the dialog with back finishes the host activity; touching outside is
		// disabled, so back is the only way to cancel.
		getProgressDialog().setOnCancelListener(new DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialog) {
				getActivity().finish();
			}
		});
		getProgressDialog().setCancelable(true);
		getProgressDialog().setCanceledOnTouchOutside(false);
	}

	private void initeViews(View view) {

		initProgress();
		gv_tip = (GridView) view.findViewById(R.tip_list.gv);

		gv_tip.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView listView, int scrollState) {

			}

			@Override
			public void onScroll(AbsListView listView, int firstVisib,
					int visibCount, int totalCount) {

				// Example: 20 items loaded and 12 visible from index 5 gives 5 + 12 = 17 >= 16, so
				// a load is requested; lists under 10 items never page. onScroll fires many times,
				// and loadRemnantListItem's checks turn the repeats into no-ops.
				if (totalCount >= 10
						&& (firstVisib + visibCount >= totalCount - 4)) {
					loadRemnantListItem();
				}
			}
		});

		new LoadingTipListTask(activity).execute();
		// The hint toast appears once; the flag is then stored as false with a synchronous commit.
		if (PreferenceManager.getDefaultSharedPreferences(activity)
				.getBoolean(PREF_TIP_LIST_FIRST_TIME, true)) {
			Toast.makeText(activity, "点击图片可放大查看", Toast.LENGTH_LONG).show();
			PreferenceManager.getDefaultSharedPreferences(activity).edit()
					.putBoolean(PREF_TIP_LIST_FIRST_TIME, false).commit();
		}
	}

	private void loadRemnantListItem() {

		// Scrolling before the first page arrives does nothing because tipList is still null;
		// isHasMore from the model ends paging.
		if (tipList != null && tipList.isHasMore() && !isLoading) {
			isLoading = true;
			activity.setProgressBarIndeterminateVisibility(true);
			new LoadingMoreTipListTask(activity).execute();
		}

	}

	// 自向UI线程发送的消息
	private void notifyDataChange(int type, String data) {
		// Messages come from the handler's pool and are processed on the handler's thread.
		Message message = iHandler.obtainMessage();
		message.what = type;
		message.obj = data;
		iHandler.sendMessage(message);
	}

	// 加载列表数据
	private class LoadingTipListTask extends AsyncTask<String, Void, String> {
		private Context context;
		private IDataProvider provider = DataFactory.getInstance()
				.getDataProvider();

		public LoadingTipListTask(Context context) {
			this.context = context;
		}

		@Override
		protected String doInBackground(String... props) {
			// Kept for SocketNotConnectException and for exceptions without a message; returning
			// null signals success.
			String sReturn = "网络连接失败，请确认网络连接正常后重试！";
			try {
				tipList = provider.getTipList(context);
				sReturn = null;
			} catch (SocketNotConnectException nex) {
				return sReturn;
			} catch (Exception ex) {
				return ex.getMessage() != null ? ex.getMessage() : sReturn;
			}
			return sReturn;
		}

		@Override
		protected void onPostExecute(String error) {
			// The dialog is dismissed for every outcome. An "abort request" error shows nothing
			// and keeps the activity open, while any other error shows a toast and finishes it.
			dismissProgressDialog();
			try {
				if (!activity.isFinishing()) {
					if (error != null) {
						if (!error.equals("abort request")) {
							CustomToast.makeText(context, error,
									Toast.LENGTH_SHORT).show();
							activity.finish();
						}
					} else {
						// An empty list shows a dialog whose button finishes the activity; the
						// tracking call runs whenever there is no error, empty or not.
						if (tipList.getTotalSize() > 0) {
							adapter = new TipAdapter(tipList, activity);
							gv_tip.setAdapter(adapter);
						} else {
							Util.getDialogByApiLevel(activity)
									.setTitle("提示")
									.setMessage("暂无相关内容")
									.setPositiveButton(
											"确定",
											new DialogInterface.OnClickListener() {

												@Override
												public void onClick(
														DialogInterface dialog,
														int which) {
													activity.finish();
												}
											}).show();
						}
						Util.SendTrack(context, "vedio_list", type);
					}
				}
			} catch (Exception ex) {
				// Any exception thrown while updating the UI is printed and swallowed.
				ex.printStackTrace();
			}
		}
	}

	// 加载更多列表数据
	private class LoadingMoreTipListTask extends
			AsyncTask<String, Void, String> {
		private Context context;
		private IDataProvider provider = DataFactory.getInstance()
				.getDataProvider();

		public LoadingMoreTipListTask(Context context) {
			this.context = context;
		}

		@Override
		protected String doInBackground(String... props) {
			String sReturn = null;
			try {
				// Only SocketNotConnectException is turned into an error message here; reaching
				// the end returns null, meaning success.
				provider.getMoreTipList(activity, tipList);
			} catch (SocketNotConnectException nex) {
				return nex.getLocalizedMessage();
			}
			return sReturn;
		}

		@Override
		protected void onPostExecute(String error) {
			try {
				if (!activity.isFinishing()) {
					if (error != null) {
						// Cleared here so a later scroll can retry; on success it stays set until
						// the handler processes LOAD_MORE.
						isLoading = false;
						activity.setProgressBarIndeterminateVisibility(false);
						if (!error.equals("abort request")) {
							notifyDataChange(SHOW_ERR_MSG, error);
						}
					} else
						notifyDataChange(LOAD_MORE, "");
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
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

}
