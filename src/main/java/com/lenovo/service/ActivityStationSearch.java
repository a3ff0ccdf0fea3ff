/*
 * Lets the user pick a province and a city from two spinners, then records the choice in
 * ModelLocation's static setters and finishes with RESULT_OK. onCreate starts
 * LoaddingProvinceCityTask, whose onPostExecute fills the province spinner from
 * Util.getProvinceList(), stores the province-city pairs in listPC and builds the city adapter
 * over the shared citys list. The province listener then rebuilds citys from listPC whenever the
 * province changes, and calls notifyDataSetChanged so the city spinner shows the new list. The
 * province position is saved in default shared preferences when a choice is confirmed and restored
 * when the screen loads.
 */
package com.lenovo.service;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.Toast;

import com.lenovo.service.data.DataFactory;
import com.lenovo.service.data.IDataProvider;
import com.lenovo.service.data.Util;
import com.lenovo.service.exception.SocketNotConnectException;
import com.lenovo.service.model.ModelLocation;
import com.lenovo.service.model.ModelNational;
import com.lenovo.service.model.ModelStation;
import com.lenovo.service.view.CustomToast;

import java.util.ArrayList;
import java.util.List;

/**
 * Screen for choosing a province and city; the chosen values go to ModelLocation rather than into
 * the result intent.
 */
public class ActivityStationSearch extends BaseActivity {

	private Spinner sp_search_province;

	private Spinner sp_search_city;

	private EditText et_search_city;

	private Button btn_search;

	private ImageButton btn_back;

	private List<String> provinceList;

	private List<ModelStation> stations;

	/**
	 * Filled on the background thread by LoaddingProvinceCityTask and read in onPostExecute to
	 * decide whether loading succeeded.
	 */
	private ModelNational national;

	private ActivityStationSearch activity;

	private SharedPreferences prefs;

	private static final String PREF_PROVINCE = "province";

	private static final String PREF_CITY = "city";
/**
 * 市的列表
 */
	List<String> citys = new ArrayList<String>();
	
	/**
	 * 省对市的列表
	 */
	public  List<ModelStation> listPC; 
	
	/**
	 * 市的适配器
	 */
	public ArrayAdapter<String> adapterCity;
	/**
	 * 省的适配器
	 */
	public ArrayAdapter<String> adapterProvince;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);

		setContentView(R.layout.station_search_promotion_favorable);
		activity = this;
		sp_search_province = (Spinner) findViewById(R.id.sp_search_province);
		sp_search_city = (Spinner) findViewById(R.id.sp_search_city);
		provinceList = Util.getProvinceList();
		
		//添加spinner控件的Item点击事件
		sp_search_province.setOnItemSelectedListener(new OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1,
					int arg2, long arg3) {
				
				// The selected position indexes provinceList, the same list the province adapter
				// is built from, so positions match.
				String s = provinceList.get(arg2);
				
				//清空列表
				citys.clear();
				
				// Uses contains, not equals, so a province name that includes s also matches; with
				// pairs (A,X), (A,Y), (B,Z) and A selected, citys becomes [X, Y].
				for (int i = 0; i < listPC.size(); i++) {

					if (listPC.get(i).getProvince().contains(s)) {

						citys.add(listPC.get(i).getCity());
					}

				}
				// adapterCity wraps citys itself, so clearing and refilling that list in place is
				// what the spinner displays.
				adapterCity.notifyDataSetChanged();
				

			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {

			}
		});

			prefs = PreferenceManager.getDefaultSharedPreferences(this);
			sp_search_province.setSelection(prefs.getInt("province", 0));

		btn_search = (Button) findViewById(R.id.btn_station_search);
		btn_back = (ImageButton) findViewById(R.id.station_btn_back);

		btn_search.setOnClickListener(btn_Listener);
		btn_back.setOnClickListener(btn_Listener);

		new LoaddingProvinceCityTask(activity).execute(new String[0]);
	}

	/**
	 * 按钮事件
	 */
	private OnClickListener btn_Listener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btn_station_search:
				// INVALID_ROW_ID means a spinner has no selection, for example when loading failed
				// or the selected province has no cities.
				if (sp_search_province.getSelectedItemId() == Spinner.INVALID_ROW_ID     ||     sp_search_city.getSelectedItemId() == Spinner.INVALID_ROW_ID) {
					CustomToast.makeText(ActivityStationSearch.this,
							getString(R.string.station_empty_input_hint),
							Toast.LENGTH_SHORT).show();

				} else {
					// When the network check returns false, nothing is saved and the activity
					// stays open.
					if (Util.CheckNetwork(ActivityStationSearch.this)) {
						ModelLocation.setProvince(sp_search_province
								.getSelectedItem().toString());
						ModelLocation.setCity(sp_search_city.getSelectedItem().toString());
						ModelLocation.setSuccess(true);
						// Only the province position is stored; it is restored once the province
						// adapter exists.
						prefs.edit().putInt(PREF_PROVINCE, sp_search_province.getSelectedItemPosition()).commit();
						setResult(Activity.RESULT_OK);
						finish();
					}
				}

				break;

			case R.id.station_btn_back:
				onBackPressed();
				break;

			}
		}

	};

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Routes the back key to onBackPressed on API levels below 5, where the platform does not
		// call onBackPressed itself.
		if (event.getRepeatCount() == 0 && Build.VERSION.SDK_INT < 5) {
			switch (keyCode) {
			case KeyEvent.KEYCODE_BACK:
				onBackPressed();
				return false;
			default:
				break;
			}
		}

		return super.onKeyDown(keyCode, event);
	}

	/**
	 * 返回按钮处理
	 */
	@Override
	public void onBackPressed() {
		finish();
	}

	/**
	 * 查询 省-市
	 * 
	 */
	private class LoaddingProvinceCityTask
			extends
				AsyncTask<String, Void, String> {
		/**
		 * The same provider runs the request and receives abortRequest when the progress dialog is
		 * cancelled.
		 */
		private IDataProvider provider;

		private Context context;
		/**
		 * Set by the cancel listener so that onPostExecute shows no toast after the user cancels.
		 */
		private boolean isAborted;

		public LoaddingProvinceCityTask(Context context) {
			provider = DataFactory.getInstance().getDataProvider();
			this.context = context;

			// The dialog is shown from the constructor, so the task must be created on the UI
			// thread.
			showProgressDialog(
					null,
					getResources()
							.getString(R.string.province_city_search_msg));
			getProgressDialog().setCanceledOnTouchOutside(false);
			getProgressDialog().setCancelable(true);
			getProgressDialog().setOnCancelListener(
					new DialogInterface.OnCancelListener() {
						@Override
						public void onCancel(DialogInterface arg0) {
							provider.abortRequest();
							isAborted = true;
						}
					});

		}

		@Override
		protected String doInBackground(String... params) {
			// The network-failure message stays the result if SocketNotConnectException is thrown;
			// any other exception replaces it with its own message when that message is non-null.
			String err = "网络连接失败，请确认网络连接正常后重试！";
			try {

				national = provider.GetProvinceCity();

				if (national.getProvinces() == null
						|| national.getProvinces().size() == 0) {
					err = "找不到相关城市！";
				} else {
					// Null signals success to onPostExecute.
					err = null;
				}

			} catch (SocketNotConnectException e) {
			} catch (Exception e) {
				err = e.getMessage() != null ? e.getMessage() : err;
			}
			
			return err;
		}

		@Override
		protected void onPostExecute(String err) {
			dismissProgressDialog();
			if (err != null) {
				// A failure caused by an aborted request is silent, whether it shows up as the
				// "abort request" message or as the isAborted flag.
				if (!err.equals("abort request") && !isAborted) {
					CustomToast.makeText(context, err, Toast.LENGTH_SHORT)
							.show();
				}
			} else {

				if (national != null) {

					//加载省
					adapterProvince = new ArrayAdapter<String>(
							ActivityStationSearch.this,
							android.R.layout.simple_spinner_item,
							provinceList);
					adapterProvince
							.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
					sp_search_province.setAdapter(adapterProvince);
					
					// The initial city list is for the first province and uses exact equality,
					// unlike the listener's contains match.
					String s = provinceList.get(0);
						// 加载市
					listPC = national.getPc();

					for (int i = 0; i < listPC.size(); i++) {

						if (s.equals(listPC.get(i).getProvince())) {

							citys.add(listPC.get(i).getCity());
						}

					}

					adapterCity = new ArrayAdapter<String>(
							ActivityStationSearch.this,
							android.R.layout.simple_spinner_item, citys);

					adapterCity
							.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

					sp_search_city.setAdapter(adapterCity);
					// Restoring the saved position after both adapters are set fires the province
					// listener, which refills citys for that province.
					sp_search_province.setSelection(prefs.getInt(PREF_PROVINCE, 0));
				}
			}
		}

	}

	/**
	 * 查询门点
	 * 
	 */
	private class SearchingStationTask extends AsyncTask<String, Void, String> {
		private IDataProvider provider;

		private Context context;
		private boolean isAborted;

		public SearchingStationTask(Context context) {
			provider = DataFactory.getInstance().getDataProvider();
			this.context = context;

			showProgressDialog(
					null,
					getResources().getString(
							R.string.station_searching_msg));
			getProgressDialog().setCanceledOnTouchOutside(false);
			getProgressDialog().setCancelable(true);
			getProgressDialog().setOnCancelListener(
					new DialogInterface.OnCancelListener() {
						@Override
						public void onCancel(DialogInterface arg0) {
							provider.abortRequest();
							isAborted = true;
						}
					});
			getProgressDialog().setCancelable(true);
		}

		@Override
		protected String doInBackground(String... params) {
			String err = "网络连接失败，请确认网络连接正常后重试！";
			try {
				String city = params[0];
				String district = params[1];
				// Searches by the current spinner selections rather than by the params values; a
				// null or empty result yields the not-found message.
				stations = provider.getPromotionStationInfo(
						ActivityStationSearch.this, sp_search_province
								.getSelectedItem().toString(),  sp_search_city
								.getSelectedItem().toString());

				if (stations == null || stations.size() == 0) {
					err = "找不到相关服务网点！";
				} else {
					err = null;
				}

			} catch (SocketNotConnectException e) {
			} catch (Exception e) {
				if (e.getMessage() != null) {
					err = e.getMessage();
				}
			}
			return err;
		}

		@Override
		protected void onPostExecute(String err) {
			dismissProgressDialog();
			if (err != null) {
				// As in the load task, an aborted or cancelled search shows no toast; success
				// shows nothing here.
				if (!err.equals("abort request") && !isAborted) {
					CustomToast.makeText(context, err, Toast.LENGTH_SHORT)
							.show();
				}
			}
		}

	}

	
	
	
}
