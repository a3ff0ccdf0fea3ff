package com.lenovo.service.cchelper;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;

import com.lenovo.service.R;
import com.zalnolio.cchelper.lenovo.CChelperManager;

import java.nio.ByteBuffer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import stubs.cchelper.CcServer;

/** Job 5: the agent asks to see the screen; JPEG blocks reach the server until the user pauses, and again after resume. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ScreenShareTest {
	@After
	public void end() {
		Cc.end();
	}

	@Test
	public void sharedScreenFramesPauseAndResume() throws Exception {
		Cc.manager();
		CcServer server = Cc.server();
		int answers = server.received("shareanswer").size();
		int toggles = server.received("togglevideo").size();
		int frames = server.received("frame").size();
		// a sandbox of its own (native graphics), where the chat's stand-ins are not: the session starts as the chat's button starts it
		CChelperManager.getInstance().start();
		Cc.typeCode("123456");
		Cc.await(() -> CChelperManager.getInstance().isStart());
		server.session().send(CcServer.frame(77, ByteBuffer.allocate(8).putShort((short) 1).putShort((short) 1).putInt(0).array()));
		Cc.await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.cc_desktopSharingTip) != null);
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();

		byte[] frame = Cc.received("frame", frames + 1);
		assertTrue(frame.length > 18 && (frame[16] & 0xff) == 0xff && (frame[17] & 0xff) == 0xd8);
		assertArrayEquals(new byte[] { 1 }, Cc.received("shareanswer", answers + 1));
		Cc.await(() -> Cc.cloud.calls().contains("resume") && Cc.cloud.calls().contains("start") && Cc.cloud.calls().contains("lock_apps 1 1"));

		Cc.await(() -> SessionTest.floatView().findViewById(R.id.cc_floatBtn1).isEnabled());
		SessionTest.floatView().findViewById(R.id.cc_floatBtn1).performClick();
		assertArrayEquals(new byte[] { (byte) 0x90 }, Cc.received("togglevideo", toggles + 1));
		Thread.sleep(500);
		int paused = server.received("frame").size();
		Thread.sleep(1000);
		assertTrue(server.received("frame").size() <= paused + 4);
		SessionTest.floatView().findViewById(R.id.cc_floatBtn1).performClick();
		assertArrayEquals(new byte[] { (byte) 0x91 }, Cc.received("togglevideo", toggles + 2));
		Cc.received("frame", paused + 5);
		CChelperManager.getInstance().stop();
	}
}
