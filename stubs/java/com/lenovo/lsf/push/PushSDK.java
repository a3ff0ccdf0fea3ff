/* Stand-in for the Lenovo push SDK: keeps each registration (sid -> receiver class name) in the
 * shared preferences "lsf_push"; it delivers no messages. */
package com.lenovo.lsf.push;

import android.content.Context;
import android.content.Intent;

public class PushSDK {
	private static final String PREFS = "lsf_push";

	public static void register(Context context, Intent intent) {
		context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit()
				.putString(intent.getStringExtra("sid"), intent.getStringExtra("receiver_name"))
				.commit();
	}

	public static void unregister(Context context, Intent intent) {
		context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit()
				.remove(intent.getStringExtra("sid")).commit();
	}
}
