/*
 * Shows the user's push messages in a list. onCreate clears the new-push notification, wires up
 * the back button and the row listener, then starts LoadingPushListTask. The task fetches a
 * ModelPushInfoList off the UI thread into the shared pushList field. Its onPostExecute then binds
 * the list to a PushInfoAdapter, shows a dialog when the list is empty, or shows the error and
 * finishes. Tapping a row marks that message read and opens its detail screen through an internal
 * URI, and onBackPressed records the list's current maximum id in default preferences.
 */
package com.lenovo.service;

import android.annotation.SuppressLint;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.lenovo.service.adapter.PushInfoAdapter;
import com.lenovo.service.data.Constants;
import com.lenovo.service.data.DataFactory;
import com.lenovo.service.data.IDataProvider;
import com.lenovo.service.data.IntentHelper;
import com.lenovo.service.data.Util;
import com.lenovo.service.exception.AbortRequestException;
import com.lenovo.service.exception.SocketNotConnectException;
import com.lenovo.service.model.ModelPushInfo;
import com.lenovo.service.model.ModelPushInfoList;
import com.lenovo.service.view.CustomToast;

@SuppressLint("NewApi")
public class ActivityPushList extends BaseActivity{

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// requestWindowFeature must be called before setContentView, so it comes ahead of
		// super.onCreate and the layout inflation.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);  
		super.onCreate(savedInstanceState);
		setContentView(R.layout.push_list);
		activity = this;
		NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		// Cancels by the shared constant id, so the new-push notification disappears once the list
		// is opened.
		nm.cancel(Constants.NOTIFICATION_ID_NEW_PUSH);

		btnBack=(ImageButton) this.findViewById(R.id.push_list_btn_back);
		btnBack.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				onBackPressed();
			}
		});
		lv_push =(ListView) this.findViewById(R.id.push_list_view);

		lv_push.setOnItemClickListener(listener);
		
		prefs = PreferenceManager.getDefaultSharedPreferences(this);
		setClearParameter(R.id.root_push_list, lv_push, null);
		
		// The task's constructor opens the progress dialog, so the task has to be created here on
		// the UI thread.
		new LoadingPushListTask(this).execute();
	}
	AdapterView.OnItemClickListener listener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> adapterView, View arg1, int index, long arg3) {

			// Row handling goes on only when Util.showDialogForTowButton returns true; both the
			// status update and the detail launch sit inside this branch.
			if (Util.showDialogForTowButton(activity, activity.getString(R.string.dialog_no_network_title), activity.getString(R.string.dialog_no_network_content), activity.getString(R.string.dialog_no_network_agree), activity.getString(R.string.dialog_no_network_quit ))) {
				try {
					// status 3 marks the push message as read
					DataFactory.getInstance().getDataProvider().updatePushInfoStatus(ActivityPushList.this, pushList.getList().get(index).getId(), Constants.PUSH_STATUS_READ);
					// The local model is updated and redrawn only if the provider call returns
					// without throwing. On a socket or abort exception the row stays unread, but
					// the detail screen still opens.
					pushList.getList().get(index).setRead(true);
					adapter.notifyDataSetChanged();
				} catch (SocketNotConnectException e) {
					e.printStackTrace();
				} catch (AbortRequestException e) {
					e.printStackTrace();
				} 
				Intent intent= IntentHelper.getIntent("lenovoservice://pushDetail?id="+pushList.getList().get(index).getId());
				startActivity(intent);
			}	
		}
	};
	/**
	 * doInBackground returns null on success and an error message otherwise, and that string picks
	 * the branch in onPostExecute.
	 */
	private class LoadingPushListTask extends AsyncTask<String, Void, String> {
		private Context context;
		private IDataProvider provider = DataFactory.getInstance().getDataProvider();

		public LoadingPushListTask(Context context) {
			this.context = context;
			ActivityPushList.this.showProgressDialog(null, "正在加载，请稍候...");
			ActivityPushList.this.getProgressDialog().setCancelable(true);
			ActivityPushList.this.getProgressDialog().setCanceledOnTouchOutside(false);
			// Cancelling the dialog (touching outside is disabled) aborts the provider's request
			// in flight and leaves the screen through onBackPressed.
			ActivityPushList.this.getProgressDialog().setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					provider.abortRequest();
					onBackPressed();
				}
			});
		}

		@Override
		protected String doInBackground(String... params) {
			// This message is kept when SocketNotConnectException is thrown, because that catch
			// leaves it unchanged. Any other exception replaces it with its own message, and
			// success sets it to null.
			String result = "网络连接失败，请确认网络连接正常后重试！";
			try {
				// Written on the background thread and read in onPostExecute on the UI thread,
				// which AsyncTask runs after doInBackground returns.
				pushList = provider.getPushList(ActivityPushList.this);
				result = null;
			} catch (SocketNotConnectException e) {
			} catch (Exception e) {
				result = e.getMessage();
			}
			return result;
		}
		protected void onPostExecute(String result) {
			ActivityPushList.this.dismissProgressDialog();
			// All UI work is skipped if the activity is already finishing, for example after the
			// cancel listener called onBackPressed.
			if(!isFinishing()){
				if (result != null) {
					// A message equal to "abort request" gives no toast and no finish here; any
					// other message is shown briefly and closes the screen.
					if(!result.equals("abort request")){
						CustomToast.makeText(context, result, Toast.LENGTH_SHORT).show();
						finish();
					}
					
				} else {
					// When the total size is zero or less, an info dialog is shown whose button
					// leaves through onBackPressed; an empty adapter is never bound.
					if(pushList.getTotalSize()<=0){
						Util.getDialogByApiLevel(ActivityPushList.this).setTitle("提示")
						.setMessage("暂无相关内容").setPositiveButton("确定", new DialogInterface.OnClickListener() {
							
							@Override
							public void onClick(DialogInterface dialog, int which) {
								onBackPressed();
							}
						})
						.show();
					}else{
						
						adapter = new PushInfoAdapter(pushList, context);
						lv_push.setAdapter(adapter);	
					}
				}
				// Sends the tracking event on every path that gets this far, success or error,
				// with the type field as its label.
				Util.SendTrack(context, "announce_type",type);
			}
		}
	}
	@Override
	public void onBackPressed() {
		if(pushList!=null){
		// Stores the highest id in the loaded list as a string under my_message_read_id. This is
		// skipped when no load set pushList, for example when the user cancelled before the
		// response arrived.
		prefs.edit().putString("my_message_read_id", String.valueOf(pushList.getCurrentMaxID())).commit();
		}
		finish();
		setResult(RESULT_OK);
	}

	/**
	 * Set only by LoadingPushListTask, so it stays null until a load succeeds; that is why
	 * onBackPressed checks it.
	 */
	private ModelPushInfoList pushList;
	protected Context activity;
	private SharedPreferences prefs;
	private ListView lv_push;
	private LinearLayout loadingLayout;
	private PushInfoAdapter adapter;

	private boolean isLoading;
	private ImageButton btnBack;

	private static final int LOAD_MORE_ANNOUNCE = 1;
	private static final int SHOW_ERR_MSG = 2;   
	public final static String PARAM_PUSH_ID="id";
	public final static String PARAM_PUSH_TIME="time";
	public final static String PARAM_PUSH_TITLE="title";
	public final static String PARAM_PUSH_TYPE="type";
    private String type;



}
