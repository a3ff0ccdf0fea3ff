package com.lenovo.service.cchelper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import com.lenovo.service.R;
import com.zalnolio.cchelper.lenovo.CChelperManager;
import com.zalnolio.cchelper.lenovo.LoginActivity;

import java.nio.charset.StandardCharsets;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import stubs.cchelper.CcServer;

/** Job 1: the service-code login from the chat's remote button, through broker query, broker and server. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {
	@After
	public void end() {
		Cc.end();
	}

	@Test
	public void serviceCodeStartsTheSession() throws Exception {
		Cc.manager();
		CcServer server = Cc.server();
		int logins = server.received("login").size();
		LoginActivity screen = Cc.session("123456");
		byte[] login = server.received("login").get(logins);
		assertEquals("123456", new String(login, login.length - 10, 6, StandardCharsets.UTF_8));
		assertTrue(screen.isFinishing());
		assertTrue(CChelperManager.getInstance().isStart());
	}

	@Test
	public void wrongCodeGivesTheCodesError() throws Exception {
		Cc.manager();
		int brokers = Cc.server().received("broker").size();
		Cc.login("654321");
		Cc.await(() -> RuntimeEnvironment.getApplication().getString(R.string.cc_service_number_invalid).equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(brokers + 1, Cc.server().received("broker").size());
		assertFalse(CChelperManager.getInstance().isStart());
	}

	@Test
	public void codeMustBeSixDigits() throws Exception {
		Cc.manager();
		LoginActivity screen = Cc.login("12a456");
		Cc.await(() -> RuntimeEnvironment.getApplication().getString(R.string.cc_service_code_invalid).equals(ShadowToast.getTextOfLatestToast()));
		((EditText) screen.findViewById(R.id.cc_serviceCodeInput)).setText("1234");
		screen.findViewById(R.id.cc_login_btn).performClick();
		Cc.await(() -> RuntimeEnvironment.getApplication().getString(R.string.cc_please_check_service_code_length).equals(ShadowToast.getTextOfLatestToast()));
	}
}
