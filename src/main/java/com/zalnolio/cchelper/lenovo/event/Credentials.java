package com.zalnolio.cchelper.lenovo.event;

/**
 * There are no setters, so provider and providerIp are fixed at construction, or null if none are given.
 */
public class Credentials {
	private String providerIp;

	private String provider;

	public String getProvider() {
		return provider;
	}
	
	public Credentials() {
		super();
	}

	public Credentials(String provider, String providerIp) {
		super();
		this.provider = provider;
		this.providerIp = providerIp;
	}
	
	

	public String getProviderIp() {
		return providerIp;
	}
}
