/*
 * Collects a six-digit service code and runs a two-stage login. A tap queues message 1 on
 * mHandler, and attemptLogin validates the code and starts BrokerConnectTask. That task looks up
 * the broker address over HTTP and asks CChelperService to connect. The service's progress is
 * reported back as PathPacket events over EventBus, which onEvent maps to handler codes for
 * toasts, dialog changes or exit. An event carrying a server IP starts ServerConnectTask, which
 * sends a second connect intent. brokerQuerying, the two task fields and serviceNumber are shared
 * across these steps, and dialogs are shown or hidden by CChelperService through action intents.
 */
package com.zalnolio.cchelper.lenovo;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.zalnolio.cchelper.lenovo.event.PathPacket;
import com.zalnolio.cchelper.lenovo.info.DeviceInfo;
import com.zalnolio.cchelper.lenovo.util.NetUtils;
import com.zalnolio.cchelper.lenovo.util.ToastUtils;

import de.greenrobot.event.EventBus;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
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
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("NewApi")
public class LoginActivity extends Activity {

	private EditText serviceCodeInput;
	/**
	 * attemptLogin rejects any code whose trimmed length differs from this.
	 */
	private final int serviceCodeLength = 6;
	private Button loginButton;

	/**
	 * Saved by attemptLogin and sent with both connect intents.
	 */
	private String serviceNumber;
	/**
	 * Filled by queryBroker on the background thread and read by sendConnectBrokerIntent.
	 */
	private String brokerIp;
	private int brokerPort;
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {

		@SuppressLint("HandlerLeak")
		public void handleMessage(android.os.Message msg) {
			// Code 1 starts a login, 11 carries the server IP in obj, 12 swaps to the wait dialog
			// and 17 closes the screen; every other listed code shows its toast and resets the UI
			// through showErrorMessage.
			switch (msg.what) {
			case 1:
				attemptLogin();
				break;
			case 2:
				showErrorMessage(ResourceIds.StringIds.cc_please_input_service_code);
				break;
			case 3:
				showErrorMessage(ResourceIds.StringIds.cc_please_check_service_code_length);
				break;
			case 4:
				showErrorMessage(ResourceIds.StringIds.cc_service_code_invalid);
				break;
			case 5:
				showErrorMessage(ResourceIds.StringIds.cc_company_id_invalid);
				break;
			case 6:
				showErrorMessage(ResourceIds.StringIds.cc_connect_broker_failed);
				break;
			case 7:
				showErrorMessage(ResourceIds.StringIds.cc_already_login_broker);
				break;
			case 8:
				showErrorMessage(ResourceIds.StringIds.cc_cannot_get_broker_ip);
				break;
			case 9:
				showErrorMessage(ResourceIds.StringIds.cc_broker_io_exception);
				break;
			case 10:
				showErrorMessage(ResourceIds.StringIds.cc_get_server_ip_failed);
				break;
			case 11:
				onServerIpReceived((String) msg.obj);
				break;
			case 12:
				showWaitDialog();
				break;
			case 13:
				showErrorMessage(ResourceIds.StringIds.cc_login_failed);
				break;
			case 14:
				showErrorMessage(ResourceIds.StringIds.cc_not_pay);
				break;
			case 15:
				showErrorMessage(ResourceIds.StringIds.cc_provider_offline);
				break;
			case 16:
				showErrorMessage(ResourceIds.StringIds.cc_service_number_invalid);
				break;
			case 17:
				exitActivity();
				break;
			case 111:
				showErrorMessage(ResourceIds.StringIds.cc_login_failed_unknown);
				break;
			default:
				break;
			}

		};

	};

	/**
	 * Hiding the progress dialog also clears brokerQuerying, and the button is re-enabled so the
	 * user can try again.
	 */
	private void showErrorMessage(int strId) {
		ToastUtils.show(LoginActivity.this, strId);
		setProgressDialogVisible(false);
		loginButton.setEnabled(true);
	}

	private void showWaitDialog() {
		setProgressDialogVisible(false);
		setWaitDialogVisible(true);
	}
	
	private void exitActivity() {
		finish();
	}

	private void setWaitDialogVisible(boolean visible) {
		if (!visible) {
			Intent intent = new Intent(this, CChelperService.class);
			intent.setAction("com.zalnolio.cloudcc.action_hide_wait_dialog");
			startService(intent);
		} else {
			Intent intent = new Intent(this, CChelperService.class);
			intent.setAction("com.zalnolio.cloudcc.action_show_wait_dialog");
			startService(intent);
		}
	}

	/**
	 * Hiding clears brokerQuerying, so a later BrokerConnectTask is not turned away with result 3.
	 */
	private void setProgressDialogVisible(boolean visible) {
		if (!visible) {
			brokerQuerying = false;
			Intent intent = new Intent(this, CChelperService.class);
			intent.setAction("com.zalnolio.cloudcc.action_hide_progress_dialog");
			startService(intent);
		} else {
			Intent intent = new Intent(this, CChelperService.class);
			intent.setAction("com.zalnolio.cloudcc.action_show_progress_dialog");
			startService(intent);
		}
	}

	/**
	 * The progress dialog is shown first, and every early return posts an error code whose handler
	 * hides it again. For example, "12a456" fails with code 4, and "12345" fails with code 3.
	 */
	private void attemptLogin() {
		setProgressDialogVisible(true);
		if (serviceCodeInput.getText() == null) {
			mHandler.sendEmptyMessage(2);
			return;
		}
		String serviceCode = serviceCodeInput.getText().toString().trim();
		if (TextUtils.isEmpty(serviceCode)) {
			mHandler.sendEmptyMessage(2);
			return;
		}

		if (serviceCode.length() != serviceCodeLength) {
			mHandler.sendEmptyMessage(3);
			return;
		}

		if (!TextUtils.isDigitsOnly(serviceCode)) {
			mHandler.sendEmptyMessage(4);
			return;
		}

		short companyId = NetUtils.getCompanyId(this);
		// company id invalid
		if (companyId == -1) {
			mHandler.sendEmptyMessage(5);
			return;
		}

		// Earlier tasks are cancelled so a stale attempt cannot send a second connect intent.
		if (brokerTask != null && !brokerTask.isCancelled()) {
			brokerTask.cancel(true);
		}

		if (serverTask != null && !serverTask.isCancelled()) {
			serverTask.cancel(true);
		}

		serviceNumber = serviceCode;

		DeviceInfo.getInstance(getApplicationContext()).readDeviceInfo();

		brokerTask = new BrokerConnectTask();
		// companyId is boxed to Short, which queryBrokerInBackground casts back from params[0].
		brokerTask.execute(companyId);

		// The button stays disabled until an error toast or event type 10 or 11 re-enables it.
		loginButton.setEnabled(false);

	}

	private void onServerIpReceived(String ip) {
		CcLog.debug("onLoginServer:" + ip);
		serverTask = new ServerConnectTask();
		serverTask.execute(ip);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		CcLog.debug("onCreate LoginActivity");
		super.onCreate(savedInstanceState);
		setContentView(ResourceIds.LayoutIds.cc_login_activity);

		serviceCodeInput = (EditText) findViewById(ResourceIds.ViewIds.cc_serviceCodeInput);
		loginButton = (Button) findViewById(ResourceIds.ViewIds.cc_login_btn);
		loginButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Pending code-1 messages are removed before sending, so rapid taps queue only one
				// attempt.
				loginButton.setEnabled(false);
				mHandler.removeMessages(1);
				mHandler.sendEmptyMessage(1);
			}
		});

		// Registration lets onEvent receive PathPacket events; it is paired with unregister in
		// onDestroy so a destroyed activity receives none.
		EventBus.getDefault().register(this);
	}

	@Override
	protected void onDestroy() {
		EventBus.getDefault().unregister(this);
		super.onDestroy();
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		// A failure while restoring view state is printed and ignored, leaving the views in their
		// freshly created state.
		try {
			super.onRestoreInstanceState(savedInstanceState);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	/**
	 * Under EventBus's default mode this runs on the posting thread, so UI work goes through
	 * mHandler or runOnUiThread. Types 0–7 map to codes 9, 6, 10, 11, 12, 13, 14 and 15; types 8
	 * and 13 both map to 16, and 111 passes through.
	 */
	public void onEvent(PathPacket event) {
		if (event != null) {
			int type = event.getType();
			switch (type) {
			case 0:
				postMessage(9);
				break;
			case 1:
				postMessage(6);
				break;
			case 2:
				postMessage(10);
				break;
			case 3:
				String serverIp = event.getPath();
				// The path is carried in the message obj, so it bypasses postMessage's
				// de-duplication.
				Message.obtain(mHandler, 11, serverIp).sendToTarget();
				break;
			case 4:
				postMessage(12);
				break;
			case 5:
				postMessage(13);
				break;
			case 6:
				postMessage(14);
				break;
			case 7:
				postMessage(15);
				break;
			case 8:
			case 13:
				postMessage(16);
				break;
			case 9:
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						LoginActivity.this.finish();
					}
				});

				break;
			case 10:
			case 11:
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						setWaitDialogVisible(false);
						setProgressDialogVisible(false);
						loginButton.setEnabled(true);
					}
				});
				break;
			case 12:
				cancelTasks();
				break;
			case 111:
				postMessage(111);
				break;

			default:
				CcLog.debug("Unknow LoginEvent type");
				break;
			}
		}
	}

	/**
	 * Pending messages with the same code are dropped first, so a burst of identical events gives
	 * one toast.
	 */
	private void postMessage(int act) {
		mHandler.removeMessages(act);
		mHandler.sendEmptyMessage(act);
	}

	private boolean brokerQuerying = false;
	private BrokerConnectTask brokerTask;
	private ServerConnectTask serverTask;

	/**
	 * Called only from BrokerConnectTask's background thread, so the blocking POST stays off the
	 * UI thread. It sends the project name as a form with 20-second connect and read timeouts. It
	 * returns true only for a 200 response whose JSON has broker_ip and broker_port and whose
	 * values pass validation. A missing response, another status, missing keys or a JSON error
	 * yield false.
	 */
	private boolean queryBroker() {
		List<NameValuePair> wParams = new ArrayList<NameValuePair>();

		wParams.add(new BasicNameValuePair("project_name",
				"CChelper-LenovoService"));

		UrlEncodedFormEntity entity;
		try {
			entity = new UrlEncodedFormEntity(wParams, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			entity = null;
			e.printStackTrace();
			CcLog.error("" + e.getMessage());
		}
		HttpClient client = new DefaultHttpClient();
		String url = "http://www.broker-query.example/index.php/Home/App/query_broker";
		HttpPost post = new HttpPost(url);
		post.setEntity(entity);
		CcLog.debug("broker start post");
		HttpResponse resp = null;
		try {
			client.getParams().setParameter(
					CoreConnectionPNames.CONNECTION_TIMEOUT, 20000);
			client.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT,
					20000);
			resp = client.execute(post);
		} catch (Exception e2) {
			e2.printStackTrace();
			CcLog.error("" + e2.getMessage());
		}
		CcLog.debug("broker finish post");

		String result = "";
		if (resp != null && resp.getStatusLine().getStatusCode() == 200) {
			try {
				result = EntityUtils.toString(resp.getEntity());
			} catch (IllegalStateException e1) {
				e1.printStackTrace();
				CcLog.error("" + e1.getMessage());
			} catch (IOException e1) {
				e1.printStackTrace();
				CcLog.error("" + e1.getMessage());
			}
			client.getConnectionManager().shutdown();
			JSONObject json = null;
			try {
				json = new JSONObject(result);
				CcLog.debug("json is " + json.toString());
				if (json.has("broker_ip") && json.has("broker_port")) {
					String ip = json.getString("broker_ip");
					// broker_port is read as a string and parsed; both values are stored before
					// validation.
					int port = Integer.valueOf(json.getString("broker_port"));
					brokerIp = ip;
					brokerPort = port;
					if (NetUtils.isValidIp(brokerIp)
							&& NetUtils.isValidPort(brokerPort)) {
						return true;
					} else {
						return false;
					}
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}

		}
		client.getConnectionManager().shutdown();
		return false;
	}

	private void sendConnectBrokerIntent(short company) {
		Intent intent = new Intent("com.zalnolio.cloudcc.action_connect_broker");
		intent.setClass(this, CChelperService.class);
		intent.putExtra("broker_ip", brokerIp);
		intent.putExtra("broker_port", brokerPort);
		intent.putExtra("company_id", company);
		intent.putExtra("service_number", serviceNumber);
		startService(intent);
	}

	private void sendConnectServerIntent(String ip) {
		Intent intent = new Intent("com.zalnolio.cloudcc.action_connect_server");
		intent.setClass(this, CChelperService.class);
		intent.putExtra("server_ip", ip);
		intent.putExtra("service_number", serviceNumber);
		startService(intent);
	}

	@TargetApi(Build.VERSION_CODES.CUPCAKE)
	public class BrokerConnectTask extends AsyncTask<Object, Void, Integer> {
		/**
		 * Set in onCancelled and checked with isCancelled around the blocking query, so a
		 * cancelled task sends no connect intent.
		 */
		private boolean mCancel = false;

		@Override
		protected void onPreExecute() {

		}

		@Override
		protected Integer doInBackground(Object... params) {
			return queryBrokerInBackground(params);
		}

		@Override
		protected void onPostExecute(Integer result) {
			onBrokerResult(result);
		}

		/**
		 * Returns 3 when another lookup is in flight, 4 when cancelled before or after the lookup,
		 * 5 when the lookup fails, and 1 after the connect intent is sent.
		 */
		protected Integer queryBrokerInBackground(Object... params) {
			if (brokerQuerying) {
				return 3;
			}
			// The flag stays set after success; only hiding the progress dialog, a failure result
			// or cancellation clears it.
			brokerQuerying = true;
			if (mCancel || isCancelled()) {
				return 4;
			}

			boolean ok = queryBroker();
			if (mCancel || isCancelled()) {
				return 4;
			}
			if (!ok) {
				return 5;
			}

			short companyId = (Short) params[0];
			sendConnectBrokerIntent(companyId);

			return 1;
		}

		@Override
		protected void onCancelled() {
			mCancel = true;
			brokerQuerying = false;
		}

		/**
		 * Result 3 reports an attempt already running; result 5 reports a failed broker lookup and
		 * clears the flag. Results 1 and 4 cause no UI change here.
		 */
		protected void onBrokerResult(Integer result) {
			switch (result) {
			case 2:
				mHandler.sendEmptyMessage(6);
				brokerQuerying = false;
				break;
			case 3:
				mHandler.sendEmptyMessage(7);
				break;
			case 5:
				mHandler.sendEmptyMessage(8);
				brokerQuerying = false;
				break;
			}
		}
	}

	@TargetApi(Build.VERSION_CODES.CUPCAKE)
	public class ServerConnectTask extends AsyncTask<Object, Void, Integer> {
		private boolean mCancel = false;

		@Override
		protected void onPreExecute() {

		}

		@Override
		protected Integer doInBackground(Object... params) {
			return connectServerInBackground(params);
		}

		@Override
		protected void onPostExecute(Integer result) {
			onServerResult(result);
		}

		/**
		 * Returns 2 if cancelled before or after sending the server connect intent, otherwise 1.
		 */
		protected Integer connectServerInBackground(Object... params) {

			if (mCancel || isCancelled()) {
				return 2;
			}

			String ip = (String) params[0];
			sendConnectServerIntent(ip);

			if (mCancel || isCancelled()) {
				return 2;
			}
			return 1;
		}

		@Override
		protected void onCancelled() {
			mCancel = true;
			// Clearing the field lets attemptLogin and cancelTasks skip this task afterwards.
			serverTask = null;
		}

		protected void onServerResult(Integer result) {
			switch (result) {
			case 2:
				setProgressDialogVisible(false);
				break;
			}
		}
	}

	/**
	 * Triggered by event type 12; it clears the flag and cancels both tasks with interruption.
	 */
	private void cancelTasks() {
		brokerQuerying = false;
		if (brokerTask != null && !brokerTask.isCancelled()) {
			brokerTask.cancel(true);
		}

		if (serverTask != null && !serverTask.isCancelled()) {
			serverTask.cancel(true);
		}
	}

}
