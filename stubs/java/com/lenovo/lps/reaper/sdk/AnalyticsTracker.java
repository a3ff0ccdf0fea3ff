/* Stand-in for the Lenovo reaper analytics SDK: takes the app's screen and event tracking, reports nothing, keeps the last event ("event/label") for tests. */
package com.lenovo.lps.reaper.sdk;

import android.app.Activity;
import android.content.Context;

public class AnalyticsTracker {
	private static final AnalyticsTracker instance = new AnalyticsTracker();
	public static String lastEvent;

	public static AnalyticsTracker getInstance() {
		return instance;
	}

	public void smartInitialize(Context context) {
	}

	public void unInitialize(boolean flag) {
	}

	public void trackResume(Activity activity) {
	}

	public void trackPause(Activity activity) {
	}

	public void trackPageResume(String page) {
	}

	public void trackPagePause(String page) {
	}

	public void trackEvent(String event, String label) {
		lastEvent = event + "/" + label;
	}
}
