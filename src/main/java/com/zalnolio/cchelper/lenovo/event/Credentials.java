package com.zalnolio.cchelper.lenovo.event;

/**
 * There are no setters, so provider and key are fixed at construction, or null if none are given.
 */
public class Credentials {
	private String key;

	private String provider;

	public String getProvider() {
		return provider;
	}
	
	public Credentials() {
		super();
	}

	public Credentials(String provider, String key) {
		super();
		this.provider = provider;
		this.key = key;
	}
	
	

	public String getKey() {
		return key;
	}
}
