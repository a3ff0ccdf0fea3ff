package com.lenovo.service.selftest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.hardware.Camera;
import android.media.MediaRecorder;

import com.lenovo.service.ActivityBackCameraTestFor2005;
import com.lenovo.service.ActivityHardwareTestOneKey;
import com.lenovo.service.R;
import com.lenovo.service.model.ModelHardwareTestItem;
import com.lenovo.service.socket.SocketService;
import com.lenovo.service.test.FlashLightTest;
import com.lenovo.service.test.GPSTest;
import com.lenovo.service.test.OneKeyTestAction;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

/** Rules a one-key run rests on: which row a result lands on, what reaches the remote peer (flag 2). */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {LegacyGpsShadow.class, DeviceAudioShadow.class})
public class OneKeyRulesTest {
	private final ByteArrayOutputStream peer = new ByteArrayOutputStream();
	private ActivityHardwareTestOneKey run;
	private OneKeyTestAction action;

	@Before
	public void setUp() {
		SocketService.out = peer;
	}

	@After
	public void tearDown() {
		SocketService.out = null;
	}

	/** A run of the given rows, as the items extra (selector codes) builds it, or as set afterwards. */
	private void open(int flag, int... codes) {
		Intent i = new Intent().putExtra("testType", 2).putExtra("flag", flag).putExtra("items", codes);
		i.setClass(RuntimeEnvironment.getApplication(), ActivityHardwareTestOneKey.class);
		run = Kit.open(ActivityHardwareTestOneKey.class, i);
		action = ReflectionHelpers.getField(run, "testAction");
	}

	private void rows(int... hardwareIds) {
		List<ModelHardwareTestItem> l = new ArrayList<ModelHardwareTestItem>();
		for (int id : hardwareIds) {
			l.add(new ModelHardwareTestItem("item" + id, R.drawable.menu_test_mic, id, 1, ""));
		}
		action.getOneKeyTest().setTestList(l);
	}

	private ModelHardwareTestItem row(int i) {
		return action.getOneKeyTest().getTestList().get(i);
	}

	@Test
	public void batteryInARemoteRunReportsItsResultToThePeer() {
		RuntimeEnvironment.getApplication().sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", 50));
		open(2, 9);
		Kit.tap("开始检测");
		Kit.tapId(R.id.btn_battery_change);
		assertEquals("正常", row(0).getResult());
		assertTrue(peer.toString(), peer.toString().contains("{\"item\":9,\"flag\":3,\"result\":1,\"alert\":1}"));
		assertTrue(peer.toString().endsWith("{\"flag\":4,\"isOver\":1}"));
	}

	@Test
	public void flashlightAndGpsRecordUnderTheirOwnIds() {
		open(2);
		rows(15, 16);
		FlashLightTest torch = new FlashLightTest(run, 2);
		torch.setOneKeyTest(true);
		torch.setOneKeyTestAction(action);
		torch.start();
		Kit.tapId(R.id.dialog_agree);
		GPSTest gps = new GPSTest(run, 2);
		gps.setOneKeyTest(true);
		gps.setOneKeyTestAction(action);
		gps.start();
		Kit.tapId(R.id.dialog_quit);
		assertEquals("正常", row(0).getResult());
		assertEquals("有问题", row(1).getResult());
		assertTrue(peer.toString(), peer.toString().contains("{\"item\":15,\"flag\":3,\"result\":1"));
		assertTrue(peer.toString().contains("{\"item\":16,\"flag\":3,\"result\":0"));
	}

	@Test
	public void deNoiseMicThatNeverFinishesRecordingFailsItsOwnRow() throws Exception {
		open(0);
		rows(3, 14);
		row(0).setStatus(3);
		action.getOneKeyTest().setCurrentTestIndex(0);
		action.runNextTest(run);
		assertTrue(Kit.title().endsWith("降噪话筒检测"));
		Kit.tap("开始录音");
		Kit.await(() -> row(1).getStatus() == 3);
		assertEquals("检测失败", row(1).getResult());
		assertEquals("", row(0).getResult());
	}

	@Test
	public void micRecordingThatCannotBePlayedFailsItsRowAndTheRunGoesOn() {
		open(0);
		rows(3, 4);
		action.getOneKeyTest().setCurrentTestIndex(-1);
		action.runNextTest(run);
		Object listeners = ReflectionHelpers.callInstanceMethod(Kit.find(Kit.dialog().getWindow().getDecorView(), "开始录音"), "getListenerInfo");
		Object mic = ReflectionHelpers.getField(ReflectionHelpers.getField(listeners, "mOnClickListener"), "this$0");
		Kit.tap("开始录音");
		MediaRecorder recorder = ReflectionHelpers.getField(mic, "recorder");
		// no media info is registered for the recording, so the player cannot be created
		shadowOf(recorder).getInfoListener().onInfo(recorder, MediaRecorder.MEDIA_RECORDER_INFO_MAX_DURATION_REACHED, 0);
		Kit.idle();
		assertEquals("是否听到播放的录音？", Kit.message());
		Kit.tap("否");
		assertEquals("检测失败", row(0).getResult());
		assertEquals(2, row(1).getStatus());
	}

	@Implements(Camera.class)
	public static class BlockedCamera extends ShadowCamera {
		@Implementation
		protected static Camera open(int cameraId) {
			throw new RuntimeException("Fail to connect to camera service");
		}
	}

	@Test
	@Config(shadows = BlockedCamera.class)
	public void camera2005ThatCannotOpenReturnsFailedSoTheRunGoesOn() {
		Intent i = new Intent().putExtra("onKeyTest", true).putExtra("onKeyTestSeq", 4);
		i.setClass(RuntimeEnvironment.getApplication(), ActivityBackCameraTestFor2005.class);
		ActivityBackCameraTestFor2005 cam = Kit.open(ActivityBackCameraTestFor2005.class, i);
		assertTrue(cam.isFinishing());
		assertEquals(3, shadowOf(cam).getResultCode());
	}
}
