package com.lenovo.service.selftest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Environment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.lenovo.service.ActivitySoftware;
import com.lenovo.service.Backend;
import com.lenovo.service.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowStatFs;

@RunWith(RobolectricTestRunner.class)
public class SoftwareInfoTest {

	private static String text(ActivitySoftware a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void showsMemoryStorageAndAppsAndOffersUninstallOfAThirdPartyApp() throws Exception {
		Backend.start();
		Context app = RuntimeEnvironment.getApplication();
		ActivityManager.MemoryInfo mem = new ActivityManager.MemoryInfo();
		mem.totalMem = 2048L * 1024 * 1024;
		mem.availMem = 512L * 1024 * 1024;
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(mem);
		ShadowStatFs.registerStats(Environment.getDataDirectory(), 1000, 250, 250);
		PackageInfo game = new PackageInfo();
		game.packageName = "com.example.game";
		game.applicationInfo = new ApplicationInfo();
		game.applicationInfo.packageName = game.packageName;
		game.applicationInfo.nonLocalizedLabel = "小游戏";
		shadowOf(app.getPackageManager()).installPackage(game);
		ShadowBuild.setModel("LNV-Test Phone");

		ActivitySoftware a = Kit.open(ActivitySoftware.class, new Intent());
		Kit.await(() -> text(a, R.id.tv_ram_total).length() > 0);
		assertEquals("运行内存总量:2.15 GB", text(a, R.id.tv_ram_total));
		assertEquals("Test Phone", text(a, R.id.tv_model));
		assertEquals(75, ((android.widget.ProgressBar) a.findViewById(R.id.pb_ram)).getProgress());
		assertEquals(75, ((android.widget.ProgressBar) a.findViewById(R.id.pb_rom)).getProgress());
		assertEquals(android.os.Build.VERSION.RELEASE, text(a, R.id.tv_android_version).replaceAll("^\\D*", ""));
		assertEquals(View.GONE, a.findViewById(R.id.ll_sd).getVisibility());
		assertTrue(Integer.parseInt(text(a, R.id.tv_other_app_number)) >= 1);

		View others = a.findViewById(R.id.tv_other_app_number);
		MotionEvent down = MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0);
		others.dispatchTouchEvent(down);
		Kit.idle();
		assertTrue(Kit.texts().contains("已安装应用"));
		ListView list = (ListView) Kit.dialog().findViewById(R.id.app_list_view);
		int row = -1;
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View v = list.getAdapter().getView(i, null, list);
			if ("小游戏".equals(((TextView) v.findViewById(R.id.app_name)).getText().toString())) {
				v.findViewById(R.id.btn_app_uninstall).performClick();
				row = i;
			}
		}
		assertTrue(row >= 0);
		Intent del = Kit.next(a);
		assertEquals(Intent.ACTION_DELETE, del.getAction());
		assertEquals("package:com.example.game", del.getDataString());
	}
}
