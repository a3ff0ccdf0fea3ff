/*
 * Stand-in for the cloud service app (package com.zalnolio.cloudcc.service) that
 * RemoteServiceManager binds to: it answers on the CommandListener interface, keeps what it was
 * asked (calls()), and for "screencap W H FILE" draws a W x H screen, a little different each
 * time, into FILE as a PNG. Tests hand it to the binding:
 * shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent().setComponent(RemoteServiceManager.CLOUD_SERVICE), RemoteServiceManager.CLOUD_SERVICE, new CloudService()).
 */
package stubs.cchelper;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import com.zalnolio.cloudcc.remotecontrol.CommandListener;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class CloudService extends CommandListener.Stub {
	private final List<String> calls = new ArrayList<>();
	private int frames;

	public synchronized List<String> calls() {
		return new ArrayList<>(calls);
	}

	private synchronized void call(String what) {
		calls.add(what);
	}

	@Override
	public void onData(byte[] buf, int code) {
		call("data " + code);
	}

	@Override
	public void onStart() {
		call("start");
	}

	@Override
	public void onStop() {
		call("stop");
	}

	@Override
	public void onPause() {
		call("pause");
	}

	@Override
	public void onResume() {
		call("resume");
	}

	@Override
	public String getStatus() {
		return "running";
	}

	@Override
	public void onMessage(String message) {
		call("message " + message);
	}

	@Override
	public boolean handleCommand(String cmd) {
		call(cmd);
		String[] a = cmd.split(" ");
		if (!a[0].equals("screencap")) {
			return true;
		}
		int w = Integer.parseInt(a[1]), h = Integer.parseInt(a[2]);
		Bitmap screen = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(screen);
		canvas.drawColor(Color.WHITE);
		Paint paint = new Paint();
		paint.setColor(Color.BLUE);
		int n = frames++ % 10;
		canvas.drawRect(n * w / 10, h / 3, n * w / 10 + w / 10, h / 2, paint);
		try (FileOutputStream out = new FileOutputStream(a[3])) {
			return screen.compress(Bitmap.CompressFormat.PNG, 100, out);
		} catch (IOException e) {
			return false;
		}
	}
}
