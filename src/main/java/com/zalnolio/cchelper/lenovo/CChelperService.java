package com.zalnolio.cchelper.lenovo;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.app.Service;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.PowerManager;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.RatingBar;
import android.widget.TextView;

import com.zalnolio.cchelper.lenovo.command.CommandSession;
import com.zalnolio.cchelper.lenovo.audio.AudioManager2;
import com.zalnolio.cchelper.lenovo.audio.ByteSink;
import com.zalnolio.cchelper.lenovo.broker.BrokerManager;
import com.zalnolio.cchelper.lenovo.event.CodePacket;
import com.zalnolio.cchelper.lenovo.event.ConnectPacket;
import com.zalnolio.cchelper.lenovo.event.Credentials;
import com.zalnolio.cchelper.lenovo.event.EmptyPacket;
import com.zalnolio.cchelper.lenovo.event.FileInfo;
import com.zalnolio.cchelper.lenovo.event.DataPacket;
import com.zalnolio.cchelper.lenovo.event.CheckPacket;
import com.zalnolio.cchelper.lenovo.event.NamePacket;
import com.zalnolio.cchelper.lenovo.event.PathPacket;
import com.zalnolio.cchelper.lenovo.event.ReplyPacket;
import com.zalnolio.cchelper.lenovo.filetransfer.FileTransferManager;
import com.zalnolio.cchelper.lenovo.capture.CaptureListener;
import com.zalnolio.cchelper.lenovo.capture.VideoManager;
import com.zalnolio.cchelper.lenovo.connection.ServerManager;
import com.zalnolio.cchelper.lenovo.provider.ProviderManager;
import com.zalnolio.cchelper.lenovo.udp.UdpManager;
import com.zalnolio.cchelper.lenovo.util.AppInfoPrefs;
import com.zalnolio.cchelper.lenovo.util.HelperUtils;
import com.zalnolio.cchelper.lenovo.util.ToastUtils;

import de.greenrobot.event.EventBus;

public class CChelperService extends Service {

	private Dialog stopDialog;
	private Dialog connectSuccessDialog;
	private ProgressDialog connectProgressDialog;
	private Dialog waitDialog;
	private AlertDialog desktopShareDialog;
	private SatisfactionDialog satisfactionDialog;
	private TimerScheduler waitTimer;

	private PowerManager.WakeLock wakeLock;

	private FloatView floatView;

	private CommandSession commandSession;

	private ProgressDialog switchProgressDialog;

	private String serverAddress;
	
	private String providerName;

	private boolean voipEnabled = true;
	private boolean switchingProvider = false;
	private boolean waitingIdleProvider = false;

	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 0:
				connectAfterSwitch();
				break;
			case 1:
				switchCompanyServer((String) msg.obj, (short) msg.arg1);
				break;
			default:
				break;
			}
		};
	};

	private ByteSink audioSink = new ByteSink() {
		@Override
		public void onData(byte[] data) {
			AudioManager2.getInstance().enqueuePlayData(data);
		}
	};

	private View.OnClickListener stopClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (stopDialog != null && stopDialog.isShowing()) {
				stopDialog.dismiss();
			}
			stopDialog = createStopDialog();
			stopDialog.show();
		}
	};

	private View.OnClickListener voiceClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (v != null && v instanceof ImageButton) {
				((ImageButton) v)
						.setImageResource(voipEnabled ? R.DrawableIds.cc_voip_off
								: R.DrawableIds.cc_voip_on);
				voipEnabled = !voipEnabled;
				AudioManager2.getInstance().setEnabled(voipEnabled);
				ToastUtils.show(
						CChelperService.this,
						voipEnabled ? R.StringIds.cc_turn_on
								: R.StringIds.cc_turn_off);
			}
		}
	};

	private View.OnClickListener videoClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			floatView.setVideoToggleButtonState(!floatView.isPaused());
			ServerManager.getInstance().setVideoPaused(floatView.isPaused());
			RemoteServiceManager.getInstance().toggleDesktopShare(
					floatView.isPaused());
			if (floatView.isPaused()) {
				VideoManager.getInstance().pause();
			} else {
				VideoManager.getInstance().resume();
			}
			ToastUtils.show(CChelperService.this, floatView.isPaused() ? R.StringIds.cc_video_pause
					: R.StringIds.cc_video_resume);
		}
	};

	private CaptureListener captureListener = new CaptureListener() {

		@Override
		public void onDisconnected() {
			stopDesktopShare();
		}

		@Override
		public void onUpdateRequest(boolean accepted) {
			CheckPacket checkEvent = new CheckPacket(0);
			checkEvent.setChecked(accepted);
			EventBus.getDefault().post(checkEvent);
			OperationMap.recordOperation(1);
			if (accepted) {
				RemoteServiceManager.getInstance().resumeVideo();
				if (AppInfoPrefs.getRemoteImSupport(getApplicationContext()) == 1) {
					RemoteServiceManager.getInstance().enableRemoteInput();
				}
			} else {
				VideoManager.getInstance().stop();
				RemoteServiceManager.getInstance().pauseVideo();
			}
		}
	};

	@Override
	public void onCreate() {
		super.onCreate();
		stopForeground(true);
		PowerManager powerMgr = (PowerManager) getSystemService(POWER_SERVICE);
		wakeLock = powerMgr.newWakeLock(PowerManager.FULL_WAKE_LOCK, getClass()
				.getName());
		wakeLock.setReferenceCounted(false);
		if (commandSession == null) {
			commandSession = new CommandSession(getApplicationContext());
		}
		RemoteServiceManager.getInstance().attachService(this);
		EventBus.getDefault().register(this);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		handleCommand(intent);
		return START_STICKY;
	}

	@Override
	public void onDestroy() {
		RemoteServiceManager.getInstance().attachService(null);
		EventBus.getDefault().post(new DataPacket(1));
		EventBus.getDefault().unregister(this);
		this.stopForeground(true);
		resetConnections();
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	private void handleCommand(Intent intent) {
		if (intent == null) {
			CcLog.debug("Intent for handleCommand is null");
			return;
		}
		String action = intent.getAction();
		if ("com.zalnolio.cloudcc.action_connect_broker".equals(action)) {
			String brokerIp = intent.getStringExtra("broker_ip");
			int brokerPort = intent.getIntExtra("broker_port",
					8080);
			short companyId = intent.getShortExtra("company_id",
					(short) -1);
			String serviceNumber = intent
					.getStringExtra("service_number");
			CcLog.debug("ACTION_CONNECT_BROKER ip: " + brokerIp + " port:"
					+ brokerPort + " companyId:" + companyId + "serviceNumber:"
					+ serviceNumber);
			connectBroker(brokerIp, brokerPort, companyId, serviceNumber);
		} else if ("com.zalnolio.cloudcc.action_connect_broker_direct".equals(action)) {
			connectBrokerDirect();
		} else if ("com.zalnolio.cloudcc.action_connect_server".equals(action)) {
			String serverIp = intent.getStringExtra("server_ip");
			String serviceNumber = intent
					.getStringExtra("service_number");
			CcLog.debug("ACTION_CONNECT_SERVER serverIp:" + serverIp
					+ " serivceNumber:" + serviceNumber);
			connectServerWithSn(serverIp, serviceNumber);
		} else if ("com.zalnolio.cloudcc.action_show_progress_dialog".equals(action)) {
			showConnectProgress(true);
		} else if ("com.zalnolio.cloudcc.action_hide_progress_dialog".equals(action)) {
			showConnectProgress(false);
		} else if ("com.zalnolio.cloudcc.action_show_wait_dialog".equals(action)) {
			showWaitDialog();
		} else if ("com.zalnolio.cloudcc.action_hide_wait_dialog".equals(action)) {
			dismissWaitDialog();
		}
	}

	public void onEventMainThread(Credentials event) {
		cancelWaitTimer();
		providerName = event.getProvider();
		detectAudioModel(event.getProviderIp());
		dismissWaitDialog();
		waitingIdleProvider = false;
		showConnectProgress(true);
		setConnectProgressMessage(R.StringIds.cc_connecting_provider);
	}

	public void onEventMainThread(FileInfo event) {
		switch (event.getType()) {
		case 0:
			stopConnect();
			ToastUtils.show(getApplicationContext(), R.StringIds.cc_server_disconnected);
			break;
		case 1:
			stopConnect();
			ToastUtils.show(getApplicationContext(), R.StringIds.cc_connect_server_failed);
			break;
		case 2:
			UdpManager.getInstance().setNatAddress(event.getNatIp(),
					event.getNatPort());
			break;
		case 3:
			UdpManager.getInstance().onDetectResult(event.isEnabled());
			break;
		case 4:
			AudioManager2.getInstance().setAudioMode(1);
			break;
		case 5:
			AudioManager2.getInstance().setAudioMode(0);
			break;
		case 6:
			onRemoteDesktopRequest(event.getRemoteInputMethod(), event.getGraphicScale(),
					event.getMaxSize());
			break;
		case 7:
			showSatisfactionDialog();
			break;
		case 8:
			sendMessage(event.getInputText());
			break;
		case 9:
			onConnectFinish();
			break;
		case 10:
			connectFileTransferHost();
			break;
		case 11:
			startSwitchProvider();
			break;
		case 12:
			startCommandSession();
			break;
		case 13:
			switchProvider(event.getCompanyId(), event.getHost());
			break;
		case 15:
			onWaitCount(event.getWaitCount());
			break;
		case 16:
			connectFileTransferPeer(event.getPuuid(), event.getPeerHost(),
					event.getPeerPort());
			break;
		}
	}

	public void onEventMainThread(CheckPacket event) {
		switch (event.getType()) {
		case 0:
			boolean result = event.isChecked();
			setVideoToggleButtonEnabled(result);
			sendDesktopShareAnswer(result);
			break;
		case 1:
			setVideoToggleButtonEnabled(false);
			break;
		}
	}

	public void onEvent(ConnectPacket event) {
		switch (event.getType()) {
		case 0:
			startUdpDetect();
			break;
		case 1:
			startProviderAudio();
			break;
		case 3:
			startServerAudio();
			break;
		case 4:
			enableRemoteAudio();
			break;
		case 5:
			startUdpAudio();
			break;
		case 2:
		case 6:
			postEmptyEvent();
			break;
		}
	}

	public void onEventMainThread(CodePacket event) {
		int type = event.getType();
		Log.d("xxx", "dialogevent type " + type);
		switch (type) {
		case 0:
			showConnectProgress(true);
			break;
		case 1:
			showConnectProgress(false);
			break;
		case 2:
			setConnectProgressMessage(event.getCode());
			break;
		case 3:
			showWaitDialog();
			break;
		case 4:
			dismissWaitDialog();
			break;
		}
	}
	
	public void onEventMainThread(ReplyPacket event) {
		switch(event.getType()) {
		case 0:
			ToastUtils.show(getApplicationContext(), R.StringIds.cc_filetransfer_connect_failed);
			break;
		case 1:
			ToastUtils.show(getApplicationContext(), R.StringIds.cc_filetransfer_cancel);
			break;
		case 2:
			ToastUtils.show(getApplicationContext(), R.StringIds.cc_filetransfer_disconnect);
			break;
		}
	}

	public void onEventMainThread(NamePacket event) {
		if (event != null) {
			int type = event.getType();
			switch (type) {
			case 3:
				connectServerDirectly(event.getName());
				break;
			case 4:
				showConnectProgress(false);
				showWaitDialog();
				break;
			case 5:
				ToastUtils.show(getApplicationContext(), R.StringIds.cc_login_failed);
				showConnectProgress(false);
				break;
			case 6:
				ToastUtils.show(getApplicationContext(), R.StringIds.cc_not_pay);
				showConnectProgress(false);
				break;
			case 7:
				ToastUtils.show(getApplicationContext(), R.StringIds.cc_provider_offline);
				showConnectProgress(false);
				break;
			case 111:
				ToastUtils.show(getApplicationContext(), R.StringIds.cc_login_failed_unknown);
				showConnectProgress(false);
				break;
			default:
				CcLog.debug("Unknow LoginDirectEvent type:" + type);
				break;
			}
		}
	}

	private void postEmptyEvent() {
		EventBus.getDefault().post(new EmptyPacket());
	}

	private void resetConnections() {
		cancelWaitTimer();
		dismissConnectSuccessDialog();
		hideFloatView();
		dismissWaitDialog();
		dismissDesktopShareDialog();
		this.showConnectProgress(false);
		this.showSwitchProgress(false);
		if (commandSession != null) {
			commandSession.stop();
		}
		RemoteServiceManager.getInstance().pauseVideo();
		RemoteServiceManager.getInstance().disableRemoteInput();
		FileTransferManager.getInstance().resetTransfer();
		BrokerManager.getInstance().stop();
		ServerManager.getInstance().stop();
		ProviderManager.getInstance().stop();
		UdpManager.getInstance().stop();
		AudioManager2.getInstance().stop();
		VideoManager.getInstance().stop();
	}

	private void stopConnect() {
		CcLog.info("stopConnect");
		if (!switchingProvider) {
			this.stopSelf();
		}
	}

	private void connectBroker(String brokerIp, int port, short companyId,
			String serviceNumbe) {
		CcLog.debug("connect broker");
		BrokerManager.getInstance().connectBroker(brokerIp, port, companyId,
				serviceNumbe);
	}

	private void connectServer(String serverIp) {
		CcLog.debug("switch provider connect server");
		this.serverAddress = serverIp;
		AppInfoPrefs.setServerIp(getApplicationContext(), serverAddress);
		ServerManager.getInstance().connectServer(serverIp);
	}

	/**
	 * connect server with sn
	 */
	private void connectServerWithSn(String serverIp, String serviceNumber) {
		CcLog.debug("connect server");
		this.serverAddress = serverIp;
		AppInfoPrefs.setServerIp(getApplicationContext(), serverAddress);
		ServerManager.getInstance().connectServerWithSn(serverIp,
				serviceNumber);
	}

	/**
	 * connect server with company id
	 */
	private void connectServerWithCompany(String serverIp, short companyId) {
		CcLog.debug("connect server");
		this.serverAddress = serverIp;
		AppInfoPrefs.setServerIp(getApplicationContext(), serverAddress);
		ServerManager.getInstance().connectServerWithCompany(serverIp,
				companyId);
	}

	private void sendAudioDetectResult(byte path, byte mode) {
		ServerManager.getInstance().sendAudioDetectResult(path, mode);
	}

	private void detectAudioModel(String providerIp) {
		CcLog.debug("start audio model detection : " + providerIp);
		ProviderManager.getInstance().connectToProvider(providerIp);
	}

	private void startProviderAudio() {
		sendAudioDetectResult((byte) 0, (byte) 1);
		AudioManager2.getInstance().setLevel(0);
		ProviderManager.getInstance().setSink(audioSink);
		startAudioSession();
	}

	private void startUdpDetect() {
		sendAudioDetectResult((byte) 0, (byte) 0);
		connectUdpDetect();
	}

	private void connectUdpDetect() {
		CcLog.debug("start audio mode udp detect");
		UdpManager.getInstance().connect(serverAddress);
	}

	private void enableRemoteAudio() {
		sendAudioDetectResult((byte) 1, (byte) 1);
	}

	private void startUdpAudio() {
		startUdpAudioSink();
	}

	private void startServerAudio() {
		sendAudioDetectResult((byte) 1, (byte) 0);
		startServerAudioSink();
	}

	private void startUdpAudioSink() {
		AudioManager2.getInstance().setLevel(1);
		UdpManager.getInstance().setSink(audioSink);
		startAudioSession();
	}

	private void startServerAudioSink() {
		AudioManager2.getInstance().setLevel(2);
		ServerManager.getInstance().setSink(audioSink);
		startAudioSession();
	}

	private void startAudioSession() {
		startForegroundNotification();
		startAudio();
		showConnectProgress(false);
		dismissWaitDialog();
		showConnectSuccessDialog();
		showFloatView();
		EventBus.getDefault().post(new PathPacket(9));
		EventBus.getDefault().post(
				new DataPacket(0));
	}

	private void startForegroundNotification() {
		CharSequence tickerText = getText(R.StringIds.cc_float_view_text);
		Notification note = new Notification(R.DrawableIds.cc_ic_launcher,
				tickerText, System.currentTimeMillis());
		Intent intent = new Intent(this, CChelperService.class);
		PendingIntent pi = PendingIntent.getService(this, 0, intent, 0);
		note.setLatestEventInfo(this, getText(R.StringIds.cc_float_view_text), tickerText,
				pi);
		note.flags |= Notification.FLAG_ONGOING_EVENT;
		note.flags |= Notification.FLAG_AUTO_CANCEL;
		startForeground(0x457, note);
	}

	private void startAudio() {
		AudioManager2 audioMgr = AudioManager2.getInstance();
		audioMgr.setDataListener(new AudioManager2.DataListener() {

			@Override
			public void onRecordedData(byte[] data) {
				// route recorded audio to the transport selected by the current level
				int transport = AudioManager2.getInstance().getLevel();
				switch (transport) {
				case 0:
					ProviderManager.getInstance().sendData(data);
					break;
				case 1:
					UdpManager.getInstance().sendData(data);
					break;
				case 2:
					ServerManager.getInstance().sendData(data);
					break;
				}
			}
		});
		audioMgr.startAudio();
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	private void showConnectSuccessDialog() {
		dismissConnectSuccessDialog();
		View view = View.inflate(this, R.LayoutIds.cc_connect_success_tip_view,
				null);
		if (view != null) {
			TextView providerTv = (TextView) view
					.findViewById(R.ViewIds.cc_providerTv);
			providerTv.setText(String.format(
					getString(R.StringIds.cc_login_success_tip),
					providerName));
		}
		connectSuccessDialog = new AlertDialog.Builder(this,
				AlertDialog.THEME_HOLO_LIGHT)
				.setTitle(R.StringIds.cc_connect_success)
				.setView(view == null ? new View(this) : view)
				.setPositiveButton(
						android.R.string.ok,
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								if (dialog != null) {
									dialog.dismiss();
								}
							}
						}).create();
		connectSuccessDialog.getWindow().setType(
				WindowManager.LayoutParams.TYPE_PHONE);
		connectSuccessDialog.show();
	}

	private void dismissConnectSuccessDialog() {
		if (connectSuccessDialog != null && connectSuccessDialog.isShowing()) {
			connectSuccessDialog.hide();
		}
		connectSuccessDialog = null;
	}

	private void showFloatView() {
		if (floatView == null) {
			floatView = new FloatView(getApplicationContext());
			floatView.setStopOnClickListener(stopClickListener);
			floatView.setVoiceToggleOnClickListener(voiceClickListener);
			floatView.setVideoToggleOnClickListener(videoClickListener);
		}
		floatView.setProvider(String.format(
				getString(R.StringIds.cc_provider_service),
				providerName));
		WindowManager wm = (WindowManager) getApplicationContext()
				.getSystemService(Context.WINDOW_SERVICE);
		try {
			wm.addView(floatView, floatView.getWindowManagerLayoutParams());
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (wakeLock != null) {
			wakeLock.acquire();
		}
	}

	private void hideFloatView() {
		WindowManager wm = (WindowManager) getApplicationContext()
				.getSystemService(Context.WINDOW_SERVICE);
		try {
			wm.removeView(floatView);
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (wakeLock != null) {
			wakeLock.release();
		}
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	private Dialog createStopDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this,
				AlertDialog.THEME_HOLO_LIGHT);
		builder.setMessage(R.StringIds.cc_stop_service)
				.setCancelable(true)
				.setPositiveButton(android.R.string.ok,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								CChelperService.this.postEmptyEvent();
							}
						}).setNegativeButton(android.R.string.cancel, null);
		Dialog dialog = builder.create();
		dialog.getWindow().setType(
				WindowManager.LayoutParams.TYPE_PHONE);
		return dialog;
	}

	private void setVideoToggleButtonEnabled(boolean enabled) {
		if (floatView != null) {
			floatView.setVideoToggleButtonEnabled(enabled);
		}
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	private ProgressDialog createConnectProgressDialog() {
		ProgressDialog progress = new ProgressDialog(this,
				ProgressDialog.THEME_HOLO_LIGHT);
		progress.setMessage(getString(R.StringIds.cc_connect_server_query));
		progress.setIndeterminate(true);
		progress.setCancelable(true);
		progress.setCanceledOnTouchOutside(false);
		progress.setOnCancelListener(new DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialog) {
				CChelperService.this.onCancelLogin();
			}
		});
		progress.getWindow().setType(
				WindowManager.LayoutParams.TYPE_PHONE);
		return progress;
	}

	private void showConnectProgress(boolean show) {
		if (connectProgressDialog == null) {
			connectProgressDialog = createConnectProgressDialog();
		}
		if (connectProgressDialog != null) {
			if (show) {
				connectProgressDialog.show();
			} else {
				connectProgressDialog.dismiss();
				connectProgressDialog.setMessage(getString(R.StringIds.cc_connect_server_query));
				connectProgressDialog = null;
			}
		}
	}

	private void setConnectProgressMessage(int messageId) {
		if (connectProgressDialog != null) {
			connectProgressDialog.setMessage(getString(messageId));
		}
	}

	private void setConnectProgressMessage(CharSequence message) {
		if (connectProgressDialog != null) {
			connectProgressDialog.setMessage(message);
		}
	}

	private void dismissWaitDialog() {
		if (waitDialog != null) {
			waitDialog.dismiss();
			waitDialog = null;
		}
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	private void showWaitDialog() {
		if (waitDialog != null && waitDialog.isShowing()) {
			waitDialog.dismiss();
		}
		waitDialog = null;
		View view = View.inflate(getApplicationContext(),
				R.LayoutIds.cc_wait_dialog_view, null);
		if (view != null) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this,
					AlertDialog.THEME_HOLO_LIGHT);
			builder.setView(view);
			builder.setIcon(R.DrawableIds.cc_ic_launcher);
			builder.setPositiveButton(R.StringIds.cc_wait,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							CChelperService.this.onWaitConfirmed();
						}
					});
			builder.setNegativeButton(R.StringIds.cc_not_wait,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							CChelperService.this.onWaitDeclined();
						}
					});
			waitDialog = builder.create();
			waitDialog.setCancelable(true);
			waitDialog.setCanceledOnTouchOutside(false);
			waitDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

				@Override
				public void onCancel(DialogInterface dialog) {
					CChelperService.this.onWaitDeclined();
				}
			});
			waitDialog.getWindow().setType(
					WindowManager.LayoutParams.TYPE_PHONE);
			waitDialog.show();
			ServerManager.getInstance().queryWaitingCount();
		}
	}

	private void updateWaitCount(int count) {
		if (waitDialog != null && waitDialog.isShowing()) {
			TextView waitContent = (TextView) waitDialog
					.findViewById(R.ViewIds.cc_wait_content);
			if (waitContent != null) {
				waitContent.setText(count < 0 ? getString(
						R.StringIds.cc_provider_busy_number,
						getString(R.StringIds.cc_unknow_number))
						: getString(R.StringIds.cc_provider_busy_number,
								String.valueOf(count)));
			}
		}
	}
	
	private void onWaitConfirmed() {
		waitingIdleProvider = true;
		cancelWaitTimer();
		startWaitTimer();
		showConnectProgress(true);
		setConnectProgressMessage(getString(R.StringIds.cc_waiting_idle_provider, getString(R.StringIds.cc_unknow_number)));
		ServerManager.getInstance().setWaiting(true);
	}

	private void onWaitDeclined() {
		cancelWaitTimer();
		waitingIdleProvider = false;
		ServerManager.getInstance().setWaiting(false);
		stopConnect();
	}

	private void startWaitTimer() {
		if (waitTimer == null) {
			waitTimer = new TimerScheduler(1000, 10 * 1000);
			waitTimer.setListener(new TimerScheduler.TickListener() {
				@Override
				public void onTick() {
					ServerManager.getInstance().queryWaitingCount();
				}
			});
		}
		if (waitTimer != null) {
			waitTimer.start();
		}
	}

	private void cancelWaitTimer() {
		if (waitTimer != null) {
			waitTimer.cancel();
			waitTimer = null;
		}
	}

	private void onCancelLogin() {
		CcLog.debug("Cancel Login");
		EventBus.getDefault().post(new PathPacket(12));
		stopConnect();
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	private ProgressDialog createSwitchProgressDialog() {
		ProgressDialog progress = new ProgressDialog(this,
				ProgressDialog.THEME_HOLO_LIGHT);
		progress.setMessage(getString(R.StringIds.cc_switch_provider_dialog_msg));
		progress.setIndeterminate(true);
		progress.setCancelable(true);
		progress.setCanceledOnTouchOutside(false);
		progress.setOnCancelListener(new DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialog) {
				if (CChelperService.this.switchingProvider) {
					CChelperService.this.switchingProvider = false;
				}
				CChelperService.this.stopConnect();
			}
		});
		progress.getWindow().setType(
				WindowManager.LayoutParams.TYPE_PHONE);
		return progress;
	}

	private void showSwitchProgress(boolean show) {
		if (switchProgressDialog == null) {
			switchProgressDialog = createSwitchProgressDialog();
		}
		if (switchProgressDialog != null) {
			if (show) {
				switchProgressDialog.show();
			} else {
				switchProgressDialog.dismiss();
				switchProgressDialog = null;
			}
		}
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	private void showDesktopShareDialog() {
		if (desktopShareDialog == null) {
			View view = View.inflate(this,
					R.LayoutIds.cc_desktop_sharing_tip_view, null);
			desktopShareDialog = new AlertDialog.Builder(this,
					AlertDialog.THEME_HOLO_LIGHT)
					.setTitle(R.StringIds.cc_desktop_shared)
					.setView(view == null ? new View(this) : view)
					.setPositiveButton(android.R.string.yes,
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									startDesktopShare();
								}
							})
					.setNegativeButton(android.R.string.no,
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									sendDesktopShareAnswer(false);
								}
							})
					.setCancelable(true)
					.setOnCancelListener(new DialogInterface.OnCancelListener() {

						@Override
						public void onCancel(DialogInterface dialog) {
							sendDesktopShareAnswer(false);
						}
					}).create();
			desktopShareDialog.getWindow().setType(
					WindowManager.LayoutParams.TYPE_PHONE);
		}
		if (desktopShareDialog != null && !desktopShareDialog.isShowing()) {
			desktopShareDialog.show();
		}
	}

	private void dismissDesktopShareDialog() {
		if (desktopShareDialog != null) {
			desktopShareDialog.hide();
			desktopShareDialog = null;
		}
	}

	private void sendDesktopShareAnswer(boolean accepted) {
		ServerManager.getInstance().sendDesktopShareAnswer(accepted);
	}

	private void showSatisfactionDialog() {
		if (satisfactionDialog != null && satisfactionDialog.isShowing()) {
			satisfactionDialog.show();
		} else {
			satisfactionDialog = new SatisfactionDialog(getApplicationContext());
			satisfactionDialog
					.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {

						@Override
						public void onRatingChanged(RatingBar ratingBar,
								float rating, boolean fromUser) {
							CcLog.debug("rating is " + rating);
							int roundRating = Math.round(rating);
							CChelperService.this.setQualityLevel(roundRating);
							satisfactionDialog.dismiss();
						}
					});
			satisfactionDialog.show();
		}
	}

	private void setQualityLevel(int quality) {
		ServerManager.getInstance().setQualityLevel(quality);
	}

	private void sendMessage(String content) {
		if (AppInfoPrefs.getRemoteImSupport(getApplicationContext()) == 1) {
			RemoteServiceManager.getInstance().sendMessage(content);
		}
	}
	
	private void onConnectFinish() {
		if (!switchingProvider) {
			ToastUtils.show(getApplicationContext(), R.StringIds.cc_connect_finish);
			stopConnect();
		}
	}
	
	private void connectFileTransferHost() {
		try {
			RemoteServiceManager.getInstance().changeMode("/data", "777");
		} catch (Exception e) {
			CcLog.error("" + e.getMessage());
		}
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				if (!FileTransferManager.getInstance().connectToHost(serverAddress)) {
					EventBus.getDefault().post(new ReplyPacket(0));
				}
			}
		}).start();
	}
	
	private void connectFileTransferPeer(final String puuid, final String host, final int port) {
		try {
			RemoteServiceManager.getInstance().changeMode("/data", "777");
		} catch (Exception e) {
			CcLog.error("" + e.getMessage());
		}
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				if (!FileTransferManager.getInstance().connectToPeer(puuid, host, port)) {
					EventBus.getDefault().post(new ReplyPacket(0));
				}
			}
		}).start();
	}
	
	private void startSwitchProvider() {
		CcLog.debug("startSwitchProvider");
		this.switchingProvider = true;
		resetConnections();
		showSwitchProgress(true);
		mHandler.removeMessages(0);
		mHandler.sendEmptyMessageDelayed(0, 1000);
	}
	
	private void connectAfterSwitch() {
		this.switchingProvider = false;
		showSwitchProgress(false);
		showConnectProgress(true);
		connectServer(serverAddress);
	}
	
	private void switchProvider(short companyId, String host) {
		CcLog.debug("switchProvider->companyId:" + companyId + " companyIp:" + host);
		this.switchingProvider = true;
		resetConnections();
		showSwitchProgress(true);
		Message msg = Message.obtain();
		msg.what = 1;
		msg.obj = host;
		msg.arg1 = companyId;
		mHandler.removeMessages(1);
		mHandler.sendMessageDelayed(msg, 1000);
	}
	
	private void switchCompanyServer(String serverIp, short companyId) {
		this.switchingProvider = false;
		showSwitchProgress(false);
		showConnectProgress(true);
		connectServerWithCompany(serverIp, companyId);
	}
	
	private void startCommandSession() {
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				if (commandSession != null) {
					commandSession.startCommand(AppInfoPrefs.getServerIp(getApplicationContext()));
				}
			}
		}).start();
	}
	
	private void onRemoteDesktopRequest(int rim, int graphicScale, int size) {
		CcLog.debug("remoteDesktopRequest: support RIM->" + rim + " support GS->" + graphicScale + " remoteMaxSize->" + size);
		AppInfoPrefs.setRemoteImSupport(getApplicationContext(), rim);
		AppInfoPrefs.setGraphicScaleSupport(getApplicationContext(), graphicScale);
		AppInfoPrefs.setRemoteVideoMaxSize(getApplicationContext(), size);
		showDesktopShareDialog();
	}
	
	private void onWaitCount(int count) {
		updateWaitCount(count);
		if (waitingIdleProvider) {
			setConnectProgressMessage(count < 0 ? getString(R.StringIds.cc_waiting_idle_provider, getString(R.StringIds.cc_unknow_number)) : getString(R.StringIds.cc_waiting_idle_provider, String.valueOf(count)));
		}
	}
	
	private void startDesktopShare() {
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				int screenshotScheme = AppInfoPrefs
						.getScreenshotScheme(getApplicationContext());
				String deviceId = HelperUtils
						.getDeviceFingerprint(getApplicationContext());
				int osType = AppInfoPrefs.getProviderOsType(getApplicationContext());
				int graphicScaleSupport = AppInfoPrefs.getGraphicScaleSupport(getApplicationContext());
				int remoteVideoMaxSize = AppInfoPrefs.getRemoteVideoMaxSize(getApplicationContext());
				short companyId = AppInfoPrefs.getCompanyId(getApplicationContext());
				RemoteServiceManager.getInstance().setLockedApps(companyId, true);
				VideoManager.getInstance().setCallback(captureListener);
				VideoManager.getInstance().startVideo(
						AppInfoPrefs.getServerIp(getApplicationContext()),
						deviceId, "0", String.valueOf(screenshotScheme), String.valueOf(osType),
						String.valueOf(graphicScaleSupport), String.valueOf(remoteVideoMaxSize));
			}
		}).start();
	}
	
	private void stopDesktopShare() {
		CheckPacket packet = new CheckPacket(0);
		packet.setChecked(false);
		EventBus.getDefault().post(packet);
		VideoManager.getInstance().stop();
		RemoteServiceManager.getInstance().pauseVideo();
		RemoteServiceManager.getInstance().disableRemoteInput();
	}
	
	private void connectBrokerDirect() {
		showConnectProgress(true);
		BrokerManager.getInstance().startQuery();
	}
	
	private void connectServerDirectly(String host) {
		CcLog.debug("startConnectServerDirectly:" + host);
		this.serverAddress = host;
		AppInfoPrefs.setServerIp(getApplicationContext(), serverAddress);
		ServerManager.getInstance().connectServerDirect(host);
	}
	
}
