package com.lenovo.service.cchelper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;

import com.lenovo.service.R;

import java.io.File;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Job 9: the cloud service app is offered for install from the bundled apk when it is missing or older. */
@RunWith(RobolectricTestRunner.class)
public class InstallCheckTest {
	@After
	public void end() {
		Cc.end();
	}

	@Test
	public void missingCloudServiceIsOfferedForInstall() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		Cc.manager();
		shadowOf(app.getPackageManager()).deletePackage("com.zalnolio.cloudcc.service");
		Cc.remoteChat().findViewById(R.id.remote).performClick();
		Cc.await(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals(app.getString(R.string.cc_install_service), shadowOf(dialog).getMessage().toString());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Intent[] started = new Intent[1];
		Cc.await(() -> (started[0] = shadowOf(app).getNextStartedActivity()) != null && Intent.ACTION_VIEW.equals(started[0].getAction()));
		Intent install = started[0];
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertEquals(new File(app.getFilesDir(), "Service_rd2.apk").getAbsolutePath(), install.getData().getPath());
	}

	@Test
	public void installedCloudServiceIsNotOffered() throws Exception {
		Cc.manager();
		Cc.remoteChat().findViewById(R.id.remote).performClick();
		Cc.await(() -> !Cc.registers.isEmpty());
		assertNull(ShadowDialog.getLatestDialog() instanceof AlertDialog ? ShadowDialog.getLatestDialog().findViewById(android.R.id.message) : null);
	}
}
