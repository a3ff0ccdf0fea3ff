/*
 * Shows a paged list of instructional videos. The first page loads in a background task behind a
 * cancellable progress dialog and creates the adapter over videoList. Scrolling near the end
 * starts a second task that passes that same videoList to the provider for the next page.
 * Next-page results reach the UI through iHandler messages, and the isLoading flag keeps a second
 * next-page request from starting while one runs. Tapping a row plays the video, after a warning
 * dialog when Wi-Fi is off, either as a web page or in an in-app player depending on the platform.
 */
package com.lenovo.service.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.lenovo.service.ActivityVideoPlayer;
import com.lenovo.service.BaseFragment;
import com.lenovo.service.R;
import com.lenovo.service.adapter.VideoAdapter;
import com.lenovo.service.data.DataFactory;
import com.lenovo.service.data.IDataProvider;
import com.lenovo.service.data.Util;
import com.lenovo.service.exception.SocketNotConnectException;
import com.lenovo.service.model.ModelRecommendAppList;
import com.lenovo.service.model.ModelVideo;
import com.lenovo.service.model.ModelVideoList;

public class FragmentVideoInstruct extends BaseFragment {
	private static final int LOAD_MORE_VIDEO = 1;
	private static final int SHOW_ERR_MSG = 2;
	private String type;
	private ModelRecommendAppList appList;
	private ModelVideoList videoList;
	private ListView lv_video;
	private VideoAdapter adapter;
	private GridView gv;
	/**
	 * True while a next-page request runs; see loadRemnantListItem.
	 */
	private boolean isLoading;
	private Activity activity;
	/**
	 * Footer shown while a next page loads.
	 */
	private LinearLayout loadingLayout;
	private View mMainView;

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
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Log.i("TabHost", "FragmentAppGame__onCreateView");
		activity = getActivity();
		mMainView = inflater.inflate(R.layout.fragment_video_instruct, container, false);
		initeViews(mMainView);
		return mMainView;
	}

	/**
	 * As in the guide list, back cancels the dialog and closes the host activity, while touches
	 * outside are ignored.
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

	private void initeViews(View view) {
		initProgress();
		lv_video = (ListView) view.findViewById(R.id.video_list_view);
		lv_video.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// Short lists, including the empty list before the first page arrives, never
				// trigger paging.
				if (totalItemCount < 10) {
					return;
				}
				// load the next page when the end of the list comes near
				if (firstVisibleItem + visibleItemCount >= totalItemCount - 4) {
					// With 20 rows, the first visible at index 10 and 6 visible, 16 >= 16, so the
					// next page is requested; loadRemnantListItem filters the repeated calls.
					loadRemnantListItem();
				}
			}
		});
		lv_video.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
				// Off Wi-Fi the user chooses: continue plays anyway, the neutral button opens
				// Wi-Fi settings through Util.callApplication, and cancel only closes the dialog.
				if (!Util.isWifiConnected(activity)) {
					new AlertDialog.Builder(activity).setTitle("提示").setMessage("视频播放对网络要求较高，建议您使用WLAN网络访问！").setPositiveButton("继续播放", new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							goToPlayVideo(videoList.getList().get(position));
						}
					}).setNeutralButton("网络设置", new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							Util.callApplication(activity, "com.android.settings", "wifi.WifiSettings");
						}
					}).setNegativeButton("取消", new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {

						}
					}).show();
				} else {
					goToPlayVideo(videoList.getList().get(position));
				}
			}
		});
		loadingLayout = (LinearLayout) view.findViewById(R.id.video_loading_layout);
		// INVISIBLE rather than GONE keeps the footer's space in the layout.
		loadingLayout.setVisibility(View.INVISIBLE);
		// Started after both listeners are set; it fills videoList and creates the adapter.
		LoadingVideoListTask task = new LoadingVideoListTask(activity);
		task.execute();
	}

	/**
	 * onScroll fires repeatedly, so isLoading keeps a second page request from starting while one
	 * is running. LOAD_MORE_VIDEO handling and a failed page load set it back to false.
	 */
	private void loadRemnantListItem() {
		// Nothing happens before the first page has loaded or once isHasMore reports no further
		// pages.
		if (videoList != null) {
			if (videoList.isHasMore() && !isLoading) {
				isLoading = true;
				loadingLayout.setVisibility(View.VISIBLE);
				activity.setProgressBarIndeterminateVisibility(true);
				LoadingMoreVideoListTask task = new LoadingMoreVideoListTask(activity);
				task.execute();
			}
		}
	}

	private class LoadingMoreVideoListTask extends AsyncTask<String, Void, String> {
		private IDataProvider provider = DataFactory.getInstance().getDataProvider();
		private Context context;

		public LoadingMoreVideoListTask(Context context) {
			this.context = context;
		}

		@Override
		protected String doInBackground(String... params) {
			String err = null;
			try {
				// The return value is not assigned: the provider receives the current videoList,
				// and on success the existing adapter is only told to refresh.
				provider.getMoreVideoList(activity, videoList);
			} catch (SocketNotConnectException e) {
				// Only SocketNotConnectException is caught here, and its localized message becomes
				// the error.
				err = e.getLocalizedMessage();
			}
			return err;
		}

		@Override
		protected void onPostExecute(String err) {
			try {
				if (!activity.isFinishing()) {
					// On error the guard and loading indicators are reset here, because the
					// LOAD_MORE_VIDEO handling that otherwise resets them is not reached.
					if (null != err) {
						isLoading = false;
						loadingLayout.setVisibility(View.INVISIBLE);
						activity.setProgressBarIndeterminateVisibility(false);
						// "abort request" is dropped silently; other errors go to the handler to
						// be shown as a toast.
						if(!err.equals("abort request")){
							notifyDataChange(SHOW_ERR_MSG, err);
						}
					}
					else {
						// Success is routed through iHandler, which hides the footer, refreshes
						// the adapter and clears isLoading.
						notifyDataChange(LOAD_MORE_VIDEO, "");
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	private class LoadingVideoListTask extends AsyncTask<String, Void, String> {
		private IDataProvider provider = DataFactory.getInstance().getDataProvider();
		private Context context;

		public LoadingVideoListTask(Context context) {
			this.context = context;
		}

		@Override
		protected String doInBackground(String... params) {
			// Same default-error rule as the first-page load: only success clears err, and other
			// exceptions supply their own message when they have one.
			String err = "网络连接失败，请确认网络连接正常后重试！";
			try {
				videoList = provider.getVideoList(context);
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
			// Dismissed before the result is examined, outside the try below.
			dismissProgressDialog();
			try {
				if (!activity.isFinishing()) {
					if (null != err) {
						// As with the guide list, "abort request" is silent, and any other error
						// is shown and closes the screen.
						if(!err.equals("abort request")){
							CustomToast.makeText(context, err, Toast.LENGTH_SHORT).show();
							activity.finish();
						}
					}
					else {
						// A total size of zero or less shows a notice and sets no adapter, so
						// lv_video stays empty and onScroll never pages.
						if (videoList.getTotalSize() <= 0) {
							new AlertDialog.Builder(activity).setTitle("提示").setMessage("暂无相关内容").setPositiveButton("确定", new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog, int which) {

								}
							}).show();
						}
						else {
							adapter = new VideoAdapter(videoList, activity);
							lv_video.setAdapter(adapter);
						}
						// Sent after every successful first-page load, with the type field as
						// extra data.
						Util.SendTrack(context, "vedio_list", type);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	private void goToPlayVideo(final ModelVideo video) {
		// On API level 19 and up, or when Util.GET_PHONE_MODEL equals the literal model string,
		// the video opens as a web page through ACTION_VIEW keyed by its id. Otherwise the in-app
		// player activity receives the id, source type and URL as extras.
		if ((Build.VERSION.SDK_INT >= 19) || (Util.GET_PHONE_MODEL().equals("Lenovo A560"))) {
			String videoUrl = "http://app.videoportal.example/video.aspx?videoId=" + video.getId();
			Uri u = Uri.parse(videoUrl);
			Intent it = new Intent(Intent.ACTION_VIEW, u);
			startActivity(it);
		} else {
			Intent intent = new Intent();
			intent.setClass(activity, ActivityVideoPlayer.class);
			Bundle bundle = new Bundle();
			bundle.putInt("VIDEO_ID", video.getId());
			bundle.putString("VIDEO_SRC_TYPE", video.getSrcType());
			bundle.putString("VIDEO_URL", video.getUrl());
			intent.putExtras(bundle);
			startActivity(intent);
		}
	}

	/**
	 * Wraps type and err in a pooled Message from obtainMessage and queues it on iHandler, so
	 * handling runs on a later pass of the handler's looper rather than inside the caller.
	 */
	private void notifyDataChange(int type, String err) {
		Message msg = iHandler.obtainMessage();
		msg.what = type;
		msg.obj = err;
		iHandler.sendMessage(msg);
	}

	/**
	 * Created with the no-argument constructor, so it is bound to the looper of the thread that
	 * constructs the fragment.
	 */
	private Handler iHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case LOAD_MORE_VIDEO:
					loadingLayout.setVisibility(View.INVISIBLE);
					activity.setProgressBarIndeterminateVisibility(false);
					adapter.notifyDataSetChanged();
					isLoading = false;
					break;

				case SHOW_ERR_MSG:
					// msg.obj is not null here, because SHOW_ERR_MSG is only sent after the error
					// string was checked to be non-null.
					CustomToast.makeText(activity, msg.obj.toString(), Toast.LENGTH_SHORT).show();
					break;
			}
			super.handleMessage(msg);
		}
	};

	/**
	 * This and the remaining lifecycle callbacks only call super and log their name under the
	 * TabHost tag.
	 */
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
