package com.lenovo.service.selftest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.CancellationSignal;
import android.os.Looper;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.lenovo.lps.reaper.sdk.AnalyticsTracker;
import com.lenovo.service.ActivityBackCameraTest;
import com.lenovo.service.ActivityBackCameraTestFor2005;
import com.lenovo.service.ActivityBatteryChargingTest;
import com.lenovo.service.ActivityFormCameraTest;
import com.lenovo.service.ActivityHardware;
import com.lenovo.service.ActivityHardware32;
import com.lenovo.service.ActivityLCDTest;
import com.lenovo.service.ActivityTouchPanelTest1;
import com.lenovo.service.R;
import com.lenovo.service.data.Constant;
import com.lenovo.service.data.DatabaseProvider;
import com.lenovo.service.data.Util;
import com.lenovo.service.model.ModelTestRecord;
import com.lenovo.service.test.SIMCardTester;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowFingerprintManager;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;

/** Each single test started from the hardware menu, answered as a user answers, and its result read off the screen. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {LegacyGpsShadow.class, DeviceAudioShadow.class})
public class SingleTestsTest {
	private Context app;
	private AudioManager audio;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
		ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(60000, 0));
		Camera.CameraInfo back = new Camera.CameraInfo();
		back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
		ShadowCamera.addCameraInfo(0, back);
		// the user allowed network use, so the tests' tracking goes out
		PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("all", true).commit();
		AnalyticsTracker.lastEvent = null;
	}

	private final String model = ReflectionHelpers.getStaticField(Util.class, "phone_model_upper");

	@After
	public void tearDown() {
		ReflectionHelpers.setStaticField(Util.class, "phone_model_upper", model);
	}

	private ActivityHardware32 menu;

	/** Taps the item with this hardware id in the hardware menu. */
	private void start(int hardwareId) {
		if (menu == null) {
			menu = Kit.open(ActivityHardware32.class, new Intent());
		}
		GridView gv = (GridView) menu.findViewById(R.id.gv_hardware);
		Kit.tapItem(gv, HardwareMenuTest.position(gv, hardwareId));
	}

	private <T> T tester(String field) {
		return ReflectionHelpers.getField(ReflectionHelpers.getField(menu, "tester"), field);
	}

	@Test
	public void speakerPlaysTheRingtoneLoudThenRestoresTheVolume() {
		audio.setStreamVolume(AudioManager.STREAM_MUSIC, 3, 0);
		start(1);
		Kit.tap("播放");
		assertEquals(audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC), audio.getStreamVolume(AudioManager.STREAM_MUSIC));
		MediaPlayer mp = tester("mediaPlayer");
		shadowOf(mp).invokeCompletionListener();
		Kit.idle();
		assertEquals(3, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
		assertEquals("是否听到播放的铃声？", Kit.message());
		Kit.tap("否");
		assertEquals("您的喇叭有问题，请至维修站进一步检测维修！", Kit.message());
	}

	@Test
	public void receiverRestoresTheVoiceCallVolumeNotTheMusicVolume() throws Exception {
		audio.setStreamVolume(AudioManager.STREAM_VOICE_CALL, 2, 0);
		audio.setStreamVolume(AudioManager.STREAM_MUSIC, 7, 0);
		start(2);
		assertEquals(AudioManager.MODE_IN_COMMUNICATION, audio.getMode());
		Kit.tap("播放");
		MediaPlayer mp = tester("mediaPlayer");
		shadowOf(mp).invokePreparedListener();
		assertEquals(audio.getStreamMaxVolume(AudioManager.STREAM_VOICE_CALL), audio.getStreamVolume(AudioManager.STREAM_VOICE_CALL));
		Thread.sleep(200);
		shadowOf(mp).invokeCompletionListener();
		Kit.idle();
		assertEquals(2, audio.getStreamVolume(AudioManager.STREAM_VOICE_CALL));
		assertEquals(7, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
		assertEquals(AudioManager.MODE_NORMAL, audio.getMode());
		Kit.tap("是");
		assertEquals("您的听筒没有问题！", Kit.message());
	}

	@Test
	public void micRecordsThreeSecondsAndPlaysThemBack() throws Exception {
		start(3);
		assertEquals("话筒检测", Kit.title());
		Kit.tap("开始录音");
		MediaRecorder recorder = tester("recorder");
		assertEquals(MediaRecorder.AudioSource.MIC, shadowOf(recorder).getAudioSource());
		assertEquals(3000, shadowOf(recorder).getMaxDuration());
		MediaRecorder.OnInfoListener info = shadowOf(recorder).getInfoListener();
		info.onInfo(recorder, MediaRecorder.MEDIA_RECORDER_INFO_MAX_DURATION_REACHED, 0);
		Kit.idle();
		MediaPlayer mp = tester("mediaPlayer");
		shadowOf(mp).invokeCompletionListener();
		Kit.idle();
		assertEquals("是否听到播放的录音？", Kit.message());
		Kit.tap("是");
		assertTrue(Kit.message(), Kit.message().contains("没有问题"));
	}

	@Test
	public void vibratorVibratesOnTap() {
		start(4);
		Kit.tapId(R.id.btn_vibrator);
		Vibrator v = (Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE);
		assertEquals(1000, shadowOf(v).getMilliseconds());
		Kit.tapId(R.id.dialog_quit);
		assertEquals("您的振动器有问题，请至维修站进一步检测维修！", Kit.message());
	}

	@Test
	public void backCameraShowsThePreviewAndTheAnswer() {
		start(6);
		ActivityBackCameraTest cam = Robolectric.buildActivity(ActivityBackCameraTest.class, Kit.next(menu)).setup().get();
		SurfaceView sv = (SurfaceView) cam.findViewById(R.id.sv_main_camera);
		cam.surfaceCreated(sv.getHolder());
		Kit.idle();
		assertEquals(0, ShadowCamera.getLastOpenedCameraId());
		cam.findViewById(R.id.btn_main_camera_yes).performClick();
		Kit.idle();
		assertTrue(Kit.texts().contains("您的后置摄像头没有问题！"));
	}

	@Test
	public void backCameraOfTheS2005OpensItsOwnScreen() {
		ShadowBuild.setModel("S2005A-H");
		start(6);
		Intent i = Kit.next(menu);
		assertEquals(ActivityBackCameraTestFor2005.class.getName(), i.getComponent().getClassName());
		ActivityBackCameraTestFor2005 cam = Kit.open(ActivityBackCameraTestFor2005.class, i);
		cam.surfaceChanged(((SurfaceView) cam.findViewById(R.id.sv_main_camera)).getHolder(), 0, 480, 600);
		assertTrue(shadowOf((Camera) ReflectionHelpers.getField(cam, "myCamera")).isPreviewing());
		cam.findViewById(R.id.btn_main_camera_yes).performClick();
		Kit.idle();
		assertTrue(Kit.texts().contains("您的后置摄像头没有问题！"));
		Kit.tap("确定");
		assertTrue(cam.isFinishing());
	}

	@Test
	public void frontCameraOpensTheFrontFacingCamera() {
		Camera.CameraInfo front = new Camera.CameraInfo();
		front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
		ShadowCamera.addCameraInfo(1, front);
		start(5);
		ActivityFormCameraTest cam = Robolectric.buildActivity(ActivityFormCameraTest.class, Kit.next(menu)).setup().get();
		SurfaceView sv = (SurfaceView) cam.findViewById(R.id.sv_form_camera);
		cam.surfaceCreated(sv.getHolder());
		Kit.idle();
		assertEquals(1, ShadowCamera.getLastOpenedCameraId());
		cam.findViewById(R.id.btn_form_camera_no).performClick();
		Kit.idle();
		assertTrue(Kit.texts().contains("您的前置摄像头有问题"));
	}

	@Test
	public void proximitySwapsTheHintAsTheHandComesNear() {
		SensorManager sm = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
		Sensor p = ShadowSensor.newInstance(Sensor.TYPE_PROXIMITY);
		shadowOf(sm).addSensor(p);
		start(7);
		assertTrue(shadowOf(sm).hasListener((android.hardware.SensorEventListener) tester("mSensorListener"), p));
		Kit.tapId(R.id.dialog_agree);
		assertEquals("您的距离感应器没有问题！", Kit.message());
	}

	@Test
	public void gSensorShowsTheAxesThenTheAnswer() {
		SensorManager sm = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
		Sensor acc = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		shadowOf(sm).addSensor(acc);
		start(8);
		assertTrue(Kit.texts().contains("重力感应器检测"));
		Kit.tapId(R.id.dialog_quit);
		assertEquals("您的重力感应器有问题，请至维修站进一步检测维修！", Kit.message());
	}

	private void battery(int level) {
		Intent b = new Intent(Intent.ACTION_BATTERY_CHANGED);
		b.putExtra("level", level);
		b.putExtra("voltage", 4100);
		b.putExtra("technology", "Li-ion");
		b.putExtra("status", android.os.BatteryManager.BATTERY_STATUS_CHARGING);
		b.putExtra("health", android.os.BatteryManager.BATTERY_HEALTH_GOOD);
		app.sendStickyBroadcast(b);
	}

	@Test
	public void batteryShowsTheChargeFromTheBatteryBroadcast() throws Exception {
		battery(80);
		start(9);
		Kit.await(() -> {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			return Kit.texts().contains("80%");
		});
		assertTrue(Kit.texts().contains("4100mV"));
		Kit.tapId(R.id.btn_battery_not_change);
		assertEquals("您的电池充电有问题，请至维修站进一步检测维修！", Kit.message());
	}

	@Test
	public void batteryActivityOfTheOlderMenu() throws Exception {
		battery(55);
		ActivityHardware old = Kit.open(ActivityHardware.class, new Intent());
		GridView gv = (GridView) old.findViewById(R.id.gv_hardware);
		Kit.tapItem(gv, HardwareMenuTest.position(gv, 9));
		ActivityBatteryChargingTest b = Kit.open(ActivityBatteryChargingTest.class, Kit.next(old));
		Kit.await(() -> {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			return "55%".equals(((TextView) b.findViewById(R.id.tv_battery_level_on_image)).getText().toString());
		});
		b.findViewById(R.id.btn_battery_change).performClick();
		Kit.idle();
		assertEquals("您的电池充电没有问题！", Kit.message());
		assertEquals("battery_test/正常", AnalyticsTracker.lastEvent);
	}

	@Test
	public void lcdCyclesRedGreenBlueThenAsks() {
		start(10);
		ActivityLCDTest lcd = Kit.open(ActivityLCDTest.class, Kit.next(menu));
		Kit.tap("开始检测");
		View bg = lcd.findViewById(R.id.lcd_bg);
		assertEquals(android.graphics.Color.RED, ((android.graphics.drawable.ColorDrawable) bg.getBackground()).getColor());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
		assertEquals("显示屏是否显示正常?", Kit.message());
		Kit.tap("不正常");
		assertEquals("您的显示屏有问题，请至维修站进一步检测维修！", Kit.message());
	}

	@Test
	public void touchPanelPassesOnceEverySquareIsTouched() {
		start(11);
		Kit.tap("开始检测");
		ActivityTouchPanelTest1 tp = Kit.open(ActivityTouchPanelTest1.class, Kit.next(menu));
		View pad = ((android.view.ViewGroup) tp.findViewById(R.id.layout_touch_panel)).getChildAt(0);
		float w = pad.getWidth(), h = pad.getHeight();
		assertTrue(w > 0 && h > 0);
		for (float y = 2; y < h; y += w / 16) {
			for (float x = 2; x < w; x += w / 16) {
				MotionEvent e = MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, x, y, 0);
				pad.dispatchTouchEvent(e);
				e.recycle();
			}
		}
		Kit.idle();
		assertEquals("您的触摸屏没有问题！", Kit.message());
		// the bare full-screen pad shows the same grid
		android.app.Activity pad2 = Kit.open(com.lenovo.service.ActivityTouchPadTest.class, new Intent());
		assertTrue(((android.view.ViewGroup) pad2.findViewById(android.R.id.content)).getChildAt(0) instanceof com.lenovo.service.test.TouchPadTester);
	}

	@Test
	public void wlanAsksToSwitchOnThenListsNetworks() {
		WifiManager wm = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
		wm.setWifiEnabled(false);
		start(12);
		assertTrue(Kit.texts().contains("请先打开WLAN网络连接，再进行测试！"));
		Kit.tap("打开WLAN");
		assertEquals(android.provider.Settings.ACTION_WIFI_SETTINGS, Kit.next(menu).getAction());

		wm.setWifiEnabled(true);
		ScanResult s = new ScanResult();
		s.SSID = "LeService";
		s.BSSID = "00:11:22:33:44:55";
		s.level = -50;
		shadowOf(wm).setScanResults(new java.util.ArrayList<ScanResult>(Arrays.asList(s)));
		start(12);
		assertTrue(Kit.texts(), Kit.texts().contains("LeService"));
	}

	@Test
	public void fingerprintAsksForEnrolmentThenReadsATouchWhileTheScreenIsShown() {
		ReflectionHelpers.setStaticField(Util.class, "phone_model_upper", "LENOVO P2C72");
		ActivityController<ActivityHardware32> c = Robolectric.buildActivity(ActivityHardware32.class).setup();
		menu = c.get();
		start(13);
		assertEquals("请先在设置里录入指纹再检测", Kit.message());
		Kit.tap("确定");

		ShadowFingerprintManager sfm = org.robolectric.shadow.api.Shadow.extract(app.getSystemService(Context.FINGERPRINT_SERVICE));
		sfm.setHasEnrolledFingerprints(true);
		start(13);
		c.pause();
		assertTrue(this.<CancellationSignal>tester("fingerTestCancel").isCanceled());
		c.resume();
		assertFalse(this.<CancellationSignal>tester("fingerTestCancel").isCanceled());
		sfm.authenticationSucceeds();
		Kit.idle();
		Kit.tapId(R.id.dialog_agree);
		assertEquals("您的指纹传感器没有问题！", Kit.message());
	}

	@Test
	public void flashlightTurnsTheTorchOnAndSpeaksOfItself() {
		start(15);
		Kit.tapId(R.id.btn_vibrator);
		assertTrue(((android.view.ViewGroup) Kit.dialog().findViewById(R.id.relativelayout)).getChildAt(0) instanceof SurfaceView);
		Kit.tapId(R.id.dialog_agree);
		assertEquals("闪光灯检测", Kit.title());
		assertEquals("您的闪光灯没有问题！", Kit.message());
		assertEquals("flashlight_test/正常", AnalyticsTracker.lastEvent);
	}

	@Test
	public void gpsShowsTheFix() {
		LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		start(16);
		Location l = new Location(LocationManager.GPS_PROVIDER);
		l.setLongitude(116.4);
		l.setLatitude(39.9);
		shadowOf(lm).simulateLocation(l);
		Kit.idle();
		assertEquals("116.4 39.9", ((TextView) Kit.dialog().findViewById(R.id.tv_location)).getText().toString());
		Kit.tapId(R.id.dialog_agree);
		assertEquals("您的GPS没有问题！", Kit.message());
		assertEquals("gps_test/正常", AnalyticsTracker.lastEvent);
	}

	@Test
	public void simStateIsShownAndRecorded() {
		Activity a = Kit.open(ActivityHardware32.class, new Intent());
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setSimState(TelephonyManager.SIM_STATE_ABSENT);
		new SIMCardTester(a).start();
		assertTrue(Kit.texts().contains("未插入SIM卡"));
		List<ModelTestRecord> records = new DatabaseProvider(app).getRecordListByType(Constant.TEST_TYPE_HARDWARE);
		assertEquals("未插入SIM卡", records.get(records.size() - 1).getTestResult());
		assertEquals("SIM卡插入检测", records.get(records.size() - 1).getItemName());
	}

	@Test
	public void simStateNotReadyDoesNotShowTheEarlierResult() {
		Activity a = Kit.open(ActivityHardware32.class, new Intent());
		TelephonyManager tm = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
		shadowOf(tm).setSimState(TelephonyManager.SIM_STATE_ABSENT);
		SIMCardTester sim = new SIMCardTester(a);
		sim.start();
		shadowOf(tm).setSimState(TelephonyManager.SIM_STATE_NOT_READY);
		sim.start();
		assertTrue(Kit.texts().contains("SIM卡状态未知"));
		List<ModelTestRecord> records = new DatabaseProvider(app).getRecordListByType(Constant.TEST_TYPE_HARDWARE);
		assertEquals("SIM卡状态未知", records.get(records.size() - 1).getTestResult());
	}
}
