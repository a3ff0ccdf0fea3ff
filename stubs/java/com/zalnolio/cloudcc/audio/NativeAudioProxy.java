/*
 * Stand-in for the vendor's native narrow-band voice codec. Frames are 20 ms at 8 kHz: 320 bytes
 * of 16-bit little-endian PCM become 32 bytes, each the top 8 bits of the mean of 5 samples;
 * decoding ramps between those points back to 160 samples.
 */
package com.zalnolio.cloudcc.audio;

public class NativeAudioProxy {

	public int Audio_encode_NB(byte[] pcm, int pcmLen, byte[] out, int outCap) {
		int frames = Math.min(pcmLen / 320, outCap / 32);
		for (int f = 0; f < frames; f++) {
			for (int i = 0; i < 32; i++) {
				int sum = 0;
				for (int k = 0; k < 5; k++) {
					int p = f * 320 + (i * 5 + k) * 2;
					sum += (short) ((pcm[p] & 0xff) | (pcm[p + 1] << 8));
				}
				out[f * 32 + i] = (byte) ((sum / 5) >> 8);
			}
		}
		return frames * 32;
	}

	public int Audio_decode_NB(byte[] in, int inLen, byte[] out, int outLen) {
		int frames = Math.min(inLen / 32, outLen / 320);
		for (int f = 0; f < frames; f++) {
			for (int i = 0; i < 32; i++) {
				int from = in[f * 32 + i] << 8;
				int to = (i < 31 ? in[f * 32 + i + 1] : in[f * 32 + i]) << 8;
				for (int k = 0; k < 5; k++) {
					int s = from + (to - from) * k / 5;
					int p = f * 320 + (i * 5 + k) * 2;
					out[p] = (byte) s;
					out[p + 1] = (byte) (s >> 8);
				}
			}
		}
		return frames * 320;
	}
}
