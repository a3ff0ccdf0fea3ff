/*
 * Shows service stations near the device by combining a location lookup with a station search.
 * onCreate registers the location listener and runs a task that shows a cancellable progress
 * dialog and asks the location client for a fix. The first callback that carries both a province
 * and a city sets isLocated and starts a background search for stations in that province and city.
 * The results are sorted by distance from the latest coordinates and shown in the list. A timer
 * posted in onStart fires after STAY_TIME. If no location has arrived by then, it replaces the
 * progress dialog with a choice to exit or open the province and city search screen.
 */
package com.lenovo.service;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.lenovo.service.adapter.StationAdapter;
import com.lenovo.service.data.DataFactory;
import com.lenovo.service.data.IDataProvider;
import com.lenovo.service.data.Util;
import com.lenovo.service.exception.SocketNotConnectException;
import com.lenovo.service.model.ModelStation;
import com.lenovo.service.view.CustomToast;

import java.util.ArrayList;
import java.util.List;

public class ActivityStationLBS extends BaseActivity {

	private class LoadingStationLBSTask extends AsyncTask<String, Void, String> {

		private Context context;

		/**
		 * The constructor runs on the thread that creates the task, here onCreate on the UI
		 * thread, so the progress dialog is shown before doInBackground starts.
		 */
		public LoadingStationLBSTask(Context context) {
			this.context = context;
			showProgressDialog(null, "正在搜索附近的服务网点");
			getProgressDialog().setOnCancelListener(
					new DialogInterface.OnCancelListener() {
						@Override
						public void onCancel(DialogInterface dialog) {
							// Aborts through the activity's provider field. The search task reads
							// its own provider from the factory.
							provider.abortRequest();
							// Once a location has arrived, cancelling only closes the progress
							// dialog. A search already running still fills the list when it
							// finishes.
							if (!isLocated) {
								Util.SendTrack(ActivityStationLBS.this,
										"station_lbs", "quit "
												+ Util.GET_PHONE_MODEL());
								new AlertDialog.Builder(ActivityStationLBS.this)
										.setTitle("提示")
										.setMessage("确定要取消搜索附近的服务网点吗？您还可以通过省份城市来进行查找")
										.setNegativeButton("退出",
												new DialogInterface.OnClickListener() {
													@Override
													public void onClick(DialogInterface dialog,
															int which) {
														finish();
													}
												})
										.setPositiveButton("查找",
												new DialogInterface.OnClickListener() {

													@Override
													public void onClick(
															DialogInterface dialog,
															int which) {
														Intent intent = new Intent(
																ActivityStationLBS.this,
																ActivityStation.class);
														startActivity(intent);
														ActivityStationLBS.this.finish();

													}
												}).show();
							}

						}
					});
			// The dialog closes on back, which triggers the cancel listener above, but not on
			// touches outside it.
			getProgressDialog().setCancelable(true);
			getProgressDialog().setCanceledOnTouchOutside(false);

		}

		@Override
		protected String doInBackground(String... params) {
			// doInBackground returns as soon as the request is made. The location arrives later
			// through MyLocationListenner, not through this task's result.
			if (mLocClient != null) {
				setLocationOption();
				if (mLocClient.isStarted() == false) {
					mLocClient.start();
				}
				mLocClient.requestLocation();
			}

			return null;
		}

		@Override
		protected void onPostExecute(String err) {
			if (err != null) {
				new AlertDialog.Builder(context)
						.setTitle("提示")
						.setMessage(err)
						.setPositiveButton("确定",
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										finish();

									}
								}).show();
			}

		}

	}

	/**
	 * Runs the station lookup for the province and city set by the location listener. The
	 * background thread stores the result in the shared stations field, and onPostExecute reads it
	 * from there.
	 */
	private class SearchingStationTask extends AsyncTask<String, Void, String> {

		private Context context;
		private IDataProvider provider = DataFactory.getInstance()
				.getDataProvider();

		public SearchingStationTask(Context context) {
			this.context = context;
		}

		@Override
		protected String doInBackground(String... params) {
			// err starts as the network-failure text, so a SocketNotConnectException, whose catch
			// leaves it as is, reports that text. Success sets it to null. Any other exception
			// reports its own message when it has one.
			String err = "网络连接失败，请确认网络连接正常后重试！";
			try {
				stations = provider.getStationInfo(ActivityStationLBS.this,
						province, city);

				err = null;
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
			// When the activity is finishing, nothing is shown, and the progress dialog is not
			// dismissed here either.
			if (!ActivityStationLBS.this.isFinishing()) {
				if (err != null) {
					// An error whose text is exactly "abort request" is not toasted. Any other
					// error text is shown as a short toast.
					if (!err.equals("abort request")) {
						CustomToast.makeText(context, err, Toast.LENGTH_SHORT)
								.show();
					}
				} else {
					// A null result and an empty result both count as "no stations nearby". The
					// dialog then offers to exit or open the province and city search.
					if (stations == null || stations.size() == 0) {
						new AlertDialog.Builder(ActivityStationLBS.this)
								.setTitle("提示")
								.setMessage("附近暂无服务网点。您可以通过省份城市来查找其他服务网点")
								.setNegativeButton("退出",
										new DialogInterface.OnClickListener() {
											@Override
											public void onClick(DialogInterface dialog,
													int which) {
												finish();

											}
										})
								.setPositiveButton("查找",
										new DialogInterface.OnClickListener() {

											@Override
											public void onClick(DialogInterface dialog,
													int which) {
												ActivityStationLBS.this.finish();
												Intent intent = new Intent(
														ActivityStationLBS.this,
														ActivityStation.class);
												startActivity(intent);
											}
										}).show();
					} else {
						// Sorting overwrites stations with the sorted list, so the adapter and the
						// field hold the same order.
						stations = sortStaionBydistance(stations);
						StationAdapter stationAdapter = new StationAdapter(
								stations, context);
						lv_station.setAdapter(stationAdapter);
						lv_station.requestFocus();

					}
					// Tracking is sent for every successful search, whether the result was empty
					// or not.
					Util.SendTrack(context, "station_lbs",
							province + " " + city);

				}

				dismissProgressDialog();
			}

		}

	}

	/**
	 * Both callbacks capture province and city only until isLocated is set. After that, later
	 * callbacks cannot start a second search.
	 */
	public class MyLocationListenner implements BDLocationListener {
		@Override
		public void onReceiveLocation(BDLocation location) {
			if (location != null) {
				Log.e("location", location.getAddrStr() != null ? location
						.getAddrStr() : "no add str");
				// The coordinates are overwritten on every callback, even after isLocated is set, so
				// sorting uses the latest coordinates. Province and city are kept once located.
				if (!isLocated) {
					province = location.getProvince();
					city = location.getCity();
				}
				myLatitude = location.getLatitude();
				myLongitude = location.getLongitude();
				log = "loc type:" + location.getLocType() + " addrStr:"
						+ location.getAddrStr() + " province:" + province
						+ " city:" + city + " city code:"
						+ location.getCityCode();
				Log.e("location", log);

				// Strips a trailing 市 so the names match what the station lookup receives. For
				// example, 北京市 becomes 北京, while a name without that suffix is left as it is.
				if (!isLocated && province != null && city != null) {
					if (province.endsWith("市"))
						province = province.substring(0, province.length() - 1);
					if (city.endsWith("市"))
						city = city.substring(0, city.length() - 1);
					Log.e("province city", province + " " + city);
					isLocated = true;

					new SearchingStationTask(ActivityStationLBS.this)
							.execute();
				}
			}
		}

		/**
		 * Unlike onReceiveLocation, this callback never updates myLatitude or myLongitude, so it
		 * can trigger a search but does not affect the distance sort.
		 */
		public void onReceivePoi(BDLocation poiLocation) {
			if (poiLocation != null) {
				Log.e("poi", poiLocation.getAddrStr() != null ? poiLocation
						.getAddrStr() : "no add str");
				if (!isLocated) {
					province = poiLocation.getProvince();
					city = poiLocation.getCity();
				}
				log = "loc type:" + poiLocation.getLocType() + " addrStr:"
						+ poiLocation.getAddrStr() + " province:" + province
						+ " city:" + city + " city code:"
						+ poiLocation.getCityCode();
				Log.e("poi", log);

				if (!isLocated && province != null && city != null) {
					if (province.endsWith("市"))
						province = province.substring(0, province.length() - 1);
					if (city.endsWith("市"))
						city = city.substring(0, city.length() - 1);
					Log.e("province city", province + " " + city);

					isLocated = true;

					new SearchingStationTask(ActivityStationLBS.this)
							.execute();
				}
			}
		}
	}

	// Insertion sort of the stations by distance from the current position
	private List<ModelStation> sortStaionBydistance(
			List<ModelStation> stations2) {
		// Coordinates are still 0 when no location callback has run. With a non-positive latitude,
		// the list comes back unsorted and no distances are set.
		if (myLatitude <= 0 && myLatitude <= 0)
			return stations2;

		else {

			List<ModelStation> newList = null;
			// A null or empty input leaves newList null, so null is returned.
			if (stations2 != null && stations2.size() > 0) {
				newList = new ArrayList<ModelStation>();
				for (ModelStation station : stations2) {
					// A station with a missing or non-numeric coordinate goes last.
					try {
						station.setDistance(Util.getDistanceFromXtoY(myLatitude,
								myLongitude,
								Double.parseDouble(station.getBDlatitude()),
								Double.parseDouble(station.getBDlongtitude())));
					} catch (RuntimeException e) {
						station.setDistance(Double.MAX_VALUE);
					}
				}
				newList.add(stations2.get(0));

				// Each station is inserted before the first entry with a strictly larger distance,
				// so equal distances keep their input order. For distances 5, 2, 9, the list goes
				// [5], then [2, 5], then [2, 5, 9].
				for (int i = 1; i < stations2.size(); i++) {
					ModelStation station = stations2.get(i);
					boolean isAdded = false;
					for (int j = 0; j < newList.size(); j++) {
						if (station.getDistance() < newList.get(j)
								.getDistance()) {
							newList.add(j, station);
							isAdded = true;
							break;
						}

					}
					if (!isAdded)
						newList.add(station);

				}
			}

			stations2 = newList;

		}
		return stations2;

	}

	/**
	 * Milliseconds, as postDelayed expects: a 20 second wait for a first location.
	 */
	private static final int STAY_TIME = 20000;

	private Button btn_search;
	private ImageButton btn_back;
	private ListView lv_station;
	private IDataProvider provider;
	private List<ModelStation> stations;
	/**
	 * Set once by the listener when a usable province and city arrive. The cancel listener and the
	 * timeout handler both read it to decide whether to show their fallback dialogs.
	 */
	private boolean isLocated;
	private LocationClient mLocClient;
	public MyLocationListenner myListener = new MyLocationListenner();
	private View.OnClickListener btn_Listener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btn_station_lbs_search:
				Intent intent = new Intent(ActivityStationLBS.this,
						ActivityStation.class);

				startActivity(intent);
				finish();
				break;

			case R.id.station_lbs_btn_back:
				finish();
				break;
			default:
				break;
			}

		}
	};
	public String log;
	private String province;
	private String city;
	/**
	 * Stays 0 until onReceiveLocation delivers coordinates. The sort relies on that 0 to skip
	 * ordering.
	 */
	private double myLatitude;
	private double myLongitude;
	private Handler mHandler;
	/**
	 * Posted on mHandler in onStart. Instead of acting directly, it forwards a message to handler,
	 * which shows the fallback dialog.
	 */
	private Runnable mTimerRunnable = new Runnable() {
		@Override
		public void run() {
			Message msg = Message.obtain();
			msg.what = 0;
			msg.obj = null;
			handler.sendMessage(msg);
		}
	};

	// Shown when no location has arrived before the timeout
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// A location that arrived in time, or an activity already finishing, makes the timeout
			// do nothing.
			if (!isLocated && !isFinishing()) {
				dismissProgressDialog();
				Util.SendTrack(ActivityStationLBS.this, "station_lbs",
						"fail " + Util.GET_PHONE_MODEL());
				new AlertDialog.Builder(ActivityStationLBS.this)
						.setTitle("提示")
						.setMessage("未能搜索到您附近的服务网点，您还可以通过省份城市来进行查找")
						.setNegativeButton("退出",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										finish();
									}
								})
						.setPositiveButton("查找",
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										Intent intent = new Intent(
												ActivityStationLBS.this,
												ActivityStation.class);
										startActivity(intent);
										ActivityStationLBS.this.finish();

									}
								}).show();
			}

			super.handleMessage(msg);
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.station_lbs);
		btn_search = (Button) this.findViewById(R.id.btn_station_lbs_search);
		btn_back = (ImageButton) this.findViewById(R.id.station_lbs_btn_back);
		btn_search.setOnClickListener(btn_Listener);
		btn_back.setOnClickListener(btn_Listener);

		lv_station = (ListView) this.findViewById(R.id.station_lbs_list_view);
		isLocated = false;

		mLocClient = new LocationClient(this.getApplicationContext());
		mLocClient.registerLocationListener(myListener);

		provider = DataFactory.getInstance().getDataProvider();
		setClearParameter(R.id.root_station_lbs_search, lv_station, null);
		// Runs only after mLocClient exists and the listener is registered, because doInBackground
		// uses the client and callbacks must reach myListener.
		new LoadingStationLBSTask(this).execute();
	}

	private void setLocationOption() {
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);
		// Requests bd09ll coordinates. The sort compares these with each station's BD latitude and
		// longitude.
		option.setCoorType("bd09ll");
		option.setAddrType("all");

		option.setScanSpan(100); // 设置发起定位请求的间隔时间
		mLocClient.setLocOption(option);
	}

	@Override
	public void onStart() {
		super.onStart();
		// Each onStart creates a new handler and posts a full STAY_TIME wait, so returning to the
		// activity restarts the timeout.
		mHandler = new Handler();
		mHandler.postDelayed(mTimerRunnable, STAY_TIME);
	}

	@Override
	public void onStop() {
		if (mHandler != null) {
			// Removes the pending timeout so it cannot fire while the activity is stopped.
			mHandler.removeCallbacks(mTimerRunnable);
		}
		super.onStop();
	}

	@Override
	public void onDestroy() {
		// Stops the client that doInBackground may have started. onCreate always creates
		// mLocClient, so it is non-null here.
		mLocClient.stop();
		super.onDestroy();
	}

}
