/*
 * Shows recommended apps in a paged grid. onCreate wires up the grid and starts
 * LoadingRecommendAppListTask, which fetches page 0 into the shared appList and then attaches a
 * RecommendAppAdapter over it. Scrolling near the end calls loadRemnantListItem, which fetches
 * more on a plain thread and posts LOAD_MORE_ACC to iHandler. iHandler then refreshes the adapter
 * and clears the isLoading guard on the UI thread. Tapping an item opens
 * ActivityRecommendAppDetail with that item's id and title if the network check passes.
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
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.Toast;

import com.lenovo.service.adapter.RecommendAppAdapter;
import com.lenovo.service.data.DataFactory;
import com.lenovo.service.data.IDataProvider;
import com.lenovo.service.data.Util;
import com.lenovo.service.exception.SocketNotConnectException;
import com.lenovo.service.model.ModelRecommendAppList;
import com.lenovo.service.view.CustomToast;

/**
 * 推荐应用列表
 */
public class ActivityRecommendAppList extends BaseActivity {
	/**
	 * Message codes read in iHandler.handleMessage.
	 */
	private static final int LOAD_MORE_ACC = 1;
	private static final int SHOW_ERR_MSG = 2;
	/**
	 * True from the start of a page fetch until iHandler handles LOAD_MORE_ACC; it stops scroll
	 * events during a fetch from starting a second one.
	 */
	private boolean isLoading;

	private ImageButton btnBack;// 返回按钮

	// 推荐App列表
	private GridView gv;
	// Gridview适配器
	private RecommendAppAdapter adapter;
	// 应用对象
	private ModelRecommendAppList appList;
	private int type;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);// 设置无标题
		super.onCreate(savedInstanceState);
		// Requested before setContentView so that setProgressBarIndeterminateVisibility can show
		// the spinner while more pages load.
		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);// 设置有进度栏
		setContentView(R.layout.recommend_app_list);

		// 申请控件引用
		btnBack = (ImageButton) findViewById(R.id.btn_back_recommend_app);// 返回按钮
		// 注册返回按钮的监听事件
		btnBack.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();// 返回
			}
		});

		// 获取组件
		gv = (GridView) findViewById(R.id.gv_recommend_app);
		gv.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {

			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// 列表项不少于10个时加载剩余项
				if (totalItemCount >= 10) {
					// Fires when the last visible item is within two of the end: with 12 items,
					// first visible 4 and 6 visible, 10 >= 10, so a load is attempted; the
					// isLoading and hasMore checks stop repeats.
					if (((firstVisibleItem + visibleItemCount) >= (totalItemCount - 2))) {
						if (adapter.getCount() < appList.getTotalSize()) {
							Log.e("acc", adapter.getCount() + "........." + appList.getTotalSize());
						}
						loadRemnantListItem();
					}
				}

			}
		});
		gv.setScrollingCacheEnabled(false);
		gv.setOnItemClickListener(listener);

		setClearParameter(R.id.root_recommend_app, null, gv);
		// 开启异步线程处理耗时操作
		new LoadingRecommendAppListTask(this).execute();
	}

	/**
	 * 跳转至推荐应用详情监听器
	 */
	AdapterView.OnItemClickListener listener = new AdapterView.OnItemClickListener() {
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			if (Util.CheckNetwork(ActivityRecommendAppList.this)) {
				Intent intent = new Intent();
				intent.setClass(ActivityRecommendAppList.this, ActivityRecommendAppDetail.class);
				// position indexes appList.getAppList() directly, so the grid's item order must
				// match that list.
				intent.putExtra(ActivityRecommendAppDetail.PARAM_RECOMMEND_APP_ID, appList.getAppList().get(position).getId());
				intent.putExtra(ActivityRecommendAppDetail.PARAM_RECOMMEND_APP_TITLE, appList.getAppList().get(position).getTitle());
				startActivity(intent);
			}
		}

	};

	/**
	 * 加载剩余的列表项
	 */
	private void loadRemnantListItem() {
		// appList is null until the first page arrives, and isHasMore ends paging.
		if (appList != null && appList.isHasMore() && !isLoading) {
			isLoading = true;
			setProgressBarIndeterminateVisibility(true);
			// 开启一个线程取得更多的推荐应用
			new Thread() {
				@Override
				public void run() {
					try {
						// The return value is ignored; appList itself is passed in, and the
						// adapter that wraps that object is only told to refresh afterwards.
						DataFactory.getInstance().getDataProvider().getRecommentAppList(ActivityRecommendAppList.this, appList);
						notifyDataChange(LOAD_MORE_ACC, "");
					} catch (Exception e) {
						// A failure posts the same message so the spinner stops and isLoading is
						// reset; without it, paging would stay locked.
						notifyDataChange(LOAD_MORE_ACC, "");
					}
				}
			}.start();
		}
	}

	private Handler iHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SHOW_ERR_MSG: {
				CustomToast.makeText(ActivityRecommendAppList.this, msg.obj.toString(), Toast.LENGTH_SHORT).show();
				break;
			}
			case LOAD_MORE_ACC: {
				setProgressBarIndeterminateVisibility(false);
				adapter.notifyDataSetChanged();
				isLoading = false;
				break;
			}
			default:
				break;
			}
			super.handleMessage(msg);
		}
	};

	/**
	 * iHandler is created with the activity on the UI thread and handles messages there, so worker
	 * threads can update views through this method.
	 */
	private void notifyDataChange(int type, String str) {
		Message message = iHandler.obtainMessage();
		message.what = type;
		message.obj = str;
		iHandler.sendMessage(message);
	}

	/**
	 * 加载推荐应用列表
	 */
	private class LoadingRecommendAppListTask extends AsyncTask<String, Void, String> {
		// Provider对象
		private IDataProvider provider = DataFactory.getInstance().getDataProvider();
		// 上下文
		private Context context;

		public LoadingRecommendAppListTask(Context context) {
			this.context = context;
			showProgressDialog(null, "努力加载中...");
			// 当拥有一个进度条时，按返回键隐藏进度条，中断任务
			getProgressDialog().setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					provider.abortRequest();
					finish();// 结束界面
				}
			});
		}

		@Override
		protected String doInBackground(String... arg0) {
			String err = "网络连接失败，请确认网络连接正常后重试！";
			try {
				// Page index 0 is the first page, and the result replaces appList as a whole.
				appList = provider.getRecommendAppList(ActivityRecommendAppList.this, 0);
				err = null;
			} catch (SocketNotConnectException e) {
				// 中断请求不做处理
			} catch (Exception e) {
				// 得到捕获到异常
				if (e.getMessage() != null) {
					// A null exception message keeps the default network-failure text.
					err = e.getMessage();
				}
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
				// An error equal to "abort request" is ignored; any other error shows a toast and
				// closes the screen.
				if (!err.equals("abort request")) {
					CustomToast.makeText(context, err, Toast.LENGTH_SHORT).show();
					ActivityRecommendAppList.this.finish();
				}
			} else {
				// A total size of 0 or less ends with a no-data toast. The adapter is only created
				// for a non-empty list, and the scroll and click listeners rely on both it and
				// appList.
				if (appList.getTotalSize() <= 0) {
					CustomToast.makeText(context, "暂无相关信息", Toast.LENGTH_SHORT).show();
					ActivityRecommendAppList.this.finish();
				} else {
					adapter = new RecommendAppAdapter(appList, ActivityRecommendAppList.this);
					gv.setAdapter(adapter);
				}
				Util.SendTrack(context, "acc_list", null);
			}
		}
	}
}
