/*
 * Hands out a newly configured HTTP client on each call, while all of them share one cookie store,
 * so cookies set by one request are sent by later ones. Whichever of getHttpClient or
 * getCookieStore runs first creates the store lazily.
 */
package com.lenovo.service.bbs.http;

import org.apache.http.client.CookieStore;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;

public class HttpRequestClient {
	private static FileCookieStore m_CookieStore = null;

	public static synchronized DefaultHttpClient getHttpClient() {

		if (m_CookieStore == null) {
			m_CookieStore = new FileCookieStore();
		}
		HttpParams params = new BasicHttpParams();
		HttpProtocolParams.setUserAgent(params, "PelsavexBrowser");
		// Connect and read timeouts are both 5000 ms. A connect timeout makes HttpRequest.send
		// return null.
		HttpConnectionParams.setConnectionTimeout(params, 5000);
		HttpConnectionParams.setSoTimeout(params, 5000);

		DefaultHttpClient client = new DefaultHttpClient(params);
		client.setCookieStore(m_CookieStore);
		return client;
	}

	public static synchronized CookieStore getCookieStore() {
		if (m_CookieStore == null) {
			m_CookieStore = new FileCookieStore();
		}
		return m_CookieStore;
	}

	public static void setCookieStore(FileCookieStore p_CookieStore) {
		HttpRequestClient.m_CookieStore = p_CookieStore;
	}

	public static void clearCookieStore() {
		if (m_CookieStore != null) {
			m_CookieStore.clear();
		}
	}

}
