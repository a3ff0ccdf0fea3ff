/*
 * Encrypts byte arrays with AES in CBC mode without padding, using the key string's
 * default-charset bytes and an IV field rebuilt on each call, after zero-extending the input to
 * whole blocks. It also builds arrays of pseudo-random bytes.
 */
package com.zalnolio.cchelper.lenovo.util;

import android.annotation.SuppressLint;

import java.util.Random;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

@SuppressLint("TrulyRandom")
public class AesCipher {

	private String key = "AES_KEY_16_BYTES";
	private byte[] iv = null;

	public byte[] randomBytes(int length) {
		byte[] randomBytes = null;

		// A zero or negative length gives null rather than an empty array.
		if (length > 0) {
			randomBytes = new byte[length];
			Random random = new Random();
			for (int i = 0; i < length; i++) {
				byte randomByte = (byte) (random.nextInt(256));
				randomBytes[i] = (byte) (randomByte & 0xFF);
			}
		}

		return randomBytes;
	}

	@SuppressLint("TrulyRandom")
	public byte[] encrypt(byte[] content) {
		byte[] result = null;
		try {
			Cipher cipher = Cipher.getInstance("AES/CBC/NoPadding");

			int blockSize = cipher.getBlockSize();

			// zero IV
			iv = new byte[blockSize];

			// NoPadding requires the input to be a multiple of the block size,
			// so the plain text is zero-padded up to it
			int plainTextLength = content.length;
			if (plainTextLength % blockSize != 0) {
				// Rounds up to a block multiple: with AES's 16-byte block, 20 bytes become 20 +
				// (16 - 4) = 32, and the last 12 bytes are left zero.
				plainTextLength += blockSize - plainTextLength % blockSize;
			}
			byte[] plainText = new byte[plainTextLength];

			System.arraycopy(content, 0, plainText, 0, content.length);
			SecretKeySpec keySpec = new SecretKeySpec(key.getBytes(), "AES");
			cipher.init(Cipher.ENCRYPT_MODE, keySpec, new IvParameterSpec(iv));

			result = cipher.doFinal(plainText);

		} catch (Exception e) {
			// A null content or any cipher failure ends here, so the caller gets null.
			System.out.println(e.toString());
		}

		return result;
	}

}
