package com.zalnolio.cchelper.lenovo;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import com.zalnolio.cchelper.lenovo.util.HelperUtils;

/**
 * A TCP client whose messages start with a 2-byte type. Status codes given to onStatusChanged:
 * 0 connected, 1 connection broken, 2 connect failed.
 */
public abstract class SocketClient {
	protected boolean released = true;
	private Socket socket;
	private InputStream input;
	private OutputStream output;
	private final ExecutorService sender = Executors.newSingleThreadExecutor(new ThreadFactory() {
		@Override
		public Thread newThread(Runnable r) {
			Thread t = new Thread(r, "SocketSend");
			t.setDaemon(true);
			return t;
		}
	});

	/**
	 * Connects on its own thread and reports the result through onStatusChanged.
	 */
	public void connect(final String host, final int port) {
		close();
		released = false;
		new Thread(new Runnable() {
			@Override
			public void run() {
				Socket s = new Socket();
				try {
					s.connect(new InetSocketAddress(host, port), 5000);
					s.setTcpNoDelay(true);
					synchronized (SocketClient.this) {
						socket = s;
						input = s.getInputStream();
						output = s.getOutputStream();
					}
				} catch (Exception e) {
					CcLog.error("connect " + host + ":" + port + " failed " + e.getMessage());
					try {
						s.close();
					} catch (IOException e1) {
					}
					onStatusChanged(2);
					return;
				}
				onStatusChanged(0);
			}
		}, "SocketConnect").start();
	}

	public synchronized void close() {
		released = true;
		if (socket != null) {
			try {
				socket.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		socket = null;
		input = null;
		output = null;
	}

	public synchronized boolean isConnected() {
		return socket != null && socket.isConnected() && !socket.isClosed();
	}

	/**
	 * Queues data for the sender thread, so any thread (the main one too) may send.
	 */
	protected void sendBytes(final byte[] data) {
		final OutputStream out;
		synchronized (this) {
			out = output;
		}
		if (out == null || data == null || data.length == 0) {
			return;
		}
		sender.execute(new Runnable() {
			@Override
			public void run() {
				try {
					out.write(data);
					out.flush();
				} catch (IOException e) {
					CcLog.error("send failed " + e.getMessage());
				}
			}
		});
	}

	/**
	 * Reads one message; a closed or broken stream reports status 1 (unless closed on purpose) and
	 * ends the receive thread.
	 */
	public void receiveCommand() throws IOException {
		InputStream in;
		synchronized (this) {
			in = input;
		}
		boolean ok = false;
		try {
			ok = in != null && handleStream(in);
		} finally {
			if (!ok && !released) {
				onStatusChanged(1);
			}
		}
		if (!ok) {
			throw new IOException("connection closed");
		}
	}

	/**
	 * Blocks until len bytes are in buffer; false when the stream ends first.
	 */
	protected boolean readFully(InputStream stream, byte[] buffer, int len) throws IOException {
		int offset = 0;
		while (offset < len) {
			int n = stream.read(buffer, offset, len - offset);
			if (n == -1) {
				return false;
			}
			offset += n;
		}
		return true;
	}

	/**
	 * Skips a message of unknown type: a 4-byte length, then that many bytes.
	 */
	protected void handleUnknownType(InputStream stream) throws IOException {
		byte[] lengthBytes = new byte[4];
		if (!readFully(stream, lengthBytes, 4)) {
			throw new IOException("connection closed");
		}
		int length = HelperUtils.readInt(lengthBytes, 0);
		byte[] chunk = new byte[1024];
		while (length > 0) {
			int n = Math.min(length, chunk.length);
			if (!readFully(stream, chunk, n)) {
				throw new IOException("connection closed");
			}
			length -= n;
		}
	}

	protected abstract boolean handleStream(InputStream stream) throws IOException;

	protected abstract void onStatusChanged(int status);
}
