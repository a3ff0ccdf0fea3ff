package com.lenovo.service.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.text.format.DateUtils;
import android.webkit.WebView;
import android.widget.LinearLayout;

import com.lenovo.service.ActivityPushDetail3;
import com.lenovo.service.Backend;
import com.lenovo.service.LaunchActivity;
import com.lenovo.service.Main32;
import com.lenovo.service.R;
import com.lenovo.service.data.BootReceiver;
import com.lenovo.service.data.DatabaseProvider;
import com.lenovo.service.data.Util;
import com.lenovo.service.fragment.FragmentService32;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

@RunWith(RobolectricTestRunner.class)
public class PushTest {
	@BeforeClass
	public static void backend() throws Exception {
		Backend.start();
	}

	@AfterClass
	public static void stop() {
		Backend.stop();
	}

	/**
	 * DatabaseProvider keeps one helper for the process; a helper left by an earlier test holds
	 * a cached "SELECT *" of T_AD from before F_DES was added, and its constructor then adds F_DES twice.
	 */
	@Before
	public void freshDatabase() throws Exception {
		java.lang.reflect.Field f = DatabaseProvider.class.getDeclaredField("dbHelper");
		f.setAccessible(true);
		f.set(null, null);
	}

	/** Waits (bounded) for the stand-ins' threads, delivering what they post to the main looper. */
	static void await(java.util.concurrent.Callable<Boolean> done) throws Exception {
		for (int i = 0; i < 300 && !done.call(); i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(done.call());
	}

	private static ScheduledAlarm alarmFor(String className) {
		AlarmManager am = (AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE);
		for (ScheduledAlarm a : shadowOf(am).getScheduledAlarms()) {
			Intent i = shadowOf(a.operation).getSavedIntent();
			if (className.equals(i.getComponent() == null ? i.getAction() : i.getComponent().getClassName()))
				return a;
		}
		return null;
	}

	@Test
	public void deliveredMessageShowsNotificationThatOpensItsDetail() throws Exception {
		final Application app = RuntimeEnvironment.getApplication();
		final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
		prefs.edit().putBoolean("all", true).putString("my_message_read_id", "411").commit();

		LaunchActivity launch = Robolectric.buildActivity(LaunchActivity.class).setup().get();
		ActivityController<Main32> main = Robolectric.buildActivity(Main32.class, shadowOf(launch).getNextStartedActivity()).setup();
		main.windowFocusChanged(true);
		final FragmentService32 home = (FragmentService32) main.get().fragments.get(1);
		// registered: the ticket's expiry is kept, the newest card (412) delivered, the home count has it
		await(() -> prefs.getString("pushExpire", null) != null
				&& app.getSharedPreferences("lsf_push", 0).getInt("last", 0) == 412 && home.getPushNumber() == 1);
		assertTrue(Long.parseLong(prefs.getString("pushExpire", "0")) > System.currentTimeMillis() + 30 * DateUtils.DAY_IN_MILLIS);

		ScheduledAlarm alarm = alarmFor(NotificationAlarmReceiver.class.getName());
		assertNotNull(alarm);
		alarm.operation.send();
		shadowOf(Looper.getMainLooper()).idle();
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification n = shadowOf(nm).getNotification(3);
		assertEquals("乐粉专享：免费清洁保养", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());

		Intent open = shadowOf(n.contentIntent).getSavedIntent();
		assertEquals(ActivityPushDetail3.class.getName(), open.getComponent().getClassName());
		final ActivityPushDetail3 detail = Robolectric.buildActivity(ActivityPushDetail3.class, open).setup().get();
		LinearLayout layout = (LinearLayout) detail.findViewById(R.id.push_detail_layout);
		final WebView web = (WebView) layout.getChildAt(layout.getChildCount() - 1);
		await(() -> shadowOf(web).getLastLoadDataWithBaseURL() != null);
		assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains("6月乐粉到店可享免费清洁保养一次;"));
	}

	@Test
	public void registrationAlarmFiresAfterTheDaysGivenAndRenewsTheAppsRegistration() throws Exception {
		final Application app = RuntimeEnvironment.getApplication();
		long before = System.currentTimeMillis();
		Util.setPushBindAlarm(app, 31);
		ScheduledAlarm alarm = alarmFor("com.lenovo.lsf.intent.REGISTER");
		assertTrue(alarm.getTriggerAtMs() >= before + 31 * DateUtils.DAY_IN_MILLIS
				&& alarm.getTriggerAtMs() <= System.currentTimeMillis() + 31 * DateUtils.DAY_IN_MILLIS);
		alarm.operation.send();
		// the push service renews the app's own service id and answers with a new ticket
		await(() -> PreferenceManager.getDefaultSharedPreferences(app).getString("pushExpire", null) != null);
		assertEquals(PushReceiver.class.getName(), app.getSharedPreferences("lsf_push", 0).getString("10040", null));
	}

	@Test
	public void networkComingUpRegistersAgain() {
		Application app = RuntimeEnvironment.getApplication();
		PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("all", true).commit();
		Robolectric.buildService(NetworkStateService.class).create();
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(PushReceiver.class.getName(), app.getSharedPreferences("lsf_push", 0).getString("10040", null));
	}

	@Test
	public void receiverIgnoresEmptyOrBrokenMessages() {
		Application app = RuntimeEnvironment.getApplication();
		PushReceiver r = new PushReceiver();
		r.onReceive(app, new Intent());
		r.onReceive(app, new Intent().putExtra("message", "{\"data\":[]}"));
		r.onReceive(app, new Intent().putExtra("message", "not json"));
		assertEquals(null, alarmFor(NotificationAlarmReceiver.class.getName()));
		assertEquals(null, PreferenceManager.getDefaultSharedPreferences(app).getString("pushExpire", null));
	}

	@Test
	public void bootCompletedRecordsUptime() {
		Application app = RuntimeEnvironment.getApplication();
		long booted = SystemClock.elapsedRealtime();
		app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		shadowOf(Looper.getMainLooper()).idle();
		long recorded = app.getSharedPreferences(BootReceiver.SYSTEM_INFO_PREFERENCES, 0).getLong(BootReceiver.BOOT_TIME_VALUE, -1);
		assertTrue(recorded >= booted && recorded <= SystemClock.elapsedRealtime());
	}
}
