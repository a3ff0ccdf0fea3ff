/*
 * Shows service stations near the device. Creating the view starts a Baidu location request in
 * LoadingStationLBSTask. The first listener callback that has both province and city starts
 * SearchingStationTask, which fetches stations for that province and city, sorts them by distance
 * from the device and shows them in the grid. The loading and failure panels are switched by
 * visibility, and tapping the failure panel clears isLocated and asks for a location again. The
 * location client is created in onCreateView and is unregistered and stopped in onDestroyView.
 */
package com.lenovo.service.fragment;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.lenovo.lps.reaper.sdk.AnalyticsTracker;
import com.lenovo.service.ActivityStation;
import com.lenovo.service.ActivityWebViewShare;
import com.lenovo.service.BaseFragment;
import com.lenovo.service.R;
import com.lenovo.service.adapter.StationAdapter;
import com.lenovo.service.data.DataFactory;
import com.lenovo.service.data.IDataProvider;
import com.lenovo.service.data.Util;
import com.lenovo.service.exception.SocketNotConnectException;
import com.lenovo.service.model.ModelStation;
import com.lenovo.service.view.CustomToast;
import com.lenovo.service.view.GifView;

import java.util.ArrayList;
import java.util.List;

public class FragmentStation extends BaseFragment {
	private static final int STAY_TIME = 20000;
	private FragmentActivity activity;
	private TextView textView;
	
	private View mMainView;
	
	private Handler mHandler;
	private GridView gv_station;
	private List<ModelStation> stations;
	private TextView textview_repairstate;
	private TextView textview_stationsearch;
	private TextView textview_stationrequest;
	/**
	 * Registered with mLocClient in onCreateView and unregistered in onDestroyView, so the same
	 * instance must be used for both calls.
	 */
	public MyLocationListenner myListener = new MyLocationListenner();
	private LocationClient mLocClient;
	/**
	 * Latest device coordinates, updated by every onReceiveLocation call. The sort treats both
	 * values being zero or below as having no location.
	 */
	private double myLatitude;
	private double myLongitude;
	public String log;
	private String province;
	private String city;
	/**
	 * When false, the next listener callback reads province and city and may start a search. It is
	 * set true once a search starts, and reset by the retry click and in onCreateView.
	 */
	private boolean  isLocated;
	private ImageView image_gif_loading;
	private ImageView image_gif;
	private LinearLayout linear_gif_loading;
	private LinearLayout linear_gif;
	private GifView gv_loading;
	private GifView gv_failed;
	
	/**
	 * Set true each time a listener callback shows the failure panel.
	 */
	private boolean isSecond;
	private int flag;
	private ProgressBar progressBar;
	private IDataProvider provider;
	private WebView webView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		 
		// Cached here because the views, GifViews and tasks built later in onCreateView all use
		// this activity as their context.
		activity = getActivity();
		Log.i("FragmentStation", "FragmentStation_onCreate");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Log.i("FragmentStation", "FragmentStation__onCreateView");
		mMainView = inflater.inflate(R.layout.fragment_station, container, false);
		image_gif_loading = (ImageView)mMainView.findViewById(R.id.fragment_use_loading_img);
		linear_gif_loading = (LinearLayout) mMainView.findViewById(R.id.fragment_use_loading_ll);
		gv_loading = new GifView(activity);
		// The loading panel starts visible with a randomly chosen animation. The failure GifView
		// below is given no image here.
		gv_loading.setGifImage(Util.getGifImageLoadingRandom());
		gv_loading.setAsBackground(image_gif_loading);
		linear_gif_loading.setVisibility(View.VISIBLE);
		
		
		image_gif = (ImageView)mMainView.findViewById(R.id.fragment_use_failed_img);
		linear_gif = (LinearLayout)mMainView.findViewById(R.id.fragment_use_failed_ll);
		gv_failed = new GifView(activity);
		gv_failed.setAsBackground(image_gif);
		
		textview_repairstate = (TextView) mMainView.findViewById(R.id.btn_repair_state);
		textview_stationsearch = (TextView) mMainView.findViewById(R.id.btn_station_lbs_search);
		
		textview_stationrequest = (TextView)mMainView.findViewById(R.id.fragment_policy_textcenter);
		// Wraps the refresh text in an underline tag and renders it through Html so it reads as a
		// link.
		textview_stationrequest.setText(Html.fromHtml("<u>" + getString(R.string.refresh) + "</u>"));
		
		// 点击失败提示后重新定位
		linear_gif.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// Retry swaps the failure panel for the loading panel. It clears isLocated so the
				// next callback re-reads province and city and starts a fresh search.
				linear_gif.setVisibility(View.GONE);
				textview_stationrequest.setVisibility(View.GONE);
				linear_gif_loading.setVisibility(View.VISIBLE);
				isLocated = false;
				new LoadingStationLBSTask(activity).execute();
			}
		});

		textview_repairstate.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// The repair-progress page is tracked and opened only when this call returns true.
				if(Util.showDialogForTowButton(activity, activity.getString(R.string.dialog_no_network_title), 
						activity.getString(R.string.dialog_no_network_content), 
						activity.getString(R.string.dialog_no_network_agree), 
						activity.getString(R.string.dialog_no_network_quit))){
					
					Util.SendTrack( activity , "enter_repair_progress" , Util.GET_PHONE_MODEL());
					Intent itentRepairQuery = new Intent();
					// The page address and title go to ActivityWebViewShare as the extras "url"
					// and "title".
					itentRepairQuery.putExtra("url", "http://m.service-portal.example/RepairSearchForApp.aspx");
					itentRepairQuery.putExtra("title", "维修进度查询");
					itentRepairQuery.setClass(activity,ActivityWebViewShare.class);
					startActivity(itentRepairQuery);
				}
			}
		});

		textview_stationsearch.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Util.SendTrack( activity , "enter_station" , Util.GET_PHONE_MODEL());
				Intent intent = new Intent(activity, ActivityStation.class);
				startActivity(intent);
			}
		});

		gv_station = (GridView) mMainView
				.findViewById(R.id.station_lbs_list_view);
		
		// Cleared before the first request so the first callback that has province and city starts
		// the search.
		isLocated = false;
		
		// The client must exist and have the listener registered before the task runs, because
		// doInBackground does nothing when mLocClient is null.
		mLocClient = new LocationClient(activity);
		mLocClient.registerLocationListener(myListener); 
		new LoadingStationLBSTask(activity).execute();
		
		return mMainView;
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
		super.onDestroy();
		Log.i("FragmentStation", "FragmentStation__onDestroy");
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Guards the case where the view is torn down without mLocClient ever having been created.
		if (mLocClient != null) {
			mLocClient.unRegisterLocationListener(myListener);
			mLocClient.stop();
		}
		Log.i("FragmentStation", "FragmentStation__onDestroyView");
	}

	/**
	 * 根据距离排列列表
	 */
	private List<ModelStation> sortStaionBydistance(List<ModelStation> staionList) {
		// Returns the input unchanged, with no distances set, only when both coordinates are zero
		// or below. For example, a latitude of 0 and a longitude of 116 still sorts.
		if (myLatitude <= 0 && myLongitude <= 0) {
			return staionList;
		}
		List<ModelStation> sortedlist = null;
		// A null or empty input returns null rather than an empty list. The caller only sorts
		// non-empty lists.
		if (staionList != null && staionList.size() > 0) {
			sortedlist = new ArrayList<ModelStation>();
			for (ModelStation station : staionList) {
				// A station whose BD latitude or longitude is missing or not a number goes last.
				try {
					station.setDistance(Util.getDistanceFromXtoY(myLatitude,myLongitude,Double.parseDouble(station.getBDlatitude()),
							Double.parseDouble(station.getBDlongtitude())));
				} catch (RuntimeException e) {
					station.setDistance(Double.MAX_VALUE);
				}
			}
			
			// Insertion sort. Each later station goes before the first sorted entry with a
			// strictly larger distance, so equal distances keep their input order. For example,
			// distances 5a, 2, 5b become [5a], then [2, 5a], then [2, 5a, 5b]. Cost grows
			// quadratically with list size.
			sortedlist.add(staionList.get(0));
			
			for (int i = 1; i < staionList.size(); i++) {
				ModelStation station = staionList.get(i);
				boolean isAdded = false;
				for (int j = 0; j < sortedlist.size(); j++) {
					if (station.getDistance() < sortedlist.get(j).getDistance()) {
						sortedlist.add(j, station);
						isAdded = true;
						break;
					}
				}
				if (!isAdded) {
					sortedlist.add(station);
				}
			}
			
		}
		return sortedlist;
	}

	private void setLocationOption() {
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);// 打开gps
		// bd09ll makes the device coordinates the same type as the stations' BD latitude and
		// longitude, which the sort compares against.
		option.setCoorType("bd09ll"); // 设置坐标类型
		option.setAddrType("all");
		option.setScanSpan(100);
		mLocClient.setLocOption(option);
	}
	
	private class LoadingStationLBSTask extends AsyncTask<String, Void, String> {
		private IDataProvider provider = DataFactory.getInstance()
				.getDataProvider();
		private Context context;

		public LoadingStationLBSTask(Context context) {
			// 上下文
			this.context = context;

		}

		@Override
		protected String doInBackground(String... params) {
			// Only configures, starts and triggers a location request. The location itself arrives
			// later in MyLocationListenner, and the task returns null.
			if (mLocClient != null) {
				setLocationOption();
				if (!mLocClient.isStarted()) {
					mLocClient.start();
				}
				mLocClient.requestLocation();
			}

			return null;
		}

		@Override
		protected void onPostExecute(String arg0) {
			if (arg0 != null) {
				new AlertDialog.Builder(context).setTitle("提示")
						.setMessage(arg0)
						.setPositiveButton("确定", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface arg0,
									int arg1) {

							}
						}).show();
			}
		}
	}
	
	/**
	 * 定位结果监听
	 */
	public class MyLocationListenner implements BDLocationListener {

		@Override
		public void onReceiveLocation(BDLocation location) {
			// A null location leaves the UI unchanged, so the loading panel stays visible.
			if (location == null)
				return;
			Log.e("location", location.getAddrStr() != null ? location
					.getAddrStr() : "no add str");
			// Province and city are kept once located, since the running search uses them.
			if (!isLocated) {
				province = location.getProvince();
				city = location.getCity();
			}
			// The coordinates are refreshed on every callback, even after province and city are
			// fixed, so the sort uses the latest fix.
			myLatitude = location.getLatitude();
			myLongitude = location.getLongitude();
			log = "loc type:" + location.getLocType() + " addrStr:"
					+ location.getAddrStr() + " province:" + province + " city:"
					+ city + " city code:" + location.getCityCode();
			Log.e("location", log);
			// A trailing 市 is stripped from both names, so 上海市 becomes 上海. In any other case,
			// whether already located or missing province or city, the failure panel and refresh
			// text are shown and loading is hidden.
			if (!isLocated && province != null && city != null) {
				if (province.endsWith("市")) {
					province = province.substring(0, province.length() - 1);
				}
				if (city.endsWith("市")) {
					city = city.substring(0, city.length() - 1);
				}
				Log.e("province city", province+" "+city);
				isLocated = true;
				new SearchingStationTask(activity).execute();
			} else {
				linear_gif.setVisibility(View.VISIBLE);
				textview_stationrequest.setVisibility(View.VISIBLE);
				linear_gif_loading.setVisibility(View.GONE);
				isSecond = true;
			}

		}

		/**
		 * Mirrors onReceiveLocation, but it never updates myLatitude or myLongitude.
		 */
		public void onReceivePoi(BDLocation poiLocation) {
			if (poiLocation == null) {
				return;
			}

			Log.e("poi",
					poiLocation.getAddrStr() != null ? poiLocation.getAddrStr()
							: "no add str");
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
				if (province.endsWith("市")) {
					province = province.substring(0, province.length() - 1);
				}
				if (city.endsWith("市")) {
					city = city.substring(0, city.length() - 1);
				}
				Log.e("province city", province+" "+city);
				isLocated = true;
				new SearchingStationTask(activity).execute();
			} else {
				linear_gif.setVisibility(View.VISIBLE);
				textview_stationrequest.setVisibility(View.VISIBLE);
				linear_gif_loading.setVisibility(View.GONE);
				isSecond = true;
			}
		}

	}
	
	private class SearchingStationTask extends AsyncTask<String, Void, String> {
		private IDataProvider provider = DataFactory.getInstance()
				.getDataProvider();
		private Context context;

		public SearchingStationTask(Context context) {
			// 上下文
			this.context = context;

		}

		@Override
		protected String doInBackground(String... params) {
			// 返回值
			String err = null;
			
			// The network-failure message is the default result and is cleared only after a
			// successful fetch. SocketNotConnectException keeps this default. Other exceptions
			// replace it with their own message when that message is not null.
			err = "网络连接失败，请确认网络连接正常后重试！";
			
			try {
				// Written on the background thread and read in onPostExecute on the UI thread
				// after the task finishes.
				stations = provider.getStationInfo(activity,
						province, city);
				err = null;// 表示成功获得数据
			} catch (SocketNotConnectException e){
				
			} catch (Exception e) {
				if (e.getMessage() != null) {
					err = e.getMessage();
				}
				
			}
			return err;
		}

		@Override
		protected void onPostExecute(String arg0) {
			// All UI updates are skipped once the activity is finishing.
			if (!activity.isFinishing()) {
				if (arg0 != null) {
					// "abort request" suppresses the toast, but the failure panel and refresh text
					// are still shown.
					if(arg0.equals("abort request")){
						
					}else {
						CustomToast.makeText(context, arg0,
								0).show();
					}
					linear_gif.setVisibility(View.VISIBLE);
					textview_stationrequest.setVisibility(View.VISIBLE);
				} else {
					// A null or empty result shows the failure panel instead of an empty grid.
					if(stations == null || stations.size() == 0){
						linear_gif.setVisibility(View.VISIBLE);
						textview_stationrequest.setVisibility(View.VISIBLE);
						linear_gif_loading.setVisibility(View.GONE);
					}else {
					stations = sortStaionBydistance(stations);
					StationAdapter stationAdapter = new StationAdapter(
							stations, context);
					gv_station.setAdapter(stationAdapter);
					gv_station.requestFocus();
					}
					// Tracking is sent on every successful fetch, including one that returns no
					// stations.
					Util.SendTrack( context , "station_lbs" ,province+" "+city);
				}
				// Reached on every path while the activity is not finishing, so loading never
				// stays visible after a search.
				linear_gif_loading.setVisibility(View.GONE);
			}
		}
	}
}
