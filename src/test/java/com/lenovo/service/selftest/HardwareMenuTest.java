package com.lenovo.service.selftest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.support.v4.app.FragmentActivity;
import android.widget.GridView;

import com.lenovo.service.ActivityBackCameraTest;
import com.lenovo.service.ActivityHardware;
import com.lenovo.service.ActivityHardware32;
import com.lenovo.service.ActivityHardwareTestOneKey;
import com.lenovo.service.LaunchActivity;
import com.lenovo.service.Main32;
import com.lenovo.service.R;
import com.lenovo.service.fragment.FragmentHardTest;
import com.lenovo.service.model.ModelHardwareTestItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowSensor;

import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = LegacyGpsShadow.class)
public class HardwareMenuTest {

	static List<Integer> ids(GridView gv) {
		List<Integer> l = new ArrayList<Integer>();
		for (int i = 0; i < gv.getAdapter().getCount(); i++) {
			l.add(((ModelHardwareTestItem) gv.getAdapter().getItem(i)).getHardwareId());
		}
		return l;
	}

	static int position(GridView gv, int hardwareId) {
		return ids(gv).indexOf(hardwareId);
	}

	@Test
	public void homeGridOpensHardwareMenuWhoseItemsStartTheirTests() {
		LaunchActivity launch = Robolectric.buildActivity(LaunchActivity.class).setup().get();
		Main32 main = Kit.open(Main32.class, Kit.next(launch));
		GridView home = (GridView) main.findViewById(R.id.grid_frag_ser_first);
		Kit.clickable(home.getAdapter().getView(0, null, home)).performClick();
		Intent i = Kit.next(main);
		assertEquals(ActivityHardware32.class.getName(), i.getComponent().getClassName());

		ActivityHardware32 hw = Kit.open(ActivityHardware32.class, i);
		GridView gv = (GridView) hw.findViewById(R.id.gv_hardware);
		// no proximity sensor and one camera on this device; flashlight and GPS are offered
		assertEquals(java.util.Arrays.asList(1, 2, 3, 4, 6, 10, 11, 9, 8, 12, 15, 16), ids(gv));

		Kit.tapItem(gv, position(gv, 1));
		assertEquals("喇叭检测", Kit.title());
		Kit.tap("取消");
		Kit.tapItem(gv, position(gv, 6));
		assertEquals(ActivityBackCameraTest.class.getName(), Kit.next(hw).getComponent().getClassName());
		Kit.tapItem(gv, position(gv, 15));
		Kit.tapId(R.id.dialog_agree);
		assertEquals("闪光灯检测", Kit.title());
		Kit.tapItem(gv, position(gv, 16));
		Kit.tapId(R.id.dialog_quit);
		assertEquals("GPS检测", Kit.title());
		assertEquals("您的GPS有问题，请至维修站进一步检测维修！", Kit.message());

		hw.findViewById(R.id.btn_one_key_test).performClick();
		assertEquals(ActivityHardwareTestOneKey.class.getName(), Kit.next(hw).getComponent().getClassName());
	}

	@Test
	public void proximityItemNeedsTheSensor() {
		SensorManager sm = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(android.content.Context.SENSOR_SERVICE);
		shadowOf(sm).addSensor(ShadowSensor.newInstance(Sensor.TYPE_PROXIMITY));
		ActivityHardware32 hw = Kit.open(ActivityHardware32.class, new Intent());
		assertTrue(ids((GridView) hw.findViewById(R.id.gv_hardware)).contains(7));
	}

	@Test
	public void olderTwinsOfferTheSameMenu() {
		ActivityHardware old = Kit.open(ActivityHardware.class, new Intent());
		GridView gv = (GridView) old.findViewById(R.id.gv_hardware);
		assertTrue(ids(gv).contains(9));
		Kit.tapItem(gv, position(gv, 4));
		Kit.tapId(R.id.dialog_agree);
		assertEquals("您的振动器没有问题！", Kit.message());

		FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new FragmentHardTest()).commit();
		Kit.idle();
		GridView fg = (GridView) host.findViewById(R.id.gv_hardware);
		Kit.tapItem(fg, position(fg, 1));
		assertEquals("喇叭检测", Kit.title());
		host.findViewById(R.id.btn_one_key_test).performClick();
		assertEquals(ActivityHardwareTestOneKey.class.getName(), Kit.next(host).getComponent().getClassName());
	}
}
