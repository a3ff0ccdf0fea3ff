/* Stand-in for the old Umeng analytics SDK (com.mobclick.android): takes session calls and reports nothing. */
package com.mobclick.android;

import android.content.Context;

public class MobclickAgent {
	public static void onResume(Context context) {
	}

	public static void onPause(Context context) {
	}
}
