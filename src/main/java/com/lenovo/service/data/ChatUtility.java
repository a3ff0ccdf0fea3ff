/*
 * Runs the flow for starting a live customer-service chat from an Activity. init starts
 * LoadingChatConfig, which fetches the chat queue configuration in the background. If the queue is
 * open and within working hours, QueueTask loads the available departments and showInfo offers to
 * start a chat or leave a message. Starting a chat runs RequestTask, which sends the request and
 * keeps the returned chat id. beginCheckRequest then polls every 3 seconds and passes state
 * bundles to m_Handler, which opens the chat screen on accept or offers a leave-message dialog on
 * decline. Shared fields carry data between steps, so order matters: the department id must be set
 * before RequestTask runs, and the chat id before polling starts.
 */
package com.lenovo.service.data;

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
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.pelsavex.framework.exjson.ExJSONArray;
import com.pelsavex.framework.exjson.ExJSONObject;
import com.pelsavex.framework.utility.IntentHelper;
import com.lenovo.service.R;
import com.lenovo.service.exception.AbortRequestException;
import com.lenovo.service.exception.SocketNotConnectException;
import com.lenovo.service.livechat.biz.ActionQueue;
import com.lenovo.service.livechat.biz.ActionRequest;
import com.lenovo.service.livechat.biz.ActionRequestCheck;
import com.lenovo.service.model.ModelChatQueue;
import com.lenovo.service.view.CustomToast;
import com.lenovo.service.view.DialogForTowButton;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 聊天辅助类
 */
public class ChatUtility {
	public final static int CHAT_QUEUE_CLOSED = -1234;
	protected boolean chatIsWorkingTime;
	protected String m_DepartmentId;
	protected String m_DepartmentName;
	
	/**
	 * Queue id from the configuration load; QueueTask fetches it again while it is still 0, and
	 * showInfo uses it to choose the matching department.
	 */
	protected int chatQueueID;
	/**
	 * Written only when ActionQueue returns 1, and read in QueueTask.onPostExecute only on that
	 * same result.
	 */
	protected ExJSONObject queueData;
	
	/**
	 * Starts true so m_Handler ignores messages until startChat clears it; both cancel paths set
	 * it back to true.
	 */
	protected boolean m_RequestStopped = true;
	protected ProgressDialog m_ProgressDialog;
	protected AlertDialog m_ReqeustWaitingDialog = null;
	protected Timer m_Timer;
	/**
	 * Starts true, so calling stopCheckRequest before beginCheckRequest does nothing, and a
	 * repeated stop does not cancel the timer twice.
	 */
	protected boolean m_TimerStopped = true;
	/**
	 * Filled by RequestTask from the "chatid" field; used by the poll and in the chat URI.
	 */
	protected String m_ChatId;
	protected String m_NickName;
	protected String m_IMEI;
	protected RequestTask m_RequestTask;
	protected Activity activity;
	/**
	 * Copied from the queue configuration and passed on as the "hasRemote" extra when the chat is
	 * accepted.
	 */
	private int hasRemote;
	
	public ChatUtility(Activity activity)
	{
		this.activity = activity;
	}
	
	/**
	 * Creates one non-cancelable progress dialog on first use; every show and dismiss call reuses
	 * it.
	 */
	public ProgressDialog getProgressDialog()
	{
		if(m_ProgressDialog==null)
		{
			m_ProgressDialog = new ProgressDialog(activity);
			m_ProgressDialog.setCancelable(false);
		}
		return m_ProgressDialog;
	}
	
	/**
	 * Entry point: the whole chain of background tasks and dialogs starts from this one call.
	 */
	public void init(){
		new LoadingChatConfig(activity).execute();
	}
	
	/**
	 * Uses a fixed nickname and the device IMEI, then clears m_RequestStopped so the handler will
	 * act on poll results.
	 */
	private void startChat(){
		m_NickName = "乐服务App用户";
		m_IMEI = Util.getIMEIFromAndroid(activity);
		showRequestWaitingDialog();	
		m_RequestTask=new RequestTask();
		m_RequestStopped=false;
		m_RequestTask.execute();
	}
	
	protected void showProcessing(String message)
	{
		ProgressDialog dialog = getProgressDialog();
		dialog.setMessage(message);
		dialog.show();
	}
	
	/**
	 * Skips the dismiss while the activity is finishing; any exception is printed and swallowed
	 * rather than thrown.
	 */
	protected void dismissProcessing()
	{
		try
		{
			if(!activity.isFinishing())
			{
				getProgressDialog().dismiss();
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * The user can cancel by back press or by the button; both paths mark the request stopped,
	 * cancel RequestTask, stop polling and show a toast.
	 */
	protected void showRequestWaitingDialog()
	{
		View oWaitingView = LayoutInflater.from(activity).inflate(R.layout.chat_requestwaitingdialog, null);	
		Button oCancelButton = (Button)oWaitingView.findViewById(R.requestWaitingDialog_id.cancel);	

        AlertDialog.Builder oRequestWaitingDialogBuilder = new AlertDialog.Builder(activity);

        oRequestWaitingDialogBuilder.setView(oWaitingView);
        oRequestWaitingDialogBuilder.setCancelable(true);
        oRequestWaitingDialogBuilder.setOnCancelListener(new DialogInterface.OnCancelListener()
		{
			@Override
			public void onCancel(DialogInterface arg0)
			{
				m_RequestStopped=true;
				m_RequestTask.cancel(true);
				stopCheckRequest();
				m_ReqeustWaitingDialog.dismiss();
				CustomToast.makeText(activity, "请求已取消", Toast.LENGTH_LONG).show();
			}
		});

		// show() returns the dialog; it is kept so the listeners, the handler and
		// dismissRequestWaitingDialog can close it.
		m_ReqeustWaitingDialog = oRequestWaitingDialogBuilder.show();
		
		oCancelButton.setOnClickListener(new View.OnClickListener() {	
            @Override
			public void onClick(View v)
            {    
				m_RequestStopped=true;			
				m_RequestTask.cancel(true);
				stopCheckRequest();
        		m_ReqeustWaitingDialog.dismiss();
        		CustomToast.makeText(activity, "请求已取消", Toast.LENGTH_LONG).show();
            }
        });
	}
	
	/**
	 * 取消等待对话框
	 */
	protected void dismissRequestWaitingDialog() {
		if(!activity.isFinishing()) {
			m_ReqeustWaitingDialog.dismiss();
		}
	}
	
	/**
	 * 开始聊天请求检测
	 */
	public void beginCheckRequest(){
		// Creates a new Timer on each call; the first check runs at once, then every 3000 ms on
		// the timer's own thread.
		m_Timer=new Timer();
		m_TimerStopped=false;
		m_Timer.schedule(
			    new TimerTask(){
			        public void run(){
			        	Bundle bundle = new Bundle();
			        	bundle.putString("state", "wating");   
			        	ActionRequestCheck check =new ActionRequestCheck();
			        	check.setChatId(m_ChatId);
			        	int iResult=check.doAction();
			        	// A bundle is sent only when the check returns 1; on any other result this
			        	// tick sends nothing and polling continues.
			        	if(iResult==1)
			        	{
		        			JSONObject data=check.getJSONData();
		        			String requestState=data.optString("request_state");
		        			// Maps request_state: empty to "waiting", and "accept", "decline" and
		        			// "sessionnum" to themselves. Any other value keeps the initial state.
		        			// For example, "sessionnum" with sessionnum 4 sends that state with 4,
		        			// which the handler ignores.
		        			if(requestState.contentEquals(""))
		        			{
		        				bundle.putString("state", "waiting");
		        			}
		        			if(requestState.contentEquals("accept"))
		        			{
		        				bundle.putString("state", "accept");
		        			}
		        			if(requestState.contentEquals("decline"))
		        			{
		        				bundle.putString("state", "decline");
		        			}
		        			if(requestState.contentEquals("sessionnum"))
		        			{
		        				bundle.putString("state", "sessionnum");
		        				int sessionNum=data.optInt("sessionnum");
		        				bundle.putInt("sessionnum",sessionNum);
		        			}
		        			Message message = new Message();
		        			message.setData(bundle);
		        			// Hands the bundle to the handler's thread, so the dialog and activity
		        			// work is not done on the timer thread.
		        			m_Handler.sendMessage(message);
				        	
			        	}    						
			        }
			    }, 0 ,3000);
	}
	
	/**
	 * 停止聊天请求检测
	 */
	public void stopCheckRequest(){
		if(!m_TimerStopped){
			m_TimerStopped = true;
			// Cancelling and then purging drops the pending repeats of the task.
			m_Timer.cancel();
			m_Timer.purge();
		}
	}
	
	//定义handler类，当有消息的时候处理
	protected Handler m_Handler = new Handler()
    {
		// Once set, every later message is ignored, so accept or decline is handled at most once
		// for this instance; nothing resets it.
		Boolean processed = false;
        public void handleMessage(Message msg)
        {   
        	if(processed){
        		return;
        	}
        	// Drops results that arrive after the user cancelled the request.
        	if(m_RequestStopped == true){
        		return;
        	}
        	String state = msg.getData().getString("state");
        	if(state.contentEquals("accept"))
        	{
        		processed = true;
        		getProgressDialog().dismiss();  
        		stopCheckRequest();
        		Intent queueIntent = IntentHelper.getIntent(String.format("livechat://chat/%s", m_ChatId));
        		queueIntent.putExtra("hasRemote", hasRemote);
        		activity.startActivity(queueIntent);
                if(m_ReqeustWaitingDialog!=null && m_ReqeustWaitingDialog.isShowing()){
                	m_ReqeustWaitingDialog.dismiss();
                }
        	}
        	else if(state.contentEquals("decline"))
        	{
        		// On decline: stop polling, close both dialogs and offer to leave a message for
        		// the chosen department.
        		processed = true;
				stopCheckRequest();
        		getProgressDialog().dismiss();
        		dismissRequestWaitingDialog();
        		final DialogForTowButton builder = new DialogForTowButton(activity);
				final AlertDialog dialog = builder.getDialog();
				dialog.setCancelable(false);
				builder.setNeutralButtonVisible();
				builder.setTitle("提示");
				builder.setMessage("很抱歉，由于暂无乐专家能为您提供服务，建议您可以给我们留言，感谢您的支持与理解。");				
				builder.setPositiveButton("留言", new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.dismiss();
						// Unlike gotoLeaveMessage, this intent carries no "chat_is_working" extra.
						Intent messageIntent = IntentHelper.getIntent(String.format("livechat://sendofflinemessage/%s", m_DepartmentId));
						activity.startActivity(messageIntent);				
					}
				});
				
				builder.setNegativeButton("取消", new View.OnClickListener() {
					@Override
					public void onClick(View v) {
                        dialog.dismiss();
					}
				});       
        	}        	
        }
    };
	
	/**
	 * 异步从服务器加载聊天配置信息 。
	 * 包括检查是否在工作时间内，检查服务器是否打开
	 */
	private class LoadingChatConfig extends AsyncTask<String, Void, String>{
		private IDataProvider provider;
		private Context context;
		private ModelChatQueue chatQueue;
		
		public LoadingChatConfig(Context context){
			provider = DataFactory.getInstance().getDataProvider();
			// Holds the outer activity; onPostExecute casts it back to Activity to check
			// isFinishing.
			this.context = activity;
		}
		
		@Override
		protected void onPreExecute() {
			showProcessing("正在载入客服队列...");
		}

		@Override
		protected String doInBackground(String... params) {
			// A null result means the queue is open; any other value is the text to show the user.
			String err;	
			try {
				chatQueue = provider.getChatQueue(context);
				if(chatQueue==null){
					err = "网络连接失败，请确认网络连接正常后重试！";
				}else if(chatQueue.isOpen()){
					err = null;				
				}else{
					//未对该机型开放
					if(chatQueue.getCloseMsg()==null){
						err = "暂未对该机型开放！";
					}else{
						Util.SendTrack(context, "chat", "close");
					    err=chatQueue.getCloseMsg()==null?"网络连接失败":chatQueue.getCloseMsg();						
					}
				}
			} catch (SocketNotConnectException e) {
				Util.SendTrack(context, "chat", "网络连接失败");
				err = "网络连接失败，请确认网络连接正常后重试！";
			} catch (Exception e) {
				// Other exceptions supply their own message, or a network-failure text when the
				// message is null.
				err = e.getMessage()!=null ? e.getMessage() : "网络连接失败";
			}
			return err;
		}

		@Override
		protected void onPostExecute(String err) {
			if(err!=null){
				dismissProcessing();
				// An error whose text is exactly "abort request" closes the progress dialog and
				// shows no alert.
				if(!(err.equals("abort request"))){
					if(!((Activity)context).isFinishing()){
						Util.showAlertDialog(context, "提示", err);
					}
				}
				
			}else{				
				//不在工作时间内
				if(!chatQueue.isWorkingTime()){
					AlertDialog.Builder alert = new AlertDialog.Builder(context);
					alert.setTitle("提示");
					alert.setMessage(chatQueue.getNotWorkingMsg());
					alert.setPositiveButton("留言",new DialogInterface.OnClickListener() {
				
								@Override
								public void onClick(DialogInterface dialog, int id) {
									// Outside working hours the queue id becomes the department id
									// for leaving a message.
									m_DepartmentId = String.valueOf(chatQueue.getQueueID());
									gotoLeaveMessage();
								}
							});
					alert.setNegativeButton("取消",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int id) {
									dialog.dismiss();
								}
							});
					alert.create().show();
					dismissProcessing();
				}else{//检查队列
					// The progress dialog stays open here; QueueTask dismisses it when it
					// finishes.
					chatQueueID = chatQueue.getQueueID();
					hasRemote = chatQueue.getHasRemote();
					QueueTask task = new QueueTask();
					task.execute();
				}
			}
		}
	}
	
	/**
	 * 异步从服务器加载队列信息
	 */
	protected class QueueTask extends AsyncTask<Void, Void, Integer>
	{			
		@Override
		protected Integer doInBackground(Void... params)
		{
			// If the id is still 0, fetch it again; on either exception it is logged and stays 0.
			if(chatQueueID == 0){
				try {
					IDataProvider provider = DataFactory.getInstance().getDataProvider();
					ModelChatQueue chatQueue = provider.getChatQueue(activity);
					chatQueueID = chatQueue.getQueueID();
				} catch (SocketNotConnectException e) {
					Log.e("queue list", e.getLocalizedMessage());
				} catch (AbortRequestException e) {
					Log.e("queue list", e.getLocalizedMessage());
				}
			}
			
			ActionQueue actionQueue = new ActionQueue();
			int iResult = actionQueue.doAction();			
			// 1 is the success code; the returned JSON is kept only on success.
			if (iResult == 1)
			{
				queueData = actionQueue.getJSONData();
			}					
			return iResult;
		}
		
		@Override
		protected void onPostExecute(Integer result)
		{
			// Closes the progress dialog left open by LoadingChatConfig, whatever the result.
			dismissProcessing();
			if (result != 1)
			{
				final DialogForTowButton builder = new DialogForTowButton(activity);
				final AlertDialog dialog = builder.getDialog();
				dialog.setCancelable(false);
				builder.setButtonGoneTow();
				builder.setTitle("提示");
				builder.setPositiveButton("确定", new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						dialog.dismiss();					
					}
				});				
				builder.setMessage("获取服务队列失败,请检查您的网络环境!");
			}
			else
			{
				try {
					// Reads the departments under the key "avaliable_department", spelled as
					// written; a JSONException is only printed and no dialog appears.
					ExJSONArray queueArray = queueData.getExtJSONArray("avaliable_department");
						//显示队列信息
						showInfo(queueArray);
				} catch (JSONException e) {
					e.printStackTrace();
				}	
			}
		}
	}
	
	
	
	/**
	 * 显示队列信息
	 */
	protected void showInfo(ExJSONArray queueArray){
		// The department of the device's queue is used (the first one if none matches). An empty or
		// missing array gets the same failure alert as a JSON error.
		if(queueArray==null || queueArray.length()<=0){
			Util.showAlertDialog(activity, "在线客服", "获取队列信息失败，请重新尝试!");
			return;
		}
		try {
			JSONObject obj = queueArray.getJSONObject(0);
			// The last matching id wins. For example, ids [3,7] with chatQueueID 7 pick the second
			// entry.
			for(int i=0;i<queueArray.length();i++){
				if(queueArray.getJSONObject(i).getInt("id")==chatQueueID) obj = queueArray.getJSONObject(i);
			}
			int operCount = obj.getInt("operator_count");
			
			//当前无坐席
			if(operCount==0){
				Util.showAlertDialog(activity, "在线客服", "座席离线，请稍候尝试!");	
			}
			else
			{
				final DialogForTowButton builder = new DialogForTowButton(activity);
				final AlertDialog dialog = builder.getDialog();
				dialog.setCancelable(true);
				String message;			
				int waitCount = obj.getInt("session_count");
				builder.setTitle("在线客服");
				// The message depends on session_count; for example, 2 gives "还有 2个客户在队列中…".
				if(waitCount == 0){
					message = "当前队列没有等待客户，请点击开始对话；您也可选择给我们留言。";
				}else{
					message = String.format("还有 %d个客户在队列中\n请点击开始对话耐心等候；您也可选择给我们留言。", waitCount);
				}
				// Set here, or from the queue id outside working hours. RequestTask and both
				// leave-message intents read it.
				m_DepartmentId=obj.getString("id");
				m_DepartmentName=obj.getString("name");
				builder.setMessage(message);
				builder.setNeutralButtonVisible();
				builder.setPositiveButton("开始对话", new View.OnClickListener() {			
					public void onClick(View v)
	                {   
						// startChat runs first, so the waiting dialog is already shown when this
						// dialog closes.
						startChat();
						dialog.dismiss();
					}
				});
				builder.setNegativeButton("留言", new View.OnClickListener() {					
					@Override
					public void onClick(View v) {
						gotoLeaveMessage();
						dialog.dismiss();
					}
				});
				builder.setNeutralButton("取消", new View.OnClickListener() {					
					@Override
					public void onClick(View v) {
						dialog.dismiss();
					}
				});
			}
		} catch (JSONException e) {
			e.printStackTrace();
			Util.showAlertDialog(activity, "在线客服", "获取队列信息失败，请重新尝试!");
		}
	}
	
	public void gotoLeaveMessage(){
		Intent messageIntent = IntentHelper.getIntent(String.format("livechat://sendofflinemessage/%s", m_DepartmentId));
		Bundle bundle = new Bundle();
		bundle.putBoolean("chat_is_working", false);
		messageIntent.putExtras(bundle);
		activity.startActivity(messageIntent);
	}
	
	//向服务器发送聊天请求
	protected class RequestTask extends AsyncTask<Void, Void, Integer>
	{				
		@Override
		protected Integer doInBackground(Void... params)
		{
			// Sends the department, IMEI and nickname; startChat and showInfo must have set these
			// before execute.
			ActionRequest request=new ActionRequest();
			request.setDepartmentId(m_DepartmentId);
			request.setIMEI(m_IMEI);
			request.setNickName(m_NickName);
			int iResult=request.doAction();				
			if (iResult == 1)
			{
				ExJSONObject data = request.getJSONData();
				try {
					// If "chatid" is missing, the error is printed, m_ChatId keeps its previous
					// value and the result is still 1, so polling starts.
					m_ChatId = data.getString("chatid");
				} catch (JSONException e) {
					e.printStackTrace();
				}				
			}			
			return iResult;
		}
		
		@Override
		protected void onPostExecute(Integer result)
		{
			if (result == 1)
			{	
            	//开始检查聊天请求
				beginCheckRequest();
			}
			else
			{					
				// Result -10 goes through m_Handler as a decline, so it passes the same stopped
				// and processed checks and shows the same leave-message dialog.
				if(result == -10){
					Bundle bundle = new Bundle();
					bundle.putString("state", "decline");
					Message message = new Message();
					message.setData(bundle);
					m_Handler.sendMessage(message);
				}else{
					// Any other failure closes both dialogs and shows a retry message with a
					// single OK button.
					getProgressDialog().dismiss();
					dismissRequestWaitingDialog();
					final DialogForTowButton builder = new DialogForTowButton(activity);
					final AlertDialog dialog = builder.getDialog();
					dialog.setCancelable(false);
					builder.setTitle("提示");
					builder.setPositiveButton("确定",new View.OnClickListener() {
							@Override
							public void onClick(View arg0) {
								dialog.dismiss();					
							}
						});
					builder.setMessage("暂时无法处理您的请求，请稍候再试!");
				}				
			}					
		}
	}	
}
