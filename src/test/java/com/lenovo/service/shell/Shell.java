package com.lenovo.service.shell;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.lenovo.lps.sus.SUS;
import com.lenovo.service.LaunchActivity;
import com.lenovo.service.Main32;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** The app's start as a user meets it: LaunchActivity, then the Main32 it starts. */
final class Shell {

	static SharedPreferences prefs() {
		return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
	}

	/** The user agreed earlier to network use ("不再提示" checked). */
	static void agreed() {
		prefs().edit().putBoolean("all", true).commit();
	}

	static void channel(String name) throws Exception {
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
				.getInternalMutablePackageInfo("com.lenovo.service").applicationInfo.metaData.putString("UMENG_CHANNEL", name);
	}

	static ActivityController<Main32> start() {
		settle();
		LaunchActivity launch = Robolectric.buildActivity(LaunchActivity.class).setup().get();
		Intent next = shadowOf(launch).getNextStartedActivity();
		ActivityController<Main32> main = Robolectric.buildActivity(Main32.class, next).setup();
		started.add(main);
		idle();
		return main;
	}

	/** Lets the app's tasks that earlier tests left running end first, and drops what they showed (Robolectric keeps notifications across tests). */
	static void settle() {
		CountDownLatch done = new CountDownLatch(1);
		AsyncTask.SERIAL_EXECUTOR.execute(done::countDown);
		try {
			assertTrue(done.await(20, TimeUnit.SECONDS));
		} catch (InterruptedException e) {
			throw new AssertionError(e);
		}
		idle();
		((NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
	}

	private static final List<ActivityController<Main32>> started = new ArrayList<ActivityController<Main32>>();

	/** Ends the Main32 screens a test started, so what they set up (chat helper, push) is released, and the update check's late answer is dropped. */
	static void close() {
		for (ActivityController<Main32> c : started) {
			c.pause().stop().destroy();
		}
		started.clear();
		SUS.finish();
	}

	/** Start, then the window gains focus: the consent dialog or the home data load follows. */
	static Main32 startFocused() {
		ActivityController<Main32> c = start();
		c.windowFocusChanged(true);
		idle();
		return c.get();
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Runs the main looper until cond holds (background tasks run on real threads); 10 s at most. */
	static void waitFor(Callable<Boolean> cond) throws Exception {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			idle();
			if (cond.call()) return;
			assertTrue("timed out", System.currentTimeMillis() < end);
			Thread.sleep(20);
		}
	}

	static Intent next() {
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}
}
