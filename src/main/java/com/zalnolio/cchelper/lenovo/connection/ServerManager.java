/*
 * Keeps one session with the server: each connect method records how to log in and opens the
 * socket, and onConnected then sends the matching login, saves the company id and starts the
 * receive thread and a heartbeat timer. ServerConnection callbacks become EventBus events for the
 * UI, and most failure codes stop the session first. State codes go out as NamePacket after a
 * direct-IP connect and as PathPacket otherwise. connectMode, connectType, serialNumber and
 * companyId are shared between the connect methods and onConnected, so init must come before
 * connecting.
 */
package com.zalnolio.cchelper.lenovo.connection;

import android.content.Context;

import com.zalnolio.cchelper.lenovo.CcLog;
import com.zalnolio.cchelper.lenovo.SessionBase;
import com.zalnolio.cchelper.lenovo.TimerScheduler;
import com.zalnolio.cchelper.lenovo.event.Credentials;
import com.zalnolio.cchelper.lenovo.event.FileInfo;
import com.zalnolio.cchelper.lenovo.event.NamePacket;
import com.zalnolio.cchelper.lenovo.event.PathPacket;
import com.zalnolio.cchelper.lenovo.info.DeviceInfo;
import com.zalnolio.cchelper.lenovo.info.DeviceUtil;
import com.zalnolio.cchelper.lenovo.util.AppInfoPrefs;
import com.zalnolio.cchelper.lenovo.util.HelperUtils;
import com.zalnolio.cchelper.lenovo.util.NetUtils;

import de.greenrobot.event.EventBus;

/**
 * 服务器连接管理类
 */
public class ServerManager extends SessionBase implements ServerConnection.ConnectionListener{
	
	/**
	 * Created lazily in getInstance under the class lock, so every caller shares one socket client
	 * and one set of login state.
	 */
	private static ServerManager instance;
	
	public static ServerManager getInstance() {
		synchronized (ServerManager.class) {
			if(instance == null){
				instance = new ServerManager();
			}
			return instance;
		}
	}
	
	/**
	 * Until this runs, socketClient is null, so the connect, send and query methods that check it
	 * do nothing.
	 */
	@Override
	public void init(Context context){
		mContext = context;
		socketClient = new ServerConnection();
		((ServerConnection)socketClient).setListener(this);
	}
	
	/**
	 * The listener is detached before stop so connection callbacks no longer reach this manager;
	 * init must run again before reconnecting.
	 */
	@Override
	public void release() {
		if(socketClient != null){
			((ServerConnection)socketClient).setListener(null);
		}
		stop();
		mContext = null;
		socketClient = null;
	}
	
	/**
	 * Stops the previous worker before starting a new ServerReceiveThread on the current client;
	 * with no client, no thread is started.
	 */
	@Override
	protected void startReceiveThread() {
		stopWorker();
		if(socketClient != null){
			worker = new ServerReceiveThread(socketClient);
			worker.start();
		}
	}
	
	@Override
	public void stop() {
		cancelHeartbeatTimer();
		super.stop();
	}

	private String serialNumber;
	private String serverAddress;
	/**
	 * Read only in connect mode 2, where onConnected sends it instead of the id from NetUtils.
	 */
	private short companyId;
	
	//连接模式
	private int connectMode;
	//连接类型  1:串号  2:直连ip
	private int connectType;
	
	//构造函数，设置模式
	private ServerManager() {
		// These defaults select the serial-number login, so onConnected sends sendLogin if no
		// connect method changed them.
		connectMode = 0;
		connectType = 1;
	}

	/**
	 * 以主ip和串号去连接
	 * @param mainIp
	 * @param number
	 */
	public void connectServerWithSn(String mainIp, String number){
		// Resets both mode and type. connectServer and connectServerWithCompany leave connectType
		// as an earlier call set it.
		CcLog.debug("connect server " + mainIp + " sn:" + number);
		connectType = 1;
		connectMode = 0;
		serialNumber = number;
		serverAddress = mainIp;
		
		if(socketClient != null){
			((ServerConnection)socketClient).connectToServer(mainIp, 8080);
		}
	}
	
	/**
	 * 以主ip去连接
	 * @param mainIp
	 */
	public void connectServer(String mainIp){
		// Mode 1 makes onConnected send sendSwitchLogin with the company id read from NetUtils.
		CcLog.debug("connect server " + mainIp);
		connectMode = 1;
		serverAddress = mainIp;
		if(socketClient != null){
			((ServerConnection)socketClient).connectToServer(mainIp, 8080);
		}
	}
	
	/**
	 * 以主ip和companyId去连接
	 * @param mainIp
	 * @param companyId
	 */
	public void connectServerWithCompany(String mainIp, short companyId){
		// Mode 2 makes onConnected log in with this companyId, and that id is also the one saved
		// to AppInfoPrefs.
		CcLog.debug("connect server " + mainIp + " companyId:" + companyId);
		connectMode = 2;
		serverAddress = mainIp;
		this.companyId = companyId;
		if(socketClient != null){
			((ServerConnection)socketClient).connectToServer(mainIp, 8080);
		}
	}
	
	/**
	 * 直连模式连接服务器
	 * @param ip
	 */
	public void connectServerDirect(String ip){
		// Type 2 makes the login omit the serial number and makes close, wait, error, timeout and
		// unknown states post NamePacket instead of PathPacket.
		CcLog.debug("connectServerInDirectMode:" + ip);
		connectType = 2;
		connectMode = 0;
		serverAddress = ip;
		if(socketClient != null){
			((ServerConnection)socketClient).connectToServer(ip, 8080);
		}
	}
	
	/**
	 * 设置是否等待
	 * @param wait
	 */
	public void setWaiting(boolean wait){
		if(wait){
			((ServerConnection)socketClient).sendWaitMessage();
		}else{
			((ServerConnection)socketClient).sendNoWaitMessage();
		}
	}
	
	/**
	 * 设置视频暂停状态
	 * @param paused
	 */
	public void setVideoPaused(boolean paused){
		if(socketClient != null){
			((ServerConnection)socketClient).sendToggleVideo(paused);
		}
	}
	
	/**
	 * 查询等待人数
	 */
	public void queryWaitingCount(){
		if(socketClient != null){
			((ServerConnection)socketClient).sendQueryWaitingClients();
		}
	}
	
	private TimerScheduler heartbeatTimer;
	
	/**
	 * The timer is built once and reused until cancelHeartbeatTimer clears it. Each tick sends a
	 * heartbeat only while the client still exists.
	 */
	private void startHeartbeatTimer(){
		if(heartbeatTimer == null){
			heartbeatTimer = new TimerScheduler(60000L, 60000L);
			heartbeatTimer.setListener(new TimerScheduler.TickListener() {
				@Override
				public void onTick() {
					if(socketClient != null){
						((ServerConnection)socketClient).sendHeartbeat();
					}
				}
			});
		}
		if(heartbeatTimer != null){
			heartbeatTimer.start();
		}
	}
	
	/**
	 * Clearing the field makes the next startHeartbeatTimer build a new timer instead of
	 * restarting the cancelled one.
	 */
	private void cancelHeartbeatTimer(){
		if(heartbeatTimer != null){
			heartbeatTimer.cancel();
			heartbeatTimer = null;
		}
	}
	
	//根据返回码分发处理
	private void dispatchCode(short code, String provider, String providerIp){
		// Codes 3 and 5 both deliver provider and provider IP and keep the session; 4 only asks the
		// user to wait. All other codes stop the session before posting.
		switch (code) {
		case 1:
			handleCloseState();
			break;
		case 3:
		case 5:
			postServerEvent(provider, providerIp);
			break;
		case 4:
			postWaitState();
			break;
		case 6:
			handleErrorState();
			break;
		// Example: code 8 after connectServerDirect stops the session and posts NamePacket(7),
		// while the same code after connectServerWithSn posts PathPacket(7).
		case 8:
			handleTimeoutState();
			break;	
		case 9:
			handleRefusedState();
			break;
		default:
			handleUnknownState();
			break;
		}
	}
	
	//通知界面辅助端名称和辅助端ip
	private void postServerEvent(String provider, String providerIp){
		EventBus.getDefault().post(new Credentials(provider, providerIp));
	}
	//通知界面需要排队等待
	private void postWaitState(){
		if(2 == connectType){
			NamePacket packet = new NamePacket(4);
			EventBus.getDefault().post(packet);
		}else{
			PathPacket packet = new PathPacket(4);
			EventBus.getDefault().post(packet);
		}
	}
	
	//答复连接关闭相关事件
	private void handleCloseState(){
		stop();
		if(2 == connectType){
			NamePacket packet = new NamePacket(5);
			EventBus.getDefault().post(packet);
		}else{
			PathPacket packet = new PathPacket(5);
			EventBus.getDefault().post(packet);
		}
	}
	
	private void handleErrorState(){
		stop();
		if(2 == connectType){
			NamePacket packet = new NamePacket(6);
			EventBus.getDefault().post(packet);
		}else{
			PathPacket packet = new PathPacket(6);
			EventBus.getDefault().post(packet);
		}
	}
	
	private void handleTimeoutState(){
		stop();
		if(2 == connectType){
			NamePacket packet = new NamePacket(7);
			EventBus.getDefault().post(packet);
		}else{
			PathPacket packet = new PathPacket(7);
			EventBus.getDefault().post(packet);
		}
	}
	
	//被服务器拒绝
	private void handleRefusedState(){
		// A refusal posts PathPacket(8) whatever connectType is.
		stop();
		PathPacket packet = new PathPacket(8);
		EventBus.getDefault().post(packet);
	}
	
	/**
	 * Codes 2 and 7 land here too, along with every code outside 1, 3, 4, 5, 6, 8 and 9, and are
	 * reported as 111.
	 */
	private void handleUnknownState(){
		stop();
		if(2 == connectType){
			NamePacket packet = new NamePacket(111);
			EventBus.getDefault().post(packet);
		}else{
			PathPacket packet = new PathPacket(111);
			EventBus.getDefault().post(packet);
		}
	}

	/**
	 * 发送声音检测结果
	 * @param path
	 * @param mode
	 */
	public void sendAudioDetectResult(byte path, byte mode){
		if(socketClient != null){
			((ServerConnection)socketClient).sendAudioDetectResult(path, mode);
		}
	}
	
	/**
	 * 发送数据给服务器
	 * @param data
	 */
	public void sendData(byte[] data) {
		if (socketClient != null) {
			((ServerConnection)socketClient).sendFrame(data);
		}
	}

	/**
	 * 设置质量等级
	 * @param rating
	 */
	public void setQualityLevel(int rating){
		if(socketClient != null){
			((ServerConnection)socketClient).sendRating(rating);
		}
	}
	/**
	 * 发送桌面共享答复
	 * @param accepted
	 */
	public void sendDesktopShareAnswer(boolean accepted){
		if(socketClient != null){
			((ServerConnection)socketClient).sendSharedScreenReturn(accepted);
		}
	}

	/*重写接收消息的方法*/
	@Override
	public void onConnected() {
		// Does nothing once release has cleared the client or context. Mode 0 with type 1 sends
		// sendLogin with the serial number. Mode 0 with type 2 and mode 1 both send
		// sendSwitchLogin with the NetUtils id. Mode 2 sends sendSwitchLogin with the stored
		// companyId.
		if(socketClient != null && mContext != null){
			String devId = HelperUtils.getDeviceId(mContext);
			String devName = DeviceUtil.getModel();
			String versionName = HelperUtils.getVersionName(mContext);
			short companyId = NetUtils.getCompanyId(mContext);
			if(connectMode == 0){
				if(2 == connectType){
					//直连不带串号登录
					((ServerConnection)socketClient).sendSwitchLogin(devId, devName, "", null, versionName, companyId);
				}else{
					//串号连接走第一种方式
					((ServerConnection)socketClient).sendLogin(devId, devName, "", null, versionName, serialNumber, companyId);
				}
			}else if(1 == connectMode){
				//第二种方式
				((ServerConnection)socketClient).sendSwitchLogin(devId, devName, "", null, versionName, companyId);
			}else if(2 == connectMode){
				//第三种方式  设定之后的companyId为准
				companyId = this.companyId;
				((ServerConnection)socketClient).sendSwitchLogin(devId, devName, "", null, versionName, companyId);
			}
			
			// The id sent in the login is the one saved. The receive thread and heartbeat start
			// only after the login has gone out.
			AppInfoPrefs.setCompanyId(mContext, companyId);
			
			//开启接收数据的线程
			startReceiveThread();
			//开启心跳刷新定时器
			startHeartbeatTimer();
		}
	}

	@Override
	public void onConnectionLost() {
		// The session is stopped before the UI is told, for a lost connection and a failed connect alike.
		stop();
		EventBus.getDefault().post(new FileInfo(0));
		EventBus.getDefault().post(new PathPacket(11));
	}

	@Override
	public void onConnectFailed() {
		stop();
		// A failed connect posts FileInfo(1) and PathPacket(10), while a lost connection posts 0
		// and 11.
		EventBus.getDefault().post(new FileInfo(1));
		EventBus.getDefault().post(new PathPacket(10));
	}

	@Override
	public void onProviderInfo(short code, String provider, String providerIp, short scheme, short osType) {
		// A scheme or osType of -1 leaves the stored preference unchanged. Without a context
		// nothing is stored, but the code is still dispatched.
		if(mContext != null){
			if(scheme != -1){
				AppInfoPrefs.setScreenshotScheme(mContext, scheme);
			}
			if(osType != -1){
				AppInfoPrefs.setProviderOsType(mContext, osType);
			}
		}
		dispatchCode(code, provider, providerIp);
	}

	@Override
	public void onVoiceData(byte[] data) {
		// Server voice data goes to the sink held by SessionBase and is dropped when no sink is
		// set.
		if(sink != null){
			sink.onData(data);
		}
	}
	
	/*回复消息的一些方法*/
	@Override
	public void onSendOnly() {
		// Each callback from here on posts a FileInfo whose code identifies the server message,
		// filled with that message's fields where it has any.
		EventBus.getDefault().post(new FileInfo(5));
	}

	@Override
	public void onPlayOnly() {
		EventBus.getDefault().post(new FileInfo(4));
	}

	@Override
	public void onRemoteParams(int remoteInputMethod, int graphicScale, int remoteMaxSize) {
		FileInfo info = new FileInfo(6);
		info.setRemoteInputMethod(remoteInputMethod);
		info.setGraphicScale(graphicScale);
		info.setMaxSize(remoteMaxSize);
		EventBus.getDefault().post(info);
	}

	@Override
	public void onPing() {
		// A ping is answered with the device info bytes, sent raw.
		if(socketClient != null){
			//发送机型相关信息
			((ServerConnection)socketClient).sendRawBytes(DeviceInfo.getInstance(mContext).getDeviceInfoBytes());
		}
	}

	@Override
	public void onQuery() {
		EventBus.getDefault().post(new FileInfo(7));
	}

	@Override
	public void onInputMethodString(String text) {
		FileInfo info = new FileInfo(8);
		info.setInputText(text);
		EventBus.getDefault().post(info);
	}

	@Override
	public void onProviderAddress(String natip, int natport) {
		CcLog.debug("Udp provider Nat address ip=" + natip + " port=" + natport);
		FileInfo info = new FileInfo(2);
		info.setNatIp(natip);
		info.setNatPort(natport);
		EventBus.getDefault().post(info);
	}

	@Override
	public void onUdpDetectResult(boolean succeeded) {
		FileInfo info = new FileInfo(3);
		info.setEnabled(succeeded);
		EventBus.getDefault().post(info);
	}

	@Override
	public void onFileTransferRequired() {
		EventBus.getDefault().post(new FileInfo(10));		
	}

	@Override
	public void onWaitEnded() {
		EventBus.getDefault().post(new FileInfo(9));
	}

	@Override
	public void onSessionEnd() {
		EventBus.getDefault().post(new FileInfo(11));
	}

	@Override
	public void onCommandRequest() {
		EventBus.getDefault().post(new FileInfo(12));
	}

	@Override
	public void onCompanyServerIp(short companyId, String ip) {
		FileInfo info = new FileInfo(13);
		info.setCompanyId(companyId);
		info.setHost(ip);
		EventBus.getDefault().post(info);
	}

	@Override
	public void onAppDownload(String downloadUrl, String packageName) {
		FileInfo info = new FileInfo(14);
		info.setDownloadUrl(downloadUrl);
		info.setPackageName(packageName);
		EventBus.getDefault().post(info);
	}

	@Override
	public void onWaitCount(int count) {
		FileInfo info = new FileInfo(15);
		info.setWaitCount(count);
		EventBus.getDefault().post(info);
	}

	@Override
	public void onFileTransferRequest(String puuid, String host, int port) {
		FileInfo info = new FileInfo(16);
		info.setPuuid(puuid);
		info.setPeerHost(host);
		info.setPeerPort(port);
		EventBus.getDefault().post(info);
	}

}
