/*
 * Collects an offline message form (title, content, name, email, phone) and sends it to the
 * message queue named by the launching intent's data URI. On Send, a dialog check must return
 * true, verifyInput must build m_Action, and the user must confirm the email address; only then
 * does OfflineMessageTask run. The task sends m_Action and, if that returns 1, also submits the
 * message through the data provider. It then shows either a success dialog that closes the screen
 * or a toast with the failure reason.
 */
package com.lenovo.service;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.lenovo.service.data.DataFactory;
import com.lenovo.service.data.Util;
import com.lenovo.service.exception.SocketNotConnectException;
import com.lenovo.service.livechat.biz.ActionSendOfflineMessage;
import com.lenovo.service.view.CustomToast;

@SuppressLint("NewApi")
public class ActivityMessage extends BaseActivity {
	protected ActionSendOfflineMessage m_Action;
	protected Button m_SendButton;
	protected String m_MsgQueueId;
	protected ImageButton closeBtn;
	protected Context activity;
	protected TextView tv_email;

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Called before setContentView, as window features must be requested before content is
		// added.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.message);
		activity = this;
		Intent intent = getIntent();
		// 获取data部分
		m_MsgQueueId = intent.getData().getLastPathSegment();

		tv_email = (TextView) findViewById(R.message.email);
		m_SendButton = (Button) findViewById(R.message.send);
		// 关闭按钮点击事件
		closeBtn = (ImageButton) findViewById(R.message.btn_exit_message);
		closeBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(final View v) {
				finish();
			}
		});
		m_SendButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(final View v) {
				{
					// The form is checked only when this helper returns true.
					final boolean connected = Util
							.showDialogForTowButton(
									activity,
									activity.getString(R.string.dialog_no_network_title),
									activity.getString(R.string.dialog_no_network_content),
									activity.getString(R.string.dialog_no_network_agree),
									activity.getString(R.string.dialog_no_network_quit));
					if (connected) {
						int nVerify = 0;
						nVerify = verifyInput();
						// verifyInput returns 1 once m_Action is built, or a negative code when a
						// field is empty.
						if (nVerify > 0) {
							// 发送之前加个提示框，确认邮箱是否正确
							Util.getDialogByApiLevel(ActivityMessage.this)
									.setTitle("提示")
									.setMessage(
											"我们会将结果通过邮箱回复给您，请确认您的邮箱是否输入正确？\n\n"
													+ m_Action.getEmail() + "\n")
									.setPositiveButton(
											"确定",
											new DialogInterface.OnClickListener() {

												@Override
												public void onClick(
														DialogInterface dialog,
														int which) {
													// The task's constructor shows the progress dialog
													// on the UI thread. Disabling Send prevents a second
													// submission until onPostExecute re-enables it.
													new OfflineMessageTask()
															.execute((Void[]) null);
													m_SendButton
															.setEnabled(false);
												}
											})
									.setNegativeButton(
											"修改",
											new DialogInterface.OnClickListener() {

												@Override
												public void onClick(
														DialogInterface dialog,
														int which) {
													// "修改" only moves focus to the email field, so the
													// user can correct it and press Send again.
													tv_email.requestFocus();
												}
											}).show();
						}
					}
				}
			}
		});
	}

	/**
	 * Fields are checked in a fixed order (title, content, name, email, phone), and the first
	 * empty one stops the check with its own toast and code. For example, title "Hi" with empty
	 * content returns -14 and the later fields are not read. When all are filled, m_Action is
	 * rebuilt with the device IMEI and 1 is returned.
	 */
	protected int verifyInput() {
		TextView view = (TextView) findViewById(R.message.title);
		final String title;
		String tmp = title = view.getText().toString().trim();
		if (null == tmp || 0 == tmp.length()) {
			CustomToast.makeText(this, "标题不能为空", Toast.LENGTH_SHORT).show();
			return -13;
		}

		view = (TextView) findViewById(R.message.content);
		final String content = tmp = view.getText().toString().trim();
		if (null == tmp || 0 == tmp.length()) {
			CustomToast.makeText(this, "内容不能为空", Toast.LENGTH_SHORT).show();
			return -14;
		}

		view = (TextView) findViewById(R.message.username);
		final String customerName = tmp = view.getText().toString().trim();
		if (null == tmp || 0 == tmp.length()) {
			CustomToast.makeText(this, "姓名不能为空", Toast.LENGTH_SHORT).show();
			return -10;
		}

		view = (TextView) findViewById(R.message.email);
		final String email = tmp = view.getText().toString().trim();
		if (null == tmp || 0 == tmp.length()) {
			CustomToast.makeText(this, "邮箱不能为空", Toast.LENGTH_SHORT).show();
			return -11;
		}

		view = (TextView) findViewById(R.message.phone);
		final String customerPhone = tmp = view.getText().toString().trim();
		if (null == tmp || 0 == tmp.length()) {
			CustomToast.makeText(this, "电话不能为空", Toast.LENGTH_SHORT).show();
			return -12;
		}

		final String imei = Util.getIMEI(this);

		m_Action = new ActionSendOfflineMessage();
		m_Action.setDepartmentId(m_MsgQueueId);
		m_Action.setName(customerName);
		m_Action.setPhone(customerPhone);
		m_Action.setEmail(email);
		m_Action.setTitle(title);
		m_Action.setContent(content);
		m_Action.setIMEI(imei);
		return 1;
	}

	protected class OfflineMessageTask extends AsyncTask<Void, Void, Integer> {
		private String m_Message;

		/**
		 * Runs on the UI thread when the task is created, so the progress dialog appears before
		 * the background work starts.
		 */
		public OfflineMessageTask() {
			showProgressDialog(null, "正在提交留言...");
			getProgressDialog().setOnCancelListener(
					new DialogInterface.OnCancelListener() {

						// Cancelling only hides the dialog; the task keeps running and its result
						// is still handled.
						public void onCancel(DialogInterface dialog) {
						}

					});
			getProgressDialog().setCancelable(true);
			getProgressDialog().setCanceledOnTouchOutside(false);
		}

		@Override
		protected Integer doInBackground(final Void... arg) {

			// The action built by verifyInput is read here, so verifyInput must have returned 1
			// before the task is executed.
			final ActionSendOfflineMessage oAction = m_Action;
			final int iResult = oAction.doAction();
			if (iResult != 1) {
				// Kept for the failure toast in onPostExecute.
				m_Message = oAction.getMessage();
			} else
				try {

					// 标题，内容，姓名
					DataFactory
							.getInstance()
							.getDataProvider()
							.submitMessage(ActivityMessage.this,
									m_Action.getTitle(),
									m_Action.getContent(),
									m_Action.getName(),
									m_Action.getEmail(), // 邮箱
									m_Action.getPhone(), "0");// 用户的手机号，分类号

				} catch (SocketNotConnectException e) {
					// A failure in this second submission is only logged; the result still
					// reflects doAction alone.
					e.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				}

			// 1 means the send succeeded, and any other value is a failure whose reason is in
			// m_Message.
			return Integer.valueOf(iResult);
		}

		@Override
		protected void onPostExecute(final Integer result) {
			dismissProgressDialog();
			// Send is re-enabled for both outcomes, so a failed attempt can be retried.
			m_SendButton.setEnabled(true);
			if (result != 1) {
				final String message = String.format("留言失败，原因：%1$s。",
						m_Message);
				CustomToast.makeText(ActivityMessage.this, message,
						Toast.LENGTH_SHORT).show();
			} else {
				final AlertDialog.Builder builder = new AlertDialog.Builder(
						ActivityMessage.this);
				builder.setMessage("留言成功，请耐心等待我们的回复，谢谢。");
				builder.setPositiveButton("确定",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(final DialogInterface dialog,
									final int which) {
								// The screen closes only after the user acknowledges a successful
								// send.
								finish();
							}
						});
				builder.create().show();
			}
		}
	}
}
