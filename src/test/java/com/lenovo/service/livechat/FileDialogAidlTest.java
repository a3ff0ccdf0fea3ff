package com.lenovo.service.livechat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Binder;
import android.os.IBinder;
import android.os.Looper;
import android.os.Parcel;
import android.widget.ListView;
import android.widget.TextView;

import com.lenovo.service.R;
import com.lenovo.service.aidl.AIDLServiceForMagicPlus;
import com.lenovo.service.aidl.IAIDLServiceForMagicPlus;
import com.lenovo.service.data.Util;
import com.lenovo.service.livechat.filedialog.FileDialog;

import java.io.File;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FileDialogAidlTest {

	@Test
	public void fileDialogWalksIntoAFolderAndReturnsTheChosenFile() throws Exception {
		File root = new File(RuntimeEnvironment.getApplication().getCacheDir(), "pick");
		new File(root, "docs").mkdirs();
		new File(root, "docs/a.txt").createNewFile();
		Intent intent = new Intent(Intent.ACTION_VIEW, android.net.Uri.parse("livechat://filedialog")).putExtra("START_PATH", root.getPath());
		FileDialog dialog = LiveChat.open(FileDialog.class, intent);
		ListView list = (ListView) dialog.findViewById(R.filedialog_id.filelist);
		assertEquals(root.getPath(), ((TextView) dialog.findViewById(R.filedialog_id.tvLocation)).getText().toString());
		assertEquals(3, list.getAdapter().getCount());
		assertFalse(dialog.findViewById(R.filedialog_id.btnSelect).isEnabled());
		list.performItemClick(null, 2, 2);
		assertEquals(new File(root, "docs").getPath(), ((TextView) dialog.findViewById(R.filedialog_id.tvLocation)).getText().toString());
		list.performItemClick(null, 2, 2);
		dialog.findViewById(R.filedialog_id.btnSelect).performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(dialog).getResultCode());
		assertEquals(new File(root, "docs/a.txt").getPath(), shadowOf(dialog).getResultIntent().getStringExtra("FILE_PATH"));
	}

	@Test
	public void aBoundClientGetsTheParameterMapsOfTheFourCalls() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		Intent intent = new Intent("com.lenovo.service.aidl.IAIDLServiceForMagicPlus").setPackage(app.getPackageName());
		assertEquals(AIDLServiceForMagicPlus.class.getName(), app.getPackageManager().resolveService(intent, 0).serviceInfo.name);
		final IBinder stub = Robolectric.buildService(AIDLServiceForMagicPlus.class, intent).create().get().onBind(intent);
		// another process sees only the binder: calls cross as parcels through the proxy
		IBinder remote = new Binder() {
			@Override
			protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws android.os.RemoteException {
				return stub.transact(code, data, reply, flags);
			}
		};
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent, new ComponentName(app, AIDLServiceForMagicPlus.class), remote);
		final IAIDLServiceForMagicPlus[] bound = new IAIDLServiceForMagicPlus[1];
		assertTrue(app.bindService(intent, new ServiceConnection() {
			@Override
			public void onServiceConnected(ComponentName name, IBinder service) {
				bound[0] = IAIDLServiceForMagicPlus.Stub.asInterface(service);
			}

			@Override
			public void onServiceDisconnected(ComponentName name) {
			}
		}, Context.BIND_AUTO_CREATE));
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(bound[0] instanceof IAIDLServiceForMagicPlus.Stub);

		String imei = Util.getIMEI(app), imsi = Util.getIMSI(app), model = Util.GET_PHONE_MODEL();
		Map<String, String> station = bound[0].getParameterOfStation();
		assertEquals(6, station.size());
		assertEquals(imei, station.get("imei"));
		assertEquals(imsi, station.get("imsi"));
		assertEquals("", station.get("city"));
		Map<String, String> list = bound[0].getParameterOfDefaultAnnounceList();
		assertEquals(3, list.size());
		assertEquals(model, list.get("model"));
		Map<String, String> byType = bound[0].getParameterOfAnnounceListByType();
		assertEquals(4, byType.size());
		assertEquals("", byType.get("type"));
		Map<String, String> content = bound[0].getParameterOfAnnounceContent();
		assertEquals(3, content.size());
		assertEquals("", content.get("id"));
		assertEquals(imei, content.get("imei"));
	}
}
