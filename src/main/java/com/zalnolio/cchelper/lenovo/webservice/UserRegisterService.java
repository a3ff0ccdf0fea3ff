package com.zalnolio.cchelper.lenovo.webservice;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.graphics.Point;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.util.Base64;
import android.view.Surface;
import android.view.WindowManager;

import com.zalnolio.cchelper.lenovo.info.CpuInfo;
import com.zalnolio.cchelper.lenovo.info.DeviceUtil;
import com.zalnolio.cchelper.lenovo.info.MemoryUtil;
import com.zalnolio.cchelper.lenovo.info.TelephonyUtil;
import com.zalnolio.cchelper.lenovo.util.HelperUtils;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.util.EntityUtils;

@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
public class UserRegisterService extends Service {

	private final String prefsName = "user_register_info";
	private final int stopMessage = 0;

	private RegisterThread registerThread;
	
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case stopMessage:
				stopSelf();
				break;
			}
		}
	};

	private boolean isCloudCcInstalled() {
		PackageManager packageManager = getPackageManager();
		boolean result = true;
		try {
			packageManager.getPackageInfo("com.zalnolio.cloudcc.service",
					PackageManager.GET_ACTIVITIES);
		} catch (NameNotFoundException e) {
			result = false;
		}
		return result;
	}

	@SuppressLint("NewApi")
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if(registerThread == null || registerThread.isAlive() == false) {
			registerThread = new RegisterThread();
			registerThread.start();
		}
		return super.onStartCommand(intent, flags, startId);
	}

	private String base64Encode(String str) {
		if (str == null) {
			str = "";
		}
		return Base64.encodeToString(str.getBytes(), Base64.DEFAULT);
	}

	class DeviceInfo {
		public String manufacturer;
		public String model;
		public String androidVersion;
		public String systemVersion;
		public String resolution;
		public String deviceId;

		public String cpuModel;
		public int cpuCores;

		public long memorySize;

		public int frontCamera;
		public int backCamera;

		public String phoneType;
		public String operation;
		public String mobileNumber;

		private Context mContext;

		public DeviceInfo(Context context) {
			mContext = context;
			manufacturer = DeviceUtil.getManufacturer();
			model = DeviceUtil.getModel();
			androidVersion = DeviceUtil.getOsVersion();
			systemVersion = DeviceUtil.getOsIncrementalVersion();
			resolution = getResolution();
			deviceId = TelephonyUtil.getDeviceId(mContext);

			cpuModel = CpuInfo.readCpuHardware();
			cpuCores = CpuInfo.getCpuCoreCount();

			memorySize = MemoryUtil.getTotalMemory(mContext);

			phoneType = getPhoneType();
			operation = TelephonyUtil.getSimOperatorName(mContext);
			mobileNumber = TelephonyUtil.getLine1Number(mContext);
		}

		public String getSignature() {
			return HelperUtils.md5Hex(new StringBuilder(manufacturer).append(model)
					.append(androidVersion).append(systemVersion).append(resolution)
					.append(deviceId).append(cpuModel).append(cpuCores)
					.append(memorySize).append(frontCamera).append(backCamera)
					.append(phoneType).append(operation).append(mobileNumber)
					.toString());
		}

		private String getPhoneType() {
			int type = TelephonyUtil.getPhoneType(mContext);
			String res = "unknown";
			switch (type) {
			case TelephonyManager.PHONE_TYPE_GSM:
				res = "gsm";
				break;
			case TelephonyManager.PHONE_TYPE_CDMA:
				res = "cdma";
				break;
			case TelephonyManager.PHONE_TYPE_SIP:
				res = "sip";
				break;
			case TelephonyManager.PHONE_TYPE_NONE:
				break;
			}
			return res;
		}

		private String getResolution() {
			Point screenSize = DeviceUtil.getScreenSize(mContext);
			WindowManager mWindowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
			int rotation = mWindowManager.getDefaultDisplay().getRotation();
			if (Surface.ROTATION_90 == rotation
					|| Surface.ROTATION_270 == rotation) {
				screenSize = new Point(screenSize.y, screenSize.x);
			}
			return screenSize.x + "*" + screenSize.y;
		}
	}

	private List<String> getUrlsToRegister(DeviceInfo deviceInfo) {
		List<String> urls = new ArrayList<String>();
		
		if (deviceInfo != null) {
			String sign = deviceInfo.getSignature();
			SharedPreferences preference = getSharedPreferences(prefsName, MODE_PRIVATE);

			for (String url : ServerUrls.statisticUrls) {
				boolean skip = false;
				String oldSign = preference.getString(url, "");
				if (oldSign.equals(sign)) {
					skip = true;
				}

				if (!skip) {
					urls.add(url);
				}
			}
		}
		return urls;
	}

	private List<String> postRegistration(List<String> urls, DeviceInfo deviceInfo) {
		if (urls == null || deviceInfo == null) {
			return null;
		}
		List<String> succeeded = new ArrayList<String>();
		for (int i = 0; i < urls.size(); i++) {
			HttpPost post = new HttpPost(urls.get(i));
			List<NameValuePair> parameters = new ArrayList<NameValuePair>();
			parameters.add(new BasicNameValuePair("manufacturer",
					base64Encode(deviceInfo.manufacturer)));
			parameters.add(new BasicNameValuePair("model",
					base64Encode(deviceInfo.model)));
			parameters.add(new BasicNameValuePair("android_version",
					base64Encode(deviceInfo.androidVersion)));
			parameters.add(new BasicNameValuePair("system_version",
					base64Encode(deviceInfo.systemVersion)));
			parameters.add(new BasicNameValuePair("resolution",
					base64Encode(deviceInfo.resolution)));
			parameters.add(new BasicNameValuePair("device_id",
					base64Encode(deviceInfo.deviceId)));
			parameters.add(new BasicNameValuePair("cpu_model",
					base64Encode(deviceInfo.cpuModel)));
			parameters.add(new BasicNameValuePair("cpu_cores",
					base64Encode(deviceInfo.cpuCores + "")));
			parameters.add(new BasicNameValuePair("memory_size", base64Encode(deviceInfo.memorySize
					+ "")));
			parameters.add(new BasicNameValuePair("front_camera",
					base64Encode(deviceInfo.frontCamera + "")));
			parameters.add(new BasicNameValuePair("back_camera",
					base64Encode(deviceInfo.backCamera + "")));
			parameters.add(new BasicNameValuePair("phone_type",
					base64Encode(deviceInfo.phoneType)));
			parameters.add(new BasicNameValuePair("operation",
					base64Encode(deviceInfo.operation)));
			parameters.add(new BasicNameValuePair("mobile_number",
					base64Encode(deviceInfo.mobileNumber)));

			HttpClient client = new DefaultHttpClient();
			try {
				post.setEntity(new UrlEncodedFormEntity(parameters, "UTF-8"));
				client.getParams().setParameter(
						CoreConnectionPNames.CONNECTION_TIMEOUT, 20000);
				client.getParams().setParameter(
						CoreConnectionPNames.SO_TIMEOUT, 20000);
				HttpResponse response = client.execute(post);
				if (response.getStatusLine().getStatusCode() == 200) {
					String result = EntityUtils.toString(response
							.getEntity());
					if ("success".equals(result)) {
						succeeded.add(urls.get(i));
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				client.getConnectionManager().shutdown();
			}
		}
		return succeeded;
	}

	private void markRegistered(List<String> urls, DeviceInfo deviceInfo) {
		SharedPreferences preference = getSharedPreferences(prefsName, MODE_PRIVATE);
		for (int i = 0; i < urls.size(); i++) {
			preference.edit().putString(urls.get(i), deviceInfo.getSignature()).commit();
		}
	}
	
	private List<String> getServicesToReport(Context context, boolean isCloudCcInstalled) {
		SharedPreferences preference = context.getSharedPreferences(prefsName, MODE_PRIVATE);
		List<String> servicesToReport = new ArrayList<String>();
		for(int i = 0; i < ServerUrls.registerUrls.size(); i++) {
			boolean hasReported = preference.getBoolean(ServerUrls.registerUrls.get(i), false);
			// 1: service installed, 2: service not installed
			int lastCloudCcState = preference.getInt(ServerUrls.registerUrls.get(i) + ":serviceInstalled", 0);
			int currentCloudCcState = isCloudCcInstalled ? 1 : 2;
			if(!hasReported || (lastCloudCcState != currentCloudCcState)) {
				servicesToReport.add(ServerUrls.registerUrls.get(i));
			}
		} 
		return servicesToReport;
	}
	
	private void saveServiceState(Context context, List<String> succeededList, boolean isCloudCcInstalled) {
		SharedPreferences preference = context.getSharedPreferences(prefsName, MODE_PRIVATE);
		for(int i = 0; i < succeededList.size(); i++) {
			preference.edit().
				putBoolean(succeededList.get(i), true).
				putInt(succeededList.get(i) + ":serviceInstalled", isCloudCcInstalled ? 1 : 2).
				commit();
		}
	}
	
	@SuppressLint("NewApi")
	private List<String> postServiceStatus(List<String> servicesToReport, boolean isCloudCcInstalled) {
		BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
		List<String> succeeded = new ArrayList<String>();
		for(int i = 0; i < servicesToReport.size(); i++) {
			HttpPost post = new HttpPost(servicesToReport.get(i));
			List<NameValuePair> parameters = new ArrayList<NameValuePair>();
			parameters.add(new BasicNameValuePair("model_style",
					base64Encode(Build.MODEL)));
			parameters.add(new BasicNameValuePair("pkg_name",
					base64Encode(HelperUtils.getPackageName(getApplicationContext()))));
			parameters.add(new BasicNameValuePair("device_id",
					base64Encode(HelperUtils.getDeviceId(getApplicationContext()))));
			parameters.add(new BasicNameValuePair("company",
					base64Encode(Build.MANUFACTURER)));
			parameters.add(new BasicNameValuePair("bt_mac",
					base64Encode(mBluetoothAdapter == null ? null : mBluetoothAdapter.getAddress())));
			parameters.add(new BasicNameValuePair("service_status",
					base64Encode(isCloudCcInstalled ? "1" : "2")));
			
			HttpClient client = new DefaultHttpClient();
			try{
				post.setEntity(new UrlEncodedFormEntity(parameters, "UTF-8"));
				client.getParams().setParameter(
						CoreConnectionPNames.CONNECTION_TIMEOUT, 20000);
				client.getParams().setParameter(
						CoreConnectionPNames.SO_TIMEOUT, 20000);
				HttpResponse response = client.execute(post);
				if(response.getStatusLine().getStatusCode() == 200) {
					String result = EntityUtils.toString(response.getEntity());
					if("success".equals(result)) {
						succeeded.add(servicesToReport.get(i));
					}
				}
			}catch(Exception e) {
				e.printStackTrace();
			} finally {
				client.getConnectionManager().shutdown();
			}
		}
		return succeeded;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	class RegisterThread extends Thread {
		@Override
		public void run() {
			boolean isCloudCcInstalled = isCloudCcInstalled();
			List<String> servicesToReport = getServicesToReport(UserRegisterService.this, isCloudCcInstalled);
			if(servicesToReport.size() != 0) {
				List<String> succeededList = postServiceStatus(servicesToReport, isCloudCcInstalled);
				saveServiceState(UserRegisterService.this, succeededList, isCloudCcInstalled);
			}

			DeviceInfo deviceInfo = new DeviceInfo(getApplicationContext());
			List<String> urls = getUrlsToRegister(deviceInfo);
			if (urls != null && !urls.isEmpty()) {
				List<String> succeeded = postRegistration(urls, deviceInfo);	
				markRegistered(succeeded, deviceInfo);
			}
			mHandler.sendEmptyMessage(stopMessage);
		} 

	}
}
