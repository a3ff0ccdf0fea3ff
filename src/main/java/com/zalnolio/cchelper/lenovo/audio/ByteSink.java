package com.zalnolio.cchelper.lenovo.audio;

/**
 * Receives one byte array per call.
 */
public interface ByteSink {
	public void onData(byte[] data);
}
