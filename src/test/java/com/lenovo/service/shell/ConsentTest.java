package com.lenovo.service.shell;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Context;
import android.widget.CheckBox;

import com.lenovo.service.Backend;
import com.lenovo.service.Main32;
import com.lenovo.service.R;
import com.lenovo.service.data.DatabaseProvider;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import stubs.backend.BackendServer;

/** Job 2: the first-run network consent shown when Main32's window gains focus. */
@RunWith(RobolectricTestRunner.class)
public class ConsentTest {

	private BackendServer backend;

	@Before
	public void setUp() throws Exception {
		backend = Backend.start();
		Shell.settle();
		new DatabaseProvider(RuntimeEnvironment.getApplication()).deleteAd();
	}

	private static String pushRegistration() {
		return RuntimeEnvironment.getApplication().getSharedPreferences("lsf_push", Context.MODE_PRIVATE).getString("10040", null);
	}

	@After
	public void tearDown() {
		Shell.close();
	}

	@Test
	public void userAgreesThenPushAndHomeDataStart() throws Exception {
		int requests = backend.requests.get();
		final Main32 main = Shell.startFocused();
		Dialog d = ShadowDialog.getLatestDialog();
		assertTrue(d.isShowing());
		assertFalse(main.findViewById(R.id.faq_button).isEnabled());
		// nothing went to the network yet
		Thread.sleep(300);
		assertEquals(requests, backend.requests.get());
		assertNull(pushRegistration());
		assertNull(new DatabaseProvider(main).getAdList());
		assertFalse(Shell.prefs().getBoolean("app_first_comein", true));

		d.findViewById(R.id.agree).performClick();
		assertFalse(d.isShowing());
		assertTrue(Shell.prefs().getBoolean("all", false));
		assertTrue(Shell.prefs().getBoolean("all_first", false));
		assertFalse(Shell.prefs().getBoolean("t", true));
		assertTrue(main.findViewById(R.id.faq_button).isEnabled());
		assertEquals("com.lenovo.service.push.PushReceiver", pushRegistration());
		Shell.waitFor(() -> new DatabaseProvider(main).getAdList() != null);
	}

	@Test
	public void agreeingOnlyThisTimeAllowsTheNetworkOnce() throws Exception {
		Shell.startFocused();
		Dialog d = ShadowDialog.getLatestDialog();
		((CheckBox) d.findViewById(R.id.cb_clear_alert)).setChecked(false);
		d.findViewById(R.id.agree).performClick();
		assertTrue(Shell.prefs().getBoolean("t", false));
		assertFalse(Shell.prefs().getBoolean("all", true));
		assertFalse(Shell.prefs().getBoolean("all_first", true));
		assertEquals("com.lenovo.service.push.PushReceiver", pushRegistration());
	}

	@Test
	public void quitClosesTheApp() {
		Main32 main = Shell.startFocused();
		ShadowDialog.getLatestDialog().findViewById(R.id.quit).performClick();
		assertTrue(main.isFinishing());
		assertFalse(Shell.prefs().getBoolean("all", true));
		assertNull(pushRegistration());
	}

	@Test
	public void allowedBeforeMeansNoDialog() throws Exception {
		Shell.agreed();
		Shell.startFocused();
		assertNull(ShadowDialog.getLatestDialog());
		assertEquals("com.lenovo.service.push.PushReceiver", pushRegistration());
	}
}
