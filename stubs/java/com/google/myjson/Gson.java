/* Stand-in for the repackaged Gson (com.google.myjson): hands each call on to com.google.gson.Gson. */
package com.google.myjson;

public class Gson {
	private final com.google.gson.Gson gson = new com.google.gson.Gson();

	public String toJson(Object src) {
		return gson.toJson(src);
	}
}
