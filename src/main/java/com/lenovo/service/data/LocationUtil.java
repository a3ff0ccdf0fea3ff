/*
 * Lets a screen settle on a province and city and then fetch stations for it. The city comes
 * either from the Baidu location SDK, through MyLocationListenner, or from a dialog of two
 * spinners filled by a background province/city query. Both paths write the choice and a success
 * flag into ModelLocation, so a later startQueryStation call skips the dialog.
 * SearchingStationTask then replaces the static stations and filterStation lists, and fills either
 * a ListView or a button and tab, depending on currentPage. Which constructor is used decides
 * which views and the location client exist, so it must match the page.
 */
package com.lenovo.service.data;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.lenovo.service.R;
import com.lenovo.service.adapter.StationAdapter;
import com.lenovo.service.exception.SocketNotConnectException;
import com.lenovo.service.model.ModelLocation;
import com.lenovo.service.model.ModelNational;
import com.lenovo.service.model.ModelStation;
import com.lenovo.service.view.CustomToast;

import java.util.ArrayList;
import java.util.List;

public class LocationUtil {
    /**
     * Static, so every instance and getStation see the same list; SearchingStationTask replaces it
     * wholesale with the provider's result.
     */
    public static List<ModelStation> stations = new ArrayList<ModelStation>();
    /**
     * The subset of stations returned by Util.getFilterStation after each successful search, and
     * the list that getStation hands out.
     */
    public static List<ModelStation> filterStation = new ArrayList<ModelStation>();
    private Activity activity;
    public ArrayAdapter<String> adapterProvince;
    public ArrayAdapter<String> adapterCity;
    private LinearLayout alertLayout;
    private Spinner sp_search_province;
    private Spinner sp_search_city;
    private ModelNational national;
    private List<String> provinceList;
    private String province;
    private String city;
    private double myLatitude;
    private double myLongitude;
    /**
     * Set by the first callback that carries both province and city; later callbacks still
     * overwrite the fields but no longer touch ModelLocation.
     */
    private boolean isLocated;
    private LocationClient mLocClient;
    /**
     * Registered with mLocClient only by the constructors that create the client.
     */
    public MyLocationListenner myListener = new MyLocationListenner();
    public String log;

    /**
     * Backs adapterCity and is changed in place, so notifyDataSetChanged is enough to refresh the
     * city spinner.
     */
    List<String> citys = new ArrayList<String>();
    /**
     * Province/city pairs; replaced by national.getPc() once the province/city query succeeds, and
     * filtered by the province spinner listener.
     */
    public List<ModelStation> listPC = new ArrayList<ModelStation>();
    private ProgressDialog progressDialog;
    private ListView listView;
    private int currentPage;
    private TextView textView;
    private Button button;
    private int flag;
    private RadioButton tab2;
    private SharedPreferences shared;

    /**
     * Location-only form: creates the client, but leaves the dialog, views and preferences null,
     * so it suits locateCurrentCity and getLocateCity and not the station query paths.
     */
    public LocationUtil(Activity activity) {
        this.activity = activity;
        mLocClient = new LocationClient(activity.getApplicationContext());
        mLocClient.registerLocationListener(myListener);
    }

    /**
     * List-page form with no location client, so locateCurrentCity does nothing here; use
     * currentPage 2, because the other result branch needs button, shared and tab2, which stay
     * null.
     */
    public LocationUtil(Activity activity, ProgressDialog progressDialog, ListView listView, int currentPage) {
        this.activity = activity;
        this.progressDialog = progressDialog;
        this.listView = listView;
        this.currentPage = currentPage;
    }

    /**
     * Promotion-page form: sets up location and the preference store, so that a search with
     * currentPage other than 2 can enable button and tab2.
     */
    public LocationUtil(Activity activity, ProgressDialog progressDialog, TextView textView, Button button, int currentPage) {
        this.activity = activity;
        this.progressDialog = progressDialog;
        this.textView = textView;
        this.button = button;
        this.currentPage = currentPage;
        mLocClient = new LocationClient(activity.getApplicationContext());
        mLocClient.registerLocationListener(myListener);
        shared = activity.getSharedPreferences("isObtainPreference", Context.MODE_PRIVATE);
        // the promotion page's coupon tab
        tab2 = (RadioButton) activity.findViewById(R.id.favorable_card);
    }

    /**
     * 选择城市
     */
    public void startQueryStation() {
        // The flag becomes true after the dialog is confirmed or after a location fix yields a
        // non-empty city, so from then on stations are fetched without asking.
        if (!ModelLocation.getisSuccess()) {
            progressDialog.show();
            // The spinners must exist before the task runs, because its onPostExecute sets their
            // adapters and shows the dialog built around alertLayout.
            selectProvinceCityInit();
            new LoaddingProvinceCityTask(activity).execute();
        } else {
            new SearchingStationTask(activity).execute();
        }
    }

    private boolean isNetWorkAvailable() {
        boolean result = false;
        return result;
    }

    private void selectProvinceCityInit() {

        alertLayout = (LinearLayout) activity.getLayoutInflater().inflate(R.layout.station_search, null);
        sp_search_province = (Spinner) alertLayout.findViewById(R.id.sp_search_province);
        sp_search_city = (Spinner) alertLayout.findViewById(R.id.sp_search_city);
        // The same list later backs adapterProvince, so a spinner position indexes straight into
        // it.
        provinceList = Util.getProvinceList();
        sp_search_province.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                // Example: choosing position 3 takes provinceList.get(3) and collects every listPC
                // city whose province contains that name; the first fill in
                // LoaddingProvinceCityTask uses exact equality instead.
                String province = provinceList.get(arg2);
                citys.clear();
                for (int i = 0; i < listPC.size(); i++) {
                    if (listPC.get(i).getProvince().contains(province)) {
                        citys.add(listPC.get(i).getCity());
                    }
                }
                // adapterCity wraps citys, so this redraws the city spinner with the rebuilt list.
                adapterCity.notifyDataSetChanged();
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
            }
        });
    }

    /**
     * The dialog cannot be dismissed with back; the user either confirms a valid selection or
     * leaves the activity through the negative button.
     */
    private void showProvinceCityDialog(final LinearLayout alertLayout) {

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle("\u9009\u62e9\u60a8\u7684\u57ce\u5e02");
        builder.setView(alertLayout);
        builder.setPositiveButton("\u786e\u5b9a", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                // The hint appears when either spinner lacks a selection; both selections are
                // needed to continue.
                if (sp_search_province.getSelectedItemId() == Spinner.INVALID_ROW_ID || sp_search_city.getSelectedItemId() == Spinner.INVALID_ROW_ID) {
                    // 没有选择省市，应该有提示
                    CustomToast.makeText(activity, activity.getString(R.string.station_empty_input_hint), Toast.LENGTH_SHORT).show();
                } else {
                    // Continues only when the Util two-button helper returns true. Storing the
                    // choice and setting success makes later startQueryStation calls go straight
                    // to the station search.
                    if (Util.showDialogForTowButton(activity, activity.getString(R.string.dialog_no_network_title),
                            activity.getString(R.string.dialog_no_network_content), activity.getString(R.string.dialog_no_network_agree),
                            activity.getString(R.string.dialog_no_network_quit))) {
                        ModelLocation.setProvince(sp_search_province.getSelectedItem().toString());
                        ModelLocation.setCity(sp_search_city.getSelectedItem().toString());
                        ModelLocation.setSuccess(true);
                        progressDialog.show();
                        new SearchingStationTask(activity).execute();
                    }
                }
            }
        });
        builder.setNegativeButton("\u53d6\u6d88", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                // Cancelling ends the whole activity, not just the dialog.
                activity.finish();
            }
        });
        builder.setCancelable(false);
        builder.show();
    }

    /**
     * 定位切换城市
     */
    public void locateCurrentCity() {
        new LoadingStationLBSTask(activity).execute();
    }

    /** 查询省市接口异步任务 */
    private class LoaddingProvinceCityTask extends AsyncTask<String, Void, String> {
        private Context context;
        private boolean isAborted;// 是否主动cancel
        /**
         * Obtained when the task is constructed, on the calling thread.
         */
        private IDataProvider provider = DataFactory.getInstance().getDataProvider();

        public LoaddingProvinceCityTask(Context context) {
            this.context = context;
        }

        @Override
        protected String doInBackground(String... params) {
            // Kept as the result when SocketNotConnectException is caught, since that catch leaves
            // err unchanged.
            String err = "\u7f51\u7edc\u8fde\u63a5\u5931\u8d25\uff0c\u8bf7\u786e\u8ba4\u7f51\u7edc\u8fde\u63a5\u6b63\u5e38\u540e\u91cd\u8bd5\uff01";
            try {
                national = provider.GetProvinceCity();
                // Returning null signals success; an empty or null province list yields the other
                // fixed message instead.
                if (national.getProvinces() != null && national.getProvinces().size() != 0) {
                    return null;
                } else {
                    err = "\u627e\u4e0d\u5230\u76f8\u5173\u57ce\u5e02\uff01";
                }
            } catch (SocketNotConnectException e) {
                // 网络未连接错误
            } catch (Exception e) {
                // An exception with a null message keeps the default network message.
                if (e.getMessage() != null) {
                    err = e.getMessage();
                }
            }
            return err;
        }

        @Override
        protected void onPostExecute(String err) {
            if (err != null) {
                // A result equal to "abort request" is never shown to the user.
                if (!err.equals("abort request")) {
                    if (!isAborted) {
                        CustomToast.makeText(context, err, Toast.LENGTH_SHORT).show();
                    }
                }
            } else {
                if (national != null) {
                    adapterProvince = new ArrayAdapter<String>(context, android.R.layout.simple_spinner_item, provinceList);
                    adapterProvince.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                    sp_search_province.setAdapter(adapterProvince);

                    // Requires a non-empty provinceList. The initial cities are those matching the
                    // first province exactly, which is the spinner's default position.
                    String province = provinceList.get(0);
                    // Replacing listPC here lets the selection listener filter the server's pairs
                    // rather than the empty starting list.
                    listPC = national.getPc();
                    for (int i = 0; i < listPC.size(); i++) {
                        if (province.equals(listPC.get(i).getProvince())) {
                            // Appends without clearing citys; the province listener clears it on
                            // each selection.
                            citys.add(listPC.get(i).getCity());
                        }
                    }
                    // 城市适配器
                    adapterCity = new ArrayAdapter<String>(context, android.R.layout.simple_spinner_item, citys);
                    adapterCity.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                    sp_search_city.setAdapter(adapterCity);
                    progressDialog.dismiss();
                    // The dialog appears only when the query succeeded and national is set; every
                    // error path just toasts.
                    showProvinceCityDialog(alertLayout);

                }
            }
            progressDialog.dismiss();
        }
    }

    /** 查询门店接口异步任务 */
    public class SearchingStationTask extends AsyncTask<String, Void, String> {
        private Context context;
        private IDataProvider provider = DataFactory.getInstance().getDataProvider();

        public SearchingStationTask(Context context) {
            this.context = context;
        }

        @Override
        protected String doInBackground(String... params) {
            String err = "\u7f51\u7edc\u8fde\u63a5\u5931\u8d25\uff0c\u8bf7\u786e\u8ba4\u7f51\u7edc\u8fde\u63a5\u6b63\u5e38\u540e\u91cd\u8bd5\uff01";
            try {
                // 调用接口查询门店，放入stations中
                stations = provider.getPromotionStationInfo(activity, "", "");
                // Success even if the provider returns an empty or null list; onPostExecute
                // handles that case.
                err = null;
            } catch (SocketNotConnectException e) {
                // 网络未连接错误
            } catch (Exception e) {
                if (e.getMessage() != null) {
                    err = e.getMessage();
                }
            }
            return err;
        }

        @Override
        protected void onPostExecute(String err) {
            if (err != null) {
                if (!err.equals("abort request")) {
                    CustomToast.makeText(context, err, Toast.LENGTH_SHORT).show();
                }
            } else {
                filterStation = Util.getFilterStation(stations);
                // Page 2 fills listView with filterStation. Any other page only enables button and
                // tab2, and nothing in this branch reads textView.
                if (currentPage == 2) {
                    // The toast is shown, but the adapter is still built from whatever
                    // filterStation holds.
                    if (stations == null || stations.size() == 0)
                        Toast.makeText(context, "\u6ca1\u6709\u8fd4\u56de\u7ad9\u70b9\u4fe1\u606f", Toast.LENGTH_LONG).show();
                    StationAdapter stationAdapter = new StationAdapter(filterStation, activity);
                    listView.setAdapter(stationAdapter);
                    listView.requestFocus();
                    progressDialog.dismiss();
                } else {
                    if (stations == null || stations.size() == 0) {
                        Toast.makeText(context, "\u6ca1\u6709\u8fd4\u56de\u7ad9\u70b9\u4fe1\u606f", Toast.LENGTH_LONG).show();
                    } else {
                        button.setEnabled(true);
                        // Read from the "isObtainPreference" store with default false, so tab2
                        // stays disabled until that key is stored as true.
                        boolean isObtain = shared.getBoolean("isObtain", false);
                        if (isObtain) {
                            tab2.setEnabled(true);
                        } else {
                            tab2.setEnabled(false);
                        }
                    }
                }
                // 统计门店抓取
                Util.SendTrack(context, "station_lbs", ModelLocation.getProvince() + " " + ModelLocation.getCity());
            }
            // Runs on every outcome, so the progress dialog never stays open after the search.
            progressDialog.dismiss();
        }
    }

    /** 获取城市 */
    public String getLocateCity() {
        // Null until a location callback has arrived; the suffix is stripped only in the first
        // callback that locates both names.
        return city;
    }

    public static List<ModelStation> getStation() {
        // Returns the shared static list itself, so callers see the next search's replacement only
        // by calling again.
        return filterStation;
    }

    /** 定位SDK监听函数 */
    public class MyLocationListenner implements BDLocationListener {
        @Override
        public void onReceiveLocation(BDLocation location) {
            // A null callback leaves every field and the client's started state untouched.
            if (location == null)
                return;
            Log.e("location", location.getAddrStr() != null ? location.getAddrStr() : "no add str");

            province = location.getProvince();
            city = location.getCity();
            myLatitude = location.getLatitude();
            myLongitude = location.getLongitude();

            log = "loc type:" + location.getLocType() + " addrStr:" + location.getAddrStr() + " province:" + province + " city:" + city + " city code:"
                    + location.getCityCode();
            Log.e("location", log);

            // Only the first fix with both names is normalized and pushed into ModelLocation.
            if (!isLocated && province != null && city != null) {
                // Drops one fixed trailing character; a five-character name ending in it becomes
                // four characters.
                if (province.endsWith("\u5e02")) {
                    province = province.substring(0, province.length() - 1);
                }
                if (city.endsWith("\u5e02")) {
                    city = city.substring(0, city.length() - 1);
                }

                Log.e("province city", province + " " + city);
                isLocated = true;
                if (activity instanceof Activity) {
                    ModelLocation.setCity(city);
                    ModelLocation.setProvince(province);
                    // If the city was only that one character, stripping leaves "", and success
                    // stays false, so startQueryStation still shows the dialog.
                    if (city != null && !"".equals(city)) {
                        ModelLocation.setSuccess(true);
                    }
                }
            }
            // Stopping after each callback limits a request to one reported fix, even though the
            // scan span would otherwise repeat.
            if (mLocClient.isStarted()) {
                mLocClient.stop();
            }
        }

        /**
         * Same name handling as onReceiveLocation, but it records no coordinates and never writes
         * ModelLocation; it only marks isLocated.
         */
        public void onReceivePoi(BDLocation poiLocation) {
            if (poiLocation == null)
                return;
            Log.e("poi", poiLocation.getAddrStr() != null ? poiLocation.getAddrStr() : "no add str");

            province = poiLocation.getProvince();
            city = poiLocation.getCity();
            log = "loc type:" + poiLocation.getLocType() + " addrStr:" + poiLocation.getAddrStr() + " province:" + province + " city:" + city + " city code:"
                    + poiLocation.getCityCode();
            Log.e("poi", log);

            if (!isLocated && province != null && city != null) {
                if (province.endsWith("\u5e02")) {
                    province = province.substring(0, province.length() - 1);
                }
                if (city.endsWith("\u5e02")) {
                    city = city.substring(0, city.length() - 1);
                }
                Log.e("province city", province + " " + city);
                isLocated = true;
            }

            if (mLocClient.isStarted()) {
                mLocClient.stop();
            }
        }
    }

    /**
     * Network-based positioning without GPS, bd09ll coordinates, and the "all" address type, so
     * the callbacks can read province and city.
     */
    private void setLocationOption() {
        LocationClientOption option = new LocationClientOption();
        option.setOpenGps(false);// 不打开gps
        option.setCoorType("bd09ll");// 设置坐标类型
        option.setAddrType("all");
        option.setScanSpan(100);
        mLocClient.setLocOption(option);
    }

    /**
     * LBS请求门店异步任务
     *
     */
    public class LoadingStationLBSTask extends AsyncTask<String, Void, String> {
        private Context context;

        public LoadingStationLBSTask(Context context) {
            this.context = context;
        }

        @Override
        protected String doInBackground(String... params) {
            // mLocClient is null when the list-page constructor was used; then the task does
            // nothing.
            if (mLocClient != null) {
                setLocationOption();
                if (!mLocClient.isStarted()) {
                    mLocClient.start();
                }
                // The fix arrives later through myListener, so the task finishes before any
                // location is known.
                mLocClient.requestLocation();
            }
            return null;
        }

        @Override
        protected void onPostExecute(String err) {
            // On a non-null result, the alert's only button finishes the activity.
            if (err != null) {
                new AlertDialog.Builder(context).setTitle("\u63d0\u793a").setMessage(err)
                        .setPositiveButton("\u786e\u5b9a", new DialogInterface.OnClickListener() {

                            public void onClick(DialogInterface dialogInterface, int i) {
                                activity.finish();
                            }
                        }).show();
            }
        }
    }

    /**
     * Gives each station a distance from the last fix and returns a new list in ascending distance
     * order, or null for a null or empty input.
     */
    private List<ModelStation> sortStaionBydistance(List<ModelStation> stations) {
        // Before any fix, myLatitude is still 0, so the input list comes back as it is.
        if (myLatitude <= 0 && myLatitude <= 0) {
            return stations;
        }
        List<ModelStation> newList = null;
        if (stations != null && stations.size() > 0) {
            newList = new ArrayList<ModelStation>();
            for (ModelStation station : stations) {
                // A station whose coordinate string is missing or not numeric goes last.
                double disance;
                try {
                    disance = Util.getDistanceFromXtoY(myLatitude, myLongitude, Double.parseDouble(station.getBDlatitude()),
                            Double.parseDouble(station.getBDlongtitude()));
                } catch (RuntimeException e) {
                    disance = Double.MAX_VALUE;
                }
                station.setDistance(disance);
            }
            // Each station is inserted before the first entry with a strictly larger distance, and
            // equal distances go after existing ones; inserting 3 into [2, 5] gives [2, 3, 5].
            newList.add(stations.get(0));
            for (ModelStation station : stations) {
                boolean isAdded = false;
                for (int j = 0; j < newList.size(); j++) {
                    if (station.getDistance() < newList.get(j).getDistance()) {
                        newList.add(j, station);
                        isAdded = true;
                        break;
                    }
                }
                if (!isAdded) {
                    newList.add(station);
                }
            }
        }
        return newList;
    }

}
