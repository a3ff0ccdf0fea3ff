/*
 * Shows a grid of tips. The first page loads behind a cancelable progress dialog, and more pages
 * load as the user scrolls near the end. LoadingTipListTask fills the shared tipList field and
 * installs the adapter. The scroll listener calls loadRemnantListItem, which starts
 * LoadingMoreTipListTask only when the list reports more items and isLoading is false. That task
 * passes the same tipList to the provider's getMoreTipList, then posts LOAD_MORE or SHOW_ERR_MSG
 * to iHandler, which refreshes the grid or shows the error.
 */
package com.lenovo.service;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.Toast;

import com.lenovo.service.adapter.TipAdapter;
import com.lenovo.service.data.DataFactory;
import com.lenovo.service.data.IDataProvider;
import com.lenovo.service.data.Util;
import com.lenovo.service.exception.SocketNotConnectException;
import com.lenovo.service.model.ModelTipList;
import com.lenovo.service.view.CustomToast;

public class ActivityTipList extends BaseActivity {
	/**
	 * Message codes for iHandler; notifyDataChange passes them as Message.what.
	 */
	private static final int LOAD_MORE = 1;
	private static final int SHOW_ERR_MSG = 2;
	
	private static final String PREF_TIP_LIST_FIRST_TIME = "firstTipList";
	
	private ImageButton btnBack;
	private GridView gv_tip;
	private TipAdapter adapter;
	
	private ModelTipList tipList;
	private String type;
	/**
	 * Set in loadRemnantListItem and cleared by the handler on success or by the more-task on
	 * error; it stops repeated onScroll callbacks from starting overlapping page loads.
	 */
	private boolean isLoading;
	/**
	 * Created on the main thread, so handleMessage runs there and may touch views.
	 */
	private Handler iHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
		
			switch(msg.what) {
				case LOAD_MORE:
					setProgressBarIndeterminateVisibility(false);
					// The adapter was built on tipList, which the more-task passed to
					// getMoreTipList; notifying makes the grid read it again.
					adapter.notifyDataSetChanged();
					isLoading = false;
					break;
					
				case SHOW_ERR_MSG:
					CustomToast.makeText(ActivityTipList.this, msg.obj.toString(), Toast.LENGTH_SHORT).show();
					break;
			}
			super.handleMessage(msg);
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tip_list);
		
		btnBack = (ImageButton)findViewById(R.tip_list.btn_back);
		btnBack.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				 finish();
			}
		});
		
		
		gv_tip = (GridView)findViewById(R.tip_list.gv);
		gv_tip.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				
			}
			
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// Paging starts only once the grid holds at least 10 items. Then a load is
				// requested when the last visible position comes within 4 of the end: with 20
				// items, first visible 12 and 4 visible, 16 >= 16 triggers it.
				if(totalItemCount>=10) {
					if((firstVisibleItem + visibleItemCount) >= (totalItemCount-4)) {
						loadRemnantListItem();
					}
				}
			}
		});
		
		setClearParameter((R.id.root_video_list), null, gv_tip);
		
		new LoadingTipListTask(this).execute(new String[0]);
		
		if(PreferenceManager.getDefaultSharedPreferences(this).getBoolean(PREF_TIP_LIST_FIRST_TIME, true)) {
			Toast.makeText(this, "点击图片可放大查看", Toast.LENGTH_LONG).show();
				
			PreferenceManager.getDefaultSharedPreferences(this).edit().putBoolean(PREF_TIP_LIST_FIRST_TIME, false).commit();
		}
	}
	
	private void loadRemnantListItem() {
		// tipList is null until the first load succeeds, so scrolls before then do nothing.
		if(tipList != null && tipList.isHasMore() && !isLoading) {
			isLoading = true;
			// The spinner shown here is hidden by the handler on success or by the more-task's
			// onPostExecute on error.
			setProgressBarIndeterminateVisibility(true);
			new LoadingMoreTipListTask(this).execute(new String[0]);
		}
		
	}
		
	private class LoadingTipListTask extends AsyncTask<String, Void, String> {
		private IDataProvider provider;
		private Context context;
		
		public LoadingTipListTask(Context context) {
			this.provider=DataFactory.getInstance().getDataProvider();
			this.context = context;
			
			// The dialog opens in the constructor, which runs on the calling UI thread before
			// execute is called.
			showProgressDialog(null, "正在加载列表，请稍候");
			getProgressDialog().setCancelable(true);
			getProgressDialog().setCanceledOnTouchOutside(false);
			getProgressDialog().setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					// Cancelling aborts the provider's request and closes the screen;
					// onPostExecute then still dismisses the dialog but skips its UI work because
					// isFinishing is true.
					provider.abortRequest();
					ActivityTipList.this.finish();
				}
			});
		}
		
		@Override
		protected String doInBackground(String... params) {			
			// A null errMsg means success. SocketNotConnectException keeps this default, and other
			// exceptions use their own message when they have one.
			String errMsg = "网络连接失败，请确认网络连接正常后重试！";
			try {
				tipList = provider.getTipList(context);
				errMsg = null;
			} catch (SocketNotConnectException e) {
				// keep the default network error message
			} catch (Exception e) {
				if (e.getMessage() != null)
					errMsg = e.getMessage();
			}
			return errMsg;
		}
		
		@Override
		protected void onPostExecute(String err) {

			dismissProgressDialog();
			
			try {
				if(!isFinishing()) {
					if (err != null) {
						// An error text of "abort request" counts as a cancellation, so no toast
						// is shown and the screen stays open.
						if(!err.equals("abort request")) {
							CustomToast.makeText(context, err, Toast.LENGTH_SHORT).show();
							ActivityTipList.this.finish();
						}
					}  
					else {
						// A total of zero or less shows a dialog whose button closes the screen,
						// and the grid gets no adapter.
						if(tipList.getTotalSize()<=0){
							new AlertDialog.Builder(ActivityTipList.this).setTitle("提示").setMessage("暂无相关内容")
							.setPositiveButton("确定", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									ActivityTipList.this.finish();
								}
							}).show();
						}
						else{
							adapter = new TipAdapter(tipList, ActivityTipList.this);
							gv_tip.setAdapter(adapter);
						}
					
						// The track event is sent after every successful load, whether or not the
						// list is empty.
						Util.SendTrack(context, "vedio_list", type);
					} 
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			
		}
	}
	
	private class LoadingMoreTipListTask extends AsyncTask<String, Void, String> {
		private IDataProvider provider;
		private Context context;
		
		public LoadingMoreTipListTask(Context context) {
			this.provider=DataFactory.getInstance().getDataProvider();
			this.context = context;
		}
		
		@Override
		protected String doInBackground(String... params) {			
			// Only SocketNotConnectException is caught here, and its localized message becomes the
			// error text.
			String errMsg = null;
			try {
				provider.getMoreTipList(ActivityTipList.this, tipList);
			} catch (SocketNotConnectException e) {
				errMsg = e.getLocalizedMessage();
			}
			return errMsg;
		}
		
		@Override
		protected void onPostExecute(String err) {
			try {
				if(!isFinishing()) {
					if (err != null) {
						// On error, isLoading is cleared here rather than through the handler, so
						// a later scroll can retry.
						isLoading = false;
						setProgressBarIndeterminateVisibility(false);
						if(!err.equals("abort request")) {
							notifyDataChange(SHOW_ERR_MSG, err);
						}
					} else {
						notifyDataChange(LOAD_MORE, "");
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Takes a Message from the handler's pool, with the code in what and the text in obj;
	 * SHOW_ERR_MSG shows obj as the toast text.
	 */
	private void notifyDataChange(int type, String text) {
		Message m = iHandler.obtainMessage();
		m.what = type;
		m.obj = text;
		iHandler.sendMessage(m);
	}
}
