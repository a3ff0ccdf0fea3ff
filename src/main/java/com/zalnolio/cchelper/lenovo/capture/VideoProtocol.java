package com.zalnolio.cchelper.lenovo.capture;

import com.zalnolio.cchelper.lenovo.CcLog;
import com.zalnolio.cchelper.lenovo.SocketClient;
import com.zalnolio.cchelper.lenovo.util.HelperUtils;

import java.io.IOException;
import java.io.InputStream;

/**
 * The screen-share link to the server, framed like the session link: 2-byte type, 4-byte length,
 * body. Client: login 0x0C04, screen size 0x0C07, JPEG block 0x0C08. Server: login result 0x0C05
 * (2-byte result, 1 = ok), frame request 0x0C06 (1 byte, 1 = share accepted).
 */
public class VideoProtocol extends SocketClient {
	private final VideoManager manager;
	private byte[] login;

	VideoProtocol(VideoManager manager) {
		this.manager = manager;
	}

	void connectVideo(String serverIp, String deviceId, int arg, int scheme, int osType,
			int graphicScale, int maxSize) {
		login = new byte[6 + 44];
		put(login, 0, 0x0C04, 44);
		System.arraycopy(HelperUtils.toPaddedBytes(deviceId, 32), 0, login, 6, 32);
		System.arraycopy(HelperUtils.shortToBytes((short) arg), 0, login, 38, 2);
		System.arraycopy(HelperUtils.shortToBytes((short) scheme), 0, login, 40, 2);
		System.arraycopy(HelperUtils.shortToBytes((short) osType), 0, login, 42, 2);
		System.arraycopy(HelperUtils.shortToBytes((short) graphicScale), 0, login, 44, 2);
		System.arraycopy(HelperUtils.intToBytes(maxSize), 0, login, 46, 4);
		connect(serverIp, 8080);
	}

	public void sendScreenSize(int w, int h, int baseLevel) {
		byte[] data = new byte[6 + 8];
		put(data, 0, 0x0C07, 8);
		System.arraycopy(HelperUtils.shortToBytes((short) w), 0, data, 6, 2);
		System.arraycopy(HelperUtils.shortToBytes((short) h), 0, data, 8, 2);
		System.arraycopy(HelperUtils.intToBytes(baseLevel), 0, data, 10, 4);
		sendBytes(data);
	}

	public void sendFrame(byte[] jpeg, int headerOffset, short x, short y, short w, short h,
			int blockId, int blockMaxId, int quality, boolean needJpegHead) {
		int bodyLength = 16 + jpeg.length;
		byte[] data = new byte[6 + bodyLength];
		put(data, 0, 0x0C08, bodyLength);
		short[] rect = { x, y, w, h };
		for (int i = 0; i < 4; i++) {
			System.arraycopy(HelperUtils.shortToBytes(rect[i]), 0, data, 6 + i * 2, 2);
		}
		data[14] = (byte) blockId;
		data[15] = (byte) blockMaxId;
		data[16] = (byte) quality;
		data[17] = (byte) (needJpegHead ? 1 : 0);
		System.arraycopy(HelperUtils.intToBytes(headerOffset), 0, data, 18, 4);
		System.arraycopy(jpeg, 0, data, 22, jpeg.length);
		sendBytes(data);
	}

	private static void put(byte[] data, int offset, int type, int length) {
		System.arraycopy(HelperUtils.shortToBytes((short) type), 0, data, offset, 2);
		System.arraycopy(HelperUtils.intToBytes(length), 0, data, offset + 2, 4);
	}

	@Override
	protected boolean handleStream(InputStream stream) throws IOException {
		byte[] head = new byte[6];
		if (!readFully(stream, head, 6)) {
			return false;
		}
		short type = HelperUtils.readShort(head, 0);
		int length = HelperUtils.readInt(head, 2);
		byte[] body = new byte[Math.max(length, 0)];
		if (!readFully(stream, body, body.length)) {
			return false;
		}
		CcLog.debug("video message type " + type);
		if (type == 0x0C05 && length >= 2) {
			manager.onLoginResult(HelperUtils.readShort(body, 0) == 1);
		} else if (type == 0x0C06 && length >= 1) {
			manager.onFrameRequest(body[0] != 0);
		}
		return true;
	}

	@Override
	protected void onStatusChanged(int status) {
		if (status == 0) {
			sendBytes(login);
		}
		manager.onStatus(this, status);
	}
}
