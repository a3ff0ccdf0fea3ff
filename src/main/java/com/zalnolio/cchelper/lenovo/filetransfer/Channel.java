/*
 * Abstract transport between this device and a server or a peer. Subclasses open links, log in,
 * and send file chunks, status codes, directory listings and upload answers; what arrives is
 * reported through a Listener. Many send methods come in two forms, one addressed to a peer by
 * puuid and one without. readFully is the shared helper for taking a fixed-size block off an input
 * stream. setListener installs the one callback receiver kept in listener.
 */
package com.zalnolio.cchelper.lenovo.filetransfer;

import android.content.Context;

import com.zalnolio.cchelper.lenovo.CcLog;
import com.zalnolio.cchelper.lenovo.StreamUtils;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;

public abstract class Channel {
	/**
	 * The single callback receiver, null until setListener is called.
	 */
	protected Listener listener;

	public abstract boolean isConnected();

	public abstract boolean openPeerLink(String host, int port);

	public abstract void sendChunk(String fileName, byte[] data, int length, long remaining);

	public abstract void sendStatusTo(String puuid, short statusCode);

	public abstract void sendStatus(short statusCode);

	public abstract void sendParentListing();

	public abstract boolean sendPeerLogin(String puuid, String muuid);

	public abstract void sendData(String puuid, String fileName, byte[] data,
			int length, long remaining);

	public abstract boolean sendLogin(Context context);

	public abstract void sendRootListingTo(String puuid);

	public abstract void sendSubdirectoryListing(String directoryName);

	public abstract void sendCurrentListingTo(String puuid);

	public abstract void sendUploadAnswerTo(String puuid, boolean accepted);

	public abstract void sendRootListing();

	public abstract void sendCurrentListing();

	public abstract void receiveMessage();

	public abstract void disconnect();

	public abstract void sendSubdirectoryListingTo(String puuid, String directoryName);

	public abstract void sendParentListingTo(String puuid);

	public abstract void sendUploadAnswer(boolean accepted);

	public abstract void release();

	public abstract boolean openServerLink(String host);

	/**
	 * Blocks until exactly length bytes have been read into buffer, starting at index 0. The
	 * buffer must be at least that long. A length of 0 or less returns true without reading.
	 */
	protected boolean readFully(InputStream input, byte[] buffer, int length)
			throws IOException {
		int bytesToReceive = length;
		int readOffset = 0;
		int bytesReceived = 0;

		// Example: length 100 with reads of 60 then 40 moves readOffset from 0 to 60 to 100 and
		// ends the loop. A read of 0 bytes leaves both counters unchanged, and the loop tries
		// again.
		while (bytesToReceive > 0) {
			bytesReceived = StreamUtils.read(input, buffer,
					readOffset, bytesToReceive);
			CcLog.debug(Thread.currentThread().getName() + ":read byte count->"
					+ bytesReceived);
			// An end of stream before all length bytes arrive becomes an IOException, so a partly
			// filled buffer is never reported as success.
			if (bytesReceived == -1) {
				throw new IOException(
						"Socket connection is disconnected, return -1.");
			}
			bytesToReceive -= bytesReceived;
			readOffset += bytesReceived;
		}
		return true;
	}

	public void setListener(Listener listener) {
		// Setting the same listener again changes nothing, and passing null clears it.
		if (this.listener != listener) {
			this.listener = listener;
		}
	}

	/**
	 * Callbacks a channel uses to report login results, requests, received data and disconnects.
	 */
	public interface Listener {
		void onBrowseRequest(String name);

		void onPeerCancelled(String puuid);

		void onPathCreated(String path);

		void onDownloadRequest(String fileName);

		void onData(String fileName, long remaining, byte[] data);

		void onPeerData(String puuid, String fileName, long remaining, byte[] data);

		void onPeerUploadRequest(String puuid, List<String> fileList);

		void onUploadRequest(List<String> fileList);

		void onDisconnected();

		void onLoginSucceeded();

		void onCancelled();

		void onLoginFailed();

		void onPeerLoginResult(String puuid, short result);

		void onPeerBrowseRequest(String puuid, String name);

		void onPeerDownloadRequest(String puuid, String fileName);

	}
}
