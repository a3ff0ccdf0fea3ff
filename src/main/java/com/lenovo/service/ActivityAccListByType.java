/*
 * Shows a paged grid of accessories of one type, chosen by the int extra PARAM_ACC_TYPE, and opens
 * a detail page for any item with a usable link. onCreate wires the menu and back buttons and,
 * when extras exist, starts LoadingAccListTask. That task fetches the first page into the shared
 * accList and binds it through an AccInfoAdapter. Scrolling near the end calls
 * loadRemnantListItem, which fetches more on a plain thread and reports back through iHandler.
 * iHandler's messages run on the UI thread and clear isLoading.
 */
package com.lenovo.service;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.Toast;

import com.lenovo.service.adapter.AccInfoAdapter;
import com.lenovo.service.data.DataFactory;
import com.lenovo.service.data.IDataProvider;
import com.lenovo.service.data.Util;
import com.lenovo.service.exception.SocketNotConnectException;
import com.lenovo.service.model.ModelAccList;
import com.lenovo.service.view.CustomToast;

public class ActivityAccListByType extends BaseActivity {

	/**
	 * This extra key is read as an int in onCreate. LINK and NAME below are the keys written into
	 * the intent for ActivityAccDetailPage.
	 */
	public static final String PARAM_ACC_TYPE = "accType";
	public static final String PARAM_ACC_LINK = "accLink";
	public static final String PARAM_ACC_NAME = "accName";
	private GridView gv;
	private AccInfoAdapter adapter;
	private ModelAccList accList;
	private int type; // 配件类型
	/**
	 * True while a fetch of more items is running. It is set on the UI thread before the thread
	 * starts and cleared only by iHandler, so at most one such fetch runs at a time.
	 */
	private boolean isLoading;
	private ImageButton btnBack;
	private Button menu_acc_channel;
	private Button menu_acc_article;
	/**
	 * Message codes for iHandler: one for a finished page fetch, and one for an error whose text
	 * travels in msg.obj.
	 */
	private static final int LOAD_MORE_ACC = 1;
	private static final int SHOW_ERR_MSG = 2;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		setContentView(R.layout.acc_list_by_type);
		btnBack = ((ImageButton) findViewById(R.acc_list.btn_back));
		menu_acc_channel = (Button) findViewById(R.acc_list.menu_acc_channel);
		menu_acc_article = (Button) findViewById(R.acc_list.menu_acc_article);
		menu_acc_channel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(ActivityAccListByType.this,
						ActivityAccChannel.class);
				startActivity(intent);
			}
		});
		menu_acc_article.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(ActivityAccListByType.this,
						ActivityAccArticleList.class);
				startActivity(intent);
			}
		});
		btnBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		gv = (GridView) findViewById(R.acc_list.gv);
		gv.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {

			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {

				// Once the grid holds at least 10 items, more load when the last two come into
				// view. The guards in loadRemnantListItem prevent repeated or needless loads.
				if (totalItemCount >= 10) {
					// Example: with 20 items, first visible 12 and 6 visible, the sum is 18, which
					// reaches 20 - 2 and triggers a load.
					if (firstVisibleItem + visibleItemCount >= totalItemCount - 2) {
						// This size check only decides whether the counts are logged.
						if (adapter.getCount() < accList.getTotalSize())
							Log.e("acc", adapter.getCount() + "........."
									+ accList.getTotalSize());
						loadRemnantListItem();
					}
				}

			}
		});
		gv.setScrollingCacheEnabled(false);
		gv.setOnItemClickListener(listener);
		setClearParameter(R.id.root_acc_list_by_type, null, gv);
		// Without extras no task starts and the grid stays empty. A missing type key reads as 0.
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			type = bundle.getInt(PARAM_ACC_TYPE);
			new LoadingAccListTask(ActivityAccListByType.this).execute();
		}
	}

	private void loadRemnantListItem() {
		// Stops when nothing has loaded yet, when the list reports no more items, or when a fetch
		// is already running.
		if (accList == null || !accList.isHasMore() || isLoading)// 没有更多或者正处于加载过程中
			return;
		isLoading = true;
		// The title-bar spinner enabled by FEATURE_INDETERMINATE_PROGRESS shows while more items
		// load.
		setProgressBarIndeterminateVisibility(true);
		new Thread() {
			@Override
			public void run() {
				try {
					// The existing accList is passed to the provider rather than replaced. The
					// adapter was built from this same object, and on LOAD_MORE_ACC the handler
					// only calls notifyDataSetChanged.
					DataFactory
							.getInstance()
							.getDataProvider()
							.getAccList(ActivityAccListByType.this, accList);
					notifyDataChange(LOAD_MORE_ACC, "");
				} catch (SocketNotConnectException e) {
					Log.e("activityAccList", e.getLocalizedMessage(), e);
					notifyDataChange(SHOW_ERR_MSG, e.getMessage());
				}
			}
		}.start();

	}

	private void notifyDataChange(int what, String msg) {
		// The handler is created with the activity on the UI thread. This lets the worker thread
		// hand its result over here instead of touching views directly.
		Message message = iHandler.obtainMessage();
		message.what = what;
		message.obj = msg;
		iHandler.sendMessage(message);
	}

	private Handler iHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case LOAD_MORE_ACC:
				setProgressBarIndeterminateVisibility(false);
				adapter.notifyDataSetChanged();
				isLoading = false;
				break;
			case SHOW_ERR_MSG:
				setProgressBarIndeterminateVisibility(false);
				isLoading = false;
				CustomToast.makeText(ActivityAccListByType.this,
						msg.obj.toString(), Toast.LENGTH_SHORT).show();
				break;

			default:
				break;
			}
			super.handleMessage(msg);
		}

	};

	private class LoadingAccListTask extends AsyncTask<String, Void, String> {

		private IDataProvider provider = DataFactory.getInstance()
				.getDataProvider();
		private Context context;

		public LoadingAccListTask(Context context) {
			this.context = context;
			showProgressDialog(null, getResources().getString(
					R.string.acc_list_loading_msg));
			getProgressDialog().setOnCancelListener(
					new DialogInterface.OnCancelListener() {
						@Override
						public void onCancel(DialogInterface dialog) {
							provider.abortRequest();
							finish();
						}
					});
		}

		@Override
		protected String doInBackground(String... params) {
			// This text is kept when the socket is not connected. Other exceptions supply their
			// own message when they have one, and success clears it to null.
			String err = "网络连接失败，请确认网络连接正常后重试！";
			try {
				// Replaces accList with the first page for the chosen type. Later loads pass this
				// same object back to the provider.
				accList = provider.getAccList(ActivityAccListByType.this, type);
				err = null;
			} catch (SocketNotConnectException e) {

			} catch (Exception e) {
				if (e.getMessage() != null)
					err = e.getMessage();
			}
			return err;
		}

		@Override
		protected void onPostExecute(String err) {
			try {
				dismissProgressDialog();
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (err != null) {
				// Exactly "abort request" returns with no toast and no finish. Any other error
				// text is shown and closes the screen.
				if (err.equals("abort request")) {
					return;
				} else {
					CustomToast.makeText(context, err, Toast.LENGTH_SHORT)
							.show();
					finish();
				}
			} else {
				// A total size of 0 counts as no data and closes the screen, yet the tracking call
				// below still runs.
				if (accList.getTotalSize() > 0) {
					adapter = new AccInfoAdapter(accList,
							ActivityAccListByType.this);
					gv.setAdapter(adapter);
				} else {
					CustomToast
							.makeText(context, getString(R.string.no_acc_msg),
									Toast.LENGTH_SHORT).show();
					finish();
				}

				// 记录埋点事件
				Util.SendTrack(context, "acc_list", null);

			}
		}
	}

	AdapterView.OnItemClickListener listener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View v, int position,
				long id) {
			// With no network the click does nothing.
			if (!Util.CheckNetwork(ActivityAccListByType.this)) {
				return;
			}
			if ((accList.getAccList().get(position).getLink() != null)
					&& !(accList.getAccList().get(position).getLink().trim())
							.equals("")
					&& (!(accList.getAccList().get(position).getLink().trim())
							.toLowerCase().equals("http://"))) {
				Intent intent = new Intent();
				intent.setClass(ActivityAccListByType.this,
						ActivityAccDetailPage.class);
				Bundle bundle = new Bundle();
				// The trimmed link is passed, so the detail page never receives surrounding
				// spaces.
				bundle.putString(PARAM_ACC_LINK, accList.getAccList()
						.get(position).getLink().trim());
				bundle.putString(PARAM_ACC_NAME, accList.getAccList()
						.get(position).getName());
				intent.putExtras(bundle);
				startActivity(intent);
			}
		}
	};
}
