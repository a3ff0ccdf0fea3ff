/*
 * Logs a user in to the forum and then opens the main tab. onCreate reads the target tab from the
 * launching URI, finds the form views and attaches one click listener type to both buttons, which
 * tells them apart by view id. The login button starts LoginTask, which logs in and, only if that
 * returns 1, fetches the user details. On success the task stores those details in AppRuntime,
 * flags other screens to refresh, and opens the main tab with the saved tag.
 */
package com.lenovo.service.bbs.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.lenovo.service.R;
import com.lenovo.service.bbs.app.AppRuntime;
import com.lenovo.service.bbs.biz.ActionLogin;
import com.lenovo.service.bbs.biz.ActionUserDetail;
import com.lenovo.service.bbs.json.ExtJSONObject;
import com.lenovo.service.bbs.utility.IntentHelper;
import com.lenovo.service.data.Util;

public class LoginActivity extends ActivityBase {

	private TextView mUsername; // 账号
	private TextView mPassword; // 密码
	private Button mBtnLogin; // 登陆
	private Button mBtnRegister; // 注册
	private String mUsernameStr = null;
	private String mPwd = null;
	/**
	 * Static, so every instance of this activity shares one tag; bindData sets it on each create.
	 */
	private static String mTag;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.a_login);
		SetBright(AppRuntime.getlight());

		// initView must run before bindEvent, which attaches listeners to the buttons initView
		// finds.
		bindData();
		initView();
		bindEvent();
	}

	private void bindData() {
		// The launching intent is expected to carry a data URI. Its "tag" query parameter is
		// carried through to the main tab after login; without one the first tab opens.
		Uri uri = getIntent().getData();
		mTag = uri.getQueryParameter("tag");
		if (mTag == null) {
			mTag = "0";
		}
	}

	private void initView() {
		mUsername = (TextView) findViewById(R.login_id.usernameEditText);
		mPassword = (TextView) findViewById(R.login_id.passwordEditText);
		mBtnLogin = (Button) findViewById(R.login_id.loginButton);
		mBtnRegister = (Button) findViewById(R.login_id.regButton);
	}

	private void bindEvent() {
		mBtnLogin.setOnClickListener(new MyClickListener());
		mBtnRegister.setOnClickListener(new MyClickListener());
	}

	private class MyClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			// 登陆
			case R.login_id.loginButton:
				// The field texts are read here on the UI thread and passed to the task, so
				// doInBackground never touches views.
				mUsernameStr = mUsername.getText().toString();
				mPwd = mPassword.getText().toString();
				LoginTask task = new LoginTask(mUsernameStr, mPwd);
				task.execute();
				break;
			case R.login_id.regButton:
				startActivity(IntentHelper.getIntent("lenovobbs://register"));
				break;
			default:
				break;
			}
		}
	}

	private class LoginTask extends AsyncTask<Void, Void, Integer> {

		private ExtJSONObject oJsonObject = null;
		private String mUserID;
		private String mPwd;

		public LoginTask(String userID, String pwd) {
			super();
			mUserID = userID;
			mPwd = pwd;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			showProgressDialog("正在登录,请稍候...");
		}

		@Override
		protected Integer doInBackground(Void... params) {

			ActionLogin oLogin = new ActionLogin(mUserID, mPwd);
			int result = oLogin.doAction();
			// The detail request runs only after a successful login, and its result replaces the
			// login result, so a final 1 means both steps succeeded.
			if (result == 1) {
				ActionUserDetail oUserDetail = new ActionUserDetail();
				result = oUserDetail.doAction();
				oJsonObject = oUserDetail.getJSONData();
			}

			return result;
		}

		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);
			if (result == 1) {
				// A tracking event carrying the phone model is sent before the user data is
				// stored.
				Util.SendTrack(LoginActivity.this, "bbs_login", Util.GET_PHONE_MODEL());

				AppRuntime.setUserData(oJsonObject);
				// Both flags are set so that other screens notice the change in login state.
				AppRuntime.setMust_Refresh(true);
				AppRuntime.setLogin_State_Changed(true);

				Intent intent = IntentHelper
						.getIntent("lenovobbs://maintab?tag=" + mTag);
				LoginActivity.this.startActivity(intent);
			} else {
				showToast("登录失败");
			}
			// The dialog is dismissed and the screen closed in both outcomes, so after a failed
			// login only the toast remains.
			dismissProgressDialog();
			finish();
		}

	}

}
