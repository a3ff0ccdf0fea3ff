package com.lenovo.service.shell;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.Dialog;
import android.support.v4.view.ViewPager;
import android.widget.RadioButton;
import android.widget.TextView;

import com.lenovo.service.ActivityFAQ;
import com.lenovo.service.ActivityWeixin;
import com.lenovo.service.Backend;
import com.lenovo.service.Main32;
import com.lenovo.service.R;

import java.util.Locale;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Job 1: the Main32 shell, its tabs, FAQ button, language hint and Back. */
@RunWith(RobolectricTestRunner.class)
public class MainShellTest {
	private Locale locale;

	@Before
	public void setUp() throws Exception {
		locale = Locale.getDefault();
		Backend.start();
	}

	@After
	public void tearDown() {
		Shell.close();
		Locale.setDefault(locale);
	}

	@Test
	public void userSwitchesTabsOpensFaqAndLeavesWithBack() throws Exception {
		Shell.agreed();
		Main32 main = Shell.startFocused();
		ViewPager pager = (ViewPager) main.findViewById(R.id.viewpager);
		((RadioButton) main.findViewById(R.id.lefenclass)).performClick();
		assertEquals(0, pager.getCurrentItem());
		pager.setCurrentItem(2);
		assertTrue(((RadioButton) main.findViewById(R.id.lefenbenefit)).isChecked());
		((RadioButton) main.findViewById(R.id.service)).performClick();
		assertEquals(1, pager.getCurrentItem());

		main.findViewById(R.id.faq_button).performClick();
		assertEquals(ActivityFAQ.class.getName(), Shell.next().getComponent().getClassName());

		// first two presses: the WeChat dialog; "关注微信" opens the WeChat page
		main.onBackPressed();
		Dialog d = ShadowDialog.getLatestDialog();
		assertTrue(d.isShowing());
		d.findViewById(R.id.dialog_agree).performClick();
		assertEquals(ActivityWeixin.class.getName(), Shell.next().getComponent().getClassName());
		main.onBackPressed();
		assertEquals(2, Shell.prefs().getInt(Main32.PREF_SHOW_WEIXIN_HINT, 0));
		ShadowDialog.getLatestDialog().dismiss();

		// then a double back exits
		main.onBackPressed();
		assertEquals("再按一次退出乐服务", ShadowToast.getTextOfLatestToast());
		assertFalse(main.isFinishing());
		main.onBackPressed();
		assertTrue(main.isFinishing());
		assertFalse(Shell.prefs().getBoolean("t", true));
	}

	@Test
	public void weixinDialogQuitLeavesTheApp() {
		Shell.agreed();
		Main32 main = Shell.start().get();
		main.onBackPressed();
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_quit).performClick();
		assertTrue(main.isFinishing());
	}

	@Test
	public void nonChineseDeviceGetsTheLanguageHintUntilNetworkIsAllowed() {
		Locale.setDefault(Locale.US);
		Shell.start();
		AlertDialog hint = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.language_support_hint),
				((TextView) hint.findViewById(android.R.id.message)).getText().toString());
	}

	@Test
	public void chineseDeviceOrAllowedNetworkGetsNoHint() {
		Locale.setDefault(Locale.CHINA);
		Shell.start();
		assertNull(ShadowDialog.getLatestDialog());
		Locale.setDefault(Locale.US);
		Shell.agreed();
		Shell.start();
		assertNull(ShadowDialog.getLatestDialog());
	}
}
