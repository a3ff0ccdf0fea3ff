/*
 * Turns an intent-scheme URI string into an Intent, returning null and printing the stack trace
 * when parsing fails.
 */
package com.pelsavex.framework.utility;

import android.content.Intent;

public class IntentHelper {
	public static Intent getIntent(String p_Uri) {
		Intent oIntent = null;
		try {
			oIntent = Intent.parseUri(p_Uri, Intent.URI_INTENT_SCHEME);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return oIntent;
	}
}
