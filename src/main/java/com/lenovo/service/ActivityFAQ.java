/*
 * Runs a keyword search over FAQ questions and shows the results in a list. Each tap on a result
 * opens its answer as a local HTML page. Typing keeps `keyword` and the search and clear icons in
 * step with the text box. Enter, the search icon or a keyword passed in the launching intent calls
 * search(). search() queries a DataProvider on a worker thread, then posts message 1 to the
 * main-thread handler, which fills the adapter or shows a toast. The shared `list` field carries
 * the result from the worker thread to the handler.
 */
package com.lenovo.service;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnKeyListener;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.lenovo.service.adapter.AdapterFAQ;
import com.lenovo.service.data.DataProvider;
import com.lenovo.service.data.IDataProvider;
import com.lenovo.service.data.Util;
import com.lenovo.service.exception.AbortRequestException;
import com.lenovo.service.exception.SocketNotConnectException;
import com.lenovo.service.model.ModelFAQResult;
import com.lenovo.service.view.GifView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

public class ActivityFAQ extends BaseActivity {
	
	private EditText faq_edit;
	private ImageView faq_image_search;
	private ImageView faq_image_clear;
	private InputMethodManager imm;
	private ListView faq_list;
	private LinearLayout faq_failed_ll;
	private ImageView faq_failed_img;
	private ProgressBar faq_progress;
	private GifView gv_failed;
	/**
	 * Always the trimmed box text, because getKeyWord rewrites it on every edit; search() sends
	 * whatever it holds at that moment.
	 */
	private String keyword;
	/**
	 * Shared across threads: search() clears it, the worker thread replaces the reference with the
	 * provider result, and the handler and item clicks read it on the main thread by position.
	 */
	private List<ModelFAQResult> list = new ArrayList<ModelFAQResult>();
	protected ProgressDialog dialog;  
	protected AdapterFAQ adpter;
	private Handler handler;
	private SharedPreferences prefs;
	private ActivityFAQ activity ;
	private ImageButton btn_back;
	private boolean show_chat_dialog;
	private TextView title;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		activity = this;
		setContentView(R.layout.activity_faq);
		initView();
		// A keyword from the hot-keyword screens fills the box and is searched at once
		if (getIntent().getStringExtra("keyword") != null) {
			faq_edit.setText(getIntent().getStringExtra("keyword"));
			search();
		}
	}

	private void initView() {
		// Built on the main thread, so handleMessage runs on the UI thread. Only what == 1 is
		// acted on; the code 2 posted after an item click falls to default.
		handler = new Handler() {
			public void handleMessage(android.os.Message msg) {
				super.handleMessage(msg);
			
				switch (msg.what) {
				case 1:
					
					getProgressDialog().dismiss();
					// Also reached when the provider threw, because the list is then still the one
					// search() cleared, so the toast is shown.
					if(null != list && list.size() > 0) {
	                adpter.setData(list);
	                adpter.notifyDataSetChanged(); /*发送消息通知ListView更新*/
					}else {
						Toast.makeText(activity, "没有查到相关内容", Toast.LENGTH_SHORT).show();
					}
					break;
				default:
					break;
				}
			}

		};
		imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		btn_back = (ImageButton) findViewById(R.id.btn_back);
		faq_image_clear = (ImageView) findViewById(R.id.faq_image);
		faq_edit = (EditText) findViewById(R.id.faq_edit);
		faq_image_search = (ImageView) findViewById(R.id.faq_img);
		// Disabled until getKeyWord sees non-empty text.
		faq_image_search.setEnabled(false);
		faq_list = (ListView) findViewById(R.id.faq_list);
		faq_failed_ll = (LinearLayout) findViewById(R.id.faq_failed_ll);
		faq_failed_img = (ImageView) findViewById(R.id.faq_failed_img);
		gv_failed = new GifView(activity);
		gv_failed.setAsBackground(faq_failed_img);
		
		adpter = new AdapterFAQ(list, activity);
		faq_list.setAdapter(adpter);
		btn_back.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		faq_image_clear.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				faq_edit.getEditableText().clear();
			}
		});
		faq_list.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				final ModelFAQResult faq = list.get(arg2);
				final int id = faq.getId();
				String answer = faq.getAnswer();
				String question = faq.getQuestion();
				StringBuffer sb_answer = new StringBuffer();
				// Wraps the raw answer in a full HTML page that declares UTF-8 and forces
				// break-all wrapping. The page is passed as "localText" so the web view renders it
				// without a URL.
				sb_answer.append("<html><meta http-equiv=\"Content-Type\" "
						+ "content=\"text/html; charset=utf-8\" />" + "<body><p "
						+ "style=\"word-break:break-all; padding:12px;\">").append(answer).append(
						"</p></body></html>");

				final Intent intent = new Intent(activity, ActivityWebViewShare.class);
				intent.putExtra("title", "常见问题");
				intent.putExtra("localText", sb_answer.toString());
				Util.SendTrack(activity, "search_faq_detail_model", Util.GET_PHONE_MODEL());
				Util.SendTrack(activity, "search_faq_detail_title", question);
                // The hit is recorded off the main thread. Provider exceptions are only printed,
                // message 2 is sent anyway, and the detail screen opens without waiting.
                new Thread(new Runnable() {
                	
					@Override
					public void run() {
						IDataProvider provider = new DataProvider();
						try {
							provider.recordQuestionHit(activity, String.valueOf(id));
						} catch (SocketNotConnectException e) {
							e.printStackTrace();
						} catch (AbortRequestException e) {
							e.printStackTrace();
						}
						handler.sendEmptyMessage(2);
					}
				}).start();
				startActivity(intent);
			}
		});
		
		faq_edit.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				 // Runs on every edit, including setText from onCreate, so `keyword` and the icon
				 // states track the box.
				 getKeyWord();
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
		faq_edit.setOnKeyListener(new OnKeyListener() {

			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Acts only on the key-down of Enter and returns true, so the EditText does not
				// also handle that press.
				if ((keyCode == KeyEvent.KEYCODE_ENTER) && (event.getAction() == KeyEvent.ACTION_DOWN)) {
					search();
					return true;
				}
				return false;
			}
		});
		faq_image_search.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				search();	
			}
		});
		}
	private void search() {
		Util.SendTrack(activity, "search_faq", Util.GET_PHONE_MODEL());
		// The search goes ahead only when this helper returns true; otherwise nothing here
		// changes.
		if (Util.showDialogForTowButton(activity,
				activity.getString(R.string.dialog_no_network_title),
				activity.getString(R.string.dialog_no_network_content),
				activity.getString(R.string.dialog_no_network_agree),
				activity.getString(R.string.dialog_no_network_quit))) {
		imm.hideSoftInputFromWindow(faq_edit.getWindowToken(), 0); 
		faq_failed_ll.setVisibility(View.GONE);
		// Back can cancel the dialog, but that does not stop the worker thread, which still posts
		// message 1 and dismisses the dialog.
		showProgressDialog(null, "正在加载，请稍候!");
		getProgressDialog().setCancelable(true);
		getProgressDialog().setCanceledOnTouchOutside(false);
		// Empties the visible list first, so old results are not shown while the new query loads.
		list.clear();
		adpter.setData(list);
        adpter.notifyDataSetChanged();
        new Thread(new Runnable() {
			
			@Override
			public void run() {
				IDataProvider provider = new DataProvider();
				try {
					 list = provider.searchQuestions(activity, keyword);
				   
				} catch (SocketNotConnectException e) {
					e.printStackTrace();
				} catch (AbortRequestException e) {
					e.printStackTrace();
				} catch (JSONException e) {
					e.printStackTrace();
				}
				handler.sendEmptyMessage(1);
				
			}
		}).start();

}
	}
	private String getKeyWord() {
		keyword = faq_edit.getText().toString();
		// Whitespace-only text such as "  " passes this check, so the search icon is enabled and
		// the clear icon shown, while `keyword` becomes "" after the trim.
		if(null != keyword && !"".equals(keyword)) {
			faq_image_search.setEnabled(true);
			keyword = keyword.trim();
			faq_image_clear.setVisibility(View.VISIBLE);
		}else {
			faq_image_search.setEnabled(false);
			keyword = "";
			faq_image_clear.setVisibility(View.GONE);
		}
		return keyword;
	}
	@Override
	public void onBackPressed() {
			// Back does not finish the activity here; it opens the chat tips dialog with type 1,
			// and any closing is left to that dialog.
			Util.showChatTipsDialog(1, activity, getResources().getString(R.string.chat_title),
					getResources().getString(R.string.chat_tips));
	}
	
}
