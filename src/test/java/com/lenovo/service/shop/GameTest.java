package com.lenovo.service.shop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.lenovo.service.ActivityGameEnter;
import com.lenovo.service.ActivityGameLoading;
import com.lenovo.service.ActivityGameRule;
import com.lenovo.service.ActivityGameStart;
import com.lenovo.service.Backend;
import com.lenovo.service.R;
import com.lenovo.service.data.Util;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.util.Map;

import stubs.backend.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class GameTest {
	private BackendServer server;
	private SharedPreferences prefs;

	@Before
	public void setUp() throws Exception {
		server = Backend.start();
		prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
		prefs.edit().putString("game_image_server", "http://127.0.0.1").commit();
	}

	/** Enter -> loading fetches the pictures and spots -> three rounds of three differences -> the pass is submitted. */
	@Test
	public void findingEveryDifferencePassesTheGame() throws Exception {
		ActivityGameEnter enter = Robolectric.buildActivity(ActivityGameEnter.class,
				Util.getGamesEnter(RuntimeEnvironment.getApplication())).setup().get();
		enter.findViewById(R.id.img_game_enter_start).performClick();
		final ActivityGameLoading loading = Robolectric.buildActivity(ActivityGameLoading.class,
				shadowOf(enter).getNextStartedActivity()).setup().get();
		final Intent[] next = new Intent[1];
		Wait.until(() -> (next[0] = shadowOf(loading).getNextStartedActivity()) != null);
		assertEquals(ActivityGameStart.class.getName(), next[0].getComponent().getClassName());
		assertEquals("spot_2b.png", prefs.getString("pic2b", ""));
		assertEquals(240, prefs.getInt("spot1bx", 0));
		assertFalse(prefs.getBoolean("isPassGame", true));

		ActivityGameStart game = Robolectric.buildActivity(ActivityGameStart.class, next[0]).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		ImageView top = (ImageView) game.findViewById(R.id.mv_1), bottom = (ImageView) game.findViewById(R.id.mv_2);
		RelativeLayout rl = (RelativeLayout) game.findViewById(R.id.rl);
		int views = rl.getChildCount();
		tap(top, 0, 0);
		assertEquals("a tap on no difference marks nothing", views, rl.getChildCount());
		for (int round = 1; round <= 3; round++) {
			for (String spot : new String[] {"a", "b", "c"}) {
				tap(spot.equals("b") ? bottom : top, prefs.getInt("spot" + round + spot + "x", 0), prefs.getInt("spot" + round + spot + "y", 0));
				shadowOf(Looper.getMainLooper()).idle();
			}
			if (round < 3) {
				assertEquals("both pictures marked at each difference", views + 6, rl.getChildCount());
				ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.img_game_start_next).performClick();
				assertEquals(views, rl.getChildCount());
			}
		}
		assertTrue(prefs.getBoolean("isPassGame", false));
		AlertDialog submit = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) submit.findViewById(R.id.edit_game_start_pass_submit_name)).setText("张三");
		((EditText) submit.findViewById(R.id.edit_game_start_pass_submit_phone)).setText("13800000000");
		submit.findViewById(R.id.imgbtn_game_start_pass_submit).performClick();
		Wait.until(() -> server.posted("SubmitSpotGameRec").stream().anyMatch(r -> "张三".equals(r.get("name"))));
		for (Map<String, String> record : server.posted("SubmitSpotGameRec")) {
			assertEquals("13800000000", record.get("phoneNumber"));
		}
		AlertDialog replay = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(replay.findViewById(R.id.imgbtn_game_start_pass_replay) != null);
		showsPrizes(replay.findViewById(R.id.img_game_start_pass_prizea), replay.findViewById(R.id.img_game_start_pass_prizeb),
				replay.findViewById(R.id.img_game_start_pass_prizec));
	}

	/** With no server to fetch the pictures from, loading still goes on to the game. */
	@Test
	public void loadingWithNoServerStillStartsTheGame() throws Exception {
		Backend.stop();
		try {
			final ActivityGameLoading loading = Robolectric.buildActivity(ActivityGameLoading.class).setup().get();
			final Intent[] next = new Intent[1];
			Wait.until(() -> (next[0] = shadowOf(loading).getNextStartedActivity()) != null);
			assertEquals(ActivityGameStart.class.getName(), next[0].getComponent().getClassName());
		} finally {
			server = Backend.start();
		}
	}

	/** A pass record the server never gets says so, instead of passing for submitted. */
	@Test
	public void aPassRecordThatIsNotSentSaysSo() throws Exception {
		ActivityGameStart game = Robolectric.buildActivity(ActivityGameStart.class).setup().get();
		EditText name = new EditText(game), phone = new EditText(game);
		name.setText("张三");
		phone.setText("13800000000");
		Backend.stop();
		try {
			assertTrue(ReflectionHelpers.<Boolean>callInstanceMethod(game, "submitNameAndPhone",
					ClassParameter.from(EditText.class, name), ClassParameter.from(EditText.class, phone)));
			Wait.until(() -> "提交失败，请确认网络连接正常".equals(ShadowToast.getTextOfLatestToast()));
		} finally {
			server = Backend.start();
		}
	}

	@Test
	public void rulesShowThePrizesTheServerNames() throws Exception {
		ActivityGameRule rule = Robolectric.buildActivity(ActivityGameRule.class).setup().get();
		showsPrizes(rule.findViewById(R.id.img_game_rule_prizea), rule.findViewById(R.id.img_game_rule_prizeb),
				rule.findViewById(R.id.img_game_rule_prizec));
	}

	/** The views show, in order, the pictures of the prizes the server names, once they have come. */
	private static void showsPrizes(View... views) throws Exception {
		String[] prizes = {"prize_earphone.png", "prize_charge50.png", "prize_sticker.png"};
		for (int i = 0; i < 3; i++) {
			final String url = "http://app.care.example/image/" + prizes[i];
			final View view = views[i];
			Wait.until(() -> Util.IMAGE_MAP.containsKey(url) && view.getBackground() == Util.IMAGE_MAP.get(url));
		}
	}

	/** Where the spots are given in a 720x500 picture, shown at the view's size. */
	private static void tap(View picture, int x, int y) {
		float w = picture.getWidth() / 720f, h = picture.getHeight() / 500f;
		MotionEvent down = MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x * w, y * h, 0);
		picture.dispatchTouchEvent(down);
	}
}
