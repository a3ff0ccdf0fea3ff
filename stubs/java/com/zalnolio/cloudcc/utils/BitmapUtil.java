/*
 * Stand-in for the vendor's native frame diff. Splits the screen into 4 horizontal bands and gives,
 * per band, the rectangle holding every pixel that changed (left, top, right, bottom, with right
 * and bottom one past the last changed pixel), or right = bottom = -1 when nothing changed. The
 * current frame then becomes the baseline in prev.
 */
package com.zalnolio.cloudcc.utils;

public class BitmapUtil {

	public static void compimage(int[] prev, int[] cur, int width, int height, int rowPixels,
			int[] out) {
		int band = (height + 3) / 4;
		for (int b = 0; b < 4; b++) {
			int left = width, top = height, right = -1, bottom = -1;
			for (int y = b * band; y < Math.min(height, (b + 1) * band); y++) {
				for (int x = 0; x < width; x++) {
					int i = y * rowPixels + x;
					if (prev[i] != cur[i]) {
						left = Math.min(left, x);
						top = Math.min(top, y);
						right = Math.max(right, x + 1);
						bottom = Math.max(bottom, y + 1);
					}
				}
			}
			out[b * 4] = right < 0 ? -1 : left;
			out[b * 4 + 1] = right < 0 ? -1 : top;
			out[b * 4 + 2] = right;
			out[b * 4 + 3] = bottom;
		}
		System.arraycopy(cur, 0, prev, 0, Math.min(prev.length, cur.length));
	}
}
