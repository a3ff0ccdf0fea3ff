/*
 * Lets the user find purchase channels by province and city, first showing a general list of
 * shops. onCreate fills the province spinner from Util.getProvinceList, restores the last
 * successful search from the default SharedPreferences, and starts LoadingAccShopTask; tapping one
 * of its shop rows opens that shop's URL. The search button or Enter in the city field runs
 * SearchingAccChannelTask with the selected province and the typed city behind a cancellable
 * progress dialog. On success that task saves the inputs, swaps the list adapter to the channels
 * and removes the row click listener. The shops and channels fields are written on background
 * threads and read on the UI thread.
 */
package com.lenovo.service;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.lenovo.service.adapter.AccChannelAdapter;
import com.lenovo.service.adapter.AccShopAdapter;
import com.lenovo.service.data.DataFactory;
import com.lenovo.service.data.IDataProvider;
import com.lenovo.service.data.Util;
import com.lenovo.service.exception.SocketNotConnectException;
import com.lenovo.service.model.ModelAccChannel;
import com.lenovo.service.model.ModelAccShop;
import com.lenovo.service.view.CustomToast;

import java.util.List;

public class ActivityAccChannel extends BaseActivity {
	/**
	 * The province is stored as a spinner position and the city as trimmed text.
	 */
	private final static String PREF_PROVINCE = "acc_province";
	private final static String PREF_CITY = "acc_city";
	private EditText et_search_city;
	private Spinner sp_search_province;
	private Button btn_search;
	private ImageButton btn_back;
	private ListView lv_acc_channel;
	private TextView tv_acc_shop_hint;
	private List<String> provinceList;
	private List<ModelAccShop> shops;
	private List<ModelAccChannel> channels;
	private SharedPreferences prefs;

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.acc_channel);
		et_search_city = (EditText) findViewById(R.id.et_search_city_word_acc_channel);
		sp_search_province = (Spinner) findViewById(R.id.sp_search_province_acc_channel);
		provinceList = Util.getProvinceList();
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, provinceList);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		sp_search_province.setAdapter(adapter);
		prefs = PreferenceManager
				.getDefaultSharedPreferences(ActivityAccChannel.this);
		et_search_city.setText(prefs.getString(PREF_CITY, ""));
		// The restored position is only meaningful while getProvinceList keeps the same order;
		// with nothing saved, the first province is selected.
		sp_search_province.setSelection(prefs.getInt(PREF_PROVINCE, 0));
		btn_search = (Button) findViewById(R.id.btn_acc_channel_search);
		btn_back = (ImageButton) findViewById(R.id.btn_back_acc_channel);
		btn_search.setOnClickListener(btn_Listener);
		btn_back.setOnClickListener(btn_Listener);
		lv_acc_channel = (ListView) findViewById(R.id.acc_channel_list_view);
		setClearParameter(R.id.root_acc_channel, null, null);
		tv_acc_shop_hint = (TextView) findViewById(R.id.acc_shop_hint);
		// The hint stays hidden until the shop list has loaded.
		tv_acc_shop_hint.setVisibility(View.GONE);
		lv_acc_channel.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Rows are looked up in shops by position, which matches only while the shop
				// adapter is set; after a successful search this listener is removed, so channel
				// rows never index into shops.
				Uri u = Uri.parse(shops.get(position).getUrl());
				Intent it = new Intent(Intent.ACTION_VIEW, u);
				startActivity(it);
			}
		});
		et_search_city.setOnKeyListener(new View.OnKeyListener() {
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Only ACTION_DOWN is handled, so one Enter press starts one search; the matching
				// key-up falls through and returns false.
				if ((keyCode == KeyEvent.KEYCODE_ENTER)
						&& (event.getAction() == KeyEvent.ACTION_DOWN)) {
					// Unlike the search button, this path does not check for empty input before
					// searching.
					String city = et_search_city.getText().toString().trim();
					if (Util.CheckNetwork(ActivityAccChannel.this)) {
						String province = provinceList
								.get(sp_search_province
										.getSelectedItemPosition());
						Util.SendTrack(ActivityAccChannel.this,
								"station_search", province);
						new SearchingAccChannelTask(ActivityAccChannel.this)
								.execute(province, city);
					}
					// The keyboard is hidden whether or not the network check passed.
					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					et_search_city.setCursorVisible(false);
					imm.hideSoftInputFromWindow(v.getWindowToken(), 0);

					// Returning true consumes the Enter so the EditText does not act on it.
					return true;
				} else
					return false;
			}
		});
		new LoadingAccShopTask(this).execute(new String[0]);
	}

	private View.OnClickListener btn_Listener = new View.OnClickListener() {

		public void onClick(View v) {

			switch (v.getId()) {

			case R.id.btn_back_acc_channel:
				ActivityAccChannel.this.finish();
				break;

			case R.id.btn_acc_channel_search:
				// getSelectedItemId returns AdapterView.INVALID_ROW_ID, which is Long.MIN_VALUE,
				// when nothing is selected; the hint is shown only when there is no province and
				// the city is empty.
				if (sp_search_province.getSelectedItemId() == Long.MIN_VALUE
						&& et_search_city.getText().toString().trim()
								.equals("")) {
					CustomToast.makeText(ActivityAccChannel.this,
							getString(R.string.station_empty_input_hint),
							Toast.LENGTH_SHORT).show();
				} else {
					if (Util.CheckNetwork(ActivityAccChannel.this)) {
						// The province string is taken by position from provinceList, the same
						// list the spinner's ArrayAdapter shows.
						String province = provinceList.get(sp_search_province
								.getSelectedItemPosition());
						String city = et_search_city.getText().toString()
								.trim();
						Util.SendTrack(ActivityAccChannel.this,
								"acc_channel_search", province);
						new SearchingAccChannelTask(ActivityAccChannel.this)
								.execute(province, city);
					}
				}
			}
		}
	};
	
	private class LoadingAccShopTask extends
			AsyncTask<String, Void, String> {

		private Context context;
		private IDataProvider provider = DataFactory.getInstance()
				.getDataProvider();
		private boolean isAborted;

		public LoadingAccShopTask(Context context) {
			this.context = context;
		}

		@Override
		protected String doInBackground(String... params) {
			// A null or empty shop list turns into its own message instead of an empty list;
			// exceptions follow the same rules as the search task.
			String errorMsg = "网络连接失败，请确认网络连接正常后重试！";
			try {
				shops = provider.getAccShopList(ActivityAccChannel.this);
				if (shops == null || shops.size() == 0) {
					errorMsg = "暂无电商渠道信息！";
				} else {
					errorMsg = null;
				}
			} catch (SocketNotConnectException e) {
			} catch (Exception e) {
				if (e.getMessage() != null) {
					errorMsg = e.getMessage();
				}
			}
			return errorMsg;
		}

		@Override
		protected void onPostExecute(final String errorMsg) {
			// This task runs without a progress dialog; on failure it only shows a toast and
			// leaves the list empty.
			if (errorMsg == null) {
				tv_acc_shop_hint.setVisibility(View.VISIBLE);
				AccShopAdapter shopAdapter = new AccShopAdapter(shops, context);
				lv_acc_channel.setAdapter(shopAdapter);
				lv_acc_channel.requestFocus();
			} else {
				CustomToast.makeText(context, errorMsg, Toast.LENGTH_SHORT)
						.show();
			}
		}

	}

	private class SearchingAccChannelTask extends
			AsyncTask<String, Void, String> {

		private Context context;
		private IDataProvider provider = DataFactory.getInstance()
				.getDataProvider();
		private boolean isAborted;

		public SearchingAccChannelTask(Context context) {
			this.context = context;
			// The dialog is shown in the constructor, so each search task must be created on the
			// UI thread.
			showProgressDialog(null, "正在加载购买渠道信息，请稍候！");
			getProgressDialog().setCanceledOnTouchOutside(false);
			getProgressDialog().setCancelable(true);
			getProgressDialog().setCanceledOnTouchOutside(false);
			getProgressDialog().setOnCancelListener(
					new DialogInterface.OnCancelListener() {
						@Override
						public void onCancel(DialogInterface dialog) {
							// isAborted suppresses the error toast after a cancel even when the
							// failure message is not "abort request".
							provider.abortRequest();
							isAborted = true;
						}
					});
		}

		@Override
		protected String doInBackground(String... params) {
			String errorMsg = "网络连接失败，请确认网络连接正常后重试！";
			try {
				// params must be (province, city), the order both callers pass to execute.
				String province = params[0];
				String city = params[1];
				channels = provider.getAccChannel(ActivityAccChannel.this,
						province, city);
				if (channels == null || channels.size() == 0) {
					errorMsg = "找不到相关购买渠道！";
				} else {
					errorMsg = null;
				}
			} catch (SocketNotConnectException e) {
			} catch (Exception e) {
				if (e.getMessage() != null) {
					errorMsg = e.getMessage();
				}
			}
			return errorMsg;
		}

		@Override
		protected void onPostExecute(final String errorMsg) {
			if (errorMsg != null) {
				if (!errorMsg.equals("abort request") && !isAborted) {
					CustomToast.makeText(context, errorMsg, Toast.LENGTH_SHORT)
							.show();
				}
			} else {
				tv_acc_shop_hint.setVisibility(View.GONE);
				// Inputs are saved only after a successful search, and they are read from the
				// widgets when the result arrives.
				prefs.edit()
						.putInt(PREF_PROVINCE,
								sp_search_province.getSelectedItemPosition())
						.commit();
				prefs.edit()
						.putString(PREF_CITY,
								et_search_city.getText().toString().trim())
						.commit();

				AccChannelAdapter channelAdapter = new AccChannelAdapter(channels,
						context);
				lv_acc_channel.setAdapter(channelAdapter);
				lv_acc_channel.requestFocus();
				// The listener is cleared because the rows now come from channels, not shops.
				lv_acc_channel.setOnItemClickListener(null);
			}
			// The dialog is dismissed on both the success and the error path.
			dismissProgressDialog();
		}

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			finish();
			return false;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}
}
