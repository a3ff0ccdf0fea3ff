package com.lenovo.service.bbs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import com.lenovo.service.bbs.app.AppRuntime;
import com.lenovo.service.bbs.biz.ActionLogin;
import com.lenovo.service.bbs.biz.ActionUserDetail;
import com.lenovo.service.bbs.http.HttpRequestClient;

import java.util.concurrent.Callable;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import stubs.forum.ForumServer;

/** The forum stand-in on port 80 of forum.example (stubs/hosts), fresh for each test, and helpers the forum tests share. */
public final class Forum {
	private static ForumServer server;

	/** Starts the stand-in once, resets its records, drops the session: a guest with the forum's first data. */
	public static synchronized ForumServer start() throws Exception {
		if (server == null) {
			server = ForumServer.start(80);
		}
		// Android's URLConnection.getContent() gives the body's stream for any type; the JVM's gives an image producer for images
		if (System.getProperties().put("forum.contentAsStream", "set") == null) {
			java.net.URLConnection.setContentHandlerFactory(mime -> new java.net.ContentHandler() {
				@Override
				public Object getContent(java.net.URLConnection c) throws java.io.IOException {
					return c.getInputStream();
				}
			});
		}
		server.reset();
		HttpRequestClient.clearCookieStore();
		AppRuntime.setUserData(null);
		AppRuntime.setMust_Refresh(true);
		AppRuntime.m_PictureHost = ForumServer.ADDRESS;
		return server;
	}

	/** Logs in through the app's own actions, as LoginActivity does, and keeps the user as the app keeps it. */
	public static void login(String name, String password) {
		ActionLogin login = new ActionLogin(name, password);
		assertEquals(1, login.doAction());
		ActionUserDetail detail = new ActionUserDetail();
		assertEquals(1, detail.doAction());
		AppRuntime.setUserData(detail.getJSONData());
	}

	/** Idles the main looper until cond holds (AsyncTasks run on real threads), at most 10 s. */
	public static void await(Callable<Boolean> cond) throws Exception {
		long end = System.currentTimeMillis() + 10000;
		RuntimeException last = null;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			try {
				if (cond.call()) {
					return;
				}
			} catch (RuntimeException e) {
				// a list read while a background task changes it: look again
				last = e;
			}
			Thread.sleep(20);
		}
		if (last != null) {
			throw last;
		}
		fail("timed out");
	}

	/** Starts the activity that the manifest's intent filters give uri, as the app's lenovobbs:// links do. */
	public static <T extends Activity> T open(Class<T> expected, String uri) {
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
		return open(expected, intent);
	}

	public static <T extends Activity> T open(Class<T> expected, Intent intent) {
		if (intent.getComponent() == null) {
			String name = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0).activityInfo.name;
			assertEquals(expected.getName(), name);
		}
		return Robolectric.buildActivity(expected, intent).setup().get();
	}

	/** The next activity the given one started, started in turn. */
	public static <T extends Activity> T follow(Activity from, Class<T> expected) {
		Intent next = shadowOf(from).getNextStartedActivity();
		if (next == null) {
			fail("nothing started");
		}
		return open(expected, next);
	}

	/** The texts of view id in the list's rows that have one (header and footer rows have none). */
	public static java.util.List<String> texts(android.widget.ListView list, int id) {
		java.util.List<String> out = new java.util.ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			android.view.View row = list.getAdapter().getView(i, null, list);
			android.view.View v = row == null ? null : row.findViewById(id);
			if (v instanceof android.widget.TextView) {
				out.add(((android.widget.TextView) v).getText().toString());
			}
		}
		return out;
	}

	/** Waits until the list shows rows with view id, then gives their texts. */
	public static java.util.List<String> rows(final android.widget.ListView list, final int id) throws Exception {
		await(() -> list.getAdapter() != null && !texts(list, id).isEmpty());
		return texts(list, id);
	}

	/** Takes a picture as the camera would: the "more" dialog's camera item, a file where it asked, RESULT_OK. */
	public static void shoot(Activity a, int moreButton) throws Exception {
		a.findViewById(moreButton).performClick();
		shadowOf(org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		Intent camera = shadowOf(a).getNextStartedActivityForResult().intent;
		Uri out = camera.getParcelableExtra(android.provider.MediaStore.EXTRA_OUTPUT);
		java.io.File file = new java.io.File(out.getPath());
		file.getParentFile().mkdirs();
		java.nio.file.Files.write(file.toPath(), new byte[] { (byte) 0x89, 'P', 'N', 'G', 1, 2, 3 });
		shadowOf(a).receiveResult(camera, Activity.RESULT_OK, null);
	}

	/** The latest toast's text, once it is one of texts. */
	public static String toast(final String... texts) throws Exception {
		await(() -> java.util.Arrays.asList(texts).contains(org.robolectric.shadows.ShadowToast.getTextOfLatestToast()));
		return org.robolectric.shadows.ShadowToast.getTextOfLatestToast();
	}
}
