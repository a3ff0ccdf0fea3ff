package com.lenovo.service.cchelper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.WindowManager;
import android.widget.RatingBar;
import android.widget.TextView;

import com.lenovo.service.R;
import com.zalnolio.cchelper.lenovo.CChelperManager;
import com.zalnolio.cchelper.lenovo.FloatView;
import com.zalnolio.cchelper.lenovo.SatisfactionDialog;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import stubs.cchelper.CcServer;

/** Job 2: the session service's dialogs, floating window, notification and the rating at the end. */
@RunWith(RobolectricTestRunner.class)
public class SessionTest {
	@After
	public void end() {
		Cc.end();
	}

	static FloatView floatView() {
		WindowManager wm = (WindowManager) RuntimeEnvironment.getApplication().getSystemService(Context.WINDOW_SERVICE);
		for (View v : ((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews()) {
			if (v instanceof FloatView) {
				return (FloatView) v;
			}
		}
		return null;
	}

	@Test
	public void busyAgentWaitThenServedAndRated() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		Cc.manager();
		CcServer server = Cc.server();
		int ratings = server.received("rating").size();
		Cc.login("456789");
		Cc.await(() -> {
			Dialog d = ShadowDialog.getLatestDialog();
			TextView count = d == null ? null : (TextView) d.findViewById(R.id.cc_wait_content);
			return count != null && d.isShowing() && count.getText().toString().equals(app.getString(R.string.cc_provider_busy_number, "2"));
		});
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Cc.await(() -> CChelperManager.getInstance().isStart() && floatView() != null);
		assertFalse(server.received("wait").isEmpty());
		Dialog connected = ShadowDialog.getLatestDialog();
		assertTrue(connected.isShowing());
		assertEquals(app.getString(R.string.cc_login_success_tip, "小乐"), ((TextView) connected.findViewById(R.id.cc_providerTv)).getText().toString());
		assertEquals(0x457, shadowOf(Cc.service).getLastForegroundNotificationId());
		assertEquals(app.getString(R.string.cc_provider_service, "小乐"),
				((TextView) floatView().findViewById(R.id.cc_providerId)).getText().toString());

		server.session().send(new byte[] { 0, 75 });
		Cc.await(() -> ShadowDialog.getLatestDialog() instanceof SatisfactionDialog);
		((RatingBar) ShadowDialog.getLatestDialog().findViewById(R.id.cc_ratingBar)).setRating(4);
		assertEquals(4, Cc.received("rating", ratings + 1)[0]);

		floatView().findViewById(R.id.cc_floatBtn).performClick();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Cc.await(() -> Cc.service == null);
		assertFalse(CChelperManager.getInstance().isStart());
		assertTrue(floatView() == null);
	}

	@Test
	public void declineToWaitEndsTheSession() throws Exception {
		Cc.manager();
		int declines = Cc.server().received("nowait").size();
		Cc.login("456789");
		Cc.await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.cc_wait_content) != null);
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		Cc.received("nowait", declines + 1);
		Cc.await(() -> Cc.service == null);
		assertFalse(CChelperManager.getInstance().isStart());
	}

	@Test
	public void heartbeatEveryMinute() throws Exception {
		Cc.manager();
		int beats = Cc.server().received("heartbeat").size();
		Cc.session("123456");
		shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(61));
		Cc.received("heartbeat", beats + 1);
		CChelperManager.getInstance().stop();
	}

	@Test
	public void serverEndingTheWaitFinishesTheConnect() throws Exception {
		Cc.manager();
		Cc.session("123456");
		Cc.server().session().send(new byte[] { 0, 44 });
		Cc.await(() -> Cc.service == null);
		assertTrue(ShadowToast.showedToast(RuntimeEnvironment.getApplication().getString(R.string.cc_connect_finish)));
		assertFalse(CChelperManager.getInstance().isStart());
	}

	@Test
	public void notPaidIsTold() throws Exception {
		Cc.manager();
		Cc.login("567890");
		Cc.await(() -> RuntimeEnvironment.getApplication().getString(R.string.cc_not_pay).equals(org.robolectric.shadows.ShadowToast.getTextOfLatestToast()));
		assertFalse(CChelperManager.getInstance().isStart());
	}
}
