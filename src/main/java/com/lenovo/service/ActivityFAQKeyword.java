/*
 * Lists FAQ keywords fetched by a background task behind a cancelable progress dialog. The user
 * can open ActivityFAQ with either a tapped keyword or typed search text, both passed under
 * PARAM_KEYWORD. Cancelling the dialog aborts the provider request and closes the screen, and a
 * network failure shows a toast and closes it. A null or empty result shows a dialog whose confirm
 * button closes the screen, and the on-screen back button asks for confirmation before closing.
 */
package com.lenovo.service;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.Toast;

import com.lenovo.service.adapter.FAQKeywordAdapter;
import com.lenovo.service.data.DataFactory;
import com.lenovo.service.data.IDataProvider;
import com.lenovo.service.data.Util;
import com.lenovo.service.exception.AbortRequestException;
import com.lenovo.service.exception.SocketNotConnectException;
import com.mobclick.android.MobclickAgent;

import java.util.List;

public class ActivityFAQKeyword extends Activity {

	public static final String PARAM_KEYWORD = "keyword";

	private ListView lv_keyword;
	private EditText etSearchWord;
	private ImageButton btnSearch;
	private ImageButton btnBack;
	private ProgressDialog progressDialog;
	/**
	 * Filled by doInBackground; row positions index it directly, matching the adapter built from
	 * the same list.
	 */
	private List<String> keywordList;

	AdapterView.OnItemClickListener listener = new AdapterView.OnItemClickListener() {

		// Unlike the search button, a tap starts ActivityFAQ without a network check.
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			Intent intent = new Intent();
			intent.setClass(ActivityFAQKeyword.this, ActivityFAQ.class);
			Bundle bundle = new Bundle();
			bundle.putString(PARAM_KEYWORD, keywordList.get(position));
			intent.putExtras(bundle);
			startActivity(intent);
		}
	};

	public void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.faq_keyword_list);

		lv_keyword = (ListView) findViewById(R.id.keyword_list_view);
		etSearchWord = (EditText) findViewById(R.id.faq_keyword_et_search_word);
		btnSearch = (ImageButton) findViewById(R.id.faq_keyword_btn_faq_search);
		btnBack = (ImageButton) findViewById(R.id.faq_keyword_btn_back);

		btnBack.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				new AlertDialog.Builder(ActivityFAQKeyword.this).setTitle("提示")
						.setMessage("确定要退出常见问题吗？").setPositiveButton("确定", new DialogInterface.OnClickListener() {

							public void onClick(DialogInterface dialog, int which) {
								ActivityFAQKeyword.this.finish();
							}
						}).setNegativeButton("取消", new DialogInterface.OnClickListener() {

							public void onClick(DialogInterface dialog, int which) {
							}
						}).show();
			}
		});

		btnSearch.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				// Blank or whitespace-only input is rejected here. The text that passes is sent
				// trimmed below.
				if (etSearchWord.getText().toString().trim().equals("")) {
					Toast.makeText(ActivityFAQKeyword.this, getString(R.string.faq_empty_input_hint),
							Toast.LENGTH_SHORT).show();
				} else {
					// With no network connection the click does nothing here.
					if (Util.CheckNetwork(ActivityFAQKeyword.this)) {
						Intent intent = new Intent();
						intent.setClass(ActivityFAQKeyword.this, ActivityFAQ.class);
						Bundle bundle = new Bundle();
						bundle.putString(PARAM_KEYWORD, etSearchWord.getText().toString().trim());
						intent.putExtras(bundle);
						startActivity(intent);
					}
				}
			}
		});

		// Opens the progress dialog at once and fetches the keywords in the background.
		new LoadingFAQKeywordTask(this).execute();
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this); // umeng 统计
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this); // umeng 统计
	}

	private class LoadingFAQKeywordTask extends AsyncTask<String, Void, String> {
		private IDataProvider provider = DataFactory.getInstance().getDataProvider();
		private Context context;

		public LoadingFAQKeywordTask(Context c) {
			this.context = c;
			progressDialog = ProgressDialog.show(ActivityFAQKeyword.this, null,
					getResources().getString(R.string.faq_keyword_loading_msg), true);
			// ProgressDialog.show with these arguments leaves the dialog non-cancelable, so this
			// line is what lets the back key cancel it and reach onCancel.
			progressDialog.setCancelable(true);
			progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

				public void onCancel(DialogInterface dialog) {
					provider.abortRequest();
					ActivityFAQKeyword.this.finish();
				}
			});
		}

		@Override
		protected String doInBackground(String... params) {
			// Kept as the network-failure message on SocketNotConnectException; null means
			// success, and an abort logs the exception and replaces it with the exception's
			// message.
			String errString = "网络连接失败，请确认网络连接正常后重试！";
			try {
				keywordList = provider.getFAQKeywordList(ActivityFAQKeyword.this);
				errString = null;
			} catch (SocketNotConnectException e) {

			} catch (AbortRequestException e) {
				Log.e("loading faq keyword list", e.getLocalizedMessage(), e);
				errString = e.getMessage();
			}
			return errString;
		}

		@Override
		protected void onPostExecute(String result) {
			// Skipped when the activity is already finishing, such as after the cancel listener
			// has run.
			if (!isFinishing()) {
				progressDialog.dismiss();
			}

			if (result != null) {
				// A result of exactly "abort request" is ignored; any other error shows a long
				// toast and closes the screen.
				if (!result.equals("abort request")) {
					Toast.makeText(context, result, Toast.LENGTH_LONG).show();
					ActivityFAQKeyword.this.finish();
				}
			} else {

				// Tracking is sent for every successful fetch, before checking whether any
				// keywords came back.
				Util.SendTrack(context, "faq_keyword", null);
				
				if ((keywordList != null) && (keywordList.size() > 0)) {
					FAQKeywordAdapter keywordAdapter = new FAQKeywordAdapter(keywordList, ActivityFAQKeyword.this);
					lv_keyword.setAdapter(keywordAdapter);
					// The item listener is attached only when the list is non-empty, so each tap
					// has a matching keywordList entry.
					lv_keyword.setOnItemClickListener(listener);
				} else {
					// With a null or empty list, confirming this dialog closes the screen.
					new AlertDialog.Builder(context).setTitle("提示").setMessage("暂无相关内容")
							.setPositiveButton("确定", new DialogInterface.OnClickListener() {

								public void onClick(DialogInterface dialog, int which) {
									ActivityFAQKeyword.this.finish();
								}
							}).show();
				}
			}
		}
	}
}
