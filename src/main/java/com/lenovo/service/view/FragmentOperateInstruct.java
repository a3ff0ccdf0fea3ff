/*
 * Shows a grid of operation guides loaded from the data provider. Creating the view shows a
 * progress dialog and starts a background task that stores the fetched guides in list. The task's
 * onPostExecute dismisses the dialog, then closes the screen on error, shows a notice for an empty
 * result, or attaches a GuideAdapter over list. Tapping a guide, when a network is available,
 * opens the guide content activity with the guide's id and title.
 */
package com.lenovo.service.view;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.Toast;

import com.lenovo.service.ActivityGuideContent;
import com.lenovo.service.BaseFragment;
import com.lenovo.service.R;
import com.lenovo.service.adapter.GuideAdapter;
import com.lenovo.service.data.DataFactory;
import com.lenovo.service.data.IDataProvider;
import com.lenovo.service.data.Util;
import com.lenovo.service.exception.SocketNotConnectException;
import com.lenovo.service.model.ModelGuide;

import java.util.List;

public class FragmentOperateInstruct extends BaseFragment {
	public static final String PARAM_GUIDE_TITLE = "guideTitle";
	public static final String PARAM_GUIDE_ID = "guideId";
	/**
	 * Written on the background thread by the loading task and read on the main thread by
	 * onPostExecute and the item click listener; null until loading succeeds.
	 */
	private List<ModelGuide> list;
	private GuideAdapter adapter;
	private Activity activity;
	private View mMainView;
	private GridView gv;
	private GridView gv_guide;
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		Log.i("TabHost", "FragmentOperationInstruct__onAttach");
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.i("TabHost", "FragmentOperationInstruct__onCreate");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Log.i("TabHost", "FragmentOperationInstruct__onCreateView");
		activity = getActivity();
		mMainView = inflater.inflate(R.layout.fragment_operation_instruct, container, false);
		initeViews(mMainView);
		return mMainView;
	}

	/**
	 * Cancelling the dialog with back closes the host activity, so leaving during loading exits
	 * the screen; touches outside the dialog are ignored.
	 */
	private void initProgress() {
		showProgressDialog(null, "努力加载中...");
		getProgressDialog().setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				getActivity().finish();
			}
		});
		getProgressDialog().setCancelable(true);
		getProgressDialog().setCanceledOnTouchOutside(false);
	}

	/**
	 * The dialog is shown before the task starts so it covers the whole load; onPostExecute
	 * dismisses it.
	 */
	private void initeViews(View view) {
		initProgress();
		gv_guide = (GridView) view.findViewById(R.id.gv);
		gv_guide.setOnItemClickListener(listener);
		LoadingGuideListTask task = new LoadingGuideListTask(activity);
		task.execute();
	}

	/**
	 * Does nothing when Util.CheckNetwork reports no network. Position indexes list directly,
	 * which holds because the grid's adapter is built from that same list.
	 */
	AdapterView.OnItemClickListener listener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			if (Util.CheckNetwork(activity)) {
				Intent intent = new Intent();
				intent.setClass(activity, ActivityGuideContent.class);
				Bundle bundle = new Bundle();
				bundle.putInt(PARAM_GUIDE_ID, list.get(position).getId());
				bundle.putString(PARAM_GUIDE_TITLE, list.get(position).getTitle());
				intent.putExtras(bundle);
				startActivity(intent);
			}
		}
	};

	private class LoadingGuideListTask extends AsyncTask<String, Void, String> {
		/**
		 * The provider is fetched when the task is constructed, which happens on the main thread
		 * in initeViews.
		 */
		private IDataProvider provider = DataFactory.getInstance().getDataProvider();
		private Context context;

		public LoadingGuideListTask(Context context) {
			this.context = context;
		}

		@Override
		protected String doInBackground(String... params) {
			// err keeps the network message unless loading succeeds. A SocketNotConnectException
			// keeps that default, while other exceptions pass their own message when they have
			// one.
			String err = "网络连接失败，请确认网络连接正常后重试！";
			try {
				list = provider.getGuideList(activity);
				err = null;
			} catch (SocketNotConnectException e) {
				// keep the default network error message
			} catch (Exception e) {
				if (e.getMessage() != null) {
					err = e.getMessage();
				}
			}
			return err;
		}

		@Override
		protected void onPostExecute(String err) {
			// A failed dismiss is only printed, so the result is still handled.
			try {
				dismissProgressDialog();
			} catch (Exception e1) {
				e1.printStackTrace();
			}
			// Stops when the host activity is already closing, so no toast or adapter is applied
			// to it.
			if (activity.isFinishing()) {
				return;
			}
			if (null != err) {
				// An error reading "abort request" is dropped silently; any other error is shown
				// and the screen closes.
				if(!err.equals("abort request")){
					CustomToast.makeText(context, err, Toast.LENGTH_SHORT).show();
					activity.finish();
				}
			}
			else {
				if (activity.isFinishing()) {
					return;
				}
				// A null or empty list leaves the grid without an adapter and only shows a notice.
				if(list!=null&&list.size() > 0 ){
					adapter = new GuideAdapter(list, activity);
					gv_guide.setAdapter(adapter);
				}else{
					CustomToast.makeText(context, "暂无相关信息", Toast.LENGTH_SHORT).show();
				}
				// The tracking event is sent on every successful load, whether or not the list is
				// empty.
				Util.SendTrack(context, "acc_list", null);
			}
		}
	}

	/**
	 * This and the remaining lifecycle callbacks only call super and log their name under the
	 * TabHost tag.
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		Log.i("TabHost", "FragmentOperationInstruct__onActivityCreated");
	}

	@Override
	public void onStart() {
		super.onStart();
		Log.i("TabHost", "FragmentOperationInstruct__onStart");
	}

	@Override
	public void onResume() {
		super.onResume();
		Log.i("TabHost", "FragmentOperationInstruct__onResume");
	}

	@Override
	public void onPause() {
		super.onPause();
		Log.i("TabHost", "FragmentOperationInstruct__onPause");
	}

	@Override
	public void onStop() {
		super.onStop();
		Log.i("TabHost", "FragmentOperationInstruct__onStop");
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		Log.i("TabHost", "FragmentOperationInstruct__onDestroyView");
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		Log.i("TabHost", "FragmentOperationInstruct__onDestroy");
	}

	@Override
	public void onDetach() {
		super.onDetach();
		Log.i("TabHost", "FragmentOperationInstruct__onDetach");
	}
	

}
