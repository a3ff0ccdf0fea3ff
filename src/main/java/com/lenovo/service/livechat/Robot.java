/*
 * Runs a chat with an automatic answering service inside a WebView that loads a local chat.html
 * page and is updated through JavaScript calls. sendMessage adds the user's text to the page at
 * once, then SendMessageTask posts it in the background and adds the reply as an operator message.
 * Links tapped in the page are loaded by LoadQuestionTask and shown in a dialog. Both tasks share
 * one lazily created, non-cancellable ProgressDialog, shown in onPreExecute and dismissed in
 * onPostExecute. The department id, taken from the launching URI's last path segment, is used to
 * open the offline message screen.
 */
package com.lenovo.service.livechat;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.pelsavex.framework.exjson.ExJSONObject;
import com.pelsavex.framework.utility.IntentHelper;
import com.lenovo.service.R;
import com.lenovo.service.data.Util;
import com.lenovo.service.livechat.biz.ActionLoadRobotMessage;
import com.lenovo.service.livechat.biz.ActionSendRobotMessage;
import com.lenovo.service.view.CustomToast;

public class Robot extends Activity {

	protected WebView m_WebView;
	protected EditText m_EditText;
	protected Button m_SendButton;
	protected ImageButton m_OfflineMessageButton,m_QueueButton;
	protected String m_DepartmentID;
	protected ProgressDialog m_ProgressDialog;
	/**
	 * Activity reference used by the listeners to read string resources and show dialogs.
	 */
	protected Context context;

	@Override
	protected void onCreate(Bundle p_SavedInstanceState) {
		super.onCreate(p_SavedInstanceState);
		super.requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.setContentView(R.layout.chat_robot32);

		context = this;
		Intent oIntent = getIntent();
		// For example, a URI ending in /7 gives "7"; getData() must be non-null or this throws.
		m_DepartmentID = oIntent.getData().getLastPathSegment();

		initView();
		bindEvent();
	}

	protected void initView() {
		m_WebView = (WebView) findViewById(R.robotchat.webview);
		WebSettings oWebSettings = m_WebView.getSettings();
		// JavaScript must be enabled because WebRunnable adds messages by loading javascript: URLs
		// into this page.
		oWebSettings.setJavaScriptEnabled(true);
		oWebSettings.setJavaScriptCanOpenWindowsAutomatically(true);
		m_WebView.loadUrl("file:///android_asset/chat.html");
		m_WebView.setWebViewClient(new WebViewClient() {

			@Override
			public boolean shouldOverrideUrlLoading(WebView p_View, String p_Url) {
				// 点击的链接作为帮助内容载入并以对话框显示
				LoadQuestionTask oLoadQuestionTask = new LoadQuestionTask();
				// Every navigation inside the page is intercepted: the URL goes to
				// LoadQuestionTask, and returning true keeps the WebView on chat.html.
				oLoadQuestionTask.execute(p_Url);
				return true;
			}
		});
		m_EditText = (EditText) findViewById(R.robotchat.message);
		m_SendButton = (Button) findViewById(R.robotchat.send);
		m_OfflineMessageButton = (ImageButton) findViewById(R.robot_id.btnOfficeLineMessage);
        m_QueueButton = (ImageButton) findViewById(R.id.btn_back);
	}

	protected void bindEvent() {
		m_SendButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View p_View) {
				// The message is sent only when Util.showDialogForTowButton returns true for these
				// no-network strings.
				if(Util.showDialogForTowButton(context,
						context.getString(R.string.dialog_no_network_title),
						context.getString(R.string.dialog_no_network_content),
						context.getString(R.string.dialog_no_network_agree),
						context.getString(R.string.dialog_no_network_quit))){
					sendMessage();
				}
			}
		});
		m_OfflineMessageButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View p_View) {
				Intent oIntent = IntentHelper.getIntent(String.format(
						"livechat://sendofflinemessage/%s",
						m_DepartmentID));
				// Extras from the launching Intent are passed on to the offline message screen
				// when present.
				Bundle oBundle = getIntent().getExtras();
				if (oBundle != null) {
					oIntent.putExtras(oBundle);
				}
				startActivity(oIntent);
			}
		});
        m_QueueButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                
                Bundle oBundle = getIntent().getExtras();
                
                // With no extras, or with chat_is_working set to true, the queue screen is opened
                // after finishing; otherwise the activity just finishes.
                if( oBundle == null || oBundle.getBoolean("chat_is_working") ){
                    Intent oIntent = IntentHelper.getIntent("livechat://queue");
                    finish();
                    startActivity(oIntent);
                }else{
                	finish();
                }
                
            }
        });
	}
	private void sendMessage() {
		// Newlines inside the trimmed text become <br /> tags so the page shows the line breaks.
		String oMessage = m_EditText.getText().toString().trim().replace("\n", "<br />");
		if (oMessage == null || oMessage.length() == 0) {
			CustomToast.makeText(Robot.this, "请输入内容", Toast.LENGTH_SHORT).show();
		} else {
			WebRunnable oRunnable = new WebRunnable();
			oRunnable.m_User = "我";
			oRunnable.m_Message = oMessage;
			oRunnable.m_IsUserMessage = true;
			// run() is called directly rather than posted, so the user's line appears on the UI
			// thread before the request starts.
			oRunnable.run();

			SendMessageTask oSendMessageTask = new SendMessageTask();
			oSendMessageTask.execute(oMessage);

			m_EditText.setText("");
		}
	}

	protected class SendMessageTask extends AsyncTask<String, Void, Integer> {
		private ExJSONObject m_ResponseData;

		@Override
		protected void onPreExecute() {
			Robot.this.showProcessing("正在加载...");
		}

		@Override
		protected Integer doInBackground(String... p_Params) {
			String oMessage = p_Params[0];
			ActionSendRobotMessage oActionSendRobotMessage = new ActionSendRobotMessage();
			oActionSendRobotMessage.setMessage(oMessage);
			// The result of doAction is ignored and 1 is returned; onPostExecute judges the
			// outcome from the response JSON instead.
			oActionSendRobotMessage.doAction();
			m_ResponseData = oActionSendRobotMessage.getResponseJSON();
			return 1;
		}

		@Override
		protected void onPostExecute(Integer p_Result) {
			try {
				// If getResponseJSON returned null, this throws NullPointerException, which is
				// caught to show a failure toast; an empty or missing message becomes a fixed
				// not-found reply.
				String oMessage = m_ResponseData.optString("message");
				if (oMessage == null || oMessage.equals("")) {
					oMessage = "找不到相关内容";
				}
				WebRunnable oRunnable = new WebRunnable();
				oRunnable.m_User = "智能机器人";
				oRunnable.m_Message = oMessage;
				oRunnable.m_IsUserMessage = false;
				oRunnable.run();
			} catch (NullPointerException e) {
				CustomToast.makeText(Robot.this, "提交失败", Toast.LENGTH_SHORT).show();
			}
			// Reached on both the success and the failure path, so the non-cancellable dialog is
			// taken down.
			Robot.this.dismissProcessing();
		}
	}

	protected class LoadQuestionTask extends AsyncTask<String, Void, Integer> {
		protected String m_Title;
		protected String m_Content;

		@Override
		protected void onPreExecute() {
			Robot.this.showProcessing("正在载入帮助...");
		}

		@Override
		protected Integer doInBackground(String... p_Params) {
			int oResult = 0;
			String oLink = p_Params[0];
			ActionLoadRobotMessage oActionLoad = new ActionLoadRobotMessage(oLink);
			oResult = oActionLoad.doAction();
			// Any positive code counts as success; otherwise the title and content stay null and
			// onPostExecute shows an error message instead.
			if (oResult > 0) {
				ExJSONObject oJsonData = oActionLoad.getJSONData();
				m_Title = oJsonData.optString("question");
				m_Content = oJsonData.optString("content");
			}
			return oResult;
		}

		@Override
		protected void onPostExecute(Integer p_Result) {
			Robot.this.dismissProcessing();
			AlertDialog.Builder oBuilder = new AlertDialog.Builder(Robot.this);
			if (p_Result > 0) {
				oBuilder.setTitle("智能机器人");
				View oQuestionView = LayoutInflater.from(Robot.this)
						.inflate(R.layout.chat_robotquestion, null);
				TextView oTitleText = (TextView) oQuestionView
						.findViewById(R.robotquestion_id.title);
				oTitleText.setText(m_Title);
				TextView oContentText = (TextView) oQuestionView
						.findViewById(R.robotquestion_id.content);
				oContentText.setText(m_Content);
				oBuilder.setView(oQuestionView);
			} else {
				oBuilder.setTitle("提示");
				oBuilder.setMessage("载入帮助失败，请稍候再试!");
			}
			oBuilder.setPositiveButton("确定", null);
			oBuilder.create().show();
		}
	}

	/**
	 * Builds a javascript: URL that calls addUserContent or addOperatorContent in chat.html with
	 * the escaped name and message, then loads it into m_WebView, so it has to run on the UI
	 * thread.
	 */
	protected class WebRunnable implements Runnable {
		protected boolean m_IsUserMessage = false;
		protected String m_User = "";
		protected String m_Message = "";

		@Override
		public void run() {
			if (m_IsUserMessage == true) {
				String oURL = "javascript:addUserContent('" + escapeForJs(m_User) + "','"
						+ escapeForJs(m_Message) + "')";
				m_WebView.loadUrl(oURL);
			} else {
				String oURL = "javascript:addOperatorContent('" + escapeForJs(m_User) + "','"
						+ escapeForJs(m_Message) + "')";
				m_WebView.loadUrl(oURL);
			}
		}

		/** 转义后放入 JavaScript 单引号字符串 */
		private String escapeForJs(String p_Text) {
			if (p_Text == null) {
				return null;
			}
			// Backslashes are escaped first so the backslashes added for quotes and newlines are
			// not doubled; for example, it's becomes it\'s inside the single-quoted argument.
			return p_Text.replace("\\", "\\\\").replace("'", "\\'")
					.replace("\n", "\\n").replace("\r", "\\r");
		}
	}
	
	protected void showProcessing(String p_Message) {
		ProgressDialog dialog = getProgressDialog();
		dialog.setMessage(p_Message);
		dialog.show();
	}

	protected void dismissProcessing() {
		getProgressDialog().dismiss();
	}

	/**
	 * Created once and reused by both tasks; setCancelable(false) keeps the back key from hiding
	 * it while a task runs.
	 */
	protected ProgressDialog getProgressDialog() {
		if (m_ProgressDialog == null) {
			m_ProgressDialog = new ProgressDialog(this);
			m_ProgressDialog.setCancelable(false);
		}
		return m_ProgressDialog;
	}

}
