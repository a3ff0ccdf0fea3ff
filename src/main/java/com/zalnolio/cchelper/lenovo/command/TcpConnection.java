package com.zalnolio.cchelper.lenovo.command;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.zalnolio.cchelper.lenovo.info.DeviceUtil;
import com.zalnolio.cchelper.lenovo.util.HelperUtils;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketException;

/**
 * Command transport over one TCP socket. The socket and both streams are set together only after a
 * full successful connect, and release clears all three together.
 */
public class TcpConnection extends CommandTransport {
	private Socket socket;
	private DataOutputStream outputStream;
	private DataInputStream inputStream;
	private Callback listener;

	public interface Callback {
		public void onCommand(short type, String[] args);

		public void onFileError();
	}

	public void setListener(Callback cb) {
		if (listener == cb) {
			return;
		}

		listener = cb;
	}

	/**
	 * Fields are nulled before anything is closed, so isConnected and the senders see no
	 * connection at once. Close errors are logged and ignored, so calling this twice or before any
	 * connect is harmless.
	 */
	public void release() {
		Log.d("cccs", "TcpConnect release");
		Socket oldSocket = socket;
		DataOutputStream os = outputStream;
		DataInputStream is = inputStream;

		socket = null;
		outputStream = null;
		inputStream = null;

		if (os != null) {
			try {
				os.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		if (is != null) {
			try {
				is.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		if (oldSocket != null) {
			try {
				oldSocket.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	public boolean isConnected() {
		return socket != null && !socket.isClosed() && socket.isConnected();
	}

	public boolean connect(String host) {
		return connectTo(host, 8080);
	}

	/**
	 * Returns false for an empty host or any failed step. Any previous connection is released
	 * first, so a failed attempt leaves no connection at all. The connect waits at most 5000 ms.
	 */
	public boolean connectTo(String host, int port) {
		if (TextUtils.isEmpty(host)) {
			return false;
		}

		boolean success = false;
		release();

		// The socket stays local until every step succeeds. Each failure path closes it, so the
		// fields never hold a half-built connection.
		Socket sock = new Socket();
		InetSocketAddress sa = new InetSocketAddress(host, port);

		try {
			sock.connect(sa, 5000);
		} catch (IOException e) {
			e.printStackTrace();
			if (sock != null) {
				try {
					sock.close();
				} catch (IOException e2) {
					e2.printStackTrace();
				}
			}
			return success;

		}
		try {
			// Disables Nagle batching, so the short 2-byte frames leave without waiting for more
			// data.
			sock.setTcpNoDelay(true);
		} catch (SocketException e1) {
			e1.printStackTrace();
			if (sock != null) {
				try {
					sock.close();
				} catch (IOException e2) {
					e2.printStackTrace();
				}
			}
			return success;
		}

		DataOutputStream os = null;
		try {
			os = new DataOutputStream(sock.getOutputStream());
		} catch (IOException e) {
			e.printStackTrace();
			if (sock != null) {
				try {
					sock.close();
				} catch (IOException e2) {
					e2.printStackTrace();
				}
			}
			return success;
		}

		DataInputStream is = null;
		try {
			is = new DataInputStream(sock.getInputStream());
		} catch (IOException e) {
			e.printStackTrace();

			if (os != null) {
				try {
					os.close();
				} catch (IOException e2) {
					e2.printStackTrace();
				}
			}

			if (sock != null) {

				try {
					sock.close();
				} catch (IOException e2) {
					e2.printStackTrace();
				}
			}
			return success;
		}

		socket = sock;
		outputStream = os;
		inputStream = is;
		success = true;

		return success;
	}

	/**
	 * Sends a 34-byte frame: a 2-byte type, then the guid text in 32 bytes. Longer text is cut to
	 * 32 bytes and shorter text leaves trailing zero bytes. Returns false when not connected or
	 * when the write fails.
	 */
	public boolean sendLogin(Context ctx) {
		boolean success = false;
		if (outputStream != null) {
			String imei = HelperUtils.getDeviceId(ctx);
			String model = DeviceUtil.getModel();
			String mac = DeviceUtil.getBluetoothAddress();
			String guid = HelperUtils.md5Hex(imei + model + mac);

			byte[] toSend = new byte[2 + 32];
			toSend[0] = 0x00;
			toSend[1] = ((byte) 0x93);

			byte[] guidBytes = guid.getBytes();
			if (guidBytes != null) {
				if (guidBytes.length > 32) {
					System.arraycopy(guidBytes, 0, toSend, 2, 32);
				} else {
					System.arraycopy(guidBytes, 0, toSend, 2,
							guidBytes.length);
				}
			}

			try {
				outputStream.write(toSend);
				outputStream.flush();
				success = true;
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return success;
	}

	public void sendHeartbeat() {
		if (outputStream != null) {

			// The frame is written under the stream's lock, so another writer locking the same
			// stream cannot split these 2 bytes.
			synchronized (outputStream) {
				byte[] buf = new byte[2];
				buf[0] = 0x00;
				buf[1] = (byte) 0x99;

				try {
					outputStream.write(buf);
					outputStream.flush();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Sends a 20-byte header, then the file body in 5 KB chunks. The outer type 149 carries size +
	 * 10, which counts the inner 2-byte type and 8-byte length. For example, a 1000-byte file
	 * gives outer length 1010 and inner length 1000. Missing, non-regular or empty files send
	 * nothing and return false.
	 */
	@Override
	public boolean sendZip(String zipPath) {
		boolean success = false;
		Log.d("cccs", "sendFile->" + zipPath);
		if (!TextUtils.isEmpty(zipPath)) {
			File file = new File(zipPath);
			if (file.exists() && file.isFile()) {
				int size = (int) file.length();
				if (size >= 1) {
					// send header first
					byte[] fileInfo = new byte[20];
					byte[] typeBytes = HelperUtils
							.shortToBytes((short) 149);
					System.arraycopy(typeBytes, 0, fileInfo, 0, 2);

					byte[] lengthBytes = HelperUtils.longToBytes(size + 10);
					System.arraycopy(lengthBytes, 0, fileInfo, 2, 8);

					typeBytes = HelperUtils.shortToBytes((short) 167);
					System.arraycopy(typeBytes, 0, fileInfo, 10, 2);

					lengthBytes = HelperUtils.longToBytes(size);
					System.arraycopy(lengthBytes, 0, fileInfo, 12, 8);

					if (outputStream != null) {
						try {
							outputStream.write(fileInfo);
						} catch (IOException e) {
							e.printStackTrace();
							if (listener != null) {
								listener.onFileError();
							}
							return success;
						}
					}

					FileInputStream fis = null;
					try {
						fis = new FileInputStream(file);
						final int kBufferLength = 1024 * 5;
						byte[] buf = new byte[kBufferLength];

						int totalSent = 0;
						while (true) {
							int len = fis.read(buf);
							if (len == -1) {
								break;
							}

							if (outputStream != null) {
								outputStream.write(buf, 0, len);
								outputStream.flush();
							}
							totalSent += len;
						}

						// The size was taken before reading, so a file that changes length while
						// being sent is not reported as success.
						if (totalSent != size) {
							onFileIncomplete();
						} else {
							success = true;
						}
					} catch (FileNotFoundException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
						if (listener != null) {
							listener.onFileError();
						}
					} finally {
						if (fis != null) {
							try {
								fis.close();
							} catch (IOException e) {
								e.printStackTrace();
							}
						}
					}
				}
			}

		}
		return success;
	}

	private void onFileIncomplete() {
		if (listener != null) {
			listener.onFileError();
		}
	}

	/**
	 * Blocks until a 2-byte type arrives. Returns false only when not connected or the read fails.
	 * Unknown types are consumed and still return true.
	 */
	@Override
	public boolean receiveCommand() {
		boolean received = false;
		if (inputStream != null) {

			byte raw[] = new byte[2];

			try {
				raw[0] = inputStream.readByte();
				raw[1] = inputStream.readByte();
			} catch (IOException e) {
				e.printStackTrace();
				return received;
			}

			switch (HelperUtils.readShort(raw, 0)) {
			// Type 166 is followed by a fixed 256-byte payload. The other handled types carry no
			// payload.
			case 166: {
				Log.d("cccs", "Get command.....");
				final int DEFAULT_CMD_LEN = 256;
				int offset = 0;
				byte cmdBuf[] = new byte[DEFAULT_CMD_LEN];
				// read may return fewer bytes than asked, so it loops until all 256 bytes are in.
				while (offset < DEFAULT_CMD_LEN) {
					try {
						int n = inputStream.read(cmdBuf, offset, DEFAULT_CMD_LEN
								- offset);
						if (n == -1) {
							// stream ended before the full command arrived
							return received;
						}

						offset += n;
					} catch (IOException e) {
						e.printStackTrace();
						// On a read error, the bytes received so far are still delivered. The
						// unread tail stays zero.
						break;
					}
				}

				String cmdStr = new String(cmdBuf);
				cmdStr = cmdStr.trim();

				if (listener != null) {
					listener.onCommand((short) 166, new String[] { cmdStr });
				}
				break;
			}
			case 148: {
				if (listener != null) {
					listener.onCommand((short) 148, null);
				}
				break;
			}
			case 152: {
				if (listener != null) {
					listener.onCommand((short) 152, null);
				}
				break;
			}
			case 168: {
				if (listener != null) {
					listener.onCommand((short) 168, null);
				}
				break;
			}
			default:
				break;

			}

			received = true;
		}
		return received;
	}
}
