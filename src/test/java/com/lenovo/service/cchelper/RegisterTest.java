package com.lenovo.service.cchelper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Build;

import com.lenovo.service.R;
import com.zalnolio.cchelper.lenovo.webservice.UserRegisterService;

import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothAdapter;

import stubs.cchelper.CcServer;

/** Job 8: the device registers and reports its statistics once, then the service stops itself. */
@RunWith(RobolectricTestRunner.class)
public class RegisterTest {
	@After
	public void end() {
		Cc.end();
	}

	private static boolean stopped() {
		for (UserRegisterService s : Cc.registers) {
			if (!shadowOf(s).isStoppedBySelf()) {
				return false;
			}
		}
		return !Cc.registers.isEmpty();
	}

	@Test
	public void registersAndReportsOnceThenStops() throws Exception {
		Cc.manager();
		CcServer server = Cc.server();
		int forms = server.forms().size();
		Cc.remoteChat().findViewById(R.id.remote).performClick();
		Cc.await(() -> server.forms().size() >= forms + 2 && stopped());
		List<Map<String, String>> posted = server.forms().subList(forms, forms + 2);
		assertEquals("/b2b_auto_register/", posted.get(0).get("url"));
		assertEquals("1", posted.get(0).get("service_status"));
		assertEquals(Build.MODEL, posted.get(0).get("model_style"));
		assertEquals("/b2b_data_statistic/", posted.get(1).get("url"));
		assertEquals(Build.MODEL, posted.get(1).get("model"));

		Cc.registers.clear();
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		Cc.await(() -> stopped());
		assertEquals(forms + 2, server.forms().size());
		assertTrue(Cc.registers.size() == 1);
	}

	@Test
	public void withoutBluetoothItStillReportsAndStops() throws Exception {
		ShadowBluetoothAdapter.setIsBluetoothSupported(false);
		Cc.manager();
		CcServer server = Cc.server();
		int forms = server.forms().size();
		Cc.remoteChat().findViewById(R.id.remote).performClick();
		Cc.await(() -> server.forms().size() >= forms + 2 && stopped());
		assertEquals("/b2b_auto_register/", server.forms().get(forms).get("url"));
		assertEquals("", server.forms().get(forms).get("bt_mac"));
	}
}
