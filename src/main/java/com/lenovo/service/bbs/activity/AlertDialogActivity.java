/*
 * Login screen shown as a dialog: it reads the account and password, checks that neither is blank,
 * and runs LoginTask off the UI thread. The task logs in and, on code 1, loads the user detail. On
 * the UI thread it stores that detail in AppRuntime, sets the must-refresh flag and closes the
 * screen. Codes -10 and -1 each show their own toast, and any other code shows nothing.
 */
package com.lenovo.service.bbs.activity;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.lenovo.service.R;
import com.lenovo.service.bbs.app.AppRuntime;
import com.lenovo.service.bbs.biz.ActionLogin;
import com.lenovo.service.bbs.biz.ActionUserDetail;
import com.lenovo.service.bbs.json.ExtJSONObject;

public class AlertDialogActivity extends ActivityBase {
	
	private Button btn_Pos = null;
	private Button btn_Nag = null;
	private TextView tName = null;
	private TextView tPwd = null;
	private String mPwd = null;
	private String mAccount = null;
	
	private MyButtonClickListener myButtonClickListener = null;
	 protected void onCreate(Bundle savedInstanceState) {
	        super.onCreate(savedInstanceState);
	        // Must come before setContentView; the platform rejects window features requested
	        // after content is set.
	        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
	        this.setContentView(R.layout.dialog);
	        this.initView();
	        // Runs after initView, since it attaches listeners to the buttons found there.
	        this.bindEvent();

	        
	    }
	    
	 
	  protected void initView()
	  {
		  btn_Pos = (Button)this.findViewById(R.login_id.login);
		  btn_Nag = (Button)this.findViewById(R.login_id.cancel);
		  tName = (TextView)this.findViewById(R.login_id.Account);
		  tPwd = (TextView)this.findViewById(R.login_id.Pwd);
	  }
	protected void bindEvent() 
	{
		myButtonClickListener = new MyButtonClickListener();
		btn_Pos.setOnClickListener(myButtonClickListener);
		btn_Nag.setOnClickListener(myButtonClickListener);
		
	}
	
	protected class MyButtonClickListener implements View.OnClickListener 
	{

		public void onClick(View v) 
		{
			switch(v.getId())
			{
			case R.login_id.login:
				// With no connected network the click does nothing and shows no message.
				if(isNetworkAvailable())
				{
					mAccount = tName.getText().toString();
					mPwd = tPwd.getText().toString();
					// Values are checked after trimming, so whitespace-only input counts as empty.
					if("".equals(mAccount.trim())||"".equals(mPwd.trim()))
					AlertDialogActivity.this.showToast("账号与密码不能为空");
					else
					{
						LoginTask task = new LoginTask();
						task.execute();
					}
				}
				break;
			case R.login_id.cancel:
				AlertDialogActivity.this.finish();
				break;
			}
		}
		
}
	class LoginTask extends AsyncTask<Void, Void, Integer>
	{
		private ExtJSONObject mUserData = null;
		
		@Override
		protected void onPreExecute()
		{
			AlertDialogActivity.this.showProgressDialog("正在登录,请稍候...");
			super.onPreExecute();
		}
		
		@Override
		protected Integer doInBackground(Void... params)
		{
			ActionLogin oActionLogin = new ActionLogin(mAccount, mPwd);
			Integer code = oActionLogin.doAction();
			// User detail is fetched only on code 1. On any other code mUserData stays null.
			if (code == 1)
			{
				ActionUserDetail oLoadUserDetail = new ActionUserDetail();
				oLoadUserDetail.doAction();
				mUserData = oLoadUserDetail.getJSONData();
			}
			return code;
		}
	
		@Override
		protected void onPostExecute(Integer result)
		{
			super.onPostExecute(result);
			if (result == 1)
			{
				// The refresh flag is set even when the detail fetch returned nothing.
				if (mUserData != null)
					AppRuntime.setUserData(mUserData);	
				AppRuntime.setMust_Refresh(true);
				AlertDialogActivity.this.showToast("登录成功");
				AlertDialogActivity.this.finish();
			} 
			else
			{
				if(result == -10)
					AlertDialogActivity.this.showToast("请检查账号");
				else if(result == -1)
					AlertDialogActivity.this.showToast("登录失败");
			}
			// On success finish() has already run, so isFinishing() is true and the base class
			// skips the dismiss. On failure the dialog is dismissed and the form stays open.
			AlertDialogActivity.this.dismissProgressDialog();
		}
	}

}
