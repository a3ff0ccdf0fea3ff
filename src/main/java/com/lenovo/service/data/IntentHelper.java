/*
 * Builds Intents from intent-scheme URI strings, returning null when parsing fails, or returns an
 * empty Intent.
 */
package com.lenovo.service.data;

import android.content.Intent;

/**
 * IntentHelper
 * 封装意图操作
 */
public class IntentHelper {

	// 根据意图uri字符串构建意图对象
	public static Intent getIntent(String uri) {
		Intent intent = null;
		try {
			intent = Intent.parseUri(uri, Intent.URI_INTENT_SCHEME);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return intent;
	}
	
	// 构建空意图对象
	public static Intent getIntent() {
		return new Intent();
	}
}
