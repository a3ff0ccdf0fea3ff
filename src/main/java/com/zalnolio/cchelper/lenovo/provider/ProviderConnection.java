/*
 * Frames outgoing voice data with a 6-byte header and parses incoming provider messages: voice
 * payloads go to the listener's onDataReceived, and a P2P respond message becomes status 3. Every
 * status change is posted to a Handler, so the listener's connection callbacks run on the Looper
 * of the thread that constructed this object rather than on the reading thread.
 */
package com.zalnolio.cchelper.lenovo.provider;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Message;

import com.zalnolio.cchelper.lenovo.CcLog;
import com.zalnolio.cchelper.lenovo.SocketClient;
import com.zalnolio.cchelper.lenovo.util.HelperUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 辅助端连接对象
 */
@SuppressLint("HandlerLeak")
public class ProviderConnection extends SocketClient {
	
	private ProviderListener listener;

	/**
	 * 设置监听
	 * @param listener
	 */
	public void setListener(ProviderListener listener){
		if(this.listener != listener){
			this.listener = listener;
		}
	}
	
	/**
	 * 发送数据，添加TLV头方便解析
	 * @param data
	 */
	public void sendPacket(byte[] data){
		// Null or empty data sends nothing. Bytes 0 and 1 hold the type and bytes 2 to 5 the
		// length, high byte first. For 300 data bytes the frame is 306 bytes long, with length
		// bytes 0, 0, 1 and 44.
		if(data != null && data.length != 0){
			byte[] dest = new byte[data.length + 6];
			dest[0] = 0;
			dest[1] = -128;
			dest[2] = (byte) (data.length >> 24);
			dest[3] = (byte) (data.length >> 16);
			dest[4] = (byte) (data.length >> 8);
			dest[5] = (byte) data.length;
			System.arraycopy(data, 0, dest, 6, data.length);
			
			sendBytes(dest);
		}
	}
	
	//消息解析处理
	@Override
	protected boolean handleStream(InputStream inputStream) throws IOException {
		// Returns false when the type, length or payload cannot be read, or when the length is
		// negative. It returns true once a message of any type has been handled, unknown types
		// included.
		boolean ret = false;
		synchronized (inputStream) {
			CcLog.debug("Thread " + Thread.currentThread().getName() + " decodeServerMessage");
			//创建类型占用2个字节，长度占用4个字节的字节数组
			//开始读取两个字节的类型数据
			byte[] msgType = new byte[2];
			byte[] dataLength = new byte[4];
			if(readFully(inputStream, msgType, 2)){
				short type = HelperUtils.readShort(msgType, 0);
				CcLog.debug("Incoming ProviderMessage Type is:" + type);
				switch (type) {
				//语音数据
				case 128:
					CcLog.debug("TYPE_SERVER_RETURN_CLIENT_VOICE");
					//读取语音数据四个字节类型的长度
					if(!readFully(inputStream, dataLength, 4)){
						return ret;
					}
					//读取长度之后就知道语音数据的多少了，按块读取数据
					int length = HelperUtils.readInt(dataLength, 0);
					if(length < 0){
						CcLog.error("Receive Provider Message Length Error:" + length);
						return ret;
					}
					byte[] array = readPayload(inputStream, length);
					if(array == null){
						return ret;
					}
					if(listener != null){
						listener.onDataReceived(array);
					}
					break;
				//p2p连接响应
				case 171:
					CcLog.debug("TYPE_TCP_P2P_PROVIDER_RESPOND");
					onStatusChanged(3);
					break;
				//未知类型
				default:
					CcLog.error("Receive Provider Message Type Error:" + type);
					handleUnknownType(inputStream);
					break;
				}
				ret = true;
			}
		}
		return ret;
	}

	private byte[] readPayload(InputStream inputStream, int length) throws IOException {
		// Reads in chunks of at most 8192 bytes instead of allocating the full length up front;
		// 20000 bytes are read as 8192, 8192 and 3616. A zero length gives an empty array, and
		// null means readFully failed partway.
		byte[] chunk = new byte[Math.min(length, 8192)];
		ByteArrayOutputStream out = new ByteArrayOutputStream(chunk.length);
		int remaining = length;
		while(remaining > 0){
			int count = Math.min(remaining, chunk.length);
			if(!readFully(inputStream, chunk, count)){
				return null;
			}
			out.write(chunk, 0, count);
			remaining -= count;
		}
		return out.toByteArray();
	}

	@Override
	protected void onStatusChanged(int status) {
		// The status becomes the message's what, and handleMessage maps 0 to 3 onto the listener
		// callbacks.
		mHandler.obtainMessage(status).sendToTarget();
	}
	
	private Handler mHandler = new Handler(){
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				if(listener != null){
					listener.onConnected();
				}
				break;
			case 1:
				// Broken connections are not reported once released.
				if(listener != null && !released){
					listener.onConnectionBroken();
				}
				break;
			case 2:
				if(listener != null){
					listener.onConnectFailed();
				}
				break;
			case 3:
				if(listener != null){
					listener.onProviderResponded();
				}
				break;
			default:
				break;
			}
		};
	};
	
	/**
	 * 描述连接各种状态的回调
	 */
	public interface ProviderListener {
		/**连接成功*/
		void onConnected();
		/**连接失败*/
		void onConnectFailed();
		/**连接中断*/
		void onConnectionBroken();
		/**辅助端响应*/
		void onProviderResponded();
		/**接受数据*/
		void onDataReceived(byte[] data);
	}
}
