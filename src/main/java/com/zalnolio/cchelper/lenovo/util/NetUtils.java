package com.zalnolio.cchelper.lenovo.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

public final class NetUtils {

	/**
	 * The company id the app is set up for (meta-data CC_COMPANY_ID in the manifest); -1 when
	 * there is none.
	 */
	public static short getCompanyId(Context context) {
		try {
			ApplicationInfo info = context.getPackageManager().getApplicationInfo(
					context.getPackageName(), PackageManager.GET_META_DATA);
			if (info.metaData != null && info.metaData.containsKey("CC_COMPANY_ID")) {
				return (short) info.metaData.getInt("CC_COMPANY_ID");
			}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return -1;
	}

	public static boolean isValidIp(String ip) {
		return ip != null && HelperUtils.isValidIpv4(ip);
	}

	public static boolean isValidPort(int port) {
		return port > 0 && port <= 65535;
	}
}
