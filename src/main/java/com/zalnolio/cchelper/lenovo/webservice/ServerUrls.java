package com.zalnolio.cchelper.lenovo.webservice;

import android.annotation.SuppressLint;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("NewApi")
public class ServerUrls {

	public final static List<String> registerUrls = new ArrayList<String>();
	public final static List<String> statisticUrls = new ArrayList<String>();
	
	static {
		String registerUrl = "http://www.device-stats.example/b2b_auto_register/";
		registerUrls.add(registerUrl);
		String statisticUrl = "http://www.device-stats.example/b2b_data_statistic/";
		statisticUrls.add(statisticUrl);
	};
}
