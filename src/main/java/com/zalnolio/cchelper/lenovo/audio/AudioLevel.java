package com.zalnolio.cchelper.lenovo.audio;

public class AudioLevel {

	/**
	 * Defaults to 2. setLevel stores any value without a range check.
	 */
	private int level = 2;

	public int getLevel() {
		return level;
	}

	synchronized public void setLevel(int transport) {
		level = transport;
	}
}
