/*
 * Builds Intents, either parsed from an intent-scheme URI string, giving null when parsing throws,
 * or empty.
 */
package com.lenovo.service.bbs.utility;

import android.content.Intent;

public class IntentHelper {
	public static Intent getIntent(String p_Uri)
	{
		Intent oIntent;
		try {
			oIntent = Intent.parseUri(p_Uri, Intent.URI_INTENT_SCHEME);
		}
		catch(Exception ex) {
			ex.printStackTrace();
			oIntent = null;
		}
		return oIntent;
	}
	
	public static Intent getIntent()
	{
		return new Intent();
	}
}
