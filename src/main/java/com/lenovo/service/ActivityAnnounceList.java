/*
 * Shows the announcement list. On start, a background task fetches the first page behind a
 * progress dialog and binds it to an AnnounceAdapter. Scrolling near the end then starts a worker
 * thread that asks the provider for more, passing the same announceList. The worker reports back
 * through iHandler or showError, which both run on the UI thread and clear isLoading, so only one
 * page load runs at a time. A tapped row opens ActivityAnnounceDetail, and the highest
 * announcement id seen is saved in default preferences under announceID for the next visit.
 */
package com.lenovo.service;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.lenovo.service.adapter.AnnounceAdapter;
import com.lenovo.service.data.DataFactory;
import com.lenovo.service.data.IDataProvider;
import com.lenovo.service.data.Util;
import com.lenovo.service.exception.AbortRequestException;
import com.lenovo.service.exception.SocketNotConnectException;
import com.lenovo.service.model.ModelAnnounceList;
import com.mobclick.android.MobclickAgent;

public class ActivityAnnounceList extends Activity {

	private ListView lv_announce;
	private LinearLayout loadingLayout;
	private AnnounceAdapter adapter;
	private ModelAnnounceList announceList;
	private ProgressDialog progressDialog;
	private SharedPreferences prefs;

	private ImageButton btnBack;

	/**
	 * True from the start of a page load until its success or error is handled on the UI thread;
	 * while set, no new page load starts.
	 */
	private boolean isLoading;

	/**
	 * Bundle keys under which a tapped item's id, title, type and date go into the intent for
	 * ActivityAnnounceDetail.
	 */
	public static final String PARAM_ANNOUNCE_ID = "id";
	public static final String PARAM_ANNOUNCE_TITLE = "title";
	public static final String PARAM_ANNOUNCE_TYPE = "type";
	public static final String PARAM_ANNOUNCE_DATE = "date";

	AdapterView.OnItemClickListener listener = new AdapterView.OnItemClickListener() {

		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// Without a network connection the tap does nothing here; position indexes
			// announceList directly, which matches the adapter because the adapter is built from
			// that same list.
			if (Util.CheckNetwork(ActivityAnnounceList.this)) {
				Intent intent = new Intent();
				intent.setClass(ActivityAnnounceList.this, ActivityAnnounceDetail.class);
				Bundle bundle = new Bundle();
				bundle.putInt(PARAM_ANNOUNCE_ID, announceList.getAnnounceList().get(position).getId());
				bundle.putString(PARAM_ANNOUNCE_TITLE, announceList.getAnnounceList().get(position).getTitle());
				bundle.putString(PARAM_ANNOUNCE_TYPE, announceList.getAnnounceList().get(position).getType());
				bundle.putString(PARAM_ANNOUNCE_DATE, announceList.getAnnounceList().get(position).getTime());
				intent.putExtras(bundle);
				startActivity(intent);
			}
		}
	};

	private static final int LOAD_MORE_ANNOUNCE = 1;

	/**
	 * Created on the UI thread during field initialisation, so its messages are handled there;
	 * this is how the worker thread hands a finished page back to the list.
	 */
	private Handler iHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case LOAD_MORE_ANNOUNCE:
				loadingLayout.setVisibility(View.INVISIBLE);
				setProgressBarIndeterminateVisibility(false);
				adapter.notifyDataSetChanged();
				isLoading = false;
				break;
			}
			super.handleMessage(msg);
		}
	};

	public void onCreate(Bundle savedInstanceState) {
		// Must come before setContentView, which Android requires for window features.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.announce_list);
		
		NotificationManager nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		// Clears the notification whose id is R.drawable.icon, so opening this screen dismisses
		// it.
		nm.cancel(R.drawable.icon);

		btnBack = (ImageButton) findViewById(R.id.announce_list_btn_back);
		btnBack.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				new AlertDialog.Builder(ActivityAnnounceList.this).setTitle("提示")
						.setMessage("确定要退出信息公告吗？").setPositiveButton("确定", new DialogInterface.OnClickListener() {

							public void onClick(DialogInterface dialog, int which) {
								ActivityAnnounceList.this.finish();
							}
						}).setNegativeButton("取消", new DialogInterface.OnClickListener() {

							public void onClick(DialogInterface dialog, int which) {
							}
						}).show();
			}
		});

		lv_announce = (ListView) findViewById(R.id.announce_list_view);
		lv_announce.setOnScrollListener(new OnScrollListener() {

			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// Paging starts only once at least 10 rows exist and the last visible row is
				// within 4 of the end; for example, 20 rows with first 12 and 5 visible gives 17
				// >= 16, so it loads. onScroll fires repeatedly, so loadRemnantListItem's own
				// guard is what stops duplicate loads.
				if ((totalItemCount >= 10) && (firstVisibleItem + visibleItemCount >= totalItemCount - 4)) {
					loadRemnantListItem();
				}
			}
		});
		lv_announce.setOnItemClickListener(listener);
		loadingLayout = (LinearLayout) findViewById(R.id.announce_loading_layout);
		loadingLayout.setVisibility(View.INVISIBLE);

		// Holds the announceID value that is read and then rewritten after the first load.
		prefs = PreferenceManager.getDefaultSharedPreferences(this);

		// 加载信息公告列表
		new LoadingAnnounceListTask(this).execute();
	}
	
	@Override
	public void onBackPressed() {
		new AlertDialog.Builder(this).setTitle("提示").setMessage("确定要退出信息公告吗？")
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int which) {
						finish();
					}
				}).setNegativeButton("取消", new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int which) {
					}
				}).show();
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this); // umeng 统计
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this); // umeng 统计
	}

	private void loadRemnantListItem() {
		// Does nothing before the first load, when no more pages remain, or while a load is
		// running. isLoading is cleared by the LOAD_MORE_ANNOUNCE message or a failed load.
		if ((announceList == null) || !announceList.isHasMore() || isLoading) {
			return;
		}
		isLoading = true;
		loadingLayout.setVisibility(View.VISIBLE);
		setProgressBarIndeterminateVisibility(true);

		// The provider call blocks, so it runs off the UI thread; on success the adapter is
		// refreshed through LOAD_MORE_ANNOUNCE, and on SocketNotConnectException showError ends
		// the load instead.
		new Thread() {
			public void run() {
				try {
					DataFactory.getInstance().getDataProvider().getMoreAnnounceInfo(ActivityAnnounceList.this, announceList);
					notifyDataChange(LOAD_MORE_ANNOUNCE, "");
				} catch (SocketNotConnectException e) {
					showError(e.getMessage());
				}
			}
		}.start();
	}

	private class LoadingAnnounceListTask extends AsyncTask<String, Void, String> {
		private IDataProvider provider = DataFactory.getInstance().getDataProvider();
		private Context context;

		public LoadingAnnounceListTask(Context c) {
			this.context = c;
			// The dialog is opened in the constructor, so it shows as soon as the task is built on
			// the UI thread, before doInBackground starts.
			progressDialog = ProgressDialog.show(ActivityAnnounceList.this, null,
					getResources().getString(R.string.announce_list_loading_msg), true);
			progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

				public void onCancel(DialogInterface dialog) {
					// Cancelling aborts the provider's request and closes the screen at once;
					// onPostExecute stays silent for a result of exactly "abort request".
					provider.abortRequest();
					ActivityAnnounceList.this.finish();
				}
			});
		}

		@Override
		protected String doInBackground(String... params) {
			// Starts as the network-failure message and keeps it when SocketNotConnectException is
			// thrown; null marks success, and an abort replaces it with the exception's message.
			String errString = "网络连接失败，请确认网络连接正常后重试！";
			try {
				announceList = provider.getAnnounceList(ActivityAnnounceList.this);
				errString = null;
			} catch (SocketNotConnectException e) {

			} catch (AbortRequestException e) {
				errString = e.getMessage();
			}
			return errString;
		}
		
		@Override
		protected void onPostExecute(String result) {
			// The dialog is dismissed only while the activity is still alive, since after a cancel
			// it is already finishing.
			if (!isFinishing()) {
				progressDialog.dismiss();
			}

			if (result != null) {
				// Any other error shows a long toast and closes the screen; "abort request" gets
				// neither.
				if (!result.equals("abort request")) {
					Toast.makeText(context, result, Toast.LENGTH_LONG).show();
					ActivityAnnounceList.this.finish();
				}
			} else {
				// An empty result gets a short toast and closes the screen rather than showing an
				// empty list.
				if (announceList.getTotalSize() <= 0) {
					Toast.makeText(context, getString(R.string.no_announce_msg), Toast.LENGTH_SHORT).show();
					ActivityAnnounceList.this.finish();
				} else {
					// The stored announceID, 0 on a first visit, is read before being replaced
					// with the current maximum id, so the adapter gets the value from the previous
					// successful load.
					adapter = new AnnounceAdapter(announceList, context, true, prefs.getInt("announceID", 0));
					lv_announce.setAdapter(adapter);
					prefs.edit().putInt("announceID", announceList.getCurrentMaxID()).commit();
				}
				
				// Sent on every successful fetch, including the empty case that closes the screen.
				Util.SendTrack(context, "announce_list", Util.GET_PHONE_MODEL());
			}
		}
	}

	// Called from the loading thread, so the toast and the end of the load are posted to the UI
	// thread
	private void showError(final String errString) {
		runOnUiThread(new Runnable() {
			public void run() {
				Toast.makeText(ActivityAnnounceList.this, errString, Toast.LENGTH_SHORT).show();
				loadingLayout.setVisibility(View.INVISIBLE);
				setProgressBarIndeterminateVisibility(false);
				isLoading = false;
			}
		});
	}

	private void notifyDataChange(int what, String obj) {
		// obtainMessage returns a pooled Message that already targets iHandler.
		Message msg = iHandler.obtainMessage();
		msg.what = what;
		msg.obj = obj;
		iHandler.sendMessage(msg);
	}
}
