/*
 * Lists accessories and opens ActivityAccDetail for a tapped row. onCreate starts
 * LoadingAccListTask, which fetches the first page into accList behind a cancelable progress
 * dialog and then binds an AccAdapter over it. Scrolling near the end calls loadRemnantListItem,
 * which asks the provider on a plain thread for more items for the same accList. Success is posted
 * to iHandler, which refreshes the adapter and clears isLoading, and the isLoading flag together
 * with accList.isHasMore() stops a second request while one is pending. Both the back button and
 * the system back key ask for confirmation before finishing.
 */
package com.lenovo.service;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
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

import com.lenovo.service.adapter.AccAdapter;
import com.lenovo.service.data.DataFactory;
import com.lenovo.service.data.IDataProvider;
import com.lenovo.service.data.Util;
import com.lenovo.service.exception.AbortRequestException;
import com.lenovo.service.exception.SocketNotConnectException;
import com.lenovo.service.model.ModelAccessoryList;
import com.mobclick.android.MobclickAgent;

/**
 * 选件列表
 * 
 */
public class ActivityAccList extends Activity {

	/**
	 * These extra keys are read back by ActivityAccDetail.
	 */
	public static final String PARAM_ACC_ID = "id";
	public static final String PARAM_ACC_NAME = "name";
	public static final String PARAM_ACC_IMAGE = "image";
	public static final String PARAM_ACC_PRICE = "price";
	public static final String PARAM_ACC_MODEL = "model";
	public static final String PARAM_ACC_ON_MARKET = "om";
	private ListView lv_acc;
	/**
	 * Message code sent to iHandler when a further page has been fetched.
	 */
	private static final int LOAD_MORE_ACC = 1;// 加载更多产品
	private ModelAccessoryList accList;
	private AccAdapter adapter;

	private boolean isLoading;
	private LinearLayout loadingLayout;
	private ImageButton btnBack;
	private ProgressDialog progressDialog;

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		// Requested before setContentView so that setProgressBarIndeterminateVisibility can show
		// the title-bar spinner while a page loads.
		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		setContentView(R.layout.acc_list);
		btnBack = (ImageButton) findViewById(R.id.acc_btn_back);
		btnBack.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				new AlertDialog.Builder(ActivityAccList.this).setTitle("提示")
						.setMessage("确定要退出选件中心吗？").setPositiveButton("确定",
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										finish();
									}
								}).setNegativeButton("取消",
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog,
											int which) {

									}
								}).show();

			}
		});
		lv_acc = (ListView) findViewById(R.id.acc_list_view);
		lv_acc.setOnScrollListener(new OnScrollListener() {

			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// Lists under 10 rows never page. With 20 rows, first visible 6 and 10 visible, 6
				// + 10 = 16 >= 20 - 4, so loading starts.
				if (totalItemCount >= 10) {
					if (firstVisibleItem + visibleItemCount >= totalItemCount - 4) {
						loadRemnantListItem();
					}
				}
			}
		});
		lv_acc.setOnItemClickListener(listener);
		loadingLayout = (LinearLayout) findViewById(R.id.acc_loading_layout);
		loadingLayout.setVisibility(View.INVISIBLE);
		new LoadingAccListTask(this).execute();
	}

	@Override
	public void onBackPressed() {
		new AlertDialog.Builder(ActivityAccList.this).setTitle("提示").setMessage(
				"确定要退出选件中心吗？").setPositiveButton("确定", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				finish();
			}
		}).setNegativeButton("取消", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {

			}
		}).show();
	}
	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	AdapterView.OnItemClickListener listener = new AdapterView.OnItemClickListener() {

		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {
			// The detail screen opens only when Util.CheckNetwork passes. position indexes
			// accList.getAccList() directly, so adapter rows must match that list's order.
			if (Util.CheckNetwork(ActivityAccList.this)) {
				Intent intent = new Intent();
				intent.setClass(ActivityAccList.this, ActivityAccDetail.class);
				Bundle bundle = new Bundle();
				bundle.putInt(PARAM_ACC_ID, accList.getAccList().get(position)
						.getId());
				bundle.putString(PARAM_ACC_NAME, accList.getAccList().get(
						position).getName());
				bundle.putString(PARAM_ACC_ON_MARKET, accList.getAccList().get(
						position).getOnMarket());
				bundle.putString(PARAM_ACC_MODEL, accList.getAccList().get(
						position).getModel());
				bundle.putString(PARAM_ACC_PRICE, accList.getAccList().get(
						position).getPrice());
				bundle.putString(PARAM_ACC_IMAGE, accList.getAccList().get(
						position).getImage());
				intent.putExtras(bundle);
				startActivity(intent);
			}
		}
	};

	private void loadRemnantListItem() {
		// onScroll fires repeatedly while scrolling, so this guard ignores calls before the first
		// load, when the provider reports no more items, or while a load is running.
		if (accList == null || !accList.isHasMore() || isLoading) {
			return;
		}
		isLoading = true;
		loadingLayout.setVisibility(View.VISIBLE);
		setProgressBarIndeterminateVisibility(true);
		// This is a raw thread, so every view change goes back through runOnUiThread or iHandler.
		new Thread() {
			public void run() {
				IDataProvider dataProvieder = DataFactory.getInstance()
						.getDataProvider();
				try {
					// No new list is returned, and the handler only calls notifyDataSetChanged, so
					// new rows appear only through changes the provider makes to accList itself.
					dataProvieder.getMoreAccInfo(ActivityAccList.this, accList);
					notifyDataChange(LOAD_MORE_ACC, "");
				} catch (SocketNotConnectException e) {
					Log.e("activityAccList", e.getLocalizedMessage(), e);
					// On a network failure a toast is shown and the spinner and isLoading are
					// reset, so the next scroll can retry.
					showError(e.getMessage());
					runOnUiThread(new Runnable() {
						public void run() {
							loadingLayout.setVisibility(View.INVISIBLE);
							setProgressBarIndeterminateVisibility(false);
							isLoading = false;
						}
					});
				}
			}
		}.start();
	}

	private class LoadingAccListTask extends AsyncTask<String, Void, String> {

		private Context context;

		private IDataProvider provider = DataFactory.getInstance()
				.getDataProvider();

		public LoadingAccListTask(Context context) {
			super();
			this.context = context;
			// The final true makes the dialog cancelable, so back or an outside tap triggers
			// onCancel, which aborts the request and finishes.
			progressDialog = ProgressDialog.show(ActivityAccList.this, null,
					ActivityAccList.this.getResources().getString(
							R.string.acc_list_loading_msg), true, true);

			progressDialog
					.setOnCancelListener(new DialogInterface.OnCancelListener() {

						public void onCancel(DialogInterface dialog) {
							provider.abortRequest();
							finish();
						}

					});
		}

		@Override
		protected String doInBackground(String... params) {
			try {
				// accList is assigned on the background thread and first read in onPostExecute on
				// the UI thread.
				accList = provider.getAccList(ActivityAccList.this);
				return null;
			} catch (SocketNotConnectException e) {
				return "网络连接失败，请确认网络连接正常后重试！";
			} catch (AbortRequestException e) {
				return e.getMessage();
			}
		}

		@Override
		protected void onPostExecute(String err) {

			// The dialog is dismissed first, so every branch below runs with it closed.
			if (!isFinishing()) {
				progressDialog.dismiss();
			}
			if (err != null) {
				if (!err.equals("abort request")) {
					Toast.makeText(context, err, Toast.LENGTH_LONG).show();
					finish();
				}
			} else {
				// An empty catalogue closes the screen after a short toast, but the list-view
				// tracking event is still sent.
				if (accList.getTotalSize() <= 0) {
					Toast.makeText(context,
							ActivityAccList.this.getString(R.string.no_acc_msg),
							Toast.LENGTH_SHORT).show();
					finish();
				} else {
					adapter = new AccAdapter(accList, context);
					lv_acc.setAdapter(adapter);
				}
				Util.SendTrack(context, "acc_list",
						null);
			}
		}
	}

	// Called from the loading thread, so the toast is posted to the UI thread
	private void showError(final String err) {
		runOnUiThread(new Runnable() {
			public void run() {
				Toast.makeText(ActivityAccList.this, err, Toast.LENGTH_SHORT).show();
			}
		});
	}

	/**
	 * The type goes in what and str in obj, and the message is queued on iHandler so it is handled
	 * on the UI thread.
	 */
	private void notifyDataChange(int type, String str) {
		Message message = iHandler.obtainMessage();
		message.what = type;
		message.obj = str;
		iHandler.sendMessage(message);
	}

	/**
	 * Created during activity construction without a Looper, so it is bound to the main thread and
	 * may touch views.
	 */
	private Handler iHandler = new Handler() {
		public void handleMessage(Message message) {
			switch (message.what) {
			case LOAD_MORE_ACC:
				loadingLayout.setVisibility(View.INVISIBLE);
				setProgressBarIndeterminateVisibility(false);
				// Tells the adapter that accList has grown, so the new rows are drawn.
				adapter.notifyDataSetChanged();
				isLoading = false;
				break;
			}
			super.handleMessage(message);
		}
	};
}
