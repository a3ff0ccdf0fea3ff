package com.lenovo.service.socket;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import com.lenovo.service.ActivityHardwareTestOneKey;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;
import java.net.ServerSocket;
import java.net.Socket;

/**
 * Remote diagnosis: waits on PORT for the diagnosing peer. Each line the peer sends is a JSON
 * request {"testType":n,"items":[...]} that starts the one-key test in socket mode (flag 2);
 * the tests write their progress and results back through out (see Util.sendFlag3ByServer).
 */
public class SocketService extends Service {
	public static final int PORT = 12580;
	public static OutputStream out;
	private ServerSocket server;

	@Override
	public void onCreate() {
		super.onCreate();
		new Thread() {
			@Override
			public void run() {
				try {
					server = new ServerSocket(PORT);
					while (true) {
						serve(server.accept());
					}
				} catch (IOException e) {
					Log.e("SocketService", "server stopped: " + e);
				}
			}
		}.start();
	}

	private void serve(Socket socket) {
		try {
			// The tests write from the UI thread, where Android refuses network I/O: out is a pipe
			// that a thread copies to the socket.
			final OutputStream net = socket.getOutputStream();
			final PipedInputStream pipe = new PipedInputStream(8192);
			out = new PipedOutputStream(pipe);
			new Thread() {
				@Override
				public void run() {
					byte[] b = new byte[1024];
					int n;
					try {
						while ((n = pipe.read(b)) > 0) {
							net.write(b, 0, n);
							net.flush();
						}
					} catch (IOException e) {
					}
				}
			}.start();
			BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), "UTF-8"));
			String line;
			while ((line = in.readLine()) != null) {
				JSONObject jo = new JSONObject(line);
				JSONArray ja = jo.optJSONArray("items");
				int[] items = new int[ja == null ? 0 : ja.length()];
				for (int i = 0; i < items.length; i++) {
					items[i] = ja.getInt(i);
				}
				Intent intent = new Intent(this, ActivityHardwareTestOneKey.class);
				intent.putExtra("flag", 2);
				intent.putExtra("testType", jo.optInt("testType"));
				intent.putExtra("items", items);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(intent);
			}
		} catch (Exception e) {
			Log.e("SocketService", "peer lost: " + e);
		}
		try {
			out.close();
			socket.close();
		} catch (Exception e) {
		}
	}

	@Override
	public void onDestroy() {
		try {
			if (server != null) server.close();
		} catch (IOException e) {
		}
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
