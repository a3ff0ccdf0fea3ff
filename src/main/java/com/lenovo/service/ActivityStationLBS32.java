/*
 * Finds service stations near the device. onCreate starts a Baidu LocationClient through
 * LoadingStationLBSTask, under a progress dialog the user can cancel, and arms a 20-second
 * timeout. The first location fix that carries both a province and a city sets isLocated and
 * launches SearchingStationTask. That task fetches stations for the province and city, orders them
 * by distance from the latest coordinates and shows them in the list. If the timeout passes or the
 * dialog is cancelled before a fix, offerSearchByCity lets the user quit or open the
 * province-and-city search screen, and isLocated keeps these paths from both acting.
 */
package com.lenovo.service;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.lenovo.lps.reaper.sdk.AnalyticsTracker;
import com.lenovo.service.adapter.StationAdapter;
import com.lenovo.service.data.DataFactory;
import com.lenovo.service.data.IDataProvider;
import com.lenovo.service.data.Util;
import com.lenovo.service.exception.SocketNotConnectException;
import com.lenovo.service.model.ModelStation;
import com.lenovo.service.view.CustomToast;

import java.util.ArrayList;
import java.util.List;

public class ActivityStationLBS32 extends BaseActivity {
	private LocationClient mLocClient;
	private ListView lv_station;
	/**
	 * Written by SearchingStationTask on its background thread, read in onPostExecute and replaced
	 * there by its distance-sorted copy.
	 */
	private List<ModelStation> stations;
	private ImageButton img_btn;
	private View headView;

	/**
	 * Province and city are overwritten by every fix until isLocated is set, then frozen and used
	 * as the query keys for the station search.
	 */
	private String city;
	private String province;
	private boolean isSecond;
	/**
	 * Set once, by the first fix that yields both names. After that, no further search starts, the
	 * timeout does nothing and cancelling the progress dialog no longer offers the fallback.
	 */
	private boolean isLocated;
	private ActivityStationLBS32 activity;
	private TextView textView, textview_repairstate, textview_stationsearch, title;
	private WebView webView;
	private IDataProvider provider;
	public String log;
	public MyLocationListenner myListener = new MyLocationListenner();

	private static final int STAY_TIME = 20 * 1000;

	/**
	 * Coordinates of the latest onReceiveLocation fix. They stay 0 until one arrives, and then the
	 * sort returns the station list unordered.
	 */
	private double myLatitude;
	private double myLongitude;
	private int flag;
	private Handler mHandler;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activity = this;
		Log.i("FragmentStation", "FragmentStation_onCreate");

		setContentView(R.layout.fragment_station);
		initView();
	}

	private void initView() {
		img_btn = (ImageButton) findViewById(R.id.btn_back);
		title = (TextView) findViewById(R.id.title);
		title.setText("服务网点");

		img_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {

				finish();
			}

		});
		// 维修查询
		textview_repairstate = (TextView) findViewById(R.id.btn_repair_state);
		// 网点查询
		textview_stationsearch = (TextView) findViewById(R.id.btn_station_lbs_search);

		textview_repairstate.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if(Util.showDialogForTowButton(activity, activity.getString(R.string.dialog_no_network_title),
						activity.getString(R.string.dialog_no_network_content),activity.getString(R.string.dialog_no_network_agree),
						activity.getString(R.string.dialog_no_network_quit))){

					Util.SendTrack(activity, "enter_repair_progress", Util.GET_PHONE_MODEL());

					Intent itentRepairQuery = new Intent();
					itentRepairQuery.putExtra("url", "http://m.repair.example/RepairSearchForApp.aspx");
					itentRepairQuery.putExtra("title", "维修进度查询");
					itentRepairQuery.setClass(activity, ActivityWebViewShare.class);
					startActivity(itentRepairQuery);
				}				

			}
		});
		textview_stationsearch.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Util.SendTrack(activity, "enter_station", Util.GET_PHONE_MODEL());
				Intent intent = new Intent(activity, ActivityStation.class);
				startActivity(intent);
			}
		});

		lv_station = (ListView) findViewById(R.id.station_lbs_list_view);
		headView = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
				R.layout.layout_lefen_class_headerview, null);

		lv_station.addHeaderView(headView);
		lv_station.addFooterView(((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
				R.layout.layout_lefen_class_headerview, null));
		// The listener is registered before the loading task starts the client, so the first fix
		// reaches myListener.
		isLocated = false;
		mLocClient = new LocationClient(activity);
		mLocClient.registerLocationListener(myListener);

		new LoadingStationLBSTask(activity).execute();
		mHandler = new Handler();
		// Runs once after STAY_TIME, which is 20 000 ms. isFinishing keeps it from showing a
		// dialog on a closing activity, and onDestroy removes it if it is still pending.
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				// No fix within STAY_TIME: offer the search by province and city
				if (!isLocated && !isFinishing()) {
					dismissProgressDialog();
					Util.SendTrack(activity, "station_lbs", "fail " + Util.GET_PHONE_MODEL());
					offerSearchByCity("未能搜索到您附近的服务网点，您还可以通过省份城市来进行查找");
				}
			}
		}, STAY_TIME);
	}

	@Override
	public void onStart() {
		super.onStart();
		Log.i("FragmentStation", "FragmentStation__onStart");
	}

	@Override
	public void onResume() {
		super.onResume();
		AnalyticsTracker.getInstance().trackPageResume("FragmentStation");
		Log.i("FragmentStation", "FragmentStation__onResume");
	}

	@Override
	public void onPause() {
		super.onPause();
		AnalyticsTracker.getInstance().trackPagePause("FragmentStation");
		Log.i("FragmentStation", "FragmentStation_onPause");
	}

	@Override
	public void onStop() {
		super.onStop();
		Log.i("FragmentStation", "FragmentStation__onStop");
	}

	@Override
	public void onDestroy() {
		// Removing pending callbacks keeps the timeout from opening a dialog after destruction.
		// Unregistering and stopping the client keeps later fixes from starting a search.
		if (mHandler != null) mHandler.removeCallbacksAndMessages(null);
		if (mLocClient != null) {
			mLocClient.unRegisterLocationListener(myListener);
			mLocClient.stop();
		}
		super.onDestroy();
		Log.i("FragmentStation", "FragmentStation__onDestroy");
	}

	/**
	 * Later fixes still overwrite the coordinates, but keep the names and start no new search.
	 */
	public class MyLocationListenner implements BDLocationListener {

		@Override
		public void onReceiveLocation(BDLocation location) {
			if (location == null) {
				return;
			}
			Log.e("location", (location.getAddrStr() != null) ? location.getAddrStr() : "no add str");

			// Until a usable fix arrives, each fix replaces both names, so a fix without a city
			// does not block a later complete one.
			if (!isLocated) {
				province = location.getProvince();
				city = location.getCity();
			}

			// Only this callback updates the coordinates; onReceivePoi changes the names but not
			// the position.
			myLatitude = location.getLatitude();
			myLongitude = location.getLongitude();
			log = "loc type:" + location.getLocType();
			log += " addrStr:" + location.getAddrStr();
			log += " province:" + province;
			log += " city:" + city;
			log += " city code:" + location.getCityCode();
			Log.e("location", log);
			// A trailing 市 is removed from either name before querying, so 北京市 becomes 北京.
			// isLocated is set before the task starts, so fixes that arrive during the search do
			// not start a second one.
			if (!isLocated && province != null && city != null) {
				if (province.endsWith("市")) {
					province = province.substring(0, province.length() - 1);
				}
				if (city.endsWith("市")) {
					city = city.substring(0, city.length() - 1);
				}
				Log.e("province city", province + " " + city);
				isLocated = true;
				new SearchingStationTask(activity).execute();
			}
		}

		/**
		 * Handles names the same way as onReceiveLocation, but leaves myLatitude and myLongitude
		 * alone. A search started from here sorts by whatever coordinates the last
		 * onReceiveLocation stored.
		 */
		public void onReceivePoi(BDLocation poiLocation) {
			if (poiLocation == null) {
				return;
			}

			Log.e("poi", (poiLocation.getAddrStr() != null) ? poiLocation.getAddrStr() : "no add str");

			if (!isLocated) {
				province = poiLocation.getProvince();
				city = poiLocation.getCity();
			}

			log = "loc type:" + poiLocation.getLocType();
			log += " addrStr:" + poiLocation.getAddrStr();
			log += " province:" + province;
			log += " city:" + city;
			log += " city code:" + poiLocation.getCityCode();
			Log.e("poi", log);
			if (!isLocated && province != null && city != null) {
				if (province.endsWith("市")) {
					province = province.substring(0, province.length() - 1);
				}
				if (city.endsWith("市")) {
					city = city.substring(0, city.length() - 1);
				}
				Log.e("province city", province + " " + city);
				isLocated = true;
				new SearchingStationTask(activity).execute();
			}
		}

	}

	/**
	 * The back key cannot dismiss this dialog, so the user must either leave or open
	 * ActivityStation, and both choices finish this activity.
	 */
	private void offerSearchByCity(String message) {
		new AlertDialog.Builder(activity).setCancelable(false).setTitle("提示").setMessage(message)
				.setNegativeButton("退出", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						activity.finish();
					}
				}).setPositiveButton("查找", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						Intent intent = new Intent(activity, ActivityStation.class);
						startActivity(intent);
						activity.finish();
					}
				}).show();
	}

	/**
	 * The constructor runs on the caller's UI thread and shows the progress dialog. doInBackground
	 * only configures and starts the location client, and fixes arrive later through myListener.
	 */
	private class LoadingStationLBSTask extends AsyncTask<String, Void, String> {
		private IDataProvider provider = DataFactory.getInstance().getDataProvider();
		private Context context;

		public LoadingStationLBSTask(Context context) {
			this.context = context;

			activity.showProgressDialog(null, "正在搜索附近的服务网点");
			// Cancelling with back (outside touches are disabled) offers the fallback only while
			// no fix has been accepted. After a fix, a cancel just hides the dialog while the
			// search goes on.
			activity.getProgressDialog().setOnCancelListener(new DialogInterface.OnCancelListener() {

				@Override
				public void onCancel(DialogInterface dialog) {
					if (!isLocated) {
						Util.SendTrack(activity, "station_lbs", "quit " + Util.GET_PHONE_MODEL());
						offerSearchByCity("确定要取消搜索附近的服务网点吗？您还可以通过省份城市来进行查找");
					}
				}
			});
			activity.getProgressDialog().setCancelable(true);
			activity.getProgressDialog().setCanceledOnTouchOutside(false);
		}

		@Override
		protected String doInBackground(String... params) {

			if (mLocClient != null) {
				// The options are applied before start, so the first request already uses GPS,
				// bd09ll coordinates and full address fields.
				setLocationOption();
				if (mLocClient != null && !mLocClient.isStarted()) {
					mLocClient.start();
				}
				mLocClient.requestLocation();
			}
			return null;
		}

		@Override
		protected void onPostExecute(String err) {
			if (err != null) {
				new AlertDialog.Builder(context).setTitle("提示").setMessage(err)
						.setPositiveButton("确定", new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								activity.finish();
							}
						}).show();
				return;
			}
		}
	}

	/**
	 * doInBackground returns null on success or an error message, and onPostExecute turns that
	 * message into a toast or fills the list.
	 */
	private class SearchingStationTask extends AsyncTask<String, Void, String> {
		public SearchingStationTask(Context context) {
			this.context = context;
		}

		private IDataProvider provider = DataFactory.getInstance().getDataProvider();
		private Context context;

		@Override
		protected String doInBackground(String... params) {
			// Starts with the network failure text, so a SocketNotConnectException leaves it in
			// place. Any other exception reports its own message, and a null message follows the
			// success branch.
			String err = "网络连接失败，请确认网络连接正常后重试！";

			try {

				stations = provider.getStationInfo(activity, province, city);
				err = null;

			} catch (SocketNotConnectException e) {
				// keep the network failure message
			} catch (Exception e) {
				err = e.getMessage();
			}
			return err;
		}

		@Override
		protected void onPostExecute(String err) {
			// This early return also skips dismissing the progress dialog.
			if (activity.isFinishing()) {
				return;
			}

			if (err != null) {
				if (err.equals("abort request")) {
					// aborted requests are not reported
				} else {
					CustomToast.makeText(context, err, Toast.LENGTH_SHORT).show();
				}
			} else {
				// A null or empty result leaves the list without an adapter, but the search is
				// still tracked and the dialog still closes.
				if (stations != null && stations.size() != 0) {
					stations = sortStaionBydistance(stations);
					StationAdapter stationAdapter = new StationAdapter(stations, context);
					lv_station.setAdapter(stationAdapter);
					lv_station.requestFocus();
				}

				Util.SendTrack(context, "station_lbs", province + " " + city);
			}

			// The dialog closes on every path except the finishing one.
			dismissProgressDialog();

		}

	}

	/**
	 * First sets each station's distance from the current fix. It then builds a new list by
	 * insertion: each station goes before the first entry with a strictly greater distance, so
	 * ties keep their input order. For example, distances 5, 2, 9, 2 give [5], then [2,5], then
	 * [2,5,9], then [2,2,5,9].
	 */
	private List<ModelStation> sortStaionBydistance(List<ModelStation> stationList) {
		// Sorting happens only when myLatitude is above zero; otherwise the input comes back
		// unchanged. With a positive latitude, a null or empty input returns null.
		if (!(myLatitude <= 0) || !(myLatitude <= 0)) {
			List<ModelStation> resultList = null;
			if (stationList != null && stationList.size() > 0) {
				resultList = new ArrayList<ModelStation>();
				// 计算出所有门店距当前位置的距离
				for (ModelStation station : stationList) {
					// A station with a missing or non-numeric coordinate goes last.
					try {
						station.setDistance(Util.getDistanceFromXtoY(myLatitude, myLongitude,
								Double.parseDouble(station.getBDlatitude()), Double.parseDouble(station.getBDlongtitude())));
					} catch (RuntimeException e) {
						station.setDistance(Double.MAX_VALUE);
					}
				}
				// The first station seeds the result, which is why the loop starts at index 1.
				resultList.add(stationList.get(0));
				for (int i = 1; i < stationList.size(); i++) {
					ModelStation tempStation = stationList.get(i);
					boolean isAdd = false;
					for (int j = 0; j < resultList.size(); j++) {
						if (tempStation.getDistance() < resultList.get(j).getDistance()) {
							resultList.add(j, tempStation);
							isAdd = true;
							break;
						}
					}
					if (isAdd == false) {
						resultList.add(tempStation);
					}
				}
			}
			return resultList;
		} else {
			return stationList;
		}
	}

	/**
	 * Requests GPS, Baidu bd09ll coordinates and full address data, which supplies the province
	 * and city names the listener waits for; 100 is passed as the scan span.
	 */
	private void setLocationOption() {
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true); // 打开gps
		option.setCoorType("bd09ll"); // 设置坐标类型
		option.setAddrType("all");
		option.setScanSpan(100);
		mLocClient.setLocOption(option);
	}
}
