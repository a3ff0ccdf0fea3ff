package com.lenovo.service;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.EditText;

import com.lenovo.service.data.Util;

/**
 * 意见反馈: the user's words and contact are put into a mail to the service mailbox.
 */
public class ActivityAdviceFeedBack extends BaseActivity {
	private static final String MAIL = "support@helpdesk.example";
	private EditText content;
	private EditText contact;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.feedback);
		content = (EditText) findViewById(R.id.content);
		contact = (EditText) findViewById(R.id.contact);
		findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		findViewById(R.id.commite).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					Intent mail = new Intent(Intent.ACTION_SENDTO);
					mail.setData(Uri.parse("mailto:" + MAIL));
					mail.putExtra(Intent.EXTRA_SUBJECT, "意见反馈");
					mail.putExtra(Intent.EXTRA_TEXT, "问题描述：\n" + content.getText()
							+ "\n\n联系方式：\n" + contact.getText() + "\n");
					startActivity(mail);
					finish();
				} catch (ActivityNotFoundException e) {
					Util.showAlertDialog(ActivityAdviceFeedBack.this, "提示",
							"无法调用您设备上的邮箱程序，你可以使用其他方法发送邮件至：" + MAIL);
				}
			}
		});
	}
}
