/*
 * Shows evaluations in a grid that is loaded once, with no paging. onCreateView inflates the
 * layout, shows a cancellable progress dialog and starts LoadingEvaluationTask. The task's
 * background step replaces appList with the provider's list, and its post-execute step either
 * binds an EvaluationAdapter or shows a toast and finishes the host activity. The handler and
 * notifyDataChange use the same message codes as the app list fragment in this package.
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
import android.widget.GridView;
import android.widget.Toast;

import com.lenovo.service.BaseFragment;
import com.lenovo.service.R;
import com.lenovo.service.adapter.EvaluationAdapter;
import com.lenovo.service.data.DataFactory;
import com.lenovo.service.data.IDataProvider;
import com.lenovo.service.data.Util;
import com.lenovo.service.exception.SocketNotConnectException;
import com.lenovo.service.model.ModelEvaluation;

import java.util.ArrayList;
import java.util.List;

public class FragmentEvaluation extends BaseFragment {
	private final static int LOAD_MORE_ACC = 1;
	private final static int SHOW_ERR_MSG = LOAD_MORE_ACC + 1;
	private Activity activity;
	private EvaluationAdapter adapter;
	private GridView gv;
	/**
	 * Starts as an empty list and is replaced as a whole by the background task, not appended to.
	 */
	private List<ModelEvaluation> appList = new ArrayList<ModelEvaluation>();
	private boolean isLoading;
	private int type;
	private View mMainView;

	private Handler iHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case LOAD_MORE_ACC:
				adapter.notifyDataSetChanged();
				isLoading = false;
				break;
			// Only shows the toast; unlike the success case, it leaves isLoading as it is.
			case SHOW_ERR_MSG:
				CustomToast.makeText(activity, msg.obj.toString(),
						Toast.LENGTH_SHORT).show();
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
		mMainView = inflater.inflate(R.layout.fragment_evaluation, container,
				false);
		initeViews(mMainView);
		return mMainView;
	}

	private void initProgress() {
		showProgressDialog(null, "努力加载中...");
		// Cancelling the dialog with back finishes the host activity, while touching outside it
		// does nothing.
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
		gv.setScrollingCacheEnabled(false);
		// Each new view starts a fresh load, and the grid stays without an adapter until the task
		// posts its result.
		new LoadingEvaluationTask(activity).execute();
	}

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

	private class LoadingEvaluationTask extends
			AsyncTask<String, Void, String> {
		private Context context;
		private IDataProvider provider = DataFactory.getInstance()
				.getDataProvider();

		public LoadingEvaluationTask(Context context) {
			this.context = context;
		}

		@Override
		protected String doInBackground(String... arg0) {
			// Stays as this default network error message when the socket is not connected, and
			// becomes null only after the provider call returns.
			String str_err_info = "网络连接失败，请确认网络连接正常后重试！";
			try {
				appList = provider.getEvaluation(activity);
				str_err_info = null;
			} catch (SocketNotConnectException e) {
				// keep the default network error message
			} catch (Exception e) {
				// Unlike the app list task, this takes the message even when it is null. A null
				// message therefore reaches onPostExecute as success, and the list still holds
				// whatever it held before: at first, the empty list, which leads to the toast and
				// finish.
				str_err_info = e.getMessage();
			}
			return str_err_info;
		}

		@Override
		protected void onPostExecute(final String err) {
			try {
				dismissProgressDialog();
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (err != null) {
				// An "abort request" error closes neither the dialog's host nor shows a toast; the
				// activity stays open with an empty grid.
				if (!err.equals("abort request")) {
					CustomToast.makeText(context, err, Toast.LENGTH_SHORT)
							.show();
					activity.finish();
				}
			} else {
				// An empty list counts as no content, so the user sees a toast and the activity
				// closes.
				if (appList.size() > 0) {
					adapter = new EvaluationAdapter(appList, activity);
					gv.setAdapter(adapter);
				} else {
					CustomToast.makeText(context, "暂无相关信息",
							Toast.LENGTH_SHORT).show();
					activity.finish();
				}
				// Tracked under the same event name as the app list, on both success branches.
				Util.SendTrack(context, "acc_list", null);
			}
		}
	}
}
