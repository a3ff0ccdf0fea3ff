package com.zalnolio.cchelper.lenovo.webservice;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.util.Log;

public class WebServiceReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {

		if(Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction())) {
			context.startService(new Intent(context, UserRegisterService.class));
		} else if(ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
			
			Log.d("WebServiceReceiver", "CONNECTIVITY_CHANGE");
			boolean noConnectivity = intent.getBooleanExtra(
					ConnectivityManager.EXTRA_NO_CONNECTIVITY, false);
			if (noConnectivity) {
				Log.d("WebServiceReceiver", "disconnected");
			} else {
				Log.d("WebServiceReceiver", "connected");
				context.startService(new Intent(context,
						UserRegisterService.class));
			}
		}
		
	}

}
