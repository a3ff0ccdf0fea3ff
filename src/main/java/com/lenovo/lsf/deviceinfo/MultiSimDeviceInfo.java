/*
 * Process-wide singleton that answers telephony queries per SIM slot. It uses either the default
 * TelephonyManager or a MultiSIMUtils object found and called through reflection. Every query
 * picks its path the same way: slot 0 on a single-SIM device goes to TelephonyManager, slots 0 and
 * 1 on a multi-SIM device go through invokeSimMethod, and any other slot gets null or a default.
 * Multi-SIM support is decided once, in the constructor.
 */
package com.lenovo.lsf.deviceinfo;

import android.content.Context;
import android.telephony.CellLocation;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

public final class MultiSimDeviceInfo {

	private Context context = null;
	private TelephonyManager telephonyManager = null;
	private Object multiSimUtils;

	private static MultiSimDeviceInfo instance = null;

	private boolean multiSimSupported = false;

	private MultiSimDeviceInfo(Context context) {
		// The application context is kept because the singleton lives as long as the process, not
		// as long as any one caller.
		this.context = context.getApplicationContext();
		telephonyManager = (TelephonyManager)this.context
		.getSystemService(Context.TELEPHONY_SERVICE);

		// MultiSIMUtils.getDefault(context)
		multiSimUtils = ReflectUtils.invokeStaticMethod("android.provider.MultiSIMUtils",
				"getDefault",
				new Class<?>[] {Context.class},
				new Object[] {context});

		// Probes slot 1: a non-empty device ID there marks the device as multi-SIM. If reflection
		// found no MultiSIMUtils, invokeSimMethod returns null and the device is treated as
		// single-SIM.
		String deviceId = (String)invokeSimMethod("getDeviceId", 1);
		if (!TextUtils.isEmpty(deviceId)) {
			multiSimSupported = true;
		}
	}

	/**
	 * Synchronized lazy creation. The first caller's context builds the instance, and contexts
	 * passed later are ignored.
	 */
	public synchronized static MultiSimDeviceInfo getInstance(Context context) {
		if (instance == null) {
			instance = new MultiSimDeviceInfo(context);
		}

		return instance;
	}

	/**
	 * Passes the slot as the single int argument. It returns null when MultiSIMUtils is absent or
	 * the reflective call fails, and each caller maps that null to its own default.
	 */
	private Object invokeSimMethod(String methodName, int simId) {
		Object ret = null;

		if (multiSimUtils != null) {
			ret = ReflectUtils.invokeMethod(multiSimUtils,
					methodName,
					new Class<?>[] {int.class},
					simId);
		}

		return ret;
	}

	/**
	 * On a single-SIM device only slot 0 is valid, so slot 1 and negative slots fall through to
	 * the default.
	 */
	private boolean isSingleSim(int simId) {
		return simId == 0 && multiSimSupported == false;
	}

	/**
	 * Multi-SIM accepts exactly slots 0 and 1, so slot 2, for example, matches neither helper.
	 */
	private boolean isMultiSimSlot(int simId) {
		return multiSimSupported == true && (simId == 0 || simId == 1);
	}

	private int getSimState(int simId) {
		Integer simState = null;

		if (isSingleSim(simId)) {
			simState = telephonyManager.getSimState();
		} else if (isMultiSimSlot(simId)) {
			simState = (Integer)invokeSimMethod("getSimState", simId);
		}

		// Unknown slots and failed reflection both report SIM_STATE_ABSENT.
		if (simState == null) {
			simState = TelephonyManager.SIM_STATE_ABSENT;
		}

		return simState;
	}

	/**
	 * Returns the first slot whose SIM is READY, checking 0 then 1, or -1 if neither is. On a
	 * single-SIM device slot 1 always reads ABSENT, so the result is 0 or -1.
	 */
	public int getDefaultSimState() {
		if (getSimState(0) == TelephonyManager.SIM_STATE_READY) {
			return 0;
		} else if (getSimState(1) == TelephonyManager.SIM_STATE_READY) {
			return 1;
		} else {
			return -1;
		}
	}

	public CellLocation getCellLocation(int simId) {
		CellLocation cellLocation = null;

		if (isSingleSim(simId)) {
			cellLocation = telephonyManager.getCellLocation();
			Log.d("MultiSIMDeviceInfo", "tm.getCellLocation=" + cellLocation);
		} else if (isMultiSimSlot(simId)) {
			cellLocation = (CellLocation)invokeSimMethod("getCellLocation", simId);
			Log.d("MultiSIMDeviceInfo", "simId=" + simId + ", getCellLocation=" + cellLocation);
		}

		return cellLocation;
	}

	public String getSubscriberId(int simId) {
		String imsi = null;

		if (isSingleSim(simId)) {
			imsi = telephonyManager.getSubscriberId();
			Log.d("MultiSIMDeviceInfo", "tm.getSubscriberId=" + imsi);
		} else if (isMultiSimSlot(simId)) {
			imsi = (String)invokeSimMethod("getSubscriberId", simId);
			Log.d("MultiSIMDeviceInfo", "simId=" + simId + ", getSubscriberId=" + imsi);
		}

		return imsi;
	}

	public String getNetworkOperator(int simId) {
		String operator = null;

		if (isSingleSim(simId)) {
			operator = telephonyManager.getNetworkOperator();
			Log.d("MultiSIMDeviceInfo", "tm.getNetworkOperator=" + operator);
		} else if (isMultiSimSlot(simId)) {
			operator = (String)invokeSimMethod("getNetworkOperator", simId);
			Log.d("MultiSIMDeviceInfo", "simId=" + simId + ", getNetworkOperator=" + operator);
		}

		return operator;
	}

	public String getSimOperator(int simId) {
		String operator = null;

		if (isSingleSim(simId)) {
			operator = telephonyManager.getSimOperator();
			Log.d("MultiSIMDeviceInfo", "tm.getSimOperator=" + operator);
		} else if (isMultiSimSlot(simId)) {
			operator = (String)invokeSimMethod("getSimOperator", simId);
			Log.d("MultiSIMDeviceInfo", "simId=" + simId + ", getSimOperator=" + operator);
		}

		return operator;
	}

	public int getPhoneType(int simId) {
		Integer phoneType = null;

		if (isSingleSim(simId)) {
			phoneType = telephonyManager.getPhoneType();
			Log.d("MultiSIMDeviceInfo", "tm.getPhoneType=" + phoneType);
		} else if (isMultiSimSlot(simId)) {
			phoneType = (Integer)invokeSimMethod("getPhoneType", simId);
			Log.d("MultiSIMDeviceInfo", "simId=" + simId + ", getPhoneType=" + phoneType);
		}

		// A failed or unmatched lookup gives PHONE_TYPE_NONE instead of null, so unboxing the
		// Integer on return cannot throw.
		if (phoneType == null) {
			phoneType = TelephonyManager.PHONE_TYPE_NONE;
		}

		return phoneType;
	}

	/**
	 * DeviceInfo.loadDeviceConfig calls this with slot 0 as its first fallback.
	 */
	public String getDeviceId(int simId) {
		String deviceId = null;
		if (isSingleSim(simId)) {
			deviceId = telephonyManager.getDeviceId();
			Log.d("MultiSIMDeviceInfo", "tm.getDeviceId=" + deviceId);
		} else if (isMultiSimSlot(simId)) {
			deviceId = (String)invokeSimMethod("getDeviceId", simId);
			Log.d("MultiSIMDeviceInfo", "simId=" + simId + ", getDeviceId=" + deviceId);
		}

		return deviceId;
	}
}
