package com.lenovo.service.shell;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.widget.GridView;
import android.widget.TextView;

import com.lenovo.service.ActivityAbout3;
import com.lenovo.service.ActivityHardware32;
import com.lenovo.service.ActivityHotline;
import com.lenovo.service.ActivityMailIn32;
import com.lenovo.service.ActivityPolicy32;
import com.lenovo.service.ActivityPushRepairSurvey;
import com.lenovo.service.ActivityStationLBS32;
import com.lenovo.service.ActivityUseInstruct;
import com.lenovo.service.ActivityWebViewShare;
import com.lenovo.service.ActivityWeixin;
import com.lenovo.service.Backend;
import com.lenovo.service.Main32;
import com.lenovo.service.R;
import com.lenovo.service.model.ModelMain32Grid;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Job 4: the home grids and shortcut buttons, each opening its own target. */
@RunWith(RobolectricTestRunner.class)
public class GridTest {

	@Before
	public void setUp() throws Exception {
		Backend.start();
		Shell.agreed();
	}

	private static void tap(GridView grid, int i) {
		grid.getAdapter().getView(i, null, grid).findViewById(R.id.item_main32_grid_ll).performClick();
	}

	private static String opened() {
		Intent it = Shell.next();
		return it.getComponent() != null ? it.getComponent().getClassName() : it.getAction() + " " + it.getDataString();
	}

	@After
	public void tearDown() {
		Shell.close();
	}

	@Test
	public void everyTileOpensItsTarget() throws Exception {
		Main32 main = Shell.startFocused();
		GridView first = (GridView) main.findViewById(R.id.grid_frag_ser_first);
		List<String> got = new ArrayList<String>();
		List<String> urls = new ArrayList<String>();
		for (int i = 0; i < first.getAdapter().getCount(); i++) {
			tap(first, i);
			Intent it = Shell.next();
			got.add(it.getComponent().getClassName());
			urls.add(it.getStringExtra("url"));
		}
		assertEquals(ActivityHardware32.class.getName(), got.get(0));
		assertEquals(ActivityPolicy32.class.getName(), got.get(1));
		assertEquals(ActivityWebViewShare.class.getName(), got.get(2));
		assertEquals("http://m.care.example/phone/?imei=", urls.get(2));
		assertEquals(ActivityStationLBS32.class.getName(), got.get(3));
		assertEquals(ActivityMailIn32.class.getName(), got.get(4));
		assertEquals("http://m.repair.example/RepairSearchForApp.aspx", urls.get(5));

		GridView second = (GridView) main.findViewById(R.id.frag_ser32_grid);
		tap(second, 0);
		assertEquals("android.intent.action.VIEW http://club.example/community.html", opened());
		tap(second, 1);
		assertEquals(ActivityWebViewShare.class.getName(), opened());
		tap(second, 2);
		assertEquals(ActivityWebViewShare.class.getName(), opened());
		tap(second, 3);
		Dialog mail = ShadowDialog.getLatestDialog();
		mail.findViewById(R.id.dialog_agree).performClick();
		assertEquals("android.intent.action.SENDTO mailto:support@mail.example", opened());
		tap(second, 4);
		assertEquals(ActivityHotline.class.getName(), opened());
		tap(second, 5);
		assertEquals(ActivityAbout3.class.getName(), opened());

		main.findViewById(R.id.frag_ser32_useinstruct).performClick();
		assertEquals(ActivityUseInstruct.class.getName(), opened());
		main.findViewById(R.id.frag_ser32_wechat).performClick();
		assertEquals(ActivityWeixin.class.getName(), opened());
		main.findViewById(R.id.frag_ser32_price).performClick();
		assertEquals("http://m.care.example/WarrantyPriceForApp.aspx", Shell.next().getStringExtra("url"));
		// the top-up link opens once, in the app
		main.findViewById(R.id.frag_ser32_fee).performClick();
		Intent fee = Shell.next();
		assertEquals(ActivityWebViewShare.class.getName(), fee.getComponent().getClassName());
		assertEquals("http://cart.example/charge/index.jhtm?tab=0&from=serviceapp", fee.getStringExtra("url"));
		assertNull(Shell.next());
		// the chat entry loads the chat queue
		main.findViewById(R.id.frag_ser32_online).performClick();
		final Dialog loading = ShadowDialog.getLatestDialog();
		assertTrue(loading instanceof ProgressDialog);
		// its answer (in or out of chat hours) lands in this test, not in the next one's set-up
		Shell.waitFor(() -> !loading.isShowing());
	}

	@Test
	public void kmBuildAddsTheSurveyTileOnce() throws Exception {
		Shell.channel("km");
		Main32 main = Shell.startFocused();
		GridView second = (GridView) main.findViewById(R.id.frag_ser32_grid);
		assertEquals(9, second.getAdapter().getCount());
		int about = 0;
		for (int i = 0; i < 9; i++) {
			if ("关于".equals(((ModelMain32Grid) second.getAdapter().getItem(i)).getName())) about++;
		}
		assertEquals(1, about);
		assertEquals("维修调研", ((ModelMain32Grid) second.getAdapter().getItem(6)).getName());
		tap(second, 6);
		assertEquals(ActivityPushRepairSurvey.class.getName(), opened());
	}

	@Test
	public void withoutNetworkGatedTilesShowTheNoNetworkDialog() {
		Main32 main = Shell.startFocused();
		ConnectivityManager cm = (ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(null);
		GridView first = (GridView) main.findViewById(R.id.grid_frag_ser_first);
		tap(first, 3);
		assertNull(Shell.next());
		assertEquals(main.getString(R.string.dialog_no_network_content),
				((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_content)).getText().toString());
		// the hardware test needs no network
		tap(first, 0);
		assertEquals(ActivityHardware32.class.getName(), opened());
	}
}
