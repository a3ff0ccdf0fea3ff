/*
 * Searches service stations by province and city. The province comes from a spinner filled from
 * Util.getProvinceList(), and the city from a text field capped at ten characters; onCreate
 * restores both from shared preferences. The search button and the Enter key both start
 * SearchingStationTask, but only after Util.showDialogForTowButton returns true. The task fetches
 * stations on a background thread into the stations field. onPostExecute either shows the error as
 * a toast, or saves the inputs to preferences and binds the list to a StationAdapter. Cancelling
 * the progress dialog only marks the task aborted, so its result is then ignored.
 */
package com.lenovo.service;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.lenovo.service.adapter.StationAdapter;
import com.lenovo.service.data.DataFactory;
import com.lenovo.service.data.IDataProvider;
import com.lenovo.service.data.Util;
import com.lenovo.service.exception.SocketNotConnectException;
import com.lenovo.service.model.ModelStation;
import com.lenovo.service.view.CustomToast;
import com.lenovo.service.view.GifView;

import java.util.List;

public class ActivityStation extends BaseActivity {

	private ActivityStation activity;
	/**
	 * Saved as the spinner position rather than the province name, so the stored index is applied
	 * to whatever list getProvinceList returns.
	 */
	private static final String PREF_PROVINCE = "province";
	private static final String PREF_CITY = "city";

	private Button btn_search;
	private ImageButton btn_back;

	private EditText et_search_city;
	private Spinner sp_search_province;
	private View headView;
	private ListView lv_station;
	private ImageView image_gif;
	private RelativeLayout rela_gif_root;
	private LinearLayout linear_gif;
	private TextView textView;
	private SharedPreferences prefs;
	private List<String> provinceList;
	protected String province;
	protected String city;
	private List<ModelStation> stations;
	private GifView gv_failed;
	private View.OnClickListener btn_Listener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btn_back:
				finish();
				break;
			case R.id.btn_station_search: {
				// The empty-input hint appears only when the spinner has no selection and the city
				// is blank. A selected province with a blank city still searches.
				if (sp_search_province.getSelectedItemId() == Spinner.INVALID_ROW_ID
						&& et_search_city.getText().toString().trim()
								.equals("")) {
					CustomToast.makeText(ActivityStation.this,
							getString(R.string.station_empty_input_hint),
							Toast.LENGTH_SHORT).show();
				} else if (et_search_city.getText().toString().trim().equals("'")) {
					CustomToast.makeText(ActivityStation.this, "找不到相关服务网点！",
							Toast.LENGTH_SHORT).show();
				} else {
					// The search starts only when this call returns true; otherwise nothing is
					// tracked or fetched.
					if (Util.showDialogForTowButton(
							activity,
							activity.getString(R.string.dialog_no_network_title),
							activity.getString(R.string.dialog_no_network_content),
							activity.getString(R.string.dialog_no_network_agree),
							activity.getString(R.string.dialog_no_network_quit))) {
						// The spinner position indexes provinceList, the same list its adapter
						// shows, so the selected row and the sent name match.
						String province = provinceList.get(sp_search_province
								.getSelectedItemPosition());
						String city = et_search_city.getText().toString()
								.trim();
						Util.SendTrack(ActivityStation.this, "station_search",
								province);
						// The constructor shows the progress dialog before execute, and
						// doInBackground receives province then city as params.
						new SearchingStationTask(ActivityStation.this).execute(
								province, city);
					}
				}
				break;
			}
			default:
				break;
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.station_search3);
		activity = this;
		et_search_city = (EditText) findViewById(R.id.et_search_city_word);
		et_search_city.addTextChangedListener(new TextWatcher() {
			// Holds the last text seen by onTextChanged; afterTextChanged compares its length with
			// MAX_LENGTH.
			private CharSequence temp;
			private int MAX_LENGTH = 10;

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				temp = s;

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				if (temp.length() > MAX_LENGTH) {
					// The watcher is detached while the text is cut and reset, so setText does not
					// re-enter this method. For 13 characters, delete(10, 13) keeps the first 10,
					// and the cursor is placed after them.
					et_search_city.removeTextChangedListener(this);
					CustomToast.makeText(ActivityStation.this, "请控制在"+MAX_LENGTH+"个字符以内",
							Toast.LENGTH_SHORT).show();
					s.delete(MAX_LENGTH, temp.length());
					et_search_city.setText(s);
					et_search_city.setSelection(MAX_LENGTH);
					et_search_city.addTextChangedListener(this);
				}

			}
		});
		et_search_city.setOnKeyListener(new View.OnKeyListener() {
			
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				if(keyCode==KeyEvent.KEYCODE_ENTER&&event.getAction()==KeyEvent.ACTION_DOWN){
					 // Unlike the button path, Enter writes into the city and province fields and
					 // does not check for an empty input.
					 city = et_search_city.getText().toString().trim();
					if (city.equals("'")) {
						CustomToast.makeText(ActivityStation.this, "找不到相关服务网点！",
								Toast.LENGTH_SHORT).show();
					} else if (Util.showDialogForTowButton(
							activity,
							activity.getString(R.string.dialog_no_network_title),
							activity.getString(R.string.dialog_no_network_content),
							activity.getString(R.string.dialog_no_network_agree),
							activity.getString(R.string.dialog_no_network_quit))) {
						province = provinceList.get(sp_search_province
								.getSelectedItemPosition());
					    Util.SendTrack(ActivityStation.this, "station_search",
								province);
						new SearchingStationTask(ActivityStation.this).execute(
								province, city);
					}
					// The keyboard is hidden whether or not a search started, and returning true
					// consumes the Enter key.
					InputMethodManager imm = (InputMethodManager)getSystemService(
		              Context.INPUT_METHOD_SERVICE);
		     		imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
					return true;
				}
				return false;
			}
		});

		sp_search_province = (Spinner) findViewById(R.id.sp_search_province);
		provinceList = Util.getProvinceList();
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
				R.layout.simple_spinner_dropdown_item, provinceList);
		adapter.setDropDownViewResource(R.layout.simple_spinner_dropdown_item);
		sp_search_province.setAdapter(adapter);

		prefs = PreferenceManager.getDefaultSharedPreferences(this);

		
			// Restores the last successful search. With nothing saved, the city is empty and the
			// first province is selected.
			et_search_city.setText(prefs.getString(PREF_CITY,""));
			sp_search_province.setSelection(prefs.getInt(PREF_PROVINCE, 0));
        
		btn_search = (Button) findViewById(R.id.btn_station_search);
		btn_back = (ImageButton) findViewById(R.id.btn_back);
		btn_search.setOnClickListener(btn_Listener);
		btn_back.setOnClickListener(btn_Listener);
		
            lv_station = (ListView) findViewById(R.id.station_list_view);
		
		LayoutInflater layoutInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		headView = layoutInflater.inflate(
				R.layout.layout_lefen_class_headerview, null);
		// The same layout is inflated twice, so the list gets separate header and footer views.
		lv_station.addHeaderView(headView);
		lv_station.addFooterView(layoutInflater.inflate(
				R.layout.layout_lefen_class_headerview, null));
	}

	private class SearchingStationTask extends
			AsyncTask<String, Void, String> {

		private boolean isAborted;
		private IDataProvider provider = DataFactory.getInstance()
				.getDataProvider();
		private Context context;

		public SearchingStationTask(Context context) {
			super();
			this.context = context;
			showProgressDialog(null,
					getResources().getString(R.string.station_searching_msg));

			getProgressDialog().setCanceledOnTouchOutside(false);
			getProgressDialog().setCancelable(true);
			getProgressDialog().setOnCancelListener(new DialogInterface.OnCancelListener() {

				@Override
				public void onCancel(DialogInterface dialog) {
					// Cancelling only sets this flag. The request keeps running, and onPostExecute
					// discards its result.
					isAborted = true;
				}
			});
			getProgressDialog().setCancelable(true);
		}

		@Override
		protected String doInBackground(String... params) {

			// This default error is kept when SocketNotConnectException is caught. It becomes null
			// for a non-empty result and the not-found message for a null or empty one.
			String err = "网络连接失败，请确认网络连接正常后重试！";

			try {

				String provinceName = params[0];
				String cityName = params[1];

				stations = provider.getStationInfo(ActivityStation.this, provinceName,
						cityName);

				if (stations != null && stations.size() != 0)
					err = null;
				else
					err = "找不到相关服务网点！";

			} catch (SocketNotConnectException e) {

			} catch (Exception e) {
				// Any other exception replaces the message only when it carries one; otherwise the
				// network message remains.
				if (e.getMessage() != null)
					err = e.getMessage();
			}

			return err;
		}

		@Override
		protected void onPostExecute(String err) {

			dismissProgressDialog();
			if (null != err) {
				// Errors stay silent when the user cancelled or the message is "abort request";
				// all others show as a toast.
				if (err.equals("abort request") || isAborted) {

				} else {
					CustomToast
							.makeText(context, err, Toast.LENGTH_SHORT)
							.show();
				}
			} else if (!isAborted) {
				// The inputs are saved only after a successful, uncancelled search, and onCreate
				// restores them next time.
				prefs.edit().putInt(PREF_PROVINCE, sp_search_province.getSelectedItemPosition()).commit();
				prefs.edit().putString(PREF_CITY, et_search_city.getText().toString().trim()).commit();
				// doInBackground set stations before this callback, so the adapter receives the
				// fresh result.
				StationAdapter stationAdapter = new StationAdapter(stations,
						context);
				lv_station.setAdapter(stationAdapter);
				lv_station.requestFocus();
			}

		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		boolean isKey = true;

		// onBackPressed is not called by the platform before API level 5, so on those versions the
		// first Back press is routed to it here. Every other case uses default key handling.
		if (event.getRepeatCount() == 0 && Build.VERSION.SDK_INT < 5
				&& keyCode == KeyEvent.KEYCODE_BACK) {
			onBackPressed();
			isKey = false;
		} else {
			isKey = super.onKeyDown(keyCode, event);
		}

		return isKey;
	}

	@Override
	public void onBackPressed() {
		finish();
	}
}
