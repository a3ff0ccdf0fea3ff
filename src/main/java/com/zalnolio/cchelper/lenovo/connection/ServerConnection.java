/*
 * Speaks a binary protocol with the helper server over the socket that SocketClient manages. The
 * outgoing methods build byte frames and pass them to sendBytes: login, switch login, heartbeat,
 * wait control, audio detection, video toggle, media frames, and rating and screen-share replies.
 * Incoming data enters through handleStream, which reads a 2-byte type, reads that type's fields
 * with readFully and the read* helpers, and skips any bytes left in a declared body length. The
 * post* methods and onStatusChanged turn decoded results into Handler messages, and handleMessage
 * unpacks them and calls the matching ConnectionListener method on the Handler's thread. Voice
 * data is the one result passed to the listener directly from handleStream, and results handled
 * while no listener is set are dropped.
 */
package com.zalnolio.cchelper.lenovo.connection;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.zalnolio.cchelper.lenovo.CcLog;
import com.zalnolio.cchelper.lenovo.SocketClient;
import com.zalnolio.cchelper.lenovo.info.DeviceUtil;
import com.zalnolio.cchelper.lenovo.util.HelperUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;

/**
 * Package-private; callers drive it through the public send and connect methods and receive
 * results only through ConnectionListener.
 */
class ServerConnection extends SocketClient {

	/**
	 * Receives every decoded result and may be null, in which case each handler case and the voice
	 * branch of handleStream drop the result. It is read on the Handler thread and in
	 * handleStream, and written only by setListener.
	 */
	private ConnectionListener listener;

	/**
	 * Bundle keys shared by the post* methods that fill a message and the handler code that
	 * unpacks it, so a key changed on one side must change on the other. The keys "provider",
	 * "puuid", "server_ip" and "server_port" are written inline instead.
	 */
	private final String appUrlKey = "app_url";
	private final String appNameKey = "app_name";
	private final String resultKey = "result";
	private final String providerIpKey = "provider_ip";
	private final String schemeKey = "scheme";
	private final String osTypeKey = "os_type";
	private final String remoteInputMethodKey = "remote_inputmethod";
	private final String graphicScaleKey = "graphic_scale";
	private final String remoteMaxSizeKey = "remote_max_size";
	/**
	 * Handler what codes for results decoded from the stream. They are local numbers, not wire
	 * types; wire type 70, for example, becomes msgSendOnly 5. Codes 0, 1 and 2 are avoided
	 * because handleMessage treats them as connected, lost and failed.
	 */
	private final int msgProviderInfo = 3;
	private final int msgSendOnly = 5;
	private final int msgPlayOnly = 6;
	private final int msgRemoteParams = 7;
	private final int msgPing = 8;
	private final int msgQuery = 9;
	private final int msgInputMethodString = 11;
	private final int msgProviderAddress = 12;
	private final int msgUdpDetectResult = 13;
	private final int msgCommandRequest = 14;
	private final int msgFileTransferRequired = 15;
	private final int msgWaitEnd = 16;
	private final int msgSessionEnd = 17;
	private final int msgCompanyServerIp = 18;
	private final int msgAppDownload = 19;
	private final int msgWaitCount = 20;
	private final int msgFileTransfer = 21;

	/**
	 * Time of the last forwarded wire type 80 message, used to drop repeats within a second.
	 * Starting at 0 lets the first one through.
	 */
	private long lastCommandRequestMillis = 0;

	/**
	 * Built with the no-argument constructor, so it binds to the Looper of the thread that creates
	 * this object. Every listener call made from here runs on that thread, not on the thread
	 * reading the socket.
	 */
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			// Each case unpacks what the matching post* method or onStatusChanged stored in the
			// message. It calls the listener only if one is set when the message is handled.
			switch (msg.what) {
			case msgInputMethodString:
				if (listener != null) {
					listener.onInputMethodString((String) msg.obj);
				}
				break;
			case msgUdpDetectResult:
				if (listener != null) {
					listener.onUdpDetectResult(msg.arg1 == 1);
				}
				break;
			// Code 0 is not one of this class's constants; like 1 and 2 below, it reaches the
			// handler through onStatusChanged.
			case 0:
				if (listener != null) {
					listener.onConnected();
				}
				break;
			case msgProviderInfo:
				handleProviderInfo(msg);
				break;
			case msgProviderAddress:
				if (listener != null) {
					listener.onProviderAddress((String) msg.obj, msg.arg1);
				}
				break;
			case msgRemoteParams:
				handleRemoteParams(msg);
				break;
			case msgSendOnly:
				if (listener != null) {
					listener.onSendOnly();
				}
				break;
			case msgPing:
				if (listener != null) {
					listener.onPing();
				}
				break;
			case msgQuery:
				if (listener != null) {
					listener.onQuery();
				}
				break;
			case msgCommandRequest:
				if (listener != null) {
					listener.onCommandRequest();
				}
				break;
			case msgFileTransferRequired:
				if (listener != null) {
					listener.onFileTransferRequired();
				}
				break;
			case msgPlayOnly:
				if (listener != null) {
					listener.onPlayOnly();
				}
				break;
			case msgWaitEnd:
				if (listener != null) {
					listener.onWaitEnded();
				}
				break;
			case msgSessionEnd:
				if (listener != null) {
					listener.onSessionEnd();
				}
				break;
			case msgCompanyServerIp:
				if (listener != null) {
					// arg1 holds the company id widened to int by postCompanyServerIp, so
					// narrowing back to short restores the same value.
					listener.onCompanyServerIp((short) msg.arg1, (String) msg.obj);
				}
				break;
			case msgAppDownload:
				if (listener != null) {
					// A download request with several url#name entries arrives here as several
					// messages, one per entry.
					Bundle data = msg.getData();
					String appUrl = data.getString(appUrlKey);
					String appName = data.getString(appNameKey);
					listener.onAppDownload(appUrl, appName);
				}
				break;
			case msgWaitCount:
				if (listener != null) {
					listener.onWaitCount(msg.arg1);
				}
				break;
			case msgFileTransfer: {
				Bundle data = msg.getData();
				if (data != null) {
					String puuid = data.getString("puuid");
					String serverIp = data.getString("server_ip");
					int serverPort = data.getInt("server_port");
					if (listener != null) {
						listener.onFileTransferRequest(puuid, serverIp, serverPort);
					}
				}
				break;
			}
			case 2:
				if (listener != null) {
					listener.onConnectFailed();
				}
				break;
			case 1:
				// report the lost connection only once
				if (listener != null && !released) {
					// Nothing in this class clears released, so a later loss report on the same
					// object is dropped. Connect failure (code 2) has no such guard.
					released = true;
					listener.onConnectionLost();
				}
				break;
			default:
				break;
			}
		}

	};

	/**
	 * Unpacks the three ints stored by postRemoteParams; a missing key would read as 0.
	 */
	private void handleRemoteParams(Message msg) {
		Bundle data = msg.getData();
		if (data != null) {
			int remoteInputMethod = data.getInt(remoteInputMethodKey);
			int graphicScale = data.getInt(graphicScaleKey);
			int remoteMaxSize = data.getInt(remoteMaxSizeKey);
			if (listener != null) {
				listener.onRemoteParams(remoteInputMethod, graphicScale, remoteMaxSize);
			}
		}
	}

	/**
	 * Rebuilds the onProviderInfo arguments from the bundle filled by postProviderInfo, which
	 * leaves out null strings and -1 shorts. A missing key comes back here as null or -1 again, so
	 * a scheme or OS type of -1 from the server looks the same as an absent one.
	 */
	private void handleProviderInfo(Message message) {
		if (message != null) {
			Bundle data = message.getData();
			if (data != null) {
				short result = data.getShort(resultKey);
				String provider = null;
				if (data.containsKey("provider")) {
					provider = data.getString("provider");
				}
				String providerIp = null;
				if (data.containsKey(providerIpKey)) {
					providerIp = data.getString(providerIpKey);
				}
				short scheme = -1;
				if (data.containsKey(schemeKey)) {
					scheme = data.getShort(schemeKey);
				}
				short osType = -1;
				if (data.containsKey(osTypeKey)) {
					osType = data.getShort(osTypeKey);
				}
				if (listener != null) {
					listener.onProviderInfo(result, provider, providerIp, scheme, osType);
				}

			}
		}
	}

	/**
	 * Replaces the listener for all later callbacks, and null stops delivery. Messages already
	 * queued go to whichever listener is set when they are handled.
	 */
	public void setListener(ConnectionListener listener) {
		if (this.listener != listener) {
			this.listener = listener;
		}
	}

	public void connectToServer(String address, int port) {
		connect(address, port);
	}

	/**
	 * Builds and sends the login frame. It starts with bytes 0x0c 0x02 and a 4-byte length equal
	 * to the total minus those 6 header bytes. Then come company id (2), P-UUID (32), model byte
	 * count (4) and model bytes, machine code (32), Bluetooth address (18), firmware version (32)
	 * and software version (16). A 16-byte tail of six zeros, the 6-byte service number and four
	 * zeros ends it. Numbers are written high byte first, so a 3-byte model gives a 161-byte frame
	 * with length field 155.
	 */
	public void sendLogin(String puuid, String modelStr, String machineCode,
			String softwareVer, String firmwareVer, String tel, short companyId) {
		CcLog.debug("sendLoginMessage:" + puuid + "/" + modelStr + "/"
				+ machineCode + "/" + softwareVer + "/" + firmwareVer + "/"
				+ tel + "/" + companyId);
		// Nothing is sent when the model or the service number is empty; the caller only gets the
		// error log.
		if (TextUtils.isEmpty(modelStr)) {
			CcLog.error("model is empty!");
			return;
		}

		if (TextUtils.isEmpty(tel)) {
			CcLog.error("Service Number is empty.");
			return;
		}

		byte[] puuidByte = HelperUtils.toPaddedBytes(puuid, 32);

		byte[] modelByte = null;
		try {
			// The model is the only variable-length field, so its UTF-8 byte count, not its
			// character count, sets both the model length field and the frame size.
			modelByte = modelStr.getBytes("UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			modelByte = modelStr.getBytes();
		}
		byte[] machineCodeByte = HelperUtils.toPaddedBytes(machineCode, 32);

		// The device's Bluetooth address is read here, not passed in, and fills a fixed 18-byte
		// slot.
		String bluetoothAddress = DeviceUtil.getBluetoothAddress();
		byte[] blueToothAddressByte = HelperUtils.toPaddedBytes(
				bluetoothAddress, 18);

		byte[] softwareVerByte = HelperUtils.toPaddedBytes(softwareVer, 16);
		byte[] firmwareVerByte = HelperUtils.toPaddedBytes(firmwareVer, 32);

		// The 16 tail bytes are counted here as one block but written below as 6 zero bytes, the 6
		// service-number bytes and 4 zero bytes.
		int cstcodeLen = 16;
		byte[] telByte = HelperUtils.toPaddedBytes(tel, 6);

		byte[] sendByte = new byte[2 + 4 + 2 + 32 + 4 + modelByte.length + 32
				+ 18 + 32 + 16 + cstcodeLen];
		int index = 0;
		// add 0x0c
		sendByte[index++] = 0x0c;
		// add 0x02
		sendByte[index++] = 0x02;
		// add length
		int length = sendByte.length - 6;
		sendByte[index++] = (byte) (length >> 24);
		sendByte[index++] = (byte) (length >> 16);
		sendByte[index++] = (byte) (length >> 8);
		sendByte[index++] = (byte) length;

		sendByte[index++] = (byte) (companyId >> 8);
		sendByte[index++] = (byte) companyId;

		System.arraycopy(puuidByte, 0, sendByte, index, 32);
		index += 32;
		int modelLength = modelByte.length;
		sendByte[index++] = (byte) (modelLength >> 24);
		sendByte[index++] = (byte) (modelLength >> 16);
		sendByte[index++] = (byte) (modelLength >> 8);
		sendByte[index++] = (byte) modelLength;
		System.arraycopy(modelByte, 0, sendByte, index, modelByte.length);
		index += modelByte.length;
		System.arraycopy(machineCodeByte, 0, sendByte, index, 32);
		index += 32;
		System.arraycopy(blueToothAddressByte, 0, sendByte, index, 18);
		index += 18;
		// Firmware version goes before software version, the reverse of the parameter order. The
		// slots differ in width (32 and 16), so swapping the two copies would shift every later
		// byte.
		System.arraycopy(firmwareVerByte, 0, sendByte, index, 32);
		index += 32;

		System.arraycopy(softwareVerByte, 0, sendByte, index, 16);
		index += 16;

		for (int i = 0; i <= 5; i++) {
			sendByte[index++] = 0;
		}
		System.arraycopy(telByte, 0, sendByte, index, 6);
		index = index + 6;
		for (int i = 0; i <= 3; i++) {
			sendByte[index++] = 0;
		}

		sendBytes(sendByte);
	}

	/**
	 * Same layout as sendLogin, but with second header byte 0x03 and no service number. The frame
	 * ends with ten zero bytes, so its size is 152 plus the model byte count. Only an empty model
	 * stops the send.
	 */
	public void sendSwitchLogin(String puuid, String modelStr,
			String machineCode, String softwareVer, String firmwareVer,
			short companyId) {
		CcLog.debug("switch sendLoginMessage:" + puuid + "/" + modelStr + "/"
				+ machineCode + "/" + softwareVer + "/" + firmwareVer + "/"
				+ companyId);
		if (TextUtils.isEmpty(modelStr)) {
			CcLog.error("model is empty!");
			return;
		}
		byte[] puuidByte = HelperUtils.toPaddedBytes(puuid, 32);

		byte[] modelByte = null;
		try {
			modelByte = modelStr.getBytes("UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			modelByte = modelStr.getBytes();
		}
		byte[] machineCodeByte = HelperUtils.toPaddedBytes(machineCode, 32);

		String bluetoothAddress = DeviceUtil.getBluetoothAddress();
		byte[] blueToothAddressByte = HelperUtils.toPaddedBytes(
				bluetoothAddress, 18);

		byte[] softwareVerByte = HelperUtils.toPaddedBytes(softwareVer, 16);
		byte[] firmwareVerByte = HelperUtils.toPaddedBytes(firmwareVer, 32);

		byte[] sendByte = new byte[2 + 4 + 2 + 32 + 4 + modelByte.length + 32
				+ 18 + 32 + 16 + 10];
		int index = 0;
		// add 0x0c
		sendByte[index++] = 0x0c;
		// add 0x03
		sendByte[index++] = 0x03;
		// add length
		int length = sendByte.length - 6;
		sendByte[index++] = (byte) (length >> 24);
		sendByte[index++] = (byte) (length >> 16);
		sendByte[index++] = (byte) (length >> 8);
		sendByte[index++] = (byte) length;
		sendByte[index++] = (byte) (companyId >> 8);
		sendByte[index++] = (byte) companyId;
		System.arraycopy(puuidByte, 0, sendByte, index, 32);
		index += 32;
		int modelLength = modelByte.length;
		sendByte[index++] = (byte) (modelLength >> 24);
		sendByte[index++] = (byte) (modelLength >> 16);
		sendByte[index++] = (byte) (modelLength >> 8);
		sendByte[index++] = (byte) modelLength;
		System.arraycopy(modelByte, 0, sendByte, index, modelByte.length);
		index += modelByte.length;
		System.arraycopy(machineCodeByte, 0, sendByte, index, 32);
		index += 32;
		System.arraycopy(blueToothAddressByte, 0, sendByte, index, 18);
		index += 18;
		System.arraycopy(firmwareVerByte, 0, sendByte, index, 32);
		index += 32;

		System.arraycopy(softwareVerByte, 0, sendByte, index, 16);
		index += 16;

		for (int i = 0; i <= 9; i++) {
			sendByte[index++] = 0;
		}

		sendBytes(sendByte);
	}

	/**
	 * The heartbeat, wait, no-wait and waiting-clients query messages are each the 2-byte type
	 * code from shortToBytes alone, with no length field or body.
	 */
	public void sendHeartbeat() {
		CcLog.debug("send heartbeat to server");
		byte[] sendByte = HelperUtils.shortToBytes((short) 0x99);
		sendBytes(sendByte);
	}

	public void sendWaitMessage() {
		CcLog.debug("send wait message to server");
		byte[] sendByte = HelperUtils.shortToBytes((short) 30);
		sendBytes(sendByte);
	}

	public void sendNoWaitMessage() {
		CcLog.debug("send no wait message to server");
		byte[] sendByte = HelperUtils.shortToBytes((short) 31);
		sendBytes(sendByte);
	}

	public void sendQueryWaitingClients() {
		CcLog.debug("send query waiting client message");
		byte[] sendByte = HelperUtils.shortToBytes((short) 27);
		sendBytes(sendByte);
	}

	/**
	 * Six bytes: type 9 as 0x00 0x09, then the path and mode bytes and two zero bytes. Unlike the
	 * enveloped messages it carries no length field.
	 */
	public void sendAudioDetectResult(byte path, byte mode) {

		CcLog.debug("sendAudioDetectResult path:" + path + " mode:" + mode);
		byte[] buffer = new byte[6];
		buffer[0] = 0x00;
		buffer[1] = 9;
		buffer[2] = path;
		buffer[3] = mode;
		buffer[4] = 0;
		buffer[5] = 0;
		sendBytes(buffer);

	}

	/**
	 * A paused state sends type 0x90 and a resumed state sends 0x91, again as a bare 2-byte type.
	 */
	public void sendToggleVideo(boolean paused) {
		byte[] sendByte = null;
		CcLog.debug("sendToggleVideoMsg :" + paused);

		int messageType = paused ? 0x90 : 0x91;// 144 / 145

		sendByte = HelperUtils.shortToBytes((short) messageType);

		sendBytes(sendByte);
	}

	/**
	 * Sends the caller's bytes unchanged with no header; null or empty input sends nothing.
	 */
	public void sendRawBytes(byte[] buffer) {
		if (buffer == null || buffer.length == 0) {
			return;
		}
		sendBytes(buffer);
	}

	/**
	 * Wraps the buffer in the envelope also used by sendRating and sendSharedScreenReturn. The
	 * envelope is 0x00 0x30, a 4-byte outer length (body length plus 6, the total minus the 6
	 * header bytes), inner type 0x0080, a 4-byte body length, then the body. A 100-byte buffer
	 * gives a 112-byte frame with outer length 106. Null or empty input sends nothing.
	 */
	public void sendFrame(byte[] buffer) {
		if (buffer == null || buffer.length == 0) {
			return;
		} else {

			byte[] sendByte = new byte[2 + 4 + buffer.length + 6];
			int index = 0;
			sendByte[index++] = 0;
			sendByte[index++] = 0x30;

			int buffLen = buffer.length + 6;
			sendByte[index++] = (byte) (buffLen >> 24);
			sendByte[index++] = (byte) (buffLen >> 16);
			sendByte[index++] = (byte) (buffLen >> 8);
			sendByte[index++] = (byte) buffLen;

			sendByte[index++] = 0;
			sendByte[index++] = (byte) 0x80;

			sendByte[index++] = (byte) (buffer.length >> 24);
			sendByte[index++] = (byte) (buffer.length >> 16);
			sendByte[index++] = (byte) (buffer.length >> 8);
			sendByte[index++] = (byte) buffer.length;
			// copy bytes
			System.arraycopy(buffer, 0, sendByte, index,
					sendByte.length - index);
			index = index + sendByte.length - index;
			sendBytes(sendByte);
		}
	}

	/**
	 * The answer (type 76) to the satisfaction query (type 75), carrying rating as one byte.
	 */
	public void sendRating(int rating) {
		// The envelope written out by hand: 0x00 0x30, outer length 7 (13 bytes minus 6), inner
		// type 76, body length 1, then the rating. The cast to byte keeps only the low 8 bits, so
		// 300 would go out as 44.
		byte[] sendByte = new byte[] { 0, 0x30, 0, 0, 0, 7, 0, 76, 0, 0, 0, 1, (byte) rating };
		sendBytes(sendByte);
	}

	/**
	 * Sends inner type 78 in the envelope with a one-byte body, 1 for true and 0 for false. The
	 * frame is 13 bytes with outer length 7.
	 */
	public void sendSharedScreenReturn(boolean result) {
		CcLog.debug("send return message for sharedscreen :" + result);
		short type = 78;
		byte[] body = new byte[1];
		body[0] = (byte) (result == false ? 0 : 1);
		byte[] sendByte = new byte[2 + 4 + 2 + 4 + body.length];
		int index = 0;

		sendByte[index++] = 0;
		sendByte[index++] = 0x30;
		int length = sendByte.length - 6;
		sendByte[index++] = (byte) (length >> 24);
		sendByte[index++] = (byte) (length >> 16);
		sendByte[index++] = (byte) (length >> 8);
		sendByte[index++] = (byte) length;
		sendByte[index++] = (byte) (type >> 8);
		sendByte[index++] = (byte) type;
		int bodyLength = body.length;
		sendByte[index++] = (byte) (bodyLength >> 24);
		sendByte[index++] = (byte) (bodyLength >> 16);
		sendByte[index++] = (byte) (bodyLength >> 8);
		sendByte[index++] = (byte) bodyLength;
		System.arraycopy(body, 0, sendByte, index, body.length);
		index = index + body.length;
		sendBytes(sendByte);
	}

	/**
	 * Decodes one server message per call: a 2-byte type, then whatever fields that type carries.
	 * It returns false as soon as any read comes up short, and true once the message and any
	 * skipped tail are consumed. Locking on the stream keeps concurrent callers from interleaving
	 * reads of one message.
	 */
	@Override
	protected boolean handleStream(InputStream is) throws IOException {
		// Scratch buffer for a 4-byte length, reused by the wait-count case.
		byte[] lengthBytes = new byte[4];
		synchronized (is) {

			byte[] typeBytes = new byte[2];
			CcLog.debug("Thread " + Thread.currentThread().getName()
					+ " decodeServerMessage");
			if (!readFully(is, typeBytes, 2)) {
				return false;
			}
			short messageType = HelperUtils.readShort(typeBytes, 0);
			CcLog.debug("Incoming ServerMessage Type is:" + messageType);
			// Bytes of a declared body that a case did not read. The skip after the switch
			// consumes them so the next call starts at a type field. Only the wait-count case sets
			// it; the read* helpers skip their own tails.
			int remaining = 0;
			int length;
			switch (messageType) {
			// The voice block goes straight to the listener on this reading thread, while the
			// stream lock is held, and not through mHandler. A negative length makes readBlock
			// return null, which ends the call with false.
			case 128: {
				CcLog.debug("TYPE_SERVER_RETURN_CLIENT_VOICE");
				lengthBytes = new byte[4];
				if (!readFully(is, lengthBytes, 4)) {
					return false;
				}
				length = HelperUtils.readInt(lengthBytes, 0);
				byte[] voiceBytes = readBlock(is, length);
				if (voiceBytes == null) {
					return false;
				}
				if (listener != null) {
					listener.onVoiceData(voiceBytes);
				}
				break;
			}
			case 516:
				if (!readProviderAddr(is)) {
					return false;
				}
				break;
			case 12:
				if (!readAudioMode(is)) {
					return false;
				}
				break;
			case 2:
				CcLog.debug("TYPE_SERVER_RETURN_CLIENT_LOGIN");
				if (!readServerResult(is)) {
					return false;
				}
				break;
			case 101:
				if (!readAppDownloadInfo(is)) {
					return false;
				}
				break;
			case 79:
				if (!readInputMethod(is)) {
					return false;
				}
				break;
			case 77:
				if (!readParams(is)) {
					return false;
				}
				break;
			// Types 70, 69, 44, 75, 161 and 146 have nothing read after the type; each only maps
			// to a handler code.
			case 70:
				onStatusChanged(msgSendOnly);
				break;
			case 69:
				CcLog.debug("get 0x45 -> " + System.currentTimeMillis());
				onStatusChanged(msgPlayOnly);
				break;
			case 44:
				onStatusChanged(msgWaitEnd);
				break;
			case 75:
				onStatusChanged(msgQuery);
				break;
			case 161:
				onStatusChanged(msgPing);
				break;
			case 80:
				// forward at most one command request per second
				if (System.currentTimeMillis() - lastCommandRequestMillis > 1000) {
					lastCommandRequestMillis = System.currentTimeMillis();
					onStatusChanged(msgCommandRequest);
				}
				break;
			// The length covers the 4-byte count plus any trailing bytes. With a length of 12, the
			// count is read and the other 8 bytes are skipped after the switch.
			case 28:
				CcLog.debug("TYPE_WAITING_CLIENTS_BEFORE");
				if (!readFully(is, lengthBytes, 4)) {
					return false;
				}
				remaining = HelperUtils.readInt(lengthBytes, 0);
				byte[] lnumBuff = new byte[4];
				if (!readFully(is, lnumBuff, 4)) {
					return false;
				}
				int wcount = HelperUtils.readInt(lnumBuff, 0);
				remaining = remaining - 4;
				postWaitCount(wcount);

				break;
			case 156:
				CcLog.debug("TYPE_FILE_TRANSFER_REQUIRE_CLIENT_CONNECT");
				onStatusChanged(msgFileTransferRequired);
				break;
			case 2316:
				CcLog.debug("TYPE_FILE_TRANSFER_REQUEST_CLIENT_CONNECT");
				if (!readFileTransfer(is)) {
					return false;
				}
				break;
			case 146:
				onStatusChanged(msgSessionEnd);
				break;
			// Company server address: a 2-byte company id read into the reused type buffer, then a
			// 50-byte address field. No length field comes first, so all 52 bytes must arrive.
			case 68:
				if (!readFully(is, typeBytes, 2)) {
					return false;
				}
				short companyId = HelperUtils.readShort(typeBytes, 0);
				byte[] ipArray = new byte[50];
				if (!readFully(is, ipArray, 50)) {
					CcLog.debug("read company server ip error return.");
					return false;
				}
				byte ipTypeByte = ipArray[0];
				// The address field's first byte is kept apart, and the other 49 bytes become text
				// in the default charset. trim drops surrounding NUL padding and spaces (any char
				// up to U+0020), and splitting on % drops an IPv6 zone suffix, so "fe80::1%wlan0"
				// becomes "fe80::1". readProviderAddr, readServerResult and readFileTransfer
				// decode their address fields the same way.
				String ipStr = new String(ipArray, 1, 49).trim().split("%")[0];
				CcLog.debug("Incoming company server ip" + ipStr);
				postCompanyServerIp(companyId, ipStr);
				break;
			// An unknown type's body is left to handleUnknownType; remaining stays 0, so nothing
			// more is skipped here.
			default:
				CcLog.error("Receive unknown type from server, type="
						+ messageType);
				handleUnknownType(is);
			}
			// skipBlock is only called with a positive count, because a negative one would make
			// its buffer allocation throw.
			if (remaining > 0 && !skipBlock(is, remaining)) {
				return false;
			}
			return true;
		}
	}

	/**
	 * Reads a 50-byte address field and a 2-byte port, with no length field, and posts them. The
	 * port goes through toUnsignedShort before it is posted as an int.
	 */
	private boolean readProviderAddr(InputStream is) throws IOException {
		byte[] ipArray = new byte[50];
		if (!readFully(is, ipArray, 50)) {
			return false;
		}

		byte ipTypeByte = ipArray[0];
		String ipStr = new String(ipArray, 1, 49).trim().split("%")[0];
		CcLog.debug("Incoming ServerMessage providerIp is:" + ipStr);

		byte[] portArray = new byte[2];
		if (!readFully(is, portArray, 2)) {
			CcLog.debug("read provider ip error return.");
			return false;
		}
		int port = HelperUtils
				.toUnsignedShort(HelperUtils.readShort(portArray, 0));

		CcLog.debug("server return providerip:" + ipStr + " port:" + port);

		postProviderAddress(ipStr, port);
		return true;
	}

	/**
	 * Reads two single bytes with no length field. A UDP detection result is posted only when the
	 * first byte is 1, and it is true when the second byte is nonzero. With any other first byte
	 * both bytes are consumed and ignored.
	 */
	private boolean readAudioMode(InputStream is) throws IOException {
		byte[] mbyte = new byte[1];
		if (!readFully(is, mbyte, 1)) {
			return false;
		}
		byte mode = mbyte[0];
		CcLog.debug("Incoming ServerMessage path is:" + mode);
		byte[] tbyte = new byte[1];
		if (!readFully(is, tbyte, 1)) {
			CcLog.debug("read provider ip error return.");
			return false;
		}
		byte detectResult = tbyte[0];
		CcLog.debug("Incoming ServerMessage mode is:" + detectResult);
		if (mode == 1) {
			postUdpDetectResult(detectResult != 0);
		}
		return true;
	}

	/**
	 * Reads the login reply: a 4-byte length covering everything after it, then a 2-byte result.
	 * Result 3 carries 74 more bytes: provider name (16), address field (50), scheme (2), OS type
	 * (2) and 4 bytes read and dropped. Whatever the length still counts is skipped, so a result-3
	 * reply with length 76 skips nothing, while another result with length 10 skips 8. Provider
	 * info is posted for every result, with null and -1 where the result-3 fields were not read.
	 */
	private boolean readServerResult(InputStream is) throws IOException {
		byte[] lengthBytes;
		byte[] resultBytes;
		lengthBytes = new byte[4];
		if (!readFully(is, lengthBytes, 4)) {
			return false;
		}
		int length = HelperUtils.readInt(lengthBytes, 0);
		resultBytes = new byte[2];
		if (!readFully(is, resultBytes, 2)) {
			return false;
		}
		short result = HelperUtils.readShort(resultBytes, 0);
		length = length - 2;
		CcLog.debug("Incoming ServerMessage result is:" + result);
		String provider = null;
		String providerIP = null;
		short scheme = -1;
		short osType = -1;
		switch (result) {
		case 3:
			byte[] providerByte = new byte[16];
			if (!readFully(is, providerByte, 16)) {
				return false;
			}
			// The 16 name bytes are decoded in the default charset, and trim removes their NUL
			// padding.
			provider = new String(providerByte).trim();
			CcLog.debug("Incoming ServerMessage provider is:" + provider);
			length = length - 16;
			byte[] providerIP2 = new byte[50];
			if (!readFully(is, providerIP2, 50)) {
				CcLog.debug("read provider ip error return.");
				return false;
			}
			length = length - 50;
			byte ipTypeByte = providerIP2[0];
			providerIP = new String(providerIP2, 1, 49).trim().split("%")[0];
			CcLog.debug("Incoming ServerMessage provider ip" + providerIP);
			byte[] schemeArray = new byte[2];
			if (!readFully(is, schemeArray, 2)) {
				return false;
			}
			short scheme2 = HelperUtils.readShort(schemeArray, 0);
			CcLog.debug("ScreenShot Capture Scheme is " + scheme2);
			length = length - 2;
			scheme = scheme2;
			byte[] osTypeArray = new byte[2];
			if (!readFully(is, osTypeArray, 2)) {
				return false;
			}
			short osType2 = HelperUtils.readShort(osTypeArray, 0);
			CcLog.debug("Provider OS Type is " + osType2);
			length = length - 2;
			osType = osType2;
			byte[] microphoneUUID = new byte[4];
			if (!readFully(is, microphoneUUID, 4)) {
				return false;
			}
			length = length - 4;
			break;
		default:
			break;
		}
		if (length > 0 && !skipBlock(is, length)) {
			return false;
		}
		postProviderInfo(result, provider, providerIP, scheme, osType);
		return true;
	}

	/**
	 * Reads exactly length bytes through a buffer of at most 8192 bytes, so 20000 bytes arrive as
	 * reads of 8192, 8192 and 3616. A negative length or any short read yields null, which callers
	 * treat as a failed message. A length of 0 yields an empty array.
	 */
	private byte[] readBlock(InputStream is, int length) throws IOException {
		if (length < 0) {
			return null;
		}
		byte[] chunk = new byte[Math.min(length, 8192)];
		ByteArrayOutputStream out = new ByteArrayOutputStream(chunk.length);
		int left = length;
		while (left > 0) {
			int n = Math.min(left, chunk.length);
			if (!readFully(is, chunk, n)) {
				return null;
			}
			out.write(chunk, 0, n);
			left -= n;
		}
		return out.toByteArray();
	}

	/**
	 * Discards count bytes in the same chunks readBlock uses, without keeping them; a count of 0
	 * returns true at once.
	 */
	private boolean skipBlock(InputStream is, int count) throws IOException {
		byte[] chunk = new byte[Math.min(count, 8192)];
		int left = count;
		while (left > 0) {
			int n = Math.min(left, chunk.length);
			if (!readFully(is, chunk, n)) {
				return false;
			}
			left -= n;
		}
		return true;
	}

	/**
	 * A 4-byte length, then that many bytes, decoded as a string in the default charset and
	 * posted.
	 */
	private boolean readInputMethod(InputStream is) throws IOException {
		CcLog.debug("TYPE_INPUT_METHOD_STRING");
		byte[] lengthBytes = new byte[4];
		if (!readFully(is, lengthBytes, 4)) {
			return false;
		}
		int length = HelperUtils.readInt(lengthBytes, 0);
		byte[] buffer = readBlock(is, length);
		if (buffer == null) {
			return false;
		}
		String inputMethod = new String(buffer);
		postInputMethodString(inputMethod);
		return true;
	}

	/**
	 * A 4-byte length, then input method (2), graphic scale (2) and max size (4). Bytes the length
	 * counts beyond those 8 are skipped before posting, so a length of 8 skips nothing. Once the
	 * length is decoded, lengthBytes is reused for the max size.
	 */
	private boolean readParams(InputStream is) throws IOException {
		byte[] lengthBytes = new byte[4];
		if (!readFully(is, lengthBytes, 4)) {
			return false;
		}
		int length = HelperUtils.readInt(lengthBytes, 0);
		byte[] remoteIMethod = new byte[2];
		if (!readFully(is, remoteIMethod, 2)) {
			return false;
		}
		length = length - 2;
		short remoteInputMethod = HelperUtils.readShort(remoteIMethod, 0);
		CcLog.debug("support remote inputmethod : " + remoteInputMethod);
		byte[] graphicScale = new byte[2];
		if (!readFully(is, graphicScale, 2)) {
			return false;
		}
		length = length - 2;
		short graphic = HelperUtils.readShort(graphicScale, 0);
		CcLog.debug("support graphic scaled");
		int remoteMaxSize = 0;
		if (!readFully(is, lengthBytes, 4)) {
			return false;
		}
		remoteMaxSize = HelperUtils.readInt(lengthBytes, 0);
		length = length - 4;

		if (length > 0 && !skipBlock(is, length)) {
			return false;
		}
		postRemoteParams(remoteInputMethod, graphic, remoteMaxSize);
		return true;
	}

	/**
	 * A 4-byte length, then P-UUID (32), address field (50) and port (4). Whatever the length
	 * counts beyond those 86 bytes is skipped after the request is posted.
	 */
	private boolean readFileTransfer(InputStream is) throws IOException {
		byte[] lengthBytes = new byte[4];
		if (!readFully(is, lengthBytes, 4)) {
			return false;
		}
		int remaining = HelperUtils.readInt(lengthBytes, 0);
		byte[] uuid = new byte[32];
		if (!readFully(is, uuid, 32)) {
			return false;
		}
		String puuid = new String(uuid).trim();
		remaining = remaining - 32;
		byte[] ips = new byte[50];
		if (!readFully(is, ips, 50)) {
			return false;
		}
		byte ips_power = ips[0];// 不处理
		String server_ip = new String(ips, 1, 49).trim().split("%")[0];
		remaining = remaining - 50;
		byte[] port = new byte[4];
		if (!readFully(is, port, 4)) {
			return false;
		}
		int server_port = HelperUtils.readInt(port, 0);
		remaining = remaining - port.length;

		CcLog.debug("FileTransfer server ip:" + server_ip + " port:"
				+ server_port + " P-UUID:" + puuid);
		postFileTransfer(puuid, server_ip, server_port);
		// skip the rest of the message body
		if (remaining > 0 && !skipBlock(is, remaining)) {
			return false;
		}
		return true;
	}

	/**
	 * A 4-byte length, then that many UTF-8 bytes holding comma-separated url#name entries.
	 * "u1#App1,u2#App2,junk" posts two downloads and skips junk, and in "a#b#c" only a and b are
	 * used.
	 */
	private boolean readAppDownloadInfo(InputStream is) throws IOException {
		byte[] appUrlLen;
		CcLog.debug("receive download app request");
		appUrlLen = new byte[4];
		int urlLength;
		if (!readFully(is, appUrlLen, 4)) {
			return false;
		}
		urlLength = HelperUtils.readInt(appUrlLen, 0);
		CcLog.debug("urlLength：" + urlLength);
		byte[] appUrlBytes = readBlock(is, urlLength);
		if (appUrlBytes == null) {
			return false;
		}
		String appUrl = new String(appUrlBytes, "utf-8");
		CcLog.debug("appUrl:" + appUrl);

		String[] app = appUrl.trim().split(",");
		for (int i = 0; i < app.length; i++) {
			// an entry without a "url#name" pair is skipped
			if (app[i].split("#").length < 2) {
				continue;
			}
			String url = app[i].split("#")[0];
			String name = app[i].split("#")[1];
			postAppDownload(url, name);
		}
		return true;
	}

	@Override
	protected void onStatusChanged(int newStatus) {
		// Codes from handleStream, and from any other caller of this override, become a bare
		// handler message with no arguments, so the listener call happens on the Handler's thread.
		mHandler.obtainMessage(newStatus).sendToTarget();
	}

	private void postWaitCount(int count) {
		Message msg = mHandler.obtainMessage(msgWaitCount);
		msg.arg1 = count;
		msg.sendToTarget();
	}

	/**
	 * Leaves out null strings and -1 shorts, so handleProviderInfo can tell absent fields from
	 * present ones by key.
	 */
	private void postProviderInfo(short result, String provider,
			String providerIp, short scheme, short osType) {
		Message msg = mHandler.obtainMessage(msgProviderInfo);
		Bundle data = new Bundle();
		data.putShort(resultKey, result);
		if (provider != null) {
			data.putString("provider", provider);
		}
		if (providerIp != null) {
			data.putString(providerIpKey, providerIp);
		}
		if (scheme != -1) {
			data.putShort(schemeKey, scheme);
		}
		if (osType != -1) {
			data.putShort(osTypeKey, osType);
		}
		msg.setData(data);
		msg.sendToTarget();
	}

	private void postProviderAddress(String ipStr, int port) {
		Message message = mHandler.obtainMessage(msgProviderAddress);
		message.obj = ipStr;
		message.arg1 = port;
		message.sendToTarget();
	}

	/**
	 * Message.obtain with the handler as target, plus what set by hand, amounts to
	 * obtainMessage(msgUdpDetectResult). arg1 carries 1 for success and 0 otherwise.
	 */
	private void postUdpDetectResult(boolean succeeded) {
		Message message = Message.obtain(mHandler);
		message.what = msgUdpDetectResult;
		message.arg1 = succeeded ? 1 : 0;
		message.sendToTarget();
	}

	private void postRemoteParams(int remoteInputMethod, int graphicScale,
			int remoteMaxSize) {
		Message msg = mHandler.obtainMessage(msgRemoteParams);
		Bundle data = new Bundle();
		data.putInt(remoteInputMethodKey, remoteInputMethod);
		data.putInt(graphicScaleKey, graphicScale);
		data.putInt(remoteMaxSizeKey, remoteMaxSize);
		msg.setData(data);
		msg.sendToTarget();
	}

	private void postInputMethodString(String value) {
		Message msg = mHandler.obtainMessage(msgInputMethodString);
		msg.obj = value;
		msg.sendToTarget();
	}

	private void postCompanyServerIp(short companyId, String ip) {
		Message msg = mHandler.obtainMessage(msgCompanyServerIp);
		msg.arg1 = companyId;
		msg.obj = ip;
		msg.sendToTarget();
	}

	private void postAppDownload(String appUrl, String appName) {
		Message msg = mHandler.obtainMessage(msgAppDownload);
		Bundle data = new Bundle();
		data.putString(appUrlKey, appUrl);
		data.putString(appNameKey, appName);
		msg.setData(data);
		msg.sendToTarget();
	}

	private void postFileTransfer(String puuid, String server_ip,
			int server_port) {
		Message msg = mHandler.obtainMessage(msgFileTransfer);
		Bundle data = new Bundle();
		data.putString("puuid", puuid);
		data.putString("server_ip", server_ip);
		data.putInt("server_port", server_port);
		msg.setData(data);
		msg.sendToTarget();
	}

	/**
	 * Every callback comes through mHandler on its thread except onVoiceData, which handleStream
	 * calls on the reading thread. The last parameter of onProviderInfo receives the OS type.
	 */
	public interface ConnectionListener {

		void onWaitCount(int count);

		void onInputMethodString(String inputMethod);

		void onProviderInfo(short result, String provider, String ip,
				short scheme, short system);

		void onCompanyServerIp(short companyId, String ip);

		void onFileTransferRequest(String puuid, String ip, int port);

		void onConnected();

		void onConnectionLost();

		void onConnectFailed();

		void onSendOnly();

		void onPlayOnly();

		void onPing();

		void onQuery();

		void onCommandRequest();

		void onFileTransferRequired();

		void onWaitEnded();

		void onSessionEnd();

		void onRemoteParams(int method, int scale, int maxSize);

		void onProviderAddress(String ip, int port);

		void onAppDownload(String url, String appName);

		void onVoiceData(byte[] data);

		void onUdpDetectResult(boolean succeeded);
	}
}
