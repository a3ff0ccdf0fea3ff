package com.zalnolio.cchelper.lenovo;

import java.io.IOException;
import java.io.InputStream;

public class StreamUtils {

	/**
	 * Reads at most len bytes into buffer at off; -1 at the end of the stream.
	 */
	public static int read(InputStream input, byte[] buffer, int off, int len) throws IOException {
		return input.read(buffer, off, len);
	}
}
