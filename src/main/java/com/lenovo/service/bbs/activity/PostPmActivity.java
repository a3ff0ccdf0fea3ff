/*
 * Sends a private message to the author whose id and name arrive in the launching intent. onCreate
 * shows the author name, wires the buttons and, if checkLogin fails, opens the login screen
 * through IntentHelper. Submit needs a login and a non-empty body and then runs PostPmTask. That
 * task reads "authorid" from the intent extras and returns -2 without sending when it equals the
 * current user's id; otherwise it calls ActionPostPm. onPostExecute maps 1, -2 and other results
 * to toasts and finishes only on 1.
 */
package com.lenovo.service.bbs.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.lenovo.service.R;
import com.lenovo.service.bbs.app.AppRuntime;
import com.lenovo.service.bbs.biz.ActionPostPm;
import com.lenovo.service.bbs.utility.IntentHelper;

public class PostPmActivity extends ActivityBase {
	protected String m_TempPhotoPath;// 图片路径
	private long mAuthorId;
	private EditText mPmEditText;
	private TextView m_LengthCountTextView;
	private String mMessage;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.m_postpm);
		SetBright(AppRuntime.getlight());
		initData();
		initToolBar();
		bindEvent();
		initTitleBar(R.postblog_id.titlebar);
		initClickBut();
		// Runs after the UI is built, so this screen stays beneath the login screen and is shown
		// again when that screen closes.
		if (!checkLogin()) {
			//未登录
			Intent intent = IntentHelper
					.getIntent("lenovobbs://login2");
			startActivity(intent);
		}
	}

	protected void initClickBut() {
		Button sumitBut = (Button) findViewById(R.postpm_id.sumit);
		Button cancelBut = (Button) findViewById(R.postpm_id.cancel);
		sumitBut.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Login is checked again on each click because the user may come back from the
				// login screen without signing in.
				boolean isLogin = checkLogin();
				if (isLogin) {
					boolean commentResult = checkContent();
					if (commentResult) {
						showProgressDialog("正在发送, 请稍候...");
						submitContent();
					}
				} else {
					showToast("请先登录");
				}

			}
		});

		cancelBut.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	@Override
	protected void initToolBar() {
		initToolBar(R.common_id.toolbar);
	}

	@Override
	protected void initTitleBar(int p_TitleBarID) {
		super.initTitleBar(p_TitleBarID);
		setTitleBarText("发短消息");
	}

	protected void initData() {
		mPmEditText = (EditText) findViewById(R.postpm_id.pmedit);
		mPmEditText.setFocusable(true);
		mPmEditText.setFocusableInTouchMode(true);
		mPmEditText.requestFocus();
		EditText nameEt = (EditText) findViewById(R.postpm_id.name);
		// A missing "authorname" extra leaves the name field empty.
		String auhtorName = getIntent().getStringExtra("authorname");
		nameEt.setText(auhtorName);
	}

	protected void bindEvent() {
		getCommentEditText();
	}

	protected EditText getCommentEditText() {
		if (mPmEditText == null) {
			mPmEditText = (EditText) findViewById(R.postpm_id.pmedit);
		}
		return mPmEditText;
	}

	/**
	 * Remaining count out of 140: a 30-character message shows "110".
	 */
	protected void refreshTextLength() {
		int oLength = getCommentEditText().getText().length();
		TextView oLengthTextView = getLengthCountTextView();
		int s = 140 - oLength;
		String len = String.valueOf(s);
		oLengthTextView.setText(len);
	}

	protected TextView getLengthCountTextView() {
		if (m_LengthCountTextView == null) {
			m_LengthCountTextView = (TextView) findViewById(R.postpm_id.textlength);
		}
		return m_LengthCountTextView;
	}

	protected boolean checkContent() {
		boolean oResult = true;

		// Reads the field set in initData, so initData must run before submit.
		int oLength = mPmEditText.getText().length();
		if (oLength == 0) {
			oResult = false;
			showToast("内容不能为空");
		}
		return oResult;
	}

	protected void submitContent() {
		PostPmTask oTask = new PostPmTask();
		oTask.execute();
	}

	private class PostPmTask extends AsyncTask<Void, Void, Integer> {

		@Override
		protected void onPreExecute() {
			showProgressDialog("正在发送, 请稍候...");
		}

		@Override
		protected Integer doInBackground(Void... params) {
			int result;
			// The intent must carry extras; Bundle.getLong returns 0 when "authorid" is absent.
			mAuthorId = getIntent().getExtras().getLong("authorid");
			String message = mPmEditText.getText().toString();
			setmMessage(message);
			// -2 marks a message to oneself, and no request is made in that case.
			if (mAuthorId == AppRuntime.getUserID()) {
				result = -2;
			} else {
				ActionPostPm oAction = new ActionPostPm(mAuthorId,
						getmMessage());
				result = oAction.doAction();
			}
			return result;
		}

		@Override
		protected void onPostExecute(Integer result) {
			if (result == 1) {
				showToast("发送成功");
				finish();
			}else if(result==-2){
				showToast("不能给自己发信息");
			}else{
				// Covers every result other than 1 and -2, including a failed send from
				// ActionPostPm.
				showToast("抱歉,请检查用户是否存在");
			}
			dismissProgressDialog();
		}
	}

	public String getmMessage() {
		return mMessage;
	}

	public void setmMessage(String mMessage) {
		this.mMessage = mMessage;
	}
}
