/*
 * Lists operation guides fetched from the data provider and opens a guide's detail screen when one
 * is tapped. onCreateView inflates the layout and calls initeViews, which shows a cancelable
 * progress dialog, attaches the click listener, sends a tracking event and starts
 * LoadingGuideListTask. The task fills the shared list field in the background, then on the main
 * thread either binds a GuideAdapter over that list or shows a toast, dismissing the dialog unless
 * the activity is finishing. The click listener indexes the same list by position, so item
 * positions line up only because the adapter was built from that list.
 */
package com.lenovo.service.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.Toast;

import com.lenovo.lps.reaper.sdk.AnalyticsTracker;
import com.lenovo.service.ActivityGuideContent;
import com.lenovo.service.BaseFragment;
import com.lenovo.service.R;
import com.lenovo.service.adapter.GuideAdapter;
import com.lenovo.service.data.DataFactory;
import com.lenovo.service.data.IDataProvider;
import com.lenovo.service.data.Util;
import com.lenovo.service.exception.SocketNotConnectException;
import com.lenovo.service.model.ModelGuide;
import com.lenovo.service.view.CustomToast;

import java.util.List;

public class FragmentOperateInstruct extends BaseFragment {
	private ListView gv_guide;
	private View mMainView;
	private SharedPreferences prefs;
	private boolean show_chat_dialog;
	private GuideAdapter adapter;
	/**
	 * Written by LoadingGuideListTask on its background thread; onPostExecute and the click
	 * listener read it on the main thread afterwards.
	 */
	private List<ModelGuide> list;
	private Activity activity;
	private GridView gv;

	/**
	 * Extras keys under which the tapped guide's id and title travel in the Intent to
	 * ActivityGuideContent.
	 */
	public static final String PARAM_GUIDE_ID = "guideId";
	public static final String PARAM_GUIDE_TITLE = "guideTitle";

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
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Log.i("TabHost", "FragmentOperationInstruct__onCreateView");
		activity = getActivity();
		mMainView = inflater.inflate(R.layout.fragment_operation_instruct,
				container, false);
		initeViews(mMainView);
		return mMainView;
	}

	/**
	 * Cancelling the loading dialog with back finishes the whole host activity, not just this
	 * fragment, while touches outside the dialog are ignored.
	 */
	private void initProgress() {
		showProgressDialog(null,
				getString(R.string.service_policy_loading_msg));
		getProgressDialog().setOnCancelListener(
				new DialogInterface.OnCancelListener() {

					@Override
					public void onCancel(DialogInterface dialog) {
						getActivity().finish();
					}
				});
		getProgressDialog().setCancelable(true);
		getProgressDialog().setCanceledOnTouchOutside(false);
	}

	private void initeViews(View view) {
		// The dialog is shown before the task starts so it already exists when onPostExecute
		// dismisses it.
		initProgress();
		
		gv_guide=(ListView)view.findViewById(R.id.gv);
		gv_guide.setOnItemClickListener(listener);
		Util.SendTrack(activity, "use_instruct",
				Util.GET_PHONE_MODEL());
		// Runs on every onCreateView, so a recreated view fetches the list again.
		new LoadingGuideListTask(activity).execute();

	}

	AdapterView.OnItemClickListener listener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// The detail screen opens only when this two-button dialog helper returns true; its
			// result gates both the tracking event and the navigation.
			if (Util.showDialogForTowButton(
					activity,
					activity.getString(R.string.dialog_no_network_title),
					activity.getString(R.string.dialog_no_network_content),
					activity.getString(R.string.dialog_no_network_agree),
					activity.getString(R.string.dialog_no_network_quit))) {
				// position indexes list directly because the adapter was created over this same
				// list instance.
				Util.SendTrack(activity, "use_instruct_detail",list.get(position).getTitle());
				Intent intent = new Intent();
				intent.setClass(activity, ActivityGuideContent.class);
				Bundle bundle = new Bundle();
				bundle.putInt(PARAM_GUIDE_ID, list.get(position).getId());
				bundle.putString(PARAM_GUIDE_TITLE, list.get(position)
						.getTitle());
				intent.putExtras(bundle);
				startActivity(intent);
			}
		}
	};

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
		AnalyticsTracker.getInstance().trackPageResume(
				"FragmentOperationInstruct");

		Log.i("FragmentOperationInstruct", "FragmentOperationInstruct_onResume");
	}

	@Override
	public void onPause() {
		super.onPause();
		AnalyticsTracker.getInstance().trackPagePause(
				"FragmentOperationInstruct");

		Log.i("FragmentOperationInstruct", "FragmentOperationInstruct_onPause");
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

	private class LoadingGuideListTask extends AsyncTask<String, Void, String> {

		private IDataProvider provider;
		private Context context;

		public LoadingGuideListTask(Context context) {
			provider = DataFactory.getInstance().getDataProvider();
			this.context = context;
		}

		@Override
		protected String doInBackground(String... params) {
			// Stays as the network-failure message when SocketNotConnectException is caught;
			// success sets null and any other exception returns its own message.
			String err = "网络连接失败，请确认网络连接正常后重试！";
			try {
				// Assigns the shared field from the background thread; onPostExecute reads it only
				// after this method returns.
				list = provider.getGuideList(activity);
				err = null;
			} catch (SocketNotConnectException e) {

			} catch (Exception e) {
				err = e.getMessage();
			}
			return err;
		}

		@Override
		protected void onPostExecute(String err) {
			// All UI work is skipped while the host activity is finishing, as after the dialog's
			// cancel closed it, so no toast or adapter reaches a closing screen.
			if (!activity.isFinishing()) {
				if (err != null) {
					dismissProgressDialog();
					// The message "abort request" is shown to nobody; every other error, including
					// the default network-failure text, becomes a short toast.
					if (!err.equals("abort request")) {
						CustomToast.makeText(context, err, Toast.LENGTH_SHORT)
								.show();
					}
				} else {
					if (!activity.isFinishing()) {
						// A null or empty list counts as no data: a toast appears and the ListView
						// keeps its previous adapter, which is none on the first load.
						if (list != null && list.size() > 0) {
							adapter = new GuideAdapter(list, activity);
							gv_guide.setAdapter(adapter);
						} else {
							CustomToast.makeText(context, "暂无相关信息",
									Toast.LENGTH_SHORT).show();
						}
						dismissProgressDialog();

					}

				}
			}
		}
	}
}
