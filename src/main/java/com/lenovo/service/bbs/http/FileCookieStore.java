/*
 * Keeps HTTP cookies in a list and mirrors them to a private app file, so they outlast the
 * process. Each addCookie or clear rewrites the whole file through mysaveCookie. getCookies falls
 * back to readCookie whenever the in-memory list is empty and copies the loaded cookies into it.
 * The file holds a JSON array with unquoted keys and single-quoted strings, which the lenient
 * org.json parser accepts. The public methods synchronize on the store, so a change and the file
 * rewrite it triggers happen as one step.
 */
package com.lenovo.service.bbs.http;

import android.content.Context;

import com.lenovo.service.app.LeServiceApplication;
import com.lenovo.service.bbs.json.ExtJSONArray;
import com.lenovo.service.bbs.json.ExtJSONObject;
import com.lenovo.service.bbs.utility.AppUtility;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.client.CookieStore;
import org.apache.http.cookie.Cookie;
import org.apache.http.impl.cookie.BasicClientCookie;
import org.json.JSONException;

/**
 * Cookie store that keeps cookies in memory and rewrites an app-private file after every add or
 * clear. Cookies are matched by name, domain and path.
 */
public class FileCookieStore implements CookieStore {
	/**
	 * Shared by every method here. When it is not empty, getCookies hands this same list object to
	 * callers. The methods here only edit or empty it and never replace it.
	 */
	protected List<Cookie> m_CookieList;

	public FileCookieStore() {
		m_CookieList = new ArrayList<Cookie>();
	}

	@Override
	public synchronized void addCookie(Cookie cookie) {
		// A cookie with the same name, domain and path replaces the stored one
		for (int i = 0; i < m_CookieList.size(); i++) {

			Cookie oCookie = m_CookieList.get(i);
			if (oCookie.getName().equals(cookie.getName())
					&& sameText(oCookie.getDomain(), cookie.getDomain())
					&& sameText(oCookie.getPath(), cookie.getPath())) {
				// Removing and then appending moves a replaced cookie to the end of the list.
				m_CookieList.remove(i);
				break;
			}

		}
		// The loop removes at most the first matching entry, so the list holds one entry per
		// name, domain and path as long as it held no duplicates before.
		m_CookieList.add(cookie);
		// Writes the full list, not only the new cookie, so after a successful write the file
		// matches memory.
		mysaveCookie(m_CookieList);
	}

	@Override
	public synchronized void clear() {
		m_CookieList.clear();
		// Passing null writes an empty array, so a later getCookies has nothing to reload.
		mysaveCookie(null);
	}

	@Override
	public synchronized boolean clearExpired(Date date) {
		return true;
	}

	@Override
	public synchronized List<Cookie> getCookies() {
		List<Cookie> oCookieList = m_CookieList;

		// Load the persisted cookies when nothing is held in memory yet
		if (oCookieList == null || oCookieList.size() == 0) {
			// Runs again on every call while the list stays empty, for example after clear(), when
			// the file reads back as an empty array.
			oCookieList = readCookie();

			for (int i = 0; i < oCookieList.size(); i++) {
				m_CookieList.add(oCookieList.get(i));
			}

			return oCookieList;
		}

		return oCookieList;
	}

	/**
	 * Serializes each cookie as one object; for example, name a'b with value x\y becomes
	 * {version:0,name:'a\'b',value:'x\\y',...}. Only name and value go through escapeQuoted.
	 * Errors opening or writing the file are printed and then swallowed.
	 */
	protected synchronized void mysaveCookie(List<Cookie> p_CookieList) {
		StringBuilder oCookieJSONBuilder = new StringBuilder();
		oCookieJSONBuilder.append("[");
		List<Cookie> oCookieList = p_CookieList;
		for (int i = 0; oCookieList != null && i < oCookieList.size(); i++) {
			Cookie oCookie = oCookieList.get(i);
			if (i > 0) {
				oCookieJSONBuilder.append(", {");
			} else {
				oCookieJSONBuilder.append("{");
			}

			int version = oCookie.getVersion();
			oCookieJSONBuilder.append(String.format("version:%d,", version));

			String name = oCookie.getName();
			oCookieJSONBuilder.append(String.format("name:'%s',", escapeQuoted(name)));

			String value = oCookie.getValue();
			oCookieJSONBuilder.append(String.format("value:'%s',", escapeQuoted(value)));

			String domain = oCookie.getDomain();
			oCookieJSONBuilder.append(String.format("domain:'%s',", domain));

			String path = oCookie.getPath();
			oCookieJSONBuilder.append(String.format("path:'%s',", path));

			String comment = oCookie.getComment();
			oCookieJSONBuilder.append(String.format("comment:'%s',", comment));

			String commentUrl = oCookie.getCommentURL();
			oCookieJSONBuilder.append(String.format("commentUrl:'%s'",
					commentUrl));

			oCookieJSONBuilder.append("}");
		}
		oCookieJSONBuilder.append("]");
		try {
			String cookieString = oCookieJSONBuilder.toString();
			FileOutputStream fos = LeServiceApplication.getContext()
					.openFileOutput(AppUtility.getCookieFileName(),
							Context.MODE_PRIVATE);
			try {
				// Uses the platform default charset, which is also the one the InputStreamReader
				// in readCookie decodes with.
				fos.write(cookieString.getBytes());
			} finally {
				fos.close();
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns an empty list when the file does not exist or its text is not a valid array. If one
	 * element is not an object, the cookies built before it are kept and the rest are skipped.
	 * Only name, value, domain, path and comment are restored, so version and commentUrl stay at
	 * BasicClientCookie's defaults.
	 */
	protected List<Cookie> readCookie() {
		List<Cookie> oCookieList = new ArrayList<Cookie>();
		try {
			FileInputStream fis = LeServiceApplication.getContext()
					.openFileInput(AppUtility.getCookieFileName());
			BufferedReader oReader = new BufferedReader(
					new InputStreamReader(fis));
			String line = "";
			StringBuilder oStringBuilder = new StringBuilder();
			try {
				// readLine drops line breaks, so the lines are joined into one string before
				// parsing.
				while ((line = oReader.readLine()) != null) {
					oStringBuilder.append(line);
				}
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				try {
					oReader.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}

			try {
				ExtJSONArray oCookieArrayJSON = new ExtJSONArray(
						oStringBuilder.toString());
				for (int i = 0; i < oCookieArrayJSON.length(); i++) {
					ExtJSONObject oCookieJSON = oCookieArrayJSON
							.getExtJSONObject(i);
					BasicClientCookie oCookie = new BasicClientCookie(
							oCookieJSON.optString("name"),
							oCookieJSON.optString("value"));
					oCookie.setDomain(oCookieJSON.optString("domain"));
					oCookie.setPath(oCookieJSON.optString("path"));
					oCookie.setComment(oCookieJSON.optString("comment"));
					oCookieList.add(oCookie);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		return oCookieList;
	}

	/**
	 * Null-safe equality: two nulls match, and a null never matches a string.
	 */
	private static boolean sameText(String a, String b) {
		return a == null ? b == null : a.equals(b);
	}

	/**
	 * Backslashes are doubled before quotes are escaped, so the backslash added for a quote is not
	 * doubled again; it's becomes it\'s.
	 */
	private static String escapeQuoted(String s) {
		if (s == null) {
			return null;
		}
		return s.replace("\\", "\\\\").replace("'", "\\'");
	}

}
