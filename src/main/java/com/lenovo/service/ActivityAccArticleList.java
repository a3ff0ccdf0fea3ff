/*
 * Shows a paged list of articles and opens the detail screen for a tapped row. onCreate wires the
 * views and starts LoadingAccArticleListTask, which fetches the first page behind a cancellable
 * progress dialog and either finishes the activity on an error or an empty result, or binds an
 * AccArticleAdapter over accArticleList. Scrolling near the end calls loadRemnantListItem, which
 * fetches more rows on a plain thread into the same accArticleList object and then posts
 * LOAD_MORE_ARTICLE to iHandler, so the adapter refresh runs on the UI thread. isLoading is the
 * shared guard that allows one extra-page fetch at a time.
 */
package com.lenovo.service;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.lenovo.service.adapter.AccArticleAdapter;
import com.lenovo.service.data.DataFactory;
import com.lenovo.service.data.IDataProvider;
import com.lenovo.service.data.Util;
import com.lenovo.service.exception.SocketNotConnectException;
import com.lenovo.service.model.ModelAccArticle;
import com.lenovo.service.model.ModelAccArticleList;
import com.lenovo.service.view.CustomToast;

public class ActivityAccArticleList extends BaseActivity {
	/**
	 * The four PARAM_ constants are the Bundle keys the detail screen receives for the tapped
	 * article.
	 */
	public static final String PARAM_ARTICLE_ID = "id";
	public static final String PARAM_ARTICLE_TITLE = "title";
	public static final String PARAM_ARTICLE_TYPE = "type";
	public static final String PARAM_ARTICLE_DATE = "date";
	/**
	 * Message.what value meaning that another page of articles has been merged into
	 * accArticleList.
	 */
	private final static int LOAD_MORE_ARTICLE = 1;
	private ImageButton btnBack;
	private ListView lv_article;
	private ModelAccArticleList accArticleList;
	private AccArticleAdapter adapter;
	/**
	 * True from the start of a page fetch until iHandler, on success, or showError, on a
	 * connection failure, resets it; onScroll fires many times while the user is near the end, and
	 * this flag keeps those calls from starting overlapping threads.
	 */
	private boolean isLoading;
	private LinearLayout loadingLayout;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// requestWindowFeature must run before setContentView, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.acc_article_list);
		btnBack = (ImageButton) findViewById(R.id.acc_article_list_btn_back);
		btnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ActivityAccArticleList.this.finish();
			}
		});
		lv_article = (ListView) findViewById(R.id.acc_article_list_view);
		lv_article.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// Paging triggers only when the list has at least 10 rows and the last visible row
				// is within 4 of the end, e.g. total 20, first visible 9, 7 visible: 9+7=16 >=
				// 20-4, so it loads; lists under 10 rows never page.
				if ((totalItemCount >= 10)
						&& (firstVisibleItem + visibleItemCount >= totalItemCount - 4)) {
					loadRemnantListItem();
				}
			}
		});
		lv_article.setOnItemClickListener(listener);
		loadingLayout = (LinearLayout) findViewById(R.id.acc_article_loading_layout);
		// INVISIBLE rather than GONE, so the footer keeps its space when it is shown during a page
		// fetch.
		loadingLayout.setVisibility(View.INVISIBLE);
		setClearParameter(R.id.root_acc_article_list, lv_article, null);
		new LoadingAccArticleListTask(this)
				.execute(new String[0]);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			finish();
			return false;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}
	AdapterView.OnItemClickListener listener=new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// When the network check fails the tap starts nothing.
			if(Util.CheckNetwork(ActivityAccArticleList.this)){
				Intent intent=new Intent();
				intent.setClass(ActivityAccArticleList.this,ActivityAccArticleDetail.class);
				Bundle bundle=new Bundle();
				// position indexes getArticleList() directly, so the adapter rows must map
				// one-to-one onto that list.
				bundle.putInt(PARAM_ARTICLE_ID, (accArticleList.getArticleList().get(position).getId()));
				bundle.putString(PARAM_ARTICLE_TITLE, accArticleList.getArticleList().get(position).getTitle());
				bundle.putString(PARAM_ARTICLE_TYPE, accArticleList.getArticleList().get(position).getType());
				bundle.putString(PARAM_ARTICLE_DATE, accArticleList.getArticleList().get(position).getTime());
				intent.putExtras(bundle);
				startActivity(intent);
			}
		}
	};
	private class LoadingAccArticleListTask extends
			AsyncTask<String, Void, String> {

		private Context context;
		/**
		 * The same provider instance serves the fetch and the abortRequest call made from the
		 * cancel listener.
		 */
		private IDataProvider provider = DataFactory.getInstance()
				.getDataProvider();

		public LoadingAccArticleListTask(Context context) {
			this.context = context;
			// The dialog is shown in the constructor, so the task has to be built on the UI
			// thread, as onCreate does, before execute.
			showProgressDialog(null, "正在加载信息列表，请稍候！");
			getProgressDialog().setOnCancelListener(
					new DialogInterface.OnCancelListener() {
						@Override
						public void onCancel(DialogInterface dialog) {
							// Cancelling aborts the request and closes the screen; if the aborted
							// fetch reports "abort request", onPostExecute skips its toast.
							provider.abortRequest();
							ActivityAccArticleList.this.finish();
						}
					});
		}

		@Override
		protected String doInBackground(String... params) {
			// The default message survives a SocketNotConnectException; any other exception
			// replaces it with its own message when that message is non-null, and success sets it
			// to null.
			String errorMsg = "网络连接失败，请确认网络连接正常后重试！";
			try {
				// The field is written on the background thread and read in onPostExecute on the
				// UI thread.
				accArticleList = provider.getAccArticleList(ActivityAccArticleList.this);
				errorMsg = null;
			} catch (SocketNotConnectException e) {
			} catch (Exception e) {
				if (e.getMessage() != null) {
					errorMsg = e.getMessage();
				}
			}
			return errorMsg;
		}

		@Override
		protected void onPostExecute(final String errorMsg) {
			dismissProgressDialog();
			if (errorMsg != null) {
				if (!errorMsg.equals("abort request")) {
					CustomToast.makeText(context, errorMsg, Toast.LENGTH_SHORT)
							.show();
					ActivityAccArticleList.this.finish();
				}
			} else {
				// A total of zero or less counts as empty: a toast is shown and the screen closes.
				if (accArticleList.getTotalSize() <= 0) {
					CustomToast.makeText(context, "暂无相关信息！", Toast.LENGTH_SHORT)
							.show();
					ActivityAccArticleList.this.finish();
				} else {

					adapter = new AccArticleAdapter(accArticleList, context);
					lv_article.setAdapter(adapter);
				}
				// Tracking is sent after every load that did not fail, including an empty one.
				Util.SendTrack(context, "acc_article_list",
						Util.GET_PHONE_MODEL());
			}
		}

	}

	private void loadRemnantListItem() {
		// The null check covers scroll events that arrive before the first load has finished.
		if ((accArticleList != null) && accArticleList.isHasMore()
				&& !isLoading) {
			isLoading = true;
			loadingLayout.setVisibility(View.VISIBLE);
			setProgressBarIndeterminateVisibility(true);
			new Thread() {
				@Override
				public void run() {
					try {
						// Any return value is ignored; the new rows reach the screen only through
						// the accArticleList object the adapter was built on, because the handler
						// just calls notifyDataSetChanged.
						DataFactory.getInstance().getDataProvider()
								.getMoreAccArticle(ActivityAccArticleList.this,
										accArticleList);
						notifyDataChange(LOAD_MORE_ARTICLE, "");
					} catch (SocketNotConnectException e) {
						// A connection failure goes to showError, which also hides the footer and
						// clears isLoading.
						showError(e.getMessage());
					}
				}
			}.start();
		}
	}

	// Called from the loading thread, so the toast and the end of the load are posted to the UI
	// thread
	private void showError(final String err) {
		runOnUiThread(new Runnable() {
			public void run() {
				CustomToast.makeText(ActivityAccArticleList.this, err, Toast.LENGTH_SHORT).show();
				loadingLayout.setVisibility(View.INVISIBLE);
				setProgressBarIndeterminateVisibility(false);
				isLoading = false;
			}
		});
	}

	private void notifyDataChange(int what, String obj) {
		// obtainMessage takes a pooled Message; obj is not read by the handler.
		Message message = iHandler.obtainMessage();
		message.what = what;
		message.obj = obj;
		iHandler.sendMessage(message);
	}

	/**
	 * Created by a field initializer on the UI thread, so this Handler runs on the main looper,
	 * and messages sent from the loading thread are handled there.
	 */
	private Handler iHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case LOAD_MORE_ARTICLE:// 获取更多
				loadingLayout.setVisibility(View.INVISIBLE);
				setProgressBarIndeterminateVisibility(false);
				adapter.notifyDataSetChanged();
				// isLoading is reset last, once the list is refreshed, so the next scroll near the
				// end can start another page.
				isLoading = false;
				break;
			}
			super.handleMessage(msg);
		}
	};
}
