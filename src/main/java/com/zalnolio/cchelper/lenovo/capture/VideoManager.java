package com.zalnolio.cchelper.lenovo.capture;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.zalnolio.cchelper.lenovo.R;
import com.zalnolio.cchelper.lenovo.thread.PollThread;
import com.zalnolio.cchelper.lenovo.util.ToastUtils;

/**
 * Shares the screen with the agent: logs in to the server's video link, then runs the
 * ScreenEncoder, which sends a frame each time the server asks for one.
 */
public class VideoManager {
	private static VideoManager instance;
	private Context mContext;
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private CaptureListener callback;
	private CaptureSession session;
	private ScreenEncoder encoder;
	private VideoProtocol protocol;
	private PollThread receiver;
	private boolean answered;
	private boolean paused;

	public static synchronized VideoManager getInstance() {
		if (instance == null) {
			instance = new VideoManager();
		}
		return instance;
	}

	public void init(Context context) {
		mContext = context;
	}

	public void release() {
		stop();
		mContext = null;
	}

	public void setCallback(CaptureListener callback) {
		this.callback = callback;
	}

	public synchronized void startVideo(String serverIp, String deviceId, String arg,
			String scheme, String osType, String graphicScale, String maxSize) {
		stop();
		answered = false;
		paused = false;
		session = new CaptureSession(mContext);
		session.setScalingEnabled(Integer.parseInt(graphicScale) == 1);
		session.setMaxSize(Integer.parseInt(maxSize));
		protocol = new VideoProtocol(this);
		encoder = new ScreenEncoder(protocol, session);
		protocol.connectVideo(serverIp, deviceId, Integer.parseInt(arg),
				Integer.parseInt(scheme), Integer.parseInt(osType),
				Integer.parseInt(graphicScale), Integer.parseInt(maxSize));
	}

	public synchronized void stop() {
		if (encoder != null) {
			encoder.stop();
			encoder = null;
		}
		if (session != null) {
			session.setConnectionState(2);
			session = null;
		}
		if (receiver != null) {
			receiver.requestStop();
			receiver = null;
		}
		if (protocol != null) {
			protocol.close();
			protocol = null;
		}
	}

	public synchronized void pause() {
		paused = true;
		if (session != null) {
			session.setState(1);
		}
	}

	public synchronized void resume() {
		paused = false;
		if (session != null && answered) {
			session.setState(2);
			session.setUpdateRequested(true);
		}
	}

	synchronized void onStatus(VideoProtocol from, int status) {
		if (from != protocol) {
			return;
		}
		if (status == 0) {
			receiver = new PollThread(protocol);
			receiver.setName("VideoReceiveThread");
			receiver.start();
		} else {
			fail(status == 2 ? R.StringIds.cc_video_connect_failed
					: R.StringIds.cc_video_connect_exception);
		}
	}

	synchronized void onLoginResult(boolean ok) {
		if (!ok) {
			fail(R.StringIds.cc_video_login_failed);
			return;
		}
		final ScreenEncoder current = encoder;
		session.setState(1);
		new Thread(new Runnable() {
			@Override
			public void run() {
				current.start();
			}
		}, "ScreenEncoder").start();
	}

	/**
	 * The first request answers the share (accepted or not); later ones ask for the next frame.
	 */
	synchronized void onFrameRequest(final boolean accepted) {
		if (session == null) {
			return;
		}
		if (!answered) {
			answered = true;
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					if (callback != null) {
						callback.onUpdateRequest(accepted);
					}
				}
			});
			if (!accepted) {
				return;
			}
		}
		if (!paused) {
			session.setState(2);
			session.setUpdateRequested(true);
		}
	}

	private void fail(final int message) {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				ToastUtils.show(mContext, message);
				if (callback != null) {
					callback.onDisconnected();
				}
			}
		});
	}
}
