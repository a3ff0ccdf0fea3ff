/*
 * Reads telephony and connectivity state and reduces it to small codes and strings for
 * DeviceInfo's record. A null Context or a missing TelephonyManager yields 0, null or the text
 * "null", depending on the method.
 */
package com.zalnolio.cchelper.lenovo.info;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

@SuppressLint("NewApi")
public class TelephonyUtil {
	/**
	 * Maps the active connection to a code: 0 when nothing is connected, 2 for Wi-Fi, 3 for
	 * Bluetooth or any other connection type. For mobile connections it returns 4 for the listed
	 * 2G subtypes, 5 for the listed 3G subtypes, and 1 for any other subtype, such as LTE.
	 */
	public static int getNetworkType(Context context) {
		if (context == null)
			return 0;

		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();

		int result;
		if (info != null && info.isConnected()) {
			switch (info.getType()) {
			case ConnectivityManager.TYPE_WIFI:
				result = 2;
				break;
			case ConnectivityManager.TYPE_BLUETOOTH:
				result = 3;
				break;
			case ConnectivityManager.TYPE_MOBILE:
				switch (info.getSubtype()) {
				case TelephonyManager.NETWORK_TYPE_GPRS:
				case TelephonyManager.NETWORK_TYPE_EDGE:
				case TelephonyManager.NETWORK_TYPE_CDMA:
				case TelephonyManager.NETWORK_TYPE_1xRTT: //2G
					result = 4;
					break;
				case TelephonyManager.NETWORK_TYPE_UMTS:
				case TelephonyManager.NETWORK_TYPE_HSPA:
				case TelephonyManager.NETWORK_TYPE_HSDPA:
				case TelephonyManager.NETWORK_TYPE_HSUPA:
				case TelephonyManager.NETWORK_TYPE_EVDO_0:
				case TelephonyManager.NETWORK_TYPE_EVDO_A:
				case TelephonyManager.NETWORK_TYPE_EVDO_B: //3G
					result = 5;
					break;
				default:
					result = 1;
					break;
				}
				break;
			default:
				result = 3;
				break;
			}
		} else {
			result = 0;
		}

		return result;
	}

	public static int getPhoneType(Context context) {
		if (context == null)
			return 0;

		TelephonyManager tm = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);

		// Returns TelephonyManager's phone type value, or 0 when there is no manager.
		return tm != null ? tm.getPhoneType() : 0;
	}

	/**
	 * Returns null for a missing context or manager, but the text "null" when the manager reports
	 * no id.
	 */
	public static String getDeviceId(Context context) {
		if (context == null)
			return null;

		TelephonyManager tm = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);

		return tm == null ? null : (tm.getDeviceId() == null ? "null" : tm
				.getDeviceId());
	}

	public static String getLine1Number(Context context) {
		if (context == null)
			return null;

		TelephonyManager tm = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);

		// May return null; no "null" text is substituted here.
		return tm == null ? null : tm.getLine1Number();
	}

	public static String getSimOperatorName(Context context) {
		if (context == null)
			return "null";

		TelephonyManager tm = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		if (tm == null)
			return "null";

		String result = null;
		// Reads a name only when the SIM is ready and otherwise returns null. An empty SIM
		// operator name falls back to the network operator name, and if both are empty the text
		// "null" is returned.
		if (tm.getSimState() == TelephonyManager.SIM_STATE_READY) {
			String tmp = tm.getSimOperatorName();
			if (TextUtils.isEmpty(tmp)) {
				tmp = tm.getNetworkOperatorName();
			}
			result = TextUtils.isEmpty(tmp) ? "null" : tmp;
		}
		return result;
	}
}
