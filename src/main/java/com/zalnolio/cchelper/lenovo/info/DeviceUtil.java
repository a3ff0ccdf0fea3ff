/*
 * Reads device facts for the record built by DeviceInfo: build strings from Build, and the
 * screen's pixel size and diagonal from the default display. Screen height is obtained differently
 * by API level, since getMetrics can leave out system decoration areas. Hidden height getters are
 * reached by reflection on API 13 to 16, and getRealMetrics is used from API 17 on. The string
 * getters for manufacturer, model and release replace an empty value with the text "null".
 */
package com.zalnolio.cchelper.lenovo.info;

import android.annotation.TargetApi;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.graphics.Point;
import android.os.Build;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import java.lang.reflect.Method;

import com.zalnolio.cchelper.lenovo.CcLog;

public class DeviceUtil {

	@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
	public static Point getScreenSize(Context context) {
		if (context == null)
			return new Point(0, 0);

		WindowManager wm = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		if (display == null) {
			return new Point(0, 0);
		} else {
			DisplayMetrics metrics = new DisplayMetrics();
			int version = Build.VERSION.SDK_INT;

			Point size = new Point();

			display.getMetrics(metrics);
			size.x = metrics.widthPixels;

			if (version < 13) { // <3.2
				size.y = metrics.heightPixels;
			} else if (version == 13) { // 3.2
				try {
					Method mt = display.getClass().getMethod("getRealHeight");
					size.y = (Integer) mt.invoke(display);
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else if (version > 13 && version < 17) {
				try {
					Method mt = display.getClass().getMethod("getRawHeight");
					size.y = (Integer) mt.invoke(display);
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				// >= 4.2
				display.getRealMetrics(metrics);
				size.x = metrics.widthPixels;
				size.y = metrics.heightPixels;
			}
			return size;
		}
	}

	@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
	public static double getScreenDiagonalInches(Context context) {
		double inches = 0;
		if (context == null)
			return inches;

		WindowManager wm = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		if (display == null) {
			inches = 0;
		} else {
			DisplayMetrics metrics = new DisplayMetrics();
			display.getMetrics(metrics);

			int realWidth = 0, realHeight = 0;
			if (Build.VERSION.SDK_INT < 13) { // <3.2
				realWidth = metrics.widthPixels;
				realHeight = metrics.heightPixels;
			} else if (Build.VERSION.SDK_INT == 13) { // 3.2
				realWidth = metrics.widthPixels;
				try {
					Method mt = display.getClass().getMethod("getRealHeight");
					realHeight = (Integer) mt.invoke(display);
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else if (Build.VERSION.SDK_INT < 17) {
				realWidth = metrics.widthPixels;
				try {
					Method mt = display.getClass().getMethod("getRawHeight");
					realHeight = (Integer) mt.invoke(display);
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				display.getRealMetrics(metrics);

				realWidth = metrics.widthPixels;
				realHeight = metrics.heightPixels;

			}

			double widthSquared = Math.pow(realWidth, 2);
			double heightSquared = Math.pow(realHeight, 2);
			// densityDpi is the density bucket the system reports, not necessarily the panel's
			// physical dpi, so the result is an estimate.
			double diagonal = Math.sqrt(widthSquared + heightSquared) / metrics.densityDpi;

			CcLog.debug("density:" + metrics.density + " densityDpi:"
					+ metrics.densityDpi);
			inches = diagonal;

			// round to two decimal places
			inches = Math.round(inches * 100) / 100.0;
		}
		return inches;
	}

	@TargetApi(Build.VERSION_CODES.DONUT)
	public static String getManufacturer() {
		String m = Build.MANUFACTURER;
		// An empty or null value becomes the four-character text "null", not a Java null.
		return TextUtils.isEmpty(m) ? "null" : m;
	}

	public static String getModel() {
		String model = Build.MODEL;
		return TextUtils.isEmpty(model) ? "null" : model;
	}

	public static String getOsVersion() {
		String release = Build.VERSION.RELEASE;
		return TextUtils.isEmpty(release) ? "null" : release;
	}

	public static String getOsIncrementalVersion() {
		// Unlike the other getters, this value is returned as is, with no "null" substitution.
		return Build.VERSION.INCREMENTAL;
	}

	@TargetApi(Build.VERSION_CODES.ECLAIR)
	public static String getBluetoothAddress() {
		BluetoothAdapter ba = BluetoothAdapter.getDefaultAdapter();
		if (ba == null)
			return "null";
		String address = ba.getAddress();
		return address == null ? "null" : address;

	}

}
