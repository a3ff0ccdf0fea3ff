package com.lenovo.service.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.telephony.TelephonyManager;

import com.lenovo.lsf.deviceinfo.DeviceInfo;
import com.lenovo.lsf.deviceinfo.InterProcessLock;
import com.lenovo.lsf.deviceinfo.MultiSimDeviceInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWifiInfo;

import java.io.File;
import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class DeviceInfoTest {
	private Application app;
	private TelephonyManager tm;

	@Before
	public void forgetCachedDevice() throws Exception {
		// the library keeps the first answer (and the first context) for the whole process
		for (String[] f : new String[][] {{"DeviceInfo", "cachedValue"}, {"DeviceInfo", "cachedKey"}, {"MultiSimDeviceInfo", "instance"}}) {
			Field field = Class.forName("com.lenovo.lsf.deviceinfo." + f[0]).getDeclaredField(f[1]);
			field.setAccessible(true);
			field.set(null, null);
		}
		app = RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		tm = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
	}

	@Test
	public void deviceIdAndSimInfoComeFromTheTelephony() {
		shadowOf(tm).setDeviceId(" 35693803564380a ");
		shadowOf(tm).setSubscriberId("460001234567890");
		shadowOf(tm).setSimOperator("46000");
		shadowOf(tm).setSimState(TelephonyManager.SIM_STATE_READY);
		assertEquals("35693803564380A", DeviceInfo.getDeviceId(app));
		assertEquals("imei", DeviceInfo.getDeviceIdType(app));
		MultiSimDeviceInfo sim = MultiSimDeviceInfo.getInstance(app);
		assertEquals("460001234567890", sim.getSubscriberId(0));
		assertEquals("46000", sim.getSimOperator(0));
		assertEquals(0, sim.getDefaultSimState());
		assertEquals(null, sim.getSubscriberId(1));
	}

	@Test
	public void withoutDeviceIdTheWifiAddressStandsIn() {
		shadowOf(tm).setSimState(TelephonyManager.SIM_STATE_ABSENT);
		WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
		WifiInfo info = ShadowWifiInfo.newInstance();
		shadowOf(info).setMacAddress("02:00:00:00:00:01");
		shadowOf(wifi).setConnectionInfo(info);
		assertEquals("02:00:00:00:00:01", DeviceInfo.getDeviceId(app));
		assertEquals("mac", DeviceInfo.getDeviceIdType(app));
		assertEquals(-1, MultiSimDeviceInfo.getInstance(app).getDefaultSimState());
	}

	@Test
	public void lockFileIsNamedByTheTasksMd5() {
		InterProcessLock lock = new InterProcessLock();
		assertTrue(lock.tryLock("push"));
		File f = new File(Environment.getExternalStorageDirectory(), "21a361d96e3e13f5f109748c2a9d2434.lock"); // md5("push")
		assertTrue(f.exists());
		lock.unlock();
		assertTrue(f.exists()); // kept for a process still waiting on it
		assertTrue(lock.tryLock("push"));
		lock.unlock();
	}
}
