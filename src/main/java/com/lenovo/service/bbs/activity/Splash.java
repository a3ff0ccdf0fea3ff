/*
 * Full-screen launch screen that loads startup data and then opens the main tab. Every onResume
 * checks connectivity. When connected, it starts three AsyncTasks that fetch the user's details,
 * the grid-view key/id pairs and the forum list, and each task stores its result in AppRuntime.
 * LoadUserDetailTask2 decides navigation: codes 1 and -1 open the main tab, and it finishes the
 * splash in every case. Without a connection, a dialog offers the wireless settings or quitting,
 * and coming back from settings runs the check again in onResume.
 */
package com.lenovo.service.bbs.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import com.lenovo.service.R;
import com.lenovo.service.bbs.app.AppRuntime;
import com.lenovo.service.bbs.biz.ActionGroup;
import com.lenovo.service.bbs.biz.ActionLoadGridViewData;
import com.lenovo.service.bbs.biz.ActionUserDetail;
import com.lenovo.service.bbs.json.ExtJSONArray;
import com.lenovo.service.bbs.json.ExtJSONObject;
import com.lenovo.service.bbs.utility.IntentHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

public class Splash extends Activity {
	private ExtJSONArray mForumJsonArray;
	private Map<Integer, ExtJSONObject> mForumMap = new HashMap<Integer, ExtJSONObject>();
	private List<Map<Integer, ExtJSONObject>> mForumMapList = new ArrayList<Map<Integer, ExtJSONObject>>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The title feature and the full-screen flag are set before setContentView, because
		// requestWindowFeature only takes effect when called before the content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		Window oThisWindow = getWindow();
		oThisWindow.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.a_splash);

	}

	@Override
	protected void onResume() {
		super.onResume();
		if (isNetworkAvailable()) {
			LoadUserDetailTask2 task = new LoadUserDetailTask2();
			task.execute();
			LoadGridViewDataTask loadGridViewDataTask = new LoadGridViewDataTask();
			loadGridViewDataTask.execute();
			MyLoadTask loadTask = new MyLoadTask();
			loadTask.execute();
		} else {
			showConnectionNADialog(this);
		}
	}

	/**
	 * Mobile and Wi-Fi states are only logged. The answer comes from the scan below: true as soon
	 * as any network reports CONNECTED, and false if the connectivity manager is missing or no
	 * network is connected.
	 */
	public boolean isNetworkAvailable() {
		ConnectivityManager connectivity = (ConnectivityManager) getApplicationContext()
				.getSystemService(Context.CONNECTIVITY_SERVICE);// 获得手机所有连接管理对象（包括wi-fi,net等连接的管理）

		if (connectivity != null) {
			// 设备可能没有移动网络或wifi，对应的NetworkInfo为null
			NetworkInfo mobileInfo = connectivity.getNetworkInfo(
					ConnectivityManager.TYPE_MOBILE);
			if (mobileInfo != null) {
				NetworkInfo.State mobile = mobileInfo.getState();// 获取3G的状态
				Log.i("TAG", "3G网络状态  : " + mobile.toString());
			}
			NetworkInfo wifiInfo = connectivity.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
			if (wifiInfo != null) {
				NetworkInfo.State wifi = wifiInfo.getState();// 获取wifi的状态
				Log.i("TAG", "wifi网络状态 : " + wifi.toString());
			}
		}

		if (connectivity == null) {
			Toast.makeText(this, "getSystemService rend null", Toast.LENGTH_LONG).show();
		} else {
			NetworkInfo[] info = connectivity.getAllNetworkInfo();
			if (info != null) {
				for (int i = 0; i < info.length; i++) {
					if (info[i].getState() == NetworkInfo.State.CONNECTED) {
						return true;
					}
				}
			}
		}
		return false;
	}

	public void showConnectionNADialog(Context con) {
		AlertDialog.Builder builder = new AlertDialog.Builder(con);
		builder.setTitle("没有可用的网络").setIcon(android.R.drawable.ic_dialog_alert)
				.setMessage("请检查“无线局域网”或“移动网络数据服务”是否开启！").setPositiveButton(
						"检查", new DialogInterface.OnClickListener() {

							public void onClick(DialogInterface dialog,
									int which) {
								// The "/" action is replaced by VIEW below; the component fixes
								// the target screen.
								Intent mIntent = new Intent("/");
								ComponentName comp = new ComponentName(
										"com.android.settings",
										"com.android.settings.WirelessSettings");
								mIntent.setComponent(comp);
								mIntent.setAction("android.intent.action.VIEW");
								// Explicit component for the platform wireless settings screen;
								// coming back re-enters onResume, which checks the network again.
								// A settings app without that screen gets the standard action.
								try {
									startActivityForResult(mIntent, 0);
								} catch (ActivityNotFoundException e) {
									startActivityForResult(new Intent(Settings.ACTION_WIRELESS_SETTINGS), 0);
								}

							}
						}).setNegativeButton("取消",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
								// Cancel finishes the splash without starting any task.
								finish();
							}
						}).setCancelable(true);
		builder.create().show();

	}

	public void showToast(String p_Message) {
		Toast.makeText(this, p_Message, Toast.LENGTH_LONG).show();
	}

	/**
	 * Fetches the key/id/display entries through ActionLoadGridViewData and stores them in
	 * AppRuntime; a result of 1 means success.
	 */
	protected class LoadGridViewDataTask extends
			AsyncTask<Void, Void, Integer> {
		ExtJSONArray oArray = null;
		private Map<String, Integer> oMap = new HashMap<String, Integer>();
		private List<Map<String, Integer>> oMaps = new ArrayList<Map<String, Integer>>();

		protected void onPreExecute() {
			super.onPreExecute();
		}

		protected Integer doInBackground(Void... params) {
			ActionLoadGridViewData oLoadData = new ActionLoadGridViewData();
			int result = oLoadData.doAction();

			if (result == 1) {
				oArray = oLoadData.getJSONArray();
				for (int i = 0; i < oArray.length() - 0; i++) {
					try {
						ExtJSONObject object = oArray.getExtJSONObject(i);
						String key = object.getString("key");
						int id = object.getInt("id");
						String display = object.getString("display");
						// This is called for each element, so the display value of the last parsed
						// element is the one left in AppRuntime.
						AppRuntime.setM_diaplay(display);
						oMap.put(key, id);
						// oMaps receives the single oMap once per parsed element, so all its
						// entries refer to one map holding every key/id pair. For example, three
						// elements give a list of three references to one three-entry map.
						oMaps.add(oMap);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}

			}
			return result;
		}

		@Override
		protected void onPostExecute(Integer result) {
			if (result.intValue() == 1) {
				AppRuntime.setMaps(oMaps);
			} else {
				// On any result other than 1, an empty list is stored in place of the parsed one.
				AppRuntime.setMaps(new ArrayList<Map<String, Integer>>());
			}

		}

	}

	/**
	 * Loads the user's details and opens the main tab. On code 1 it stores the user data; on -1 it
	 * stores null and still opens the main tab; any other code shows a failure toast. The splash
	 * finishes in all three cases.
	 */
	public class LoadUserDetailTask2 extends AsyncTask<Void, Void, Integer> {

		private ExtJSONObject m_UserData = null;

		private String msg = null;

		protected void onPreExecute() {
			super.onPreExecute();

		}

		@Override
		protected Integer doInBackground(Void... params) {
			ActionUserDetail oActionUserDetail = new ActionUserDetail();
			// Stays -1 when doAction throws, so an exception opens the main tab as an explicit -1
			// does.
			int result = -1;
			try {
				result = oActionUserDetail.doAction();
			} catch (Exception e) {
				// doInBackground runs on a worker thread, so the toast is posted to the UI thread.
				runOnUiThread(new Runnable() {
					public void run() {
						showToast("网络连接失败");
					}
				});
				return result;
			}
			if (result == 1) {
				m_UserData = oActionUserDetail.getJSONData();

			} else if (result != -1) {
				// Codes other than 1 and -1 pass through unchanged to onPostExecute's toast
				// branch.
				return result;
			} else {
				msg = oActionUserDetail.getMessage();
				Log.i("TAG", msg);
			}
			return result;
		}

		@Override
		protected void onPostExecute(Integer result) {
			if (result.intValue() == 1) {
				AppRuntime.setUserData(m_UserData);
				Log.i("TAG", "登录用户ID : " + m_UserData.toString());
				openMainTab();
			} else if (result.intValue() == -1) {
				AppRuntime.setUserData(null);
				openMainTab();
			} else {
				showToast("网络连接失败");
			}
			// This runs after every branch, so the splash leaves the back stack once the user task
			// ends.
			finish();
		}

		/**
		 * @return the m_UserData
		 */
		public ExtJSONObject getUserData() {
			return m_UserData;
		}

		public void openMainTab() {

			int tag = 0;// 初始化值

			Intent intent = IntentHelper.getIntent("lenovobbs://maintab?tag=" + tag);

			// The outer activity starts it because this code runs inside the task.
			Splash.this.startActivity(intent);

		}

	}

	/**
	 * 获取板块
	 */
	private class MyLoadTask extends AsyncTask<String, Void, Integer> {
		private ExtJSONArray oExtJSONArray;

		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Integer doInBackground(String... params) {
			ActionGroup oActionGroup = new ActionGroup(Splash.this);
			// -2 covers both an exception from doAction and an explicit -2, and onPostExecute
			// treats them alike with a toast and a finish.
			int result = -2;
			try {
				result = oActionGroup.doAction();
			} catch (Exception e) {

			}

			// Only a positive code counts as success and yields a forum array.
			if (result > 0) {
				oExtJSONArray = oActionGroup.getJSONArray();
			}
			return result;
		}

		@Override
		protected void onPostExecute(Integer result) {
			if (result.intValue() > 0) {

				mForumJsonArray = oExtJSONArray;

				// Each forum is keyed by its integer "fid", and a repeated fid keeps the later
				// object. The list gains the shared map once per element.
				for (int i = 0; i < mForumJsonArray.length() - 0; i++) {
					try {
						ExtJSONObject pJsonObject = mForumJsonArray
								.getExtJSONObject(i);
						int key = pJsonObject.getInt("fid");
						mForumMap.put(key, pJsonObject);
						mForumMapList.add(mForumMap);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				AppRuntime.setmForumMapList(mForumMapList);
			} else if (result.intValue() != -2) {
				// Codes of 0 and below, other than -2, end here with no message and no finish.
				return;
			} else {
				showToast("网络连接失败");
				finish();
			}
			super.onPostExecute(result);
		}

	}

}
