/*
 * Lists the chat departments of a support queue and turns a tap on one into a live chat request.
 * Each onResume runs QueueTask, which looks up the queue ID if none was passed in, then fills the
 * adapter. A tap runs RequestTask, and on success beginCheckRequest polls the request state on a
 * Timer thread, posting each result to m_Handler on the main thread. The handler opens the chat
 * screen on accept or shows a decline dialog. The flags processed, m_RequestStopped and
 * m_TimerStopped are shared by the tasks, the timer, the handler and the cancel paths, and they
 * stop late messages from acting twice.
 */
package com.lenovo.service.livechat;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.Toast;

import com.pelsavex.framework.exjson.ExJSONArray;
import com.pelsavex.framework.exjson.ExJSONObject;
import com.pelsavex.framework.utility.IntentHelper;
import com.lenovo.service.BaseActivity;
import com.lenovo.service.R;
import com.lenovo.service.data.DataFactory;
import com.lenovo.service.data.Util;
import com.lenovo.service.exception.AbortRequestException;
import com.lenovo.service.exception.SocketNotConnectException;
import com.lenovo.service.livechat.biz.ActionQueue;
import com.lenovo.service.livechat.biz.ActionRequest;
import com.lenovo.service.livechat.biz.ActionRequestCheck;
import com.lenovo.service.view.CustomToast;
import com.lenovo.service.view.DialogForTowButton;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class QueueList extends BaseActivity {
	protected ProgressDialog m_ProgressDialog;
	protected QueueListAdapter m_Adapter;
	public static final int CHAT_QUEUE_CLOSED = -1234;
	protected String m_DepartmentId;
	protected String m_DepartmentName;
	protected RequestTask m_RequestTask;
	protected Timer m_Timer;
	protected String m_IMEI;
	protected String m_NickName;
	/**
	 * Zero means the queue is not yet known, so QueueTask asks the data provider for it; the
	 * adapter shows only the row whose id equals this value.
	 */
	protected int chatQueueID;
	protected String m_ChatId;
	protected boolean chatIsWorkingTime;
	/**
	 * Starts true so m_Handler ignores messages until startChat clears it. Cancel and onDestroy
	 * set it again.
	 */
	protected boolean m_RequestStopped = true;
	/**
	 * Starts true, so stopCheckRequest does nothing before the first beginCheckRequest, while
	 * m_Timer is still null.
	 */
	protected boolean m_TimerStopped = true;
	protected ExJSONObject m_Data;
	protected AlertDialog m_ReqeustWaitingDialog = null;
	// Set on the first accept or decline, so later queued poll messages cannot open a second
	// chat or dialog. Cleared when a new request starts.
	protected Boolean processed = false;
	/**
	 * Read from the launching intent, defaulting to 0, and passed unchanged to the chat screen on
	 * accept.
	 */
	private int hasRemote;

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// onBackPressed exists only from API level 5, so older platforms route a first Back press
		// to it here.
		if (event.getRepeatCount() == 0 && Build.VERSION.SDK_INT < 5
				&& keyCode == KeyEvent.KEYCODE_BACK) {
			onBackPressed();
			return false;
		}
		else
			return super.onKeyDown(keyCode, event);
	}
	@Override
	public ProgressDialog getProgressDialog() {
		// Created lazily and shared by showProcessing, dismissProcessing and both result paths. It
		// cannot be cancelled by the user.
		if (m_ProgressDialog == null) {
			m_ProgressDialog = new ProgressDialog(this);
			m_ProgressDialog.setCancelable(false);
		}
		return m_ProgressDialog;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.chat_queue_list32);
		ImageButton closeBtn = (ImageButton) findViewById(R.id.btn_back);
		closeBtn.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				QueueList.this.finish();
			}
			
		});

		Bundle bundle = getIntent().getExtras();
		hasRemote= getIntent().getIntExtra("hasRemote", 0);
		// Without extras the queue ID stays 0, which makes QueueTask fetch it.
		if (null != bundle) {
			chatQueueID = bundle.getInt("queue_id");
		} else {
			chatQueueID = 0;
		}

		m_Adapter = new QueueListAdapter();
		ListView lstview = (ListView) findViewById(R.id.queueListview);
		lstview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// The item is the JSONObject returned by QueueListAdapter.getItem. If "id" or
				// "name" is missing, the fields stay empty and the request still starts.
				JSONObject obj = (JSONObject) arg0.getItemAtPosition(arg2);
				m_DepartmentId = "";
				m_DepartmentName = "";
				try {
					m_DepartmentId = obj.getString("id");
					m_DepartmentName = obj.getString("name");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				startChat();
			}
		});
		lstview.setAdapter(m_Adapter);
		m_IMEI = Util.getIMEIFromAndroid(this);
	}

	private void startChat() {
		m_NickName="乐服务App用户";
		showRequestWaitingDialog();

		m_RequestTask = new RequestTask();
		// Both flags are reset before execute so m_Handler accepts messages for this new request,
		// even after an earlier accept, decline or cancel.
		processed = false;
		m_RequestStopped = false;
		m_RequestTask.execute();
	}

	protected class QueueTask extends AsyncTask<Void, Void, Integer> {
		@Override
		protected Integer doInBackground(Void... params) {
			// A supplied ID is kept. On a network failure the lookup is only logged and the ID
			// stays 0, so the adapter later shows only rows whose id is 0.
			if (chatQueueID == 0) {
				try {
					chatQueueID = DataFactory.getInstance().getDataProvider()
							.getChatQueue(QueueList.this).getQueueID();
				} catch (SocketNotConnectException e) {
					Log.e("queue list", e.getLocalizedMessage());
				} catch (AbortRequestException e) {
					Log.e("queue list", e.getLocalizedMessage());
				}
			}
			ActionQueue req = new ActionQueue();
			Integer oResult = req.doAction();
			// Result code 1 is success. Only then is m_Data replaced; any other code reaches
			// onPostExecute without new data.
			if (oResult == 1) {
				m_Data = req.getJSONData();
			}
			return oResult;
		}

		@Override
		protected void onPreExecute() {
			showProcessing("正在载入客服队列...");
		}

		@Override
		protected void onPostExecute(Integer result) {
			dismissProcessing();
			// Any failure shows a one-button dialog that closes the whole activity, since the list
			// cannot be shown.
			if (result != 1) {
				final DialogForTowButton dTowButton=new DialogForTowButton(QueueList.this);
				final AlertDialog dialog = dTowButton.getDialog(); 
				dialog.setCancelable(false);
				dTowButton.setButtonGoneTow();
				dTowButton.setTitle("提示");
				dTowButton.setPositiveButton("确定", new View.OnClickListener(){
					@Override
					public void onClick(View arg0) {
						dialog.dismiss();
						QueueList.this.finish();
					}
				});
				dTowButton.setMessage("获取服务队列失败,请检查您的网络环境!");
				return;
			}
			try {
				// If the key is missing, the JSONException is only printed and the adapter keeps
				// its previous rows.
				ExJSONArray obj = m_Data.getExtJSONArray("avaliable_department");
				m_Adapter.setQueueData(obj);
				m_Adapter.setQueueId(chatQueueID);
				m_Adapter.notifyDataSetChanged();

			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// A new task on every resume reloads the list whenever the screen returns to the
		// foreground.
		QueueTask queueTask = new QueueTask();
		queueTask.execute();
	}

	@Override
	protected void onDestroy() {
		// Stopping first makes m_Handler drop any poll message already queued before the timer is
		// cancelled.
		m_RequestStopped = true;
		if (m_RequestTask != null) {
			m_RequestTask.cancel(true);
		}
		stopCheckRequest();
		if (m_ReqeustWaitingDialog != null) {
			m_ReqeustWaitingDialog.dismiss();
		}
		super.onDestroy();
	}

	protected void showProcessing(String p_Caption) {
		ProgressDialog oDlg;
		oDlg = getProgressDialog();
		oDlg.setMessage(p_Caption);
		oDlg.show();
	}

	protected void dismissProcessing() {
		try {
			if (!this.isFinishing()) {
				getProgressDialog().dismiss();
			}
		} catch (Exception oException) {
			oException.printStackTrace();
		}
	}

	protected class RequestTask extends AsyncTask<Void, Void, Integer> {
		/**
		 * Shadows the activity's m_ChatId. It is written on the background thread and copied out
		 * in onPostExecute on the main thread, before polling starts reading the outer field.
		 */
		protected String m_ChatId;

		@Override
		protected Integer doInBackground(Void... params) {
			ActionRequest req = new ActionRequest();
			req.setDepartmentId(m_DepartmentId);
			req.setIMEI(m_IMEI);
			req.setNickName(m_NickName);
			Integer oResult = req.doAction();
			if (oResult == 1) {
				ExJSONObject oJSONData = req.getJSONData();
				try {
					m_ChatId = oJSONData.getString("chatid");
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			return oResult;
		}

		@Override
		protected void onPostExecute(Integer result) {
			// Code 1 starts polling. Code -10 is routed through m_Handler as a "decline", so the
			// user gets the same choices as a server decline. Any other code closes both dialogs
			// and shows an error.
			if (result == 1) {
				QueueList.this.m_ChatId = m_ChatId;
				beginCheckRequest();
			} else if (result == -10) {
				Bundle bundle = new Bundle();
				bundle.putString("state", "decline");

				Message msg = new Message();
				msg.setData(bundle);

				m_Handler.sendMessage(msg);

			} else {
				getProgressDialog().dismiss();
				m_ReqeustWaitingDialog.dismiss();
				final DialogForTowButton dTowButton=new DialogForTowButton(QueueList.this);
				final AlertDialog dialog = dTowButton.getDialog();
				dialog.setCancelable(false);
				dTowButton.setTitle("提示");
				dTowButton.setPositiveButton("确定",new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						dialog.dismiss();
					}
				});
				dTowButton.setMessage("暂时无法处理您的请求，请稍候再试!");
			}
		}
	}

	protected void showRequestWaitingDialog() {
		LayoutInflater inflater = LayoutInflater.from(this);
		View v = inflater.inflate(R.layout.chat_requestwaitingdialog, null);
		Button oCancelButton = (Button) v
				.findViewById(R.requestWaitingDialog_id.cancel);

		AlertDialog.Builder oRequestWaitingDialogBuilder = new AlertDialog.Builder(
				this);
		oRequestWaitingDialogBuilder.setView(v);
		// Cancelling with Back and pressing the layout's cancel button run the same steps.
		oRequestWaitingDialogBuilder.setCancelable(true);

		oRequestWaitingDialogBuilder
				.setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface arg0) {
						// The flag is set first so results the timer has already queued are
						// ignored once m_Handler runs them.
						m_RequestStopped = true;
						m_RequestTask.cancel(true);
						stopCheckRequest();
						m_ReqeustWaitingDialog.dismiss();
						CustomToast.makeText(QueueList.this, "请求已取消",
								Toast.LENGTH_LONG).show();
					}
				});
		m_ReqeustWaitingDialog = oRequestWaitingDialogBuilder.show();
		oCancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				m_RequestStopped = true;
				m_RequestTask.cancel(true);
				stopCheckRequest();
				m_ReqeustWaitingDialog.dismiss();
				CustomToast.makeText(QueueList.this, "请求已取消",
						Toast.LENGTH_LONG).show();
			}
		});
	}

	// Polls the chat request state every 3 seconds and forwards it to m_Handler.
	public void beginCheckRequest() {
		// Each call makes a new Timer. The task runs at once and then every 3000 ms on the timer's
		// own thread, so it only builds messages; m_Handler, created on the main thread, does the
		// UI work.
		m_Timer = new Timer();
		m_TimerStopped = false;
		 m_Timer.schedule(new TimerTask() {
		 @Override
		 public void run() {
		 Bundle bundle = new Bundle();
		 bundle.putString("state", "wating");

		 ActionRequestCheck req = new ActionRequestCheck();
		 req.setChatId(m_ChatId);
		 // When the check fails, nothing is sent for that tick and the next tick tries again.
		 if (req.doAction() == 1) {
			 JSONObject oData = req.getJSONData();
			 // optString gives "" for a missing key, which maps to "waiting". "sessionnum" also
			 // carries the count. Any other state keeps the default set above, and m_Handler
			 // ignores every state except accept and decline.
			 String state = oData.optString("request_state");
			 if (state.contentEquals("")) {
				 bundle.putString("state", "waiting");
			 }
			 if (state.contentEquals("accept")) {
				 bundle.putString("state", "accept");
			 }
			 if (state.contentEquals("decline")) {
				 bundle.putString("state", "decline");
			 }
			 if (state.contentEquals("sessionnum")) {
				 bundle.putString("state", "sessionnum");
				 int sessionnum=oData.optInt("sessionnum");
				 bundle.putInt("sessionnum", sessionnum);
			 }

			 Message msg = new Message();
			 msg.setData(bundle);
			 m_Handler.sendMessage(msg);
		 }
		 }
		 }, 0, 3 * 1000);
	}

	protected Handler m_Handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// After the first accept or decline, or after a cancel, poll messages still in the
			// queue are dropped.
			if (processed || m_RequestStopped) {
				return;
			}
			String state = msg.getData().getString("state");

			if (state.contentEquals("accept")) {
				processed=true;
				getProgressDialog().dismiss();
				stopCheckRequest();
				// The chat screen is reached through a livechat URI built from the chat id.
				// finish() runs first so this list is not left on the back stack.
				Intent intent = IntentHelper.getIntent(String.format(
						"livechat://chat/%s", m_ChatId));
				intent.putExtra("hasRemote", hasRemote);
				finish();
				startActivity(intent);
			} else if (state.contentEquals("decline")) {
				processed=true;
				stopCheckRequest();
				getProgressDialog().dismiss();
				m_ReqeustWaitingDialog.dismiss();
				final DialogForTowButton dTowButton=new DialogForTowButton(QueueList.this);
				final AlertDialog dialog = dTowButton.getDialog();
				dialog.setCancelable(false);
				// The decline dialog offers three buttons. Leave-a-message and robot both open a
				// screen for the chosen department and finish this one, while cancel only closes
				// the dialog.
				dTowButton.setNeutralButtonVisible();
				dTowButton.setTitle("提示");
				dTowButton.setMessage("很抱歉，由于暂无乐专家能为您提供服务，建议您可以给我们留言，或者访问我们的智能机器人，感谢您的支持与理解。");
				dTowButton.setPositiveButton("留言", new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						dialog.dismiss();
						Intent intent = IntentHelper.getIntent(String.format("livechat://sendofflinemessage/%s", m_DepartmentId));
						finish();
						startActivity(intent);
					}
				});
				dTowButton.setNeutralButton("机器人",new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						dialog.dismiss();
						Intent intent = IntentHelper.getIntent(String.format("livechat://robot/%s", m_DepartmentId));
						finish();
						startActivity(intent);
					}
				});
				dTowButton.setNegativeButton("取消",
						new View.OnClickListener() {
							@Override
							public void onClick(View arg0) {
								dialog.dismiss();
							}
						});
			} 
		}
	};

	/**
	 * Can be called repeatedly, since only the first call after beginCheckRequest cancels the
	 * timer. purge drops the cancelled task from its queue.
	 */
	public void stopCheckRequest() {
		if (!m_TimerStopped) {
			m_TimerStopped = true;
			m_Timer.cancel();
			m_Timer.purge();
		}
	}
}
