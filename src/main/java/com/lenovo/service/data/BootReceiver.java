/*
 * Stores the device's uptime at boot. On a boot-completed broadcast it writes
 * SystemClock.elapsedRealtime() under the BootTime key of the private SystemInfo preferences, then
 * reads the value back into the log. Package added and removed broadcasts are matched but take no
 * action.
 */
package com.lenovo.service.data;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.SystemClock;
import android.util.Log;

public class BootReceiver extends BroadcastReceiver {
	public static String SYSTEM_INFO_PREFERENCES="SystemInfo";
	public static String BOOT_TIME_VALUE="BootTime";
	private SharedPreferences prefs;
	@Override
	public void onReceive(Context context, Intent intent) {
		if (intent.getAction().equals("android.intent.action.BOOT_COMPLETED")) {
			//设置上次开机的时间
			prefs=context.getSharedPreferences(SYSTEM_INFO_PREFERENCES, Context.MODE_PRIVATE);
			// commit() writes synchronously, so the read-back on the next line logs the value just
			// stored.
			prefs.edit().putLong(BOOT_TIME_VALUE, SystemClock.elapsedRealtime()).commit();
			Log.e("***boot completed*****",prefs.getLong(BOOT_TIME_VALUE, 0)+"");
		}else if (intent.getAction().equals("android.intent.action.PACKAGE_ADDED")) {
			
		}else if(intent.getAction().equals("android.intent.action.PACKAGE_REMOVED")){
			
		}
	}
}
