package com.lenovo.service.cchelper;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;

import com.lenovo.service.R;
import com.zalnolio.cchelper.lenovo.CChelperManager;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import stubs.cchelper.CcServer;

/** Job 6: the agent browses the phone's files, takes one (upload) and gives one (download). */
@RunWith(RobolectricTestRunner.class)
public class FileTransferTest {
	@After
	public void end() {
		Cc.end();
	}

	/** names in a FileBrowser listing: per entry name length, dir flag, 32-byte date, 8-byte size, name and NUL */
	static List<String> names(byte[] listing) {
		List<String> names = new ArrayList<>();
		ByteBuffer b = ByteBuffer.wrap(listing);
		while (b.remaining() > 0) {
			int n = b.getInt();
			b.position(b.position() + 1 + 32 + 8);
			byte[] name = new byte[n];
			b.get(name);
			b.get();
			names.add(new String(name, StandardCharsets.UTF_8));
		}
		return names;
	}

	/** the showing dialog of that title */
	static AlertDialog dialog(int title) throws Exception {
		String text = RuntimeEnvironment.getApplication().getString(title);
		AlertDialog[] found = new AlertDialog[1];
		Cc.await(() -> {
			for (Dialog d : ShadowDialog.getShownDialogs()) {
				if (d.isShowing() && d instanceof AlertDialog && text.equals(String.valueOf(shadowOf((AlertDialog) d).getTitle()))) {
					found[0] = (AlertDialog) d;
				}
			}
			return found[0] != null;
		});
		return found[0];
	}

	@Test
	public void browseUploadAndDownload() throws Exception {
		File dir = Files.createTempDirectory(new File("/tmp").toPath(), "cc").toFile();
		Files.write(new File(dir, "a.txt").toPath(), "日志 log".getBytes(StandardCharsets.UTF_8));
		new File(dir, "a.txt").setLastModified(LocalDateTime.of(2026, 5, 4, 15, 30).atZone(ZoneId.systemDefault()).toInstant().toEpochMilli());
		Cc.manager();
		CcServer server = Cc.server();
		int listings = server.received("listing").size();
		int data = server.received("filedata").size();
		int status = server.received("filestatus").size();
		Cc.session("123456");
		server.session().send(new byte[] { 0, (byte) 156 });
		assertTrue(names(Cc.received("listing", listings + 1)).contains("tmp"));
		assertTrue(Cc.cloud.calls().contains("chmod 777 /data"));
		server.files().send(server.fileMessage(0x0B82, "tmp".getBytes()));
		assertTrue(names(Cc.received("listing", listings + 2)).contains(dir.getName()));
		server.files().send(server.fileMessage(0x0B82, dir.getName().getBytes()));
		byte[] listing = Cc.received("listing", listings + 3);
		assertEquals(List.of("a.txt"), names(listing));
		assertEquals("2026-05-04 15:30:00", new String(listing, 5, 19));

		server.files().send(server.fileMessage(0x0B83, "a.txt".getBytes()));
		dialog(R.string.cc_title_upload_file).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ByteBuffer chunk = ByteBuffer.wrap(Cc.received("filedata", data + 1));
		byte[] name = new byte[chunk.getInt()];
		chunk.get(name);
		assertEquals("a.txt", new String(name));
		assertEquals(0, chunk.getLong());
		byte[] content = new byte[chunk.remaining()];
		chunk.get(content);
		assertEquals("日志 log", new String(content, StandardCharsets.UTF_8));
		assertArrayEquals(new byte[] { 0, 3 }, Cc.received("filestatus", status + 1));

		server.files().send(server.fileMessage(0x0B84, "b.txt".getBytes()));
		dialog(R.string.cc_push_file_request).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertArrayEquals(new byte[] { 0, 0 }, Cc.received("filestatus", status + 2));
		byte[] b = "b.txt".getBytes();
		byte[] body = ByteBuffer.allocate(4 + b.length + 8 + 3).putInt(b.length).put(b).putLong(0).put("abc".getBytes()).array();
		server.files().send(server.fileMessage(0x0B05, body));
		File got = new File(dir, "b.txt");
		Cc.await(() -> got.length() == 3);
		assertEquals("abc", new String(Files.readAllBytes(got.toPath())));

		server.files().send(server.fileMessage(0x0B82, "..".getBytes()));
		assertTrue(names(Cc.received("listing", listings + 4)).contains(dir.getName()));
		CChelperManager.getInstance().stop();
	}
}
