/*
 * Entry screen: for one install channel it records the first-run time, then starts Main32 and
 * finishes itself so it does not stay on the back stack.
 */
package com.lenovo.service;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;

import com.lenovo.service.data.Util;

public class LaunchActivity extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		//KM安装渠道APP首次运行时间记录
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        // Written only while the stored value is still 0, so later launches keep the first
        // timestamp.
        if(Util.isPublishedForKM(this) && prefs.getLong("app_first_comein_time", 0L) == 0L){
        	prefs.edit().putLong("app_first_comein_time", System.currentTimeMillis()).commit();
        }
        
		Intent intent = new Intent(this, Main32.class);
		this.startActivity(intent);
		this.finish();
	}

}
