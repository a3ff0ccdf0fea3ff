/* Stand-in for the Lenovo reaper analytics SDK: takes the app's screen and event tracking and reports nothing. */
package com.lenovo.lps.reaper.sdk;

import android.app.Activity;
import android.content.Context;

public class AnalyticsTracker {
	private static final AnalyticsTracker instance = new AnalyticsTracker();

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
	}
}
