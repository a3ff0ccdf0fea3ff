package com.lenovo.service.cchelper;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.zalnolio.cchelper.lenovo.CChelperManager;
import com.zalnolio.cchelper.lenovo.audio.AudioManager2;

import java.time.Duration;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.cchelper.CcServer;

/** Job 4: voice straight to the agent, through the server's UDP port, or inside the server link; half-duplex as the server says. */
@RunWith(RobolectricTestRunner.class)
public class VoiceTest {
	@After
	public void end() {
		Cc.end();
	}

	@Test
	public void voiceGoesStraightToTheAgent() throws Exception {
		Cc.manager();
		CcServer server = Cc.server();
		int frames = server.received("agentvoice").size();
		int detects = server.received("audiodetect").size();
		Cc.session("123456");
		assertArrayEquals(new byte[] { 0, 1, 0, 0 }, Cc.received("audiodetect", detects + 1));
		assertEquals(0, AudioManager2.getInstance().getLevel());
		assertEquals(0, Cc.received("agentvoice", frames + 1).length % 32);

		server.session().send(new byte[] { 0, 69 });
		Thread.sleep(700);
		Cc.await(() -> true);
		int stopped = server.received("agentvoice").size();
		Thread.sleep(1000);
		assertTrue(server.received("agentvoice").size() <= stopped + 1);
		server.session().send(new byte[] { 0, 70 });
		Cc.received("agentvoice", stopped + 3);
		CChelperManager.getInstance().stop();
	}

	@Test
	public void voiceGoesThroughTheServersUdpPort() throws Exception {
		Cc.manager();
		CcServer server = Cc.server();
		int frames = server.received("udpvoice").size();
		int detects = server.received("audiodetect").size();
		Cc.session("234567");
		assertArrayEquals(new byte[] { 0, 0, 0, 0 }, Cc.received("audiodetect", detects + 1));
		assertArrayEquals(new byte[] { 1, 1, 0, 0 }, Cc.received("audiodetect", detects + 2));
		assertEquals(1, AudioManager2.getInstance().getLevel());
		assertEquals(0, Cc.received("udpvoice", frames + 1).length % 32);
		CChelperManager.getInstance().stop();
	}

	@Test
	public void voiceFallsBackToTheServerLink() throws Exception {
		Cc.manager();
		CcServer server = Cc.server();
		int frames = server.received("voice").size();
		int detects = server.received("audiodetect").size();
		Cc.login("345678");
		Cc.received("audiodetect", detects + 1);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
		Cc.await(() -> CChelperManager.getInstance().isStart());
		assertArrayEquals(new byte[] { 1, 0, 0, 0 }, Cc.received("audiodetect", detects + 2));
		assertEquals(2, AudioManager2.getInstance().getLevel());
		assertEquals(0, Cc.received("voice", frames + 1).length % 32);
		CChelperManager.getInstance().stop();
	}
}
