package com.lenovo.service.push;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.IBinder;
import android.util.Log;

import com.lenovo.service.data.Util;

/**
 * KM channel: watches the connectivity and, each time a network comes up, asks the push service
 * again to register this app, so pushes reach a device that was offline when the app started.
 */
public class NetworkStateService extends Service {
	private BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (Util.isNetworkConnected(context) && Util.isNetworkAllowed(context)) {
				Log.d("NetworkStateService", "connected, bind push");
				Intent register = new Intent();
				register.setAction("com.lenovo.lsf.intent.REGISTER");
				register.putExtra("sid", "10040");
				register.putExtra("package_name", "com.lenovo.service");
				register.putExtra("receiver_name", "com.lenovo.service.push.PushReceiver");
				register.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
				sendBroadcast(register);
			}
		}
	};

	@Override
	public void onCreate() {
		super.onCreate();
		registerReceiver(receiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
	}

	@Override
	public void onDestroy() {
		unregisterReceiver(receiver);
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
