package com.zalnolio.cchelper.lenovo.filetransfer;

import android.content.Context;
import android.text.TextUtils;

import com.zalnolio.cchelper.lenovo.CcLog;
import com.zalnolio.cchelper.lenovo.util.HelperUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * The file-transfer link, to the server (port 8080) or to a peer the server names. Every message is
 * a 2-byte type, a 4-byte length and a body that starts with a 32-byte tag: the peer's puuid, or
 * zeros on the server link. Client: login 0x0B01 (device fingerprint), peer login 0x0B02 (muuid),
 * directory listing 0x0B03, upload answer 0x0B04 (1 byte), file data 0x0B05 (name length, name,
 * 8-byte remaining, data), status 0x0B06 (2 bytes). Server or peer: login result 0x0B81 (2 bytes),
 * browse 0x0B82 (name: "." refresh, ".." up, else enter), upload request 0x0B83 (names, one per
 * line), download request 0x0B84 (name), file data 0x0B05, cancel 0x0B86.
 */
public class FileTransferClient extends Channel {
	private Socket socket;
	private InputStream input;
	private OutputStream output;

	@Override
	public boolean isConnected() {
		Socket s = socket;
		return s != null && s.isConnected() && !s.isClosed();
	}

	private boolean open(String host, int port) {
		disconnect();
		Socket s = new Socket();
		try {
			s.connect(new InetSocketAddress(host, port), 5000);
			input = s.getInputStream();
			output = s.getOutputStream();
			socket = s;
			return true;
		} catch (IOException e) {
			CcLog.error("file transfer connect failed " + e.getMessage());
			try {
				s.close();
			} catch (IOException e1) {
			}
			return false;
		}
	}

	private boolean send(int type, String tag, byte[]... parts) {
		OutputStream out = output;
		if (out == null) {
			return false;
		}
		int length = 32;
		for (byte[] part : parts) {
			length += part.length;
		}
		synchronized (out) {
			try {
				out.write(HelperUtils.shortToBytes((short) type));
				out.write(HelperUtils.intToBytes(length));
				out.write(HelperUtils.toPaddedBytes(tag, 32), 0, 32);
				for (byte[] part : parts) {
					out.write(part);
				}
				out.flush();
				return true;
			} catch (IOException e) {
				CcLog.error("file transfer send failed " + e.getMessage());
				return false;
			}
		}
	}

	private void sendListing(String tag, byte[] listing) {
		send(0x0B03, tag, listing == null ? new byte[0] : listing);
	}

	private void sendFile(String tag, String name, byte[] data, int length, long remaining) {
		byte[] nameBytes = name.getBytes();
		send(0x0B05, tag, HelperUtils.intToBytes(nameBytes.length), nameBytes,
				HelperUtils.longToBytes(remaining), Arrays.copyOf(data, length));
	}

	@Override
	public boolean openServerLink(String host) {
		return open(host, 8080);
	}

	@Override
	public boolean sendLogin(Context context) {
		return send(0x0B01, "", HelperUtils.toPaddedBytes(HelperUtils.getDeviceFingerprint(context), 32));
	}

	@Override
	public boolean openPeerLink(String host, int port) {
		return open(host, port);
	}

	@Override
	public boolean sendPeerLogin(String puuid, String muuid) {
		return send(0x0B02, puuid, HelperUtils.toPaddedBytes(muuid, 32));
	}

	@Override
	public void sendRootListing() {
		sendListing("", FileBrowser.getInstance().getRootListing());
	}

	@Override
	public void sendCurrentListing() {
		sendListing("", FileBrowser.getInstance().refreshCurrent());
	}

	@Override
	public void sendParentListing() {
		sendListing("", FileBrowser.getInstance().navigateUpAndList());
	}

	@Override
	public void sendSubdirectoryListing(String directoryName) {
		sendListing("", FileBrowser.getInstance().enterDirectoryAndList(directoryName));
	}

	@Override
	public void sendRootListingTo(String puuid) {
		sendListing(puuid, FileBrowser.getInstance().getRootListing());
	}

	@Override
	public void sendCurrentListingTo(String puuid) {
		sendListing(puuid, FileBrowser.getInstance().refreshCurrent());
	}

	@Override
	public void sendParentListingTo(String puuid) {
		sendListing(puuid, FileBrowser.getInstance().navigateUpAndList());
	}

	@Override
	public void sendSubdirectoryListingTo(String puuid, String directoryName) {
		sendListing(puuid, FileBrowser.getInstance().enterDirectoryAndList(directoryName));
	}

	@Override
	public void sendUploadAnswer(boolean accepted) {
		send(0x0B04, "", new byte[] { (byte) (accepted ? 1 : 0) });
	}

	@Override
	public void sendUploadAnswerTo(String puuid, boolean accepted) {
		send(0x0B04, puuid, new byte[] { (byte) (accepted ? 1 : 0) });
	}

	@Override
	public void sendChunk(String fileName, byte[] data, int length, long remaining) {
		sendFile("", fileName, data, length, remaining);
	}

	@Override
	public void sendData(String puuid, String fileName, byte[] data, int length, long remaining) {
		sendFile(puuid, fileName, data, length, remaining);
	}

	@Override
	public void sendStatus(short statusCode) {
		send(0x0B06, "", HelperUtils.shortToBytes(statusCode));
	}

	@Override
	public void sendStatusTo(String puuid, short statusCode) {
		send(0x0B06, puuid, HelperUtils.shortToBytes(statusCode));
	}

	/**
	 * Reads and handles one message; a broken link reports onDisconnected.
	 */
	@Override
	public void receiveMessage() {
		InputStream in = input;
		if (in == null) {
			try {
				Thread.sleep(100);
			} catch (InterruptedException e) {
			}
			return;
		}
		try {
			byte[] head = new byte[6 + 32];
			readFully(in, head, head.length);
			int type = HelperUtils.readShort(head, 0);
			byte[] body = new byte[HelperUtils.readInt(head, 2) - 32];
			readFully(in, body, body.length);
			dispatch(type, new String(head, 6, 32).trim(), body);
		} catch (IOException e) {
			if (in == input) {
				disconnect();
				if (listener != null) {
					listener.onDisconnected();
				}
			}
		}
	}

	private void dispatch(int type, String tag, byte[] body) {
		Listener l = listener;
		if (l == null) {
			return;
		}
		boolean peer = !TextUtils.isEmpty(tag);
		String text = new String(body).trim();
		switch (type) {
		case 0x0B81:
			short result = HelperUtils.readShort(body, 0);
			if (peer) {
				l.onPeerLoginResult(tag, result);
			} else if (result == 1) {
				l.onLoginSucceeded();
			} else {
				l.onLoginFailed();
			}
			break;
		case 0x0B82:
			if (peer) {
				l.onPeerBrowseRequest(tag, text);
			} else {
				l.onBrowseRequest(text);
			}
			break;
		case 0x0B83:
			ArrayList<String> files = new ArrayList<String>(Arrays.asList(text.split("\n")));
			if (peer) {
				l.onPeerUploadRequest(tag, files);
			} else {
				l.onUploadRequest(files);
			}
			break;
		case 0x0B84:
			if (peer) {
				l.onPeerDownloadRequest(tag, text);
			} else {
				l.onDownloadRequest(text);
			}
			break;
		case 0x0B05:
			int nameLength = HelperUtils.readInt(body, 0);
			String name = new String(body, 4, nameLength);
			long remaining = HelperUtils.readLong(Arrays.copyOfRange(body, 4 + nameLength, 12 + nameLength));
			byte[] data = Arrays.copyOfRange(body, 12 + nameLength, body.length);
			if (peer) {
				l.onPeerData(tag, name, remaining, data);
			} else {
				l.onData(name, remaining, data);
			}
			break;
		case 0x0B86:
			if (peer) {
				l.onPeerCancelled(tag);
			} else {
				l.onCancelled();
			}
			break;
		default:
			CcLog.error("unknown file transfer message " + type);
			break;
		}
	}

	@Override
	public void disconnect() {
		Socket s = socket;
		socket = null;
		input = null;
		output = null;
		if (s != null) {
			try {
				s.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void release() {
		disconnect();
	}
}
