package com.lenovo.service.data;

import android.app.Activity;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;

/**
 * Reads images that were saved to files.
 */
public class AsyncImageLoaderByPath {
	public AsyncImageLoaderByPath(Activity activity) {
	}

	/**
	 * Returns the file's bytes, or an empty array when it cannot be read.
	 */
	public static byte[] decodeBitmap(String filePath) {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		try {
			FileInputStream fis = new FileInputStream(filePath);
			byte[] buf = new byte[8192];
			int n;
			while ((n = fis.read(buf)) != -1) {
				bos.write(buf, 0, n);
			}
			fis.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return bos.toByteArray();
	}
}
