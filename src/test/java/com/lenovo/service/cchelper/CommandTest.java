package com.lenovo.service.cchelper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.zalnolio.cchelper.lenovo.CChelperManager;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.cchelper.CcServer;

/** Job 7: the command channel logs in, keeps alive, runs the allowed commands and uploads their output zipped. */
@RunWith(RobolectricTestRunner.class)
public class CommandTest {
	@After
	public void end() {
		Cc.end();
	}

	@Test
	public void commandOutputComesBackZipped() throws Exception {
		Cc.manager();
		CcServer server = Cc.server();
		int logins = server.received("commandlogin").size();
		int zips = server.received("zip").size();
		int beats = server.received("commandheartbeat").size();
		Cc.session("123456");
		server.session().send(new byte[] { 0, 80 });
		assertEquals(32, Cc.received("commandlogin", logins + 1).length);

		server.commands().send(CcServer.command("rm -rf /"));
		server.commands().send(CcServer.command("df"));
		ZipInputStream zip = new ZipInputStream(new ByteArrayInputStream(Cc.received("zip", zips + 1)));
		ZipEntry entry = zip.getNextEntry();
		assertEquals("command.txt", entry.getName());
		assertTrue(new String(zip.readAllBytes(), StandardCharsets.UTF_8).contains("Filesystem"));
		assertEquals(zips + 1, server.received("zip").size());

		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
		Cc.received("commandheartbeat", beats + 1);
		CChelperManager.getInstance().stop();
	}
}
