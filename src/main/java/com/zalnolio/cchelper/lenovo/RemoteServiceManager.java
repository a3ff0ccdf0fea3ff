package com.zalnolio.cchelper.lenovo;

import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.IBinder;
import android.os.RemoteException;

import com.zalnolio.cloudcc.remotecontrol.CommandListener;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

/**
 * The bridge to the cloud service app (com.zalnolio.cloudcc.service), which captures the screen,
 * injects input and locks apps for the session. It is bound while the session service runs;
 * calls made while it is not bound do nothing.
 */
public class RemoteServiceManager {
	public static final ComponentName CLOUD_SERVICE = new ComponentName(
			"com.zalnolio.cloudcc.service",
			"com.zalnolio.cloudcc.service.remotecontrol.RemoteControlService");

	private static RemoteServiceManager instance;
	private Service host;
	private CommandListener remote;

	private ServiceConnection connection;

	/**
	 * One per binding, so news of an old binding does not touch the current one.
	 */
	private class Connection implements ServiceConnection {
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			if (this == connection) {
				remote = CommandListener.Stub.asInterface(service);
			}
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			if (this == connection) {
				remote = null;
			}
		}
	}

	public static synchronized RemoteServiceManager getInstance() {
		if (instance == null) {
			instance = new RemoteServiceManager();
		}
		return instance;
	}

	public void attachService(Service service) {
		if (host != null) {
			try {
				host.unbindService(connection);
			} catch (Exception e) {
				CcLog.error("" + e.getMessage());
			}
			remote = null;
		}
		host = service;
		if (host != null) {
			connection = new Connection();
			host.bindService(new Intent().setComponent(CLOUD_SERVICE), connection,
					Context.BIND_AUTO_CREATE);
		}
	}

	public void toggleDesktopShare(boolean paused) {
		command("desktop_share " + (paused ? 0 : 1));
	}

	public void resumeVideo() {
		try {
			if (remote != null) {
				remote.onResume();
			}
		} catch (RemoteException e) {
			CcLog.error("" + e.getMessage());
		}
	}

	public void pauseVideo() {
		try {
			if (remote != null) {
				remote.onPause();
			}
		} catch (RemoteException e) {
			CcLog.error("" + e.getMessage());
		}
	}

	public void enableRemoteInput() {
		try {
			if (remote != null) {
				remote.onStart();
			}
		} catch (RemoteException e) {
			CcLog.error("" + e.getMessage());
		}
	}

	public void disableRemoteInput() {
		try {
			if (remote != null) {
				remote.onStop();
			}
		} catch (RemoteException e) {
			CcLog.error("" + e.getMessage());
		}
	}

	/**
	 * Types text from the agent's remote input method.
	 */
	public void sendMessage(String text) {
		try {
			if (remote != null) {
				remote.onMessage(text);
			}
		} catch (RemoteException e) {
			CcLog.error("" + e.getMessage());
		}
	}

	/**
	 * Sets the access mode of a path, e.g. ("/data", "777").
	 */
	public void changeMode(String path, String mode) throws RemoteException {
		if (remote != null) {
			remote.handleCommand("chmod " + mode + " " + path);
		}
	}

	public void setLockedApps(short companyId, boolean locked) {
		command("lock_apps " + companyId + " " + (locked ? 1 : 0));
	}

	/**
	 * A screenshot of w x h pixels, which the cloud service writes as a PNG to a file of ours;
	 * null when it cannot.
	 */
	public Bitmap captureScreen(int w, int h) {
		Service service = host;
		if (remote == null || service == null) {
			return null;
		}
		File file = new File(service.getCacheDir(), "screen.png");
		file.delete();
		if (!command("screencap " + w + " " + h + " " + file.getAbsolutePath())) {
			return null;
		}
		try {
			FileInputStream in = new FileInputStream(file);
			try {
				return BitmapFactory.decodeStream(in);
			} finally {
				in.close();
			}
		} catch (IOException e) {
			CcLog.error("" + e.getMessage());
			return null;
		}
	}

	private boolean command(String cmd) {
		try {
			return remote != null && remote.handleCommand(cmd);
		} catch (RemoteException e) {
			CcLog.error("" + e.getMessage());
			return false;
		}
	}
}
