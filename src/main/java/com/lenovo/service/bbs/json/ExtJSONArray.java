/*
 * Extends the org.json array so that elements can be read as ExtJSONObject. Each wrapper is built
 * by serializing the element and parsing it again, which gives an independent copy that edits to
 * this array do not reach.
 */
package com.lenovo.service.bbs.json;

import java.util.Collection;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class ExtJSONArray extends JSONArray {

	public ExtJSONArray() {
	}

	public ExtJSONArray(Collection copyFrom) {
		super(copyFrom);
	}

	public ExtJSONArray(JSONTokener readFrom) throws JSONException {
		super(readFrom);
	}

	public ExtJSONArray(String json) throws JSONException {
		super(json);
	}

	public ExtJSONArray(JSONArray jsonArray) throws JSONException {
		// The same string round trip copies another array.
		super(jsonArray.toString());
	}

	public ExtJSONObject getExtJSONObject(int i) throws JSONException {
		JSONObject oJSONObject = getJSONObject(i);
		return new ExtJSONObject(oJSONObject);
	}

	/**
	 * Returns null instead of throwing when the index is out of range or the element is not an
	 * object.
	 */
	public ExtJSONObject optExtJSONObject(int i) {
		ExtJSONObject oExtJSONObject = null;
		JSONObject oJSONObject = optJSONObject(i);
		if (oJSONObject != null) {
			try {
				oExtJSONObject = new ExtJSONObject(oJSONObject);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return oExtJSONObject;

	}
}
