package com.lenovo.service.cchelper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.EditText;

import com.lenovo.service.LaunchActivity;
import com.lenovo.service.Main32;
import com.lenovo.service.R;
import com.lenovo.service.livechat.Chat;
import com.lenovo.service.livechat.LiveChat;
import com.zalnolio.cchelper.lenovo.CChelperManager;
import com.zalnolio.cchelper.lenovo.CChelperService;
import com.zalnolio.cchelper.lenovo.LoginActivity;
import com.zalnolio.cchelper.lenovo.RemoteServiceManager;
import com.zalnolio.cchelper.lenovo.webservice.UserRegisterService;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAudioRecord;

import stubs.cchelper.CcServer;
import stubs.cchelper.CloudService;

/** The remote-assistance stand-ins and the system's part (running the services the app starts) for the cchelper tests. */
public final class Cc {
	private static CcServer server;
	public static CloudService cloud;
	public static CChelperService service;
	public static final List<UserRegisterService> registers = new ArrayList<>();
	private static final List<ActivityController<?>> screens = new ArrayList<>();

	/** The stand-in on its fixed addresses; a test in another sandbox (another class loader) may hold them, so the last one started owns them. */
	public static synchronized CcServer server() throws Exception {
		Object owner = System.getProperties().get("cchelper.server");
		if (server == null || owner != stopper) {
			if (owner instanceof Runnable) {
				((Runnable) owner).run();
			}
			server = CcServer.start();
			final CcServer started = server;
			stopper = (Runnable) started::stop;
			System.getProperties().put("cchelper.server", stopper);
		}
		return server;
	}

	private static Runnable stopper;

	/** The app's start (LaunchActivity, then Main32, which inits the manager), with the cloud service app installed and a microphone that gives a 20 ms frame per 20 ms. */
	public static CChelperManager manager() throws Exception {
		server();
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.RECORD_AUDIO);
		cloud = new CloudService();
		PackageInfo installed = new PackageInfo();
		installed.packageName = "com.zalnolio.cloudcc.service";
		installed.versionCode = 1;
		shadowOf(app.getPackageManager()).installPackage(installed);
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent().setComponent(RemoteServiceManager.CLOUD_SERVICE),
				RemoteServiceManager.CLOUD_SERVICE, cloud);
		ShadowAudioRecord.setSourceProvider(record -> new ShadowAudioRecord.AudioRecordSource() {
			@Override
			public int readInByteArray(byte[] data, int offset, int size, boolean block) {
				try {
					Thread.sleep(size / 16);
				} catch (InterruptedException e) {
					return 0;
				}
				for (int i = offset; i < offset + size; i++) {
					data[i] = (byte) (i * 7);
				}
				return size;
			}
		});
		end();
		registers.clear();
		CChelperManager manager = CChelperManager.getInstance();
		manager.release();
		// network use agreed as the consent keeps it, so Main32's start inits the manager again
		PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("all", true).commit();
		LaunchActivity launch = Robolectric.buildActivity(LaunchActivity.class).setup().get();
		screens.add(Robolectric.buildActivity(Main32.class, shadowOf(launch).getNextStartedActivity()).setup());
		manager.setLoginMode(CChelperManager.LOGIN_MODE_SERVICE_CODE);
		return manager;
	}

	/** Ends what a test left running: the session, the service with its audio and video threads, the screens, the chat services. */
	public static void end() {
		CChelperManager manager = CChelperManager.getInstance();
		if (manager.isStart()) {
			manager.stop();
		}
		if (service != null) {
			service.onDestroy();
		}
		service = null;
		for (ActivityController<?> c : screens) {
			c.pause().stop().destroy();
		}
		screens.clear();
		LiveChat.end();
	}

	/** Plays the system: runs the services the app starts, stops the ones it stops. */
	public static void pump() {
		Application app = RuntimeEnvironment.getApplication();
		Intent i;
		while ((i = shadowOf(app).getNextStartedService()) != null) {
			String name = i.getComponent().getClassName();
			if (name.equals(CChelperService.class.getName())) {
				if (service == null) {
					service = Robolectric.buildService(CChelperService.class).create().get();
				}
				service.onStartCommand(i, 0, 1);
			} else if (name.equals(UserRegisterService.class.getName())) {
				UserRegisterService running = registers.isEmpty() ? null : registers.get(registers.size() - 1);
				if (running == null || shadowOf(running).isStoppedBySelf()) {
					registers.add(Robolectric.buildService(UserRegisterService.class, i).create().startCommand(0, 1).get());
				} else {
					running.onStartCommand(i, 0, 2);
				}
			}
		}
		while ((i = shadowOf(app).getNextStoppedService()) != null) {
			if (i.getComponent().getClassName().equals(CChelperService.class.getName()) && service != null) {
				service.onDestroy();
				service = null;
			}
		}
		if (service != null && shadowOf(service).isStoppedBySelf()) {
			service.onDestroy();
			service = null;
		}
	}

	/** Idles the main looper and runs started services until cond holds, at most 20 s. */
	public static void await(Callable<Boolean> cond) throws Exception {
		long end = System.currentTimeMillis() + 20000;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			pump();
			if (cond.call()) {
				return;
			}
			Thread.sleep(20);
		}
		fail("timed out");
	}

	/** The chat screen of an accepted remote-assistance chat (hasRemote), as the chat queue opens it. */
	public static Chat remoteChat() throws Exception {
		LiveChat.start();
		int id = LiveChat.acceptedChat("31");
		LiveChat.chatService(id);
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("livechat://chat/" + id)).putExtra("hasRemote", 1);
		ActivityController<Chat> c = Robolectric.buildActivity(Chat.class, intent).setup();
		screens.add(c);
		return c.get();
	}

	/** The user presses the chat's remote button and types the service code into the login screen that opens. */
	public static LoginActivity login(String code) throws Exception {
		remoteChat().findViewById(R.id.remote).performClick();
		return typeCode(code);
	}

	/** Types the service code into the login screen that CChelperManager.start() opened. */
	public static LoginActivity typeCode(String code) throws Exception {
		Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
		ActivityController<LoginActivity> c = Robolectric.buildActivity(LoginActivity.class, next).setup();
		screens.add(c);
		LoginActivity screen = c.get();
		((EditText) screen.findViewById(R.id.cc_serviceCodeInput)).setText(code);
		screen.findViewById(R.id.cc_login_btn).performClick();
		return screen;
	}

	/** Logs in with the code and waits for the voice session to run. */
	public static LoginActivity session(String code) throws Exception {
		LoginActivity screen = login(code);
		await(() -> CChelperManager.getInstance().isStart());
		return screen;
	}

	/** Waits (idling the app) until the stand-in got count messages of a kind, and gives the last. */
	public static byte[] received(String kind, int count) throws Exception {
		await(() -> server.received(kind).size() >= count);
		return server.received(kind).get(count - 1);
	}
}
