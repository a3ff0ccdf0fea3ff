/*
 * Extends the org.json object with accessors that return the ExtJSON wrapper types and with text
 * values turned into Spanned through SpannedBuilder. Nested objects and arrays are copied by
 * serializing and reparsing, so results are detached from this object. Spanned results are cached
 * per key in a lazily created map. getSpanned and optSpanned share that map, so the first value
 * built for a key is reused by both.
 */
package com.lenovo.service.bbs.json;

import android.text.Spanned;

import com.lenovo.service.bbs.spanned.SpannedBuilder;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ExtJSONObject extends JSONObject {
	protected HashMap<String, Spanned> m_SpannedHash;

	public ExtJSONObject() {
	}

	public ExtJSONObject(String p_JSON) throws JSONException {
		super(p_JSON);
	}

	public ExtJSONObject(JSONObject p_JSONObject) throws JSONException {
		super(p_JSONObject.toString());
	}

	/**
	 * Throws when the key is missing. If optSpanned has already cached that key, the cached value
	 * is returned instead.
	 */
	public Spanned getSpanned(String name) throws JSONException {
		Spanned oSpanned = getSpannedCache(name);
		if (oSpanned == null) {
			String content = getString(name);
			oSpanned = buildSpanned(content);
			addSpannedCache(name, oSpanned);
		}
		return oSpanned;
	}

	/**
	 * A missing key yields optString's empty string, and the Spanned built from it is cached under
	 * that key.
	 */
	public Spanned optSpanned(String name) {
		Spanned oSpanned = getSpannedCache(name);
		if (oSpanned == null) {
			String content = optString(name);
			oSpanned = buildSpanned(content);
			addSpannedCache(name, oSpanned);
		}
		return oSpanned;
	}

	public ExtJSONObject getExtJSONObject(String name) throws JSONException {
		JSONObject oJSONObject = getJSONObject(name);
		ExtJSONObject oExtJSONObject = new ExtJSONObject(oJSONObject);
		return oExtJSONObject;
	}

	/**
	 * A null name returns null without a lookup.
	 */
	public ExtJSONObject optExtJSONObject(String name) {
		ExtJSONObject oExtJSONObject = null;
		if (name != null) {
			JSONObject oJSONObject = optJSONObject(name);
			if (oJSONObject != null) {
				try {
					oExtJSONObject = new ExtJSONObject(oJSONObject);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
		return oExtJSONObject;

	}

	public ExtJSONArray getExtJSONArray(String name) throws JSONException {
		JSONArray oJSONArray = getJSONArray(name);
		return new ExtJSONArray(oJSONArray);
	}

	public ExtJSONArray optExtJSONArray(String name) {
		JSONArray oJSONArray = optJSONArray(name);
		ExtJSONArray oExtJSONArray = null;
		if (oJSONArray != null) {
			try {
				oExtJSONArray = new ExtJSONArray(oJSONArray);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return oExtJSONArray;

	}

	protected Spanned buildSpanned(String p_Content) {
		return SpannedBuilder.fromString(p_Content);
	}

	/**
	 * The cache is keyed only by name, so putting a new value for that key leaves the earlier
	 * Spanned in place.
	 */
	protected Spanned getSpannedCache(String p_Name) {
		HashMap<String, Spanned> oSpannedHash = getSpannedHash();
		if (oSpannedHash.containsKey(p_Name)) {
			return oSpannedHash.get(p_Name);
		}
		return null;
	}

	protected void addSpannedCache(String p_Name, Spanned p_Spanned) {
		HashMap<String, Spanned> oSpannedHash = getSpannedHash();
		oSpannedHash.put(p_Name, p_Spanned);
	}

	protected HashMap<String, Spanned> getSpannedHash() {
		if (m_SpannedHash == null) {
			m_SpannedHash = new HashMap<String, Spanned>();
		}
		return m_SpannedHash;
	}

}
