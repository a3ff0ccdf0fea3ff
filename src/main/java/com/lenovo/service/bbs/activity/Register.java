/*
 * Shows a registration form and, on start, a terms-of-service dialog over it. Pressing register
 * runs checkRegisterInfo on the UI thread. Only if every rule passes are the field texts copied
 * into a RegisterTask, which calls ActionRegiest off the UI thread. A result of 1 records a
 * tracking event and moves to MainTabActivity. Any other result shows the action's message and
 * leaves the form open for another try.
 */
package com.lenovo.service.bbs.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.lenovo.service.R;
import com.lenovo.service.bbs.app.AppRuntime;
import com.lenovo.service.bbs.biz.ActionRegiest;
import com.lenovo.service.data.Util;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Register extends ActivityBase {

    EditText RsUserName;
    EditText RsPassWord;
    EditText RsPassWord2;
    EditText Rsemail;
    Button but_register;
    Button but_exit;

	@Override
	public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.m_register);
		SetBright(AppRuntime.getlight());

        // The terms dialog is shown first. initView must run before butClick, because butClick
        // sets listeners on the buttons that initView looks up.
        creatRegiestAlert();
        initView();
        butClick();
        
        initTitleBar(R.register_id.titlebar,TITLEBAR_MODE_TEXT);
    }

	public void creatRegiestAlert() {
		View DialogView = LayoutInflater.from(this).inflate(R.layout.regiset_dialog, null);
		Button but = (Button) DialogView.findViewById(R.login_id.login);
		Button cancel = (Button) DialogView.findViewById(R.login_id.cancel);
        AlertDialog.Builder dlg=new AlertDialog.Builder(this)
        .setTitle("服务条款")
        .setView(DialogView);
        // show() returns the dialog that the listeners below capture: the accept button only
        // dismisses it, and cancel opens MainTabActivity.
        final Dialog dialog = dlg.show();
        but.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				dialog.dismiss();
			}
		});
        cancel.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				Intent intent = new Intent(Register.this, MainTabActivity.class);
				startActivity(intent);
			}
		});
	}
    
    private void initView(){
        RsUserName =(EditText)findViewById(R.register_id.username);
        RsPassWord =(EditText)findViewById(R.register_id.user_password1);
        RsPassWord2=(EditText)findViewById(R.register_id.userpassword2);
        Rsemail=(EditText)findViewById(R.register_id.use_email);
        
        but_register=(Button)findViewById(R.register_id.bt_res);
        but_exit=(Button)findViewById(R.register_id.bt_quit);
    }
    
    private void butClick(){
    	but_register.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            	// Nothing is sent unless validation passes; the texts are copied into the task
            	// here, so later edits to the fields do not change a running request.
            	if (checkRegisterInfo()){
                	String RsuserName = RsUserName.getText().toString();
                	String RspassWord = RsPassWord.getText().toString();
                	String RspassWord2= RsPassWord2.getText().toString();
                	String email = Rsemail.getText().toString();
                	RegisterTask task = new RegisterTask(RsuserName,RspassWord,RspassWord2,email);
                    task.execute();
            	}
            }
        });
    	but_exit.setOnClickListener(new View.OnClickListener(){

            public void onClick(View v) {
        		finish();
            }
        });
    }
    
    protected void initTitleBar(int p_TitleBarID, int p_Mode)
    {
        // Always requests TITLEBAR_MODE_TEXT whatever p_Mode holds, then sets the title text.
        super.initTitleBar(p_TitleBarID, TITLEBAR_MODE_TEXT);
        setTitleBarText("用户注册");
    }
    /**
     * Checks the user name, password, confirmation and email in that order and stops at the first
     * failure, showing one toast and returning false; true means all four passed.
     */
    protected boolean checkRegisterInfo()
    {
    	String userName = RsUserName.getText().toString();        
		if (userName.length() < 3 || userName.length() > 15) { 
			showToast("用户名必须是3-15位的数字或字母.");
			return false;
		} else {
			String userNamePatternString = "^[a-zA-Z0-9]{3,15}$";
			Pattern oUserNamePattern = Pattern.compile(userNamePatternString);
			Matcher oMatcher = oUserNamePattern.matcher(userName);
			if (!oMatcher.matches()) {
				showToast("用户名必须是3-15位的数字或字母.");
				return false;
			} else {
				// A name of exactly 11 digits is refused even though it passes the pattern above:
				// 13812345678 fails, while abc12 and the 10-digit 1234567890 pass.
				String isMobilePatternString = "^\\d{11}$";
				Pattern oIsMobilePattern = Pattern.compile(isMobilePatternString);
				if (oIsMobilePattern.matcher(userName).matches()) {
					showToast("用户名必须是3-15位的数字或字母.");
					return false;
				}
			}
		}
		
		String password = RsPassWord.getText().toString();		
		if (password.length() < 5 || password.length() > 16) {
			showToast("密码必须是5-15位的数字或字母.");
			return false;
		} else {
			// Unlike the user name, the password may also hold underscores and may be 5 to 16
			// characters long: pass_1 passes, and pa$s fails on length first.
			String passwordPatternString = "^[a-zA-Z0-9_]{5,16}$";
			Pattern oPasswordPattern = Pattern.compile(passwordPatternString);
			if (!oPasswordPattern.matcher(password).matches()) {
				showToast("密码必须是5-15位的数字或字母.");
				return false;
			}
		}
        
		String rePassword = RsPassWord2.getText().toString();
		if (!password.equals(rePassword)) {
			showToast("两次密码输入不一致.");
			return false;
		}
        
		String email = Rsemail.getText().toString();
		String emailPatternString = "^[a-zA-Z0-9][\\w\\.-]*[a-zA-Z0-9]@[a-zA-Z0-9][\\w\\.-]*[a-zA-Z0-9]\\.[a-zA-Z][a-zA-Z\\.]*[a-zA-Z]$";
		Pattern oEmailPattern = Pattern.compile(emailPatternString);
		if (!oEmailPattern.matcher(email).matches()) {
			showToast("邮箱格式不正确.");
			return false;
		}
    
    	return true;
    }
    
	/**
	 * Holds the form values taken on the UI thread. doInBackground creates and runs ActionRegiest,
	 * and onPostExecute then reads the message from that same instance.
	 */
	private class RegisterTask extends AsyncTask<Void, Void, Integer> {
		ActionRegiest oActionRegiest;
        String oUserName;
        String oPassWord;
        String oPassWord2;
        String oEmail;

        public RegisterTask(String useN,String pwd,String pwd2,String email) {
        	oUserName = useN;
        	oPassWord = pwd;
        	oPassWord2= pwd2;
        	oEmail = email;
        }

        @Override

        protected Integer doInBackground(Void... params) {
        	oActionRegiest = new ActionRegiest(oUserName,oPassWord,oPassWord2,oEmail);
        	return oActionRegiest.doAction();
        }
        @Override
        protected void onPostExecute(Integer result) {
            super.onPostExecute(result);
            // Only 1 counts as success; any other code shows the message held by ActionRegiest.
            if (result == 1) {
                Util.SendTrack(Register.this, "bbs_register", Util.GET_PHONE_MODEL());
            	showToast("恭喜您，注册成功");
            	Intent resIntent = new Intent(Register.this, MainTabActivity.class);
            	startActivity(resIntent);
            	finish();
            } else {
            	showToast(oActionRegiest.getMessage());
            }
        }
	}

}
