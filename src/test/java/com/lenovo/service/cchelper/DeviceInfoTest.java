package com.lenovo.service.cchelper;

import static org.junit.Assert.assertEquals;

import android.os.Build;

import com.lenovo.service.R;
import com.zalnolio.cchelper.lenovo.CChelperManager;
import com.zalnolio.cchelper.lenovo.info.DeviceInfo;

import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.cchelper.CcServer;

/** Job 3: the server's ping (type 161) is answered with the device record. */
@RunWith(RobolectricTestRunner.class)
public class DeviceInfoTest {
	@After
	public void end() {
		Cc.end();
	}

	static String model(byte[] record) {
		return new String(record, 32, 32, StandardCharsets.UTF_8).trim();
	}

	@Test
	public void pingIsAnsweredWithTheDeviceRecord() throws Exception {
		Cc.manager();
		CcServer server = Cc.server();
		int records = server.received("deviceinfo").size();
		Cc.session("123456");
		server.session().send(new byte[] { 0, (byte) 161 });
		byte[] record = Cc.received("deviceinfo", records + 1);
		assertEquals(332, record.length);
		assertEquals(Build.MODEL, model(record));
		CChelperManager.getInstance().stop();
	}

	/** Slip S4: in login mode 2 no login screen reads the record first. */
	@Test
	public void directLoginAnswersThePingToo() throws Exception {
		Field field = DeviceInfo.class.getDeclaredField("deviceInfo");
		field.setAccessible(true);
		field.set(DeviceInfo.getInstance(RuntimeEnvironment.getApplication()), null);
		CChelperManager manager = Cc.manager();
		manager.setLoginMode(CChelperManager.LOGIN_MODE_DIRECT);
		CcServer server = Cc.server();
		int records = server.received("deviceinfo").size();
		int logins = server.received("login").size();
		Cc.remoteChat().findViewById(R.id.remote).performClick();
		Cc.await(() -> manager.isStart());
		byte[] login = server.received("login").get(logins);
		assertEquals(1, ((login[0] & 0xff) << 8) | (login[1] & 0xff));
		server.session().send(new byte[] { 0, (byte) 161 });
		assertEquals(Build.MODEL, model(Cc.received("deviceinfo", records + 1)));
		manager.stop();
	}
}
