package com.zalnolio.cchelper.lenovo.filetransfer;

import android.content.Context;

import com.zalnolio.cchelper.lenovo.CcLog;
import com.zalnolio.cchelper.lenovo.StreamUtils;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;

/**
 * Transport for file browsing and transfer. Subclasses implement the protocol and report back
 * through Listener.
 */
public abstract class Channel {
	protected Listener listener;

	public abstract boolean isConnected();

	public abstract boolean checkRequest(String tag, int offset);

	public abstract void sendChunk(String tag, byte[] data, int offset, long length);

	public abstract void sendError(String tag, short errorCode);

	public abstract void sendStatus(short statusCode);

	public abstract void startWorker();

	public abstract boolean validatePath(String path, String userName);

	public abstract void sendData(String tag, String name, byte[] data,
			int offset, long length);

	public abstract boolean initialize(Context context);

	public abstract void requestDirectory(String path);

	public abstract void requestDelete(String path);

	public abstract void requestRename(String path);

	public abstract void sendOption(String optionName, boolean optionValue);

	public abstract void startTransfer();

	public abstract void stopTransfer();

	public abstract void startService();

	public abstract void disconnect();

	public abstract void notifyPair(String pairName, String pairValue);

	public abstract void requestDownload(String path);

	public abstract void setPaused(boolean pause);

	public abstract void release();

	public abstract boolean checkName(String name);

	/**
	 * Blocks until exactly offset bytes have been read into buffer, starting at index 0. The
	 * buffer must be at least that long. An offset of 0 or less returns true without reading.
	 */
	protected boolean readFully(InputStream input, byte[] buffer, int offset)
			throws IOException {
		int bytesToReceive = offset;
		int readOffset = 0;
		int bytesReceived = 0;

		while (bytesToReceive > 0) {
			bytesReceived = StreamUtils.read(input, buffer,
					readOffset, bytesToReceive);
			CcLog.debug(Thread.currentThread().getName() + ":read byte count->"
					+ bytesReceived);
			// -1 means the stream ended before the count was reached. The partial data is
			// abandoned with an IOException rather than returned.
			if (bytesReceived == -1) {
				throw new IOException(
						"Socket connection is disconnected, return -1.");
			}
			bytesToReceive -= bytesReceived;
			readOffset += bytesReceived;
		}
		return true;
	}

	/**
	 * Passing null removes the current listener.
	 */
	public void setListener(Listener listener) {
		if (this.listener != listener) {
			this.listener = listener;
		}
	}

	/**
	 * Callbacks a channel uses to report listings, received data, status and paired values.
	 */
	public interface Listener {
		void onPathChanged(String path);

		void onPathRemoved(String path);

		void onPathCreated(String path);

		void onPathRenamed(String path);

		void onData(String path, long size, byte[] data);

		void onNamedData(String tag, String path, long size, byte[] data);

		void onNamedList(String path, List<String> fileList);

		void onList(List<String> fileList);

		void onRefresh();

		void onStarted();

		void onFinished();

		void onError();

		void onStatus(String status, short errorCode);

		void onPairCreated(String name, String value);

		void onPairChanged(String name, String value);

	}
}
