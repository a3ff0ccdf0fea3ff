/*
 * Fetches the chat queue in the background behind a cancellable loading dialog, then opens the
 * matching chat screen. The constructor shows the dialog at once, so the task must be created on
 * the UI thread with an Activity context; cancelling the dialog calls abortRequest. doInBackground
 * stores the queue in a field and returns an error text or null, and onPostExecute then shows the
 * error, opens the live queue, or, outside working hours, offers the message or robot screens.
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

import com.lenovo.service.R;
import com.lenovo.service.exception.SocketNotConnectException;
import com.lenovo.service.model.ModelChatQueue;

/**
 * LoadingChat
 * 加载客服聊天队列的异步操作，支持中断
 */
public class LoadingChat extends AsyncTask<String, Void, String> {
	
	//数据接口对象
	private IDataProvider provider;
	
	//上下文
	private Context context;
	
	// 加载窗口
	private ProgressDialog progressDialog;
	
	/**
	 * Written in doInBackground and read in onPostExecute; it is only dereferenced there when the
	 * result is null, which happens only when the queue was non-null and open.
	 */
	private ModelChatQueue chatQueue;
	
	
	// 构造函数
	public LoadingChat(Context c) {
		
		provider = DataFactory.getInstance().getDataProvider();
		
		context = c;
        //加载进度条
        progressDialog = ProgressDialog.show(context,null,context.getString(R.string.msg_loading),true);
        progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
        	@Override
        	public void onCancel(DialogInterface dialog) {
        		provider.abortRequest();
        	}
        });
        progressDialog.setCancelable(true);
        progressDialog.setCanceledOnTouchOutside(false);
	}

	// 在后台调用
	@Override
	protected String doInBackground(String... params) {
		String err = null;
		try {
			chatQueue = provider.getChatQueue(context);
			if (chatQueue == null) {
				err = "网络连接失败";
			} else if (!chatQueue.isOpen()) {
				// A closed queue without a close message gets a fixed text; with one, the close is
				// tracked and that message becomes the error.
				if (chatQueue.getCloseMsg() == null) {
					err = "暂未对该机型开放！";
				} else {
					Util.SendTrack(context, "chat", "close");
					err = chatQueue.getCloseMsg() == null ? "网络连接失败" : chatQueue.getCloseMsg();
				}
			}
		} catch (SocketNotConnectException e) {	// 网络连接错误
			Util.SendTrack(context, "chat", "网络连接失败");
			err = "网络连接失败，请确认网络连接正常后重试！";
		} catch (Exception e) {	// 其他错误
			// An exception whose message is "abort request" reaches onPostExecute as that exact
			// text, where no alert is shown for it.
			err = e.getMessage() != null ? e.getMessage() : e.toString();
		}
		
		return err;
	}
	
	
	// 后台执行完毕，在UI中调用
	@Override
	protected void onPostExecute(String result) {
		if (result != null) {
			// The cast requires an Activity context; no alert is shown once the activity is
			// finishing.
			if (!result.equals("abort request") && !((Activity)context).isFinishing()) {	// 执行失败
				Util.showAlertDialog(context, "提示", result);
			}
		} else {	// 成功
			if (!chatQueue.isWorkingTime()) {
				AlertDialog.Builder builder = new AlertDialog.Builder(context);
		        builder.setTitle("提示");
		        builder.setMessage(chatQueue.getNotWorkingMsg());
		        builder.setPositiveButton("留言", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int id) {
						//设置Intent对象
						Intent intent = com.pelsavex.framework.utility.IntentHelper.getIntent(String.format("livechat://sendofflinemessage/%s", chatQueue.getQueueID()));
					    //准备附加数据传输
					    Bundle bundle = new Bundle();
                        bundle.putBoolean("chat_is_working", false);
                        intent.putExtras(bundle);
						//启动留言界面
						context.startActivity(intent);
					}
				});
                builder.setNeutralButton("机器人", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        //设置Intent对象
                        Intent intent = com.pelsavex.framework.utility.IntentHelper.getIntent(String.format("livechat://robot/%s", chatQueue.getQueueID()));
                        //准备附加数据传输
                        Bundle bundle = new Bundle();
                        bundle.putBoolean("chat_is_working", false);
                        intent.putExtras(bundle);
                        //启动机器人界面
                        context.startActivity(intent);
                    }
                });
		        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int id) {
		                dialog.dismiss();
					}
				});
		        builder.create().show();
			} else {
				//设置Intent对象
				Intent intent = com.pelsavex.framework.utility.IntentHelper.getIntent("livechat://queue");
			    //准备附加数据传输
			    Bundle bundle = new Bundle();
			    bundle.putInt("queue_id", chatQueue.getQueueID());
				intent.putExtra("hasRemote",chatQueue.getHasRemote());
				intent.putExtras(bundle);
				//启动消息咨询界面
				context.startActivity(intent);
			}
		}

        // The dialog is closed on every path, but only while the activity is not finishing.
        if (!((Activity)context).isFinishing()) {	// 如果没有被销毁
    		//关闭进度条
    		if (progressDialog.isShowing()) {
    			progressDialog.dismiss();
    		}
        }
	}
}
