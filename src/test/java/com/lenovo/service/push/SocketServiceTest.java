package com.lenovo.service.push;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;

import com.lenovo.service.ActivityHardwareTestOneKey;
import com.lenovo.service.R;
import com.lenovo.service.socket.SocketService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;

import stubs.controller.Controller;

@RunWith(RobolectricTestRunner.class)
public class SocketServiceTest {
	private ServiceController<SocketService> service;
	private Controller controller;

	@Before
	public void connect() throws Exception {
		new PushTest().freshDatabase();
		// the diagnosing peer starts the service from outside the app (am startservice -n ...)
		Intent start = new Intent().setClassName("com.lenovo.service", SocketService.class.getName());
		assertTrue(RuntimeEnvironment.getApplication().getPackageManager().resolveService(start, 0).serviceInfo.exported);
		service = Robolectric.buildService(SocketService.class, start).create().startCommand(0, 1);
		for (int i = 0; controller == null; i++) {
			try {
				controller = new Controller("127.0.0.1", SocketService.PORT);
			} catch (java.net.ConnectException e) {
				if (i == 100) throw e;
				Thread.sleep(50);
			}
		}
	}

	@After
	public void close() throws Exception {
		controller.close();
		service.destroy();
	}

	private Intent started() throws Exception {
		Intent i = null;
		for (int n = 0; n < 200 && i == null; n++) {
			Thread.sleep(50);
			i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		}
		return i;
	}

	@Test
	public void controllerRunsTheVibratorTestAndGetsProgressResultAndEnd() throws Exception {
		controller.ask(2, 4);
		Intent i = started();
		assertEquals(ActivityHardwareTestOneKey.class.getName(), i.getComponent().getClassName());
		assertEquals(2, i.getIntExtra("flag", 0));
		assertArrayEquals(new int[] {4}, i.getIntArrayExtra("items"));

		Robolectric.buildActivity(ActivityHardwareTestOneKey.class, i).setup();
		ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.dialog_agree).performClick(); // 开始检测
		shadowOf(Looper.getMainLooper()).idle();
		AlertDialog vibrator = ShadowAlertDialog.getLatestAlertDialog();
		vibrator.findViewById(R.id.btn_vibrator).performClick();
		vibrator.findViewById(R.id.dialog_agree).performClick();
		shadowOf(Looper.getMainLooper()).idle();

		assertEquals("{\"item\":4,\"flag\":3,\"result\":2,\"alert\":1}", controller.next());
		assertEquals("{\"item\":4,\"flag\":3,\"result\":1,\"alert\":1}", controller.next());
		assertEquals("{\"flag\":4,\"isOver\":1}", controller.next());
	}

	@Test
	public void quittingBeforeTheStartTellsTheControllerTheEnd() throws Exception {
		controller.ask(3, 4, 1);
		Robolectric.buildActivity(ActivityHardwareTestOneKey.class, started()).setup();
		ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.dialog_quit).performClick();
		assertEquals("{\"flag\":4,\"isOver\":1}", controller.next());
	}
}
