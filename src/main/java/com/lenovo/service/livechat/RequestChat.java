/*
 * Lets the user ask for a live chat with a department. Tapping the progress image checks the
 * nickname, then starts a background RequestTask that sends the department id, the device IMEI and
 * the nickname. On success the task stores the returned chat id and starts a timer that polls the
 * request state every 3 seconds. Each poll posts a state to m_Handler on the UI thread, which
 * opens the chat screen on accept or the offline message screen on decline, and acts on only one
 * of them. The image's tag marks whether a request is running; a second tap or onDestroy sets
 * m_RequestStopped, cancels the task and stops the timer.
 */
package com.lenovo.service.livechat;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.pelsavex.framework.exjson.ExJSONObject;
import com.pelsavex.framework.utility.IntentHelper;
import com.lenovo.service.BaseActivity;
import com.lenovo.service.R;
import com.lenovo.service.data.Util;
import com.lenovo.service.livechat.biz.ActionRequest;
import com.lenovo.service.livechat.biz.ActionRequestCheck;
import com.lenovo.service.view.CustomToast;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;

/**
 * 实现创建新对话数据
 * */
public class RequestChat extends BaseActivity {
	@Override
	protected void onPause() {
		super.onPause ();
	}
	/**
	 * Shows a short toast through CustomToast, used here for the empty-nickname prompt.
	 */
	public void showToast(String p_Message) {
		CustomToast.makeText(RequestChat.this, p_Message ,Toast.LENGTH_SHORT).show();
		
	}
	/** 请求任务 */
	protected RequestTask m_RequestTask;
	/** 对话编号 */
	protected int m_ChatId;
	/** 部门编号 */
	protected String m_DepartmentId;
	/** 手机机身码 */
	protected String m_IMEI;
	/** 昵称 */
	protected EditText m_NickName;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.chat_requestchat);

		// 初始化
		Intent oIntent = getIntent();

		// The department id and name are read from query parameters of the launching Intent's data
		// URI, so getData() must be non-null or this throws.
		String oDepartmentId = oIntent.getData().getQueryParameter("id");
		String oDepartmentName = oIntent.getData().getQueryParameter("name");
		m_DepartmentId = oDepartmentId;
		// 设置部门文字
		TextView oDepartmentName_TextView = (TextView) findViewById(R.requestchat.departmentnameaa);
		// Only this label is null-checked; the IMEI, nickname and progress views are expected to
		// be in the layout.
		if(oDepartmentName_TextView != null){
			oDepartmentName_TextView.setText(oDepartmentName);
		}
		// 设置手机机身码
		m_IMEI = Util.getIMEI(this);
		TextView oIMEI = (TextView) findViewById(R.requestchat.imei);
		oIMEI.setText(m_IMEI);
		// 昵称
		m_NickName = (EditText) findViewById(R.requestchat.nickname);

		ImageView oProcess = (ImageView) findViewById(R.requestchat.processimage);
		oProcess.setBackgroundResource(R.drawable.chat_backprocess);
		// 设置 Tag 标识是否正在加载中
		oProcess.setTag(null);
		oProcess.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View p_View) {
				// 判断是否正在加载, Tag 为 NULL 表示未加载
				if (p_View.getTag() == null) {
					// 判断是否填了昵称
					String oNickName = RequestChat.this.m_NickName.getText().toString().trim();
					// The text is trimmed first, so a nickname of only spaces counts as empty.
					if (oNickName.length() < 1) {
						showToast("请输入昵称!");
					} else {
						// A non-null tag marks the request as running, so the next tap takes the
						// cancel branch.
						p_View.setTag(new Object());
						ImageView oProcess = (ImageView) findViewById(R.requestchat.processimage);
						// The cast relies on chat_backprocess, set as the background above, being
						// an AnimationDrawable.
						AnimationDrawable oDrawable = (AnimationDrawable) oProcess.getBackground();
						// 开始进度条动画
						oDrawable.start();

						TextView oTextMessage = (TextView) findViewById(R.requestchat.textMessage);
						oTextMessage.setText("请求发送中...\n再次点击可取消请求");
						m_RequestTask = new RequestTask();

						// 执行请求
						m_RequestStopped = false;
						m_RequestTask.execute();
					}
				} else{
					// 需要取消请求
					m_RequestStopped = true;
					p_View.setTag(null);
					TextView oTextMessage = (TextView) findViewById(R.requestchat.textMessage);
					oTextMessage.setText("请求已经取消...\n点击继续发送请求");

					ImageView oProcess = (ImageView) findViewById(R.requestchat.processimage);
					AnimationDrawable oDrawable = (AnimationDrawable) oProcess.getBackground();
					// 停止进度条动画
					oDrawable.stop();
					// m_RequestTask is non-null here, because the tag is only set on the path that
					// creates the task.
					m_RequestTask.cancel(true);

					// Stops polling if the request had already succeeded; it does nothing when no
					// timer is running.
					stopCheckRequest();
				}
			}
		});
	}

	@Override
	protected void onStart() {
		super.onStart();
	}


	@Override
	protected void onDestroy() {
		// Set first so any message still queued on m_Handler is ignored once the activity is gone.
		m_RequestStopped = true;
		if (m_RequestTask != null) {
			m_RequestTask.cancel(true);
		}
		stopCheckRequest();

		super.onDestroy();
	}

	/** 定时器 */
	protected Timer m_Timer;
	/** 定时器是否停止了 */
	protected boolean m_TimerStopped = true;
	/** 请求是否停止了 */
	protected boolean m_RequestStopped = true;

	/** 开始检查请求是否被处理 */
	public void beginCheckRequest() {
		// A new Timer is made on each start because a cancelled Timer cannot schedule again; the
		// first check runs at once (delay 0), then every 3000 ms.
		m_Timer = new Timer();
		m_TimerStopped = false;
		m_Timer.schedule(new RequestCheckTimerTask(), 0, 3000);
	}

	/** 停止定时器 */
	public void stopCheckRequest() {
		// The flag keeps cancel from being called on a null or already cancelled timer, for
		// example when cancelling before any request succeeded.
		if (m_TimerStopped == false) {
			m_TimerStopped = true;
			m_Timer.cancel();
			m_Timer.purge();
		}
	}

	/** 检查请求是否已被处理的定时任务 */
	public class RequestCheckTimerTask extends TimerTask {
		@Override
		public void run() {
			// Runs on the timer's thread, so the network check stays off the UI thread and only
			// the result is handed to m_Handler.
			ActionRequestCheck oActionRequestCheck = new ActionRequestCheck();
			oActionRequestCheck.setChatId(String.valueOf(m_ChatId));
			Message oMessage = new Message();

			Bundle oBundle = new Bundle();
			oBundle.putString("state", "wating");
			// A message is posted only when doAction returns 1; on other results this tick posts
			// nothing and the next tick tries again. A request_state other than accept or decline
			// leaves a state the handler does not act on, so waiting continues.
			if (oActionRequestCheck.doAction() == 1) {
				ExJSONObject oJSONData = oActionRequestCheck.getJSONData();
				String oRequestState = oJSONData.optString("request_state");
				if (oRequestState.contentEquals("")) {
					oBundle.putString("state", "waiting");
				}
				if (oRequestState.contentEquals("accept")) {
					oBundle.putString("state", "accept");
				}
				if (oRequestState.contentEquals("decline")) {
					oBundle.putString("state", "decline");
				}
				oMessage.setData(oBundle);
				m_Handler.sendMessage(oMessage);
			}
		}
	}
	/** UIHandler */
	protected Handler m_Handler = new Handler() {
		// processed makes the handler act on the first accept or decline only, since already
		// queued messages can still arrive after stopCheckRequest.
		Boolean processed = false;
		public void handleMessage(Message msg) {
			if (processed == false && m_RequestStopped == false) {
				String oState= msg.getData().getString("state");
	            if (oState.contentEquals("accept")) {
					processed = true;
					TextView oTextMessage = (TextView) findViewById(R.requestchat.textMessage);
					oTextMessage.setText("请求已接受，即将转入对话...");
					stopCheckRequest();
					Intent oQueueIntent = IntentHelper.getIntent(String.format("livechat://chat/%d", m_ChatId));
					finish();
					startActivity(oQueueIntent);

                }
                if (oState.contentEquals("decline")) {
					processed = true;
					TextView oTextMessage = (TextView) findViewById(R.requestchat.textMessage);
					oTextMessage.setText("对不起，暂时无法接通您的对话，\n即将转入留言界面...");
					stopCheckRequest();
                    Intent oQueueIntent = IntentHelper.getIntent(String.format("livechat://sendofflinemessage/%s", m_DepartmentId));
					finish();
					startActivity(oQueueIntent);
                }
			}

		}
	};
	/** 请求任务 */
	protected class RequestTask extends AsyncTask<Void, Void, Integer> {
		/** 对话编号 */
		protected int m_ChatId;

		@Override
		protected Integer doInBackground(Void... p_Params) {
			ActionRequest oActionRequest = new ActionRequest();
			oActionRequest.setDepartmentId(m_DepartmentId);
			oActionRequest.setIMEI(m_IMEI);
			oActionRequest.setNickName(m_NickName.getText().toString());
			int oResult = oActionRequest.doAction();
			if (oResult == 1) {
				ExJSONObject oJSONData = oActionRequest.getJSONData();
				try {
					// This writes the task's own m_ChatId, which shadows the activity field;
					// onPostExecute copies it across on the UI thread. If chatid is missing, the
					// exception is only printed and the id stays 0 while the result is still 1.
					m_ChatId = oJSONData.getInt("chatid");
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			return oResult;
		}

		@Override
		protected void onPostExecute(Integer p_Result) {
			// Only 1 counts as success; any other code clears the tag and stops the animation so
			// the next tap retries.
			if (p_Result == 1) {
				TextView oTextMessage = (TextView) findViewById(R.requestchat.textMessage);
				oTextMessage.setText("正在等待客服应答...\n点击可取消");
				RequestChat.this.m_ChatId = m_ChatId;

				beginCheckRequest();
			} else {
				TextView oTextMessage = (TextView) findViewById(R.requestchat.textMessage);
				oTextMessage.setText("发送请求失败...\n点击可重试");
				ImageView oProcess = (ImageView) findViewById(R.requestchat.processimage);
				oProcess.setTag(null);
				((AnimationDrawable) oProcess.getBackground()).stop();
			}
		}
	}
}
