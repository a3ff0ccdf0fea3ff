package com.zalnolio.cchelper.lenovo.provider;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.zalnolio.cchelper.lenovo.CcLog;
import com.zalnolio.cchelper.lenovo.SessionBase;
import com.zalnolio.cchelper.lenovo.event.ConnectPacket;

import de.greenrobot.event.EventBus;

/**
 * 辅助端连接管理类
 */
@SuppressLint("HandlerLeak")
public class ProviderManager extends SessionBase implements ProviderConnection.ProviderListener{
	
	private static ProviderManager instance;
	
	private ProviderManager() {}
	
	/**
	 * Created lazily under the class lock; init must run before connecting.
	 */
	public static ProviderManager getInstance() {
		synchronized (ProviderManager.class) {
			if(instance == null){
				instance = new ProviderManager();
			}
			return instance;
		}
	}
	
	public void init(Context context){
		mContext = context;
		socketClient = new ProviderConnection();
		((ProviderConnection)socketClient).setListener(this);
	}
	
	/**
	 * 断开所有连接
	 */
	public void release(){
		// The listener is detached before stop(); socketClient and context are cleared after it,
		// so init is needed again before reuse.
		if(socketClient != null){
			((ProviderConnection)socketClient).setListener(null);
		}
		stop();
		socketClient = null;
		mContext = null;
	}
	
	@Override
	protected void startReceiveThread() {
		stopWorker();
		if(socketClient != null){
			worker = new ProviderReceiveThread(socketClient);
			worker.start();
		}
	}
	
	@Override
	public void stop() {
		// Cancels a pending 5 s response timeout so it cannot post a disconnect after this stop.
		mHandler.removeMessages(0);
		super.stop();
	}
	
	/**
	 * 连接辅助端
	 * @param ip
	 */
	public void connectToProvider(String ip){
		CcLog.debug("connectProvider:" + ip);
		if(TextUtils.isEmpty(ip)){
			CcLog.error("connectProvider providerIp is null");
			postDisconnectEvent();
		}else {
			if(socketClient != null){
				// The provider is always reached on port 8080.
				socketClient.connect(ip, 8080);
			}
		}
	}
	
	/**
	 * 发送语音数据
	 * @param data
	 */
	public void sendData(byte[] data){
		if(socketClient != null){
			((ProviderConnection)socketClient).sendPacket(data);
		}
	}
	
	//通知界面连接断开
	private void postDisconnectEvent(){
		EventBus.getDefault().post(new ConnectPacket(0));
	}
	
	//通知界面辅助端直连成功
	private void postProviderConnectedEvent(){
		EventBus.getDefault().post(new ConnectPacket(1));
	}
	
	//通知界面连接出错
	private void postErrorEvent(){
		EventBus.getDefault().post(new ConnectPacket(2));
	}

	@Override
	public void onConnected() {
		startReceiveThread();
		if(mHandler != null){
			// Opens a 5000 ms response window: unless onProviderResponded removes message 0 first, the
			// session is reported disconnected and stopped.
			mHandler.sendEmptyMessageDelayed(0, 5000);
		}
	}

	@Override
	public void onConnectFailed() {
		postDisconnectEvent();
		stop();
	}

	@Override
	public void onConnectionBroken() {
		// A break inside the response window is reported as a disconnect, otherwise as a connect
		// error.
		if(mHandler != null && mHandler.hasMessages(0)){
			mHandler.removeMessages(0);
			postDisconnectEvent();
			stop();
		}else{
			postErrorEvent();
			stop();
		}
	}

	@Override
	public void onProviderResponded() {
		// A provider reply outside the window is ignored.
		if(mHandler != null && mHandler.hasMessages(0)){
			mHandler.removeMessages(0);
			mHandler.sendEmptyMessage(1);
		}
	}

	@Override
	public void onDataReceived(byte[] data) {
		if(sink != null){
			sink.onData(data);
		}
	}
	
	private Handler mHandler = new Handler(){
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				postDisconnectEvent();
				stop();
				break;
			case 1:
				postProviderConnectedEvent();
				break;
			default:
				break;
			}
		};
	};

}
