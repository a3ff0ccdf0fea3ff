package com.zalnolio.cchelper.lenovo.command;

import android.content.Context;

import com.zalnolio.cchelper.lenovo.CcLog;
import com.zalnolio.cchelper.lenovo.OperationMap;
import com.zalnolio.cchelper.lenovo.ResourceIds;
import com.zalnolio.cchelper.lenovo.TimerScheduler;
import com.zalnolio.cchelper.lenovo.compress.ZipCompressor;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.Arrays;

/**
 * The remote command channel: logs in to the server's command link, keeps it alive, runs each
 * command the agent sends (only those in cc_shell_cmd_list) and uploads its output as a zip.
 * Types without a body: 148 login accepted, 152 heartbeat answered, 168 session over.
 */
public class CommandSession implements TcpConnection.Callback {
	private Context mContext;
	private TcpConnection connection;
	private TimerScheduler heartbeat;
	private volatile boolean running;

	public CommandSession(Context context) {
		mContext = context;
	}

	/**
	 * Blocks while the channel is open; a call while one is open does nothing.
	 */
	public void startCommand(String serverIp) {
		final TcpConnection conn;
		synchronized (this) {
			if (running) {
				return;
			}
			running = true;
			conn = connection = new TcpConnection();
		}
		conn.setListener(this);
		if (conn.connect(serverIp) && conn.sendLogin(mContext)) {
			heartbeat = new TimerScheduler(30000, 30000);
			heartbeat.setListener(new TimerScheduler.TickListener() {
				@Override
				public void onTick() {
					new Thread(new Runnable() {
						@Override
						public void run() {
							conn.sendHeartbeat();
						}
					}).start();
				}
			});
			heartbeat.start();
			while (running && conn.receiveCommand()) {
			}
		}
		synchronized (this) {
			if (connection == conn) {
				stop();
			}
		}
	}

	public synchronized void stop() {
		running = false;
		if (heartbeat != null) {
			heartbeat.cancel();
			heartbeat = null;
		}
		if (connection != null) {
			connection.release();
			connection = null;
		}
	}

	@Override
	public void onCommand(short type, String[] args) {
		CcLog.debug("command type " + type);
		if (type == 166 && args != null) {
			runCommand(args[0]);
		} else if (type == 168) {
			stop();
		}
	}

	@Override
	public void onFileError() {
		CcLog.error("command result upload failed");
	}

	private void runCommand(String cmd) {
		if (!Arrays.asList(mContext.getResources().getStringArray(
				ResourceIds.array.cc_shell_cmd_list)).contains(cmd)) {
			CcLog.error("command not allowed: " + cmd);
			return;
		}
		OperationMap.recordOperation(5);
		File output = new File(mContext.getCacheDir(), "command.txt");
		File zip = new File(mContext.getCacheDir(), "command.zip");
		try {
			Process process = new ProcessBuilder(cmd.split(" ")).redirectErrorStream(true).start();
			InputStream in = process.getInputStream();
			FileOutputStream out = new FileOutputStream(output);
			byte[] buf = new byte[4096];
			int n;
			while ((n = in.read(buf)) != -1) {
				out.write(buf, 0, n);
			}
			out.close();
			process.waitFor();
		} catch (Exception e) {
			CcLog.error("command failed " + e.getMessage());
			return;
		}
		TcpConnection conn = connection;
		if (conn != null && new ZipCompressor().compress(output.getPath(), zip.getPath())) {
			conn.sendZip(zip.getPath());
		}
	}
}
