package com.zalnolio.cchelper.lenovo.audio;

import com.zalnolio.cchelper.lenovo.CcLog;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

/**
 * Thread-safe FIFO of 32-byte frames holding at most 16. When it is full, the oldest frame is
 * dropped to keep playback latency bounded.
 */
public class AudioQueue {
	private List<byte[]> frames;

	public AudioQueue() {
		frames = Collections.synchronizedList(new LinkedList<byte[]>());
	}

	public void enqueue(byte[] encodedData) {
		if (encodedData == null || encodedData.length == 0) {
			return;
		}
		// split into 32-byte encoded frames
		int end = encodedData.length / 32;
		for (int offset = 0; offset < end; offset++) {
			byte[] buffer = new byte[32];
			System.arraycopy(encodedData, offset * 32, buffer, 0,
					32);

			if (frames.size() >= 16) {
				CcLog.debug("skip received it!!!!");
				try {
					frames.remove(0);// remove first
				} catch (Exception e) {
					e.printStackTrace();
					CcLog.error("mTrackQueue removeFirst Error");
				}
			}
			frames.add(buffer);
		}
	}

	/**
	 * Returns null when the queue is empty.
	 */
	public byte[] dequeue() {
		byte[] data = null;

		if (!frames.isEmpty()) {
			data = frames.remove(0);
		}

		return data;
	}

	public boolean isEmpty() {
		return frames.isEmpty();
	}

	public void clear() {
		frames.clear();
	}
}
