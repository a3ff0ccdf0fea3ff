package com.lenovo.service.selftest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.GridView;

import com.lenovo.service.ActivityHardware;
import com.lenovo.service.ActivityHardwareTestOneKey;
import com.lenovo.service.ActivitySoftware;
import com.lenovo.service.ActivityTestCenter;
import com.lenovo.service.ActivityTestReportList;
import com.lenovo.service.Backend;
import com.lenovo.service.R;
import com.lenovo.service.adapter.TestCenterMenuAdapter;
import com.lenovo.service.model.ModelTestMenu;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = DeviceAudioShadow.class)
public class TestCenterTest {
	private ActivityTestCenter center;
	private GridView hardware;
	private GridView software;

	/** The getprop stand-in's property file (stubs/bin/getprop); absent, every property reads empty. */
	private static final File PROPS = new File(System.getenv("GETPROP_FILE"));

	@After
	public void tearDown() {
		PROPS.delete();
	}

	@Before
	public void setUp() throws Exception {
		Backend.start();
		// startActivity throws for an intent no installed app takes, as on a device
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		center = Kit.open(ActivityTestCenter.class, new Intent());
		hardware = (GridView) center.findViewById(R.id.gv_recommend_hardware_test);
		software = (GridView) center.findViewById(R.id.gv_software_test_menu);
	}

	/** A tap on a menu icon (the icon has its own click handler). */
	private void icon(GridView gv, int position) {
		org.robolectric.util.ReflectionHelpers.setStaticField(com.lenovo.service.data.Util.class, "lastClickTime", 0L);
		Kit.clickable(gv.getAdapter().getView(position, null, gv)).performClick();
		Kit.idle();
	}

	@Test
	public void quickTestsMoreOneKeyAndReportsOpenFromTheCenter() {
		assertEquals(4, hardware.getAdapter().getCount());
		icon(hardware, 0);
		assertEquals("喇叭检测", Kit.title());
		Kit.tapItem(hardware, 1);
		assertTrue(Kit.message().contains("听筒"));
		icon(hardware, 2);
		assertEquals("话筒检测", Kit.title());
		icon(hardware, 3);
		assertEquals(ActivityHardware.class.getName(), Kit.next(center).getComponent().getClassName());
		icon(software, 0);
		assertEquals(ActivitySoftware.class.getName(), Kit.next(center).getComponent().getClassName());
		center.findViewById(R.id.btn_one_key_test).performClick();
		assertEquals(ActivityHardwareTestOneKey.class.getName(), Kit.next(center).getComponent().getClassName());
		center.findViewById(R.id.btn_test_report).performClick();
		assertEquals(ActivityTestReportList.class.getName(), Kit.next(center).getComponent().getClassName());
	}

	@Test
	public void vibratorIconOnDevicesWithoutReceiverStartsTheVibratorTest() {
		GridView gv = new GridView(center);
		gv.setAdapter(new TestCenterMenuAdapter(center, Arrays.asList(new ModelTestMenu("振动器", R.drawable.menu_test_vibrator_pressed))));
		icon(gv, 0);
		assertTrue(Kit.find(Kit.dialog().getWindow().getDecorView(), "正常") != null);
		Kit.tapId(R.id.dialog_agree);
		assertEquals("您的振动器没有问题！", Kit.message());
	}

	@Test
	public void firmwareCheckWithoutOtaClientAsksTheServerAndReportsNoNewVersion() throws Exception {
		icon(software, 1);
		Kit.await(() -> Kit.texts().contains("当前已是最新固件版本。"));
		assertTrue(Kit.texts().contains("固件版本检查"));
		Dialog first = Kit.dialog();
		Kit.tapItem(software, 1);
		Kit.await(() -> Kit.dialog() != first && Kit.texts().contains("当前已是最新固件版本。"));
	}

	@Test
	public void firmwareCheckOffersTheNewestReleasedBuildOfTheDevicesLine() throws Exception {
		Files.write(PROPS.toPath(), "ro.build.display.id=A7-10F_S000128_150410_ROW\n".getBytes());
		icon(software, 1);
		Kit.await(() -> Kit.texts().contains("发现新固件版本"));
		WebView web = (WebView) ((ViewGroup) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView()).getChildAt(0);
		assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains("固件版本：A7-10F_S000130_150601_ROW"));
	}

	@Test
	public void chitaFirmwareIsNotCheckedWithTheServer() throws Exception {
		Files.write(PROPS.toPath(), "ro.build.display.id=CHITA_2.0\n".getBytes());
		Kit.tapItem(software, 1);
		Kit.await(() -> Kit.texts().contains("CHITA版本固件"));
	}

	@Test
	public void firmwareCheckOpensTheOtaClientWhenOneIsInstalled() {
		ResolveInfo ri = new ResolveInfo();
		ri.activityInfo = new ActivityInfo();
		ri.activityInfo.packageName = "com.mediatek.ota";
		ri.activityInfo.name = "com.mediatek.ota.Client";
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(new Intent("com.mediatek.intent.GoogleOtaClient"), ri);
		icon(software, 1);
		assertEquals("com.mediatek.intent.GoogleOtaClient", Kit.next(center).getAction());
	}
}
