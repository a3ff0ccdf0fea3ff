package com.lenovo.service.selftest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.hardware.Camera;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Looper;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.lenovo.service.ActivityBackCameraTest;
import com.lenovo.service.ActivityHardware32;
import com.lenovo.service.ActivityHardwareTestOneKey;
import com.lenovo.service.ActivityLCDTest;
import com.lenovo.service.ActivityTestReport;
import com.lenovo.service.ActivityTestReportList;
import com.lenovo.service.ActivityTouchPanelTest1;
import com.lenovo.service.R;
import com.lenovo.service.data.DatabaseProvider;
import com.lenovo.service.model.ModelOneKeyHardwareTest;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {LegacyGpsShadow.class, DeviceAudioShadow.class})
public class OneKeyTest {
	private Context app;
	private ActivityHardwareTestOneKey run;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(60000, 0));
		Camera.CameraInfo back = new Camera.CameraInfo();
		back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
		ShadowCamera.addCameraInfo(0, back);
	}

	private <T> T field(Object o, String name) {
		return ReflectionHelpers.getField(o, name);
	}

	private String status() {
		return ((TextView) run.findViewById(R.id.tv_status)).getText().toString();
	}

	private static String row(ListView lv, int i) {
		View v = lv.getAdapter().getView(i, null, lv);
		return ((TextView) v.findViewById(R.id.hardware_name)).getText() + ":" + ((TextView) v.findViewById(R.id.test_status)).getText();
	}

	/** The screen started for result by the run; its result is handed back as Android does on finish. */
	private Intent request;

	private <T extends Activity> T child(Class<T> c) {
		request = Kit.next(run);
		assertEquals(c.getName(), request.getComponent().getClassName());
		return Kit.open(c, request);
	}

	private void back(Activity child) {
		assertTrue(child.isFinishing());
		shadowOf(run).receiveResult(request, shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
		Kit.idle();
	}

	private MediaPlayer player;

	/** The tester behind the latest dialog's button (its click listener's outer instance). */
	private static Object owner(String label) {
		View v = Kit.find(Kit.dialog().getWindow().getDecorView(), label);
		Object info = ReflectionHelpers.callInstanceMethod(v, "getListenerInfo");
		return ReflectionHelpers.getField(ReflectionHelpers.getField(info, "mOnClickListener"), "this$0");
	}

	@Test
	public void fullRunFromTheHardwareMenuSavesAReportThatTheReportScreensShow() throws Exception {
		ShadowMediaPlayer.setCreateListener((mp, shadow) -> player = mp);
		List<ModelOneKeyHardwareTest> old = new DatabaseProvider(app).getTestList();
		int before = old == null ? 0 : old.size();
		app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", 90));
		ActivityHardware32 menu = Kit.open(ActivityHardware32.class, new Intent());
		menu.findViewById(R.id.btn_one_key_test).performClick();
		run = Kit.open(ActivityHardwareTestOneKey.class, Kit.next(menu));
		assertTrue(Kit.message(), Kit.message().startsWith("共有10个检测项"));
		Kit.tap("开始检测");
		assertEquals("正在检测:喇叭", status());
		assertEquals("1. 喇叭检测", Kit.title());

		Kit.tap("播放");
		shadowOf(player).invokeCompletionListener();
		Kit.idle();
		Kit.tap("是");
		assertEquals("正在检测:听筒", status());

		Kit.tap("播放");
		shadowOf(player).invokePreparedListener();
		Thread.sleep(200);
		shadowOf(player).invokeCompletionListener();
		Kit.idle();
		Kit.tap("否");

		assertEquals("3. 主话筒检测", Kit.title());
		Object mic = owner("开始录音");
		Kit.tap("开始录音");
		MediaRecorder recorder = field(mic, "recorder");
		shadowOf(recorder).getInfoListener().onInfo(recorder, MediaRecorder.MEDIA_RECORDER_INFO_MAX_DURATION_REACHED, 0);
		Kit.idle();
		shadowOf(player).invokeCompletionListener();
		Kit.idle();
		Kit.tap("是");

		Kit.tapId(R.id.dialog_agree); // vibrator

		ActivityBackCameraTest cam = child(ActivityBackCameraTest.class);
		cam.surfaceCreated(((SurfaceView) cam.findViewById(R.id.sv_main_camera)).getHolder());
		cam.findViewById(R.id.btn_main_camera_yes).performClick();
		back(cam);

		ActivityLCDTest lcd = child(ActivityLCDTest.class);
		assertEquals("6. 显示屏检测", Kit.title());
		Kit.tap("开始检测");
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
		Kit.tap("正常");
		back(lcd);

		ActivityTouchPanelTest1 tp = child(ActivityTouchPanelTest1.class);
		Kit.tap("开始检测");
		tp.onBackPressed();
		back(tp);

		Kit.await(() -> {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			return Kit.texts().contains("90%");
		});
		Kit.tapId(R.id.btn_battery_change);

		Kit.tapId(R.id.dialog_agree); // proximity
		assertTrue(Kit.texts().contains("10. 重力感应器检测"));
		Kit.tapId(R.id.dialog_agree);
		assertEquals("检测完成", status());

		ListView lv = (ListView) run.findViewById(R.id.gv_hardware);
		assertEquals("听筒:有问题", row(lv, 1));
		assertEquals("触摸屏:有问题", row(lv, 6));

		ActivityTestReportList list = Kit.open(ActivityTestReportList.class, new Intent());
		ListView reports = (ListView) list.findViewById(R.id.lv_test_report);
		assertEquals(before + 1, reports.getAdapter().getCount());
		reports.performItemClick(null, 0, 0);
		ActivityTestReport report = Kit.open(ActivityTestReport.class, Kit.next(list));
		ListView items = (ListView) report.findViewById(R.id.lv_test_item);
		List<String> shown = new ArrayList<String>();
		for (int i = 0; i < items.getAdapter().getCount(); i++) {
			shown.add(row(items, i));
		}
		assertEquals(Arrays.asList("喇叭:正常", "听筒:有问题", "话筒:正常", "振动器:正常", "后置摄像头:正常", "显示屏:正常",
				"触摸屏:有问题", "电池充电:正常", "距离感应器:正常", "重力感应器:正常"), shown);
		String time = ((TextView) report.findViewById(R.id.tv_test_time)).getText().toString();
		assertTrue(time, time.matches("检测时间：\\d{4}-\\d{2}-\\d{2}.*"));
	}

	@Test
	public void noReportsYetClosesTheListWithANotice() {
		DatabaseProvider dp = new DatabaseProvider(app);
		List<ModelOneKeyHardwareTest> old = dp.getTestList();
		for (int i = 0; old != null && i < old.size(); i++) {
			dp.deleteOneKeyTest(old.get(i).getId());
		}
		ActivityTestReportList list = Kit.open(ActivityTestReportList.class, new Intent());
		assertTrue(list.isFinishing());
		assertEquals("暂无报告记录", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
	}
}
