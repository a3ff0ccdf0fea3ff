package com.lenovo.service.selftest;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.lenovo.service.R;
import com.lenovo.service.data.Util;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

/** What a user does on the self-test screens: tap grid items, dialog buttons, read the shown dialog. */
final class Kit {
	private Kit() {
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	static Dialog dialog() {
		Dialog d = ShadowDialog.getLatestDialog();
		assertNotNull("no dialog shown", d);
		return d;
	}

	/** Title and message of the latest two-button dialog. */
	static String title() {
		return ((TextView) dialog().findViewById(R.id.dialog_title)).getText().toString();
	}

	static String message() {
		return ((TextView) dialog().findViewById(R.id.dialog_content)).getText().toString();
	}

	static void tapId(int id) {
		View v = dialog().findViewById(id);
		assertNotNull("no view " + id + " in the dialog", v);
		v.performClick();
		idle();
	}

	/** Taps the view in the latest dialog whose text is the label. */
	static void tap(String label) {
		View v = find(dialog().getWindow().getDecorView(), label);
		assertNotNull("no button " + label, v);
		v.performClick();
		idle();
	}

	static View find(View v, String text) {
		if (v instanceof TextView && v.getVisibility() == View.VISIBLE && text.equals(((TextView) v).getText().toString())) {
			return v;
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View f = find(((ViewGroup) v).getChildAt(i), text);
				if (f != null) {
					return f;
				}
			}
		}
		return null;
	}

	/** Every visible text in the latest dialog, one per line. */
	static String texts() {
		StringBuilder b = new StringBuilder();
		collect(dialog().getWindow().getDecorView(), b);
		return b.toString();
	}

	private static void collect(View v, StringBuilder b) {
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		if (v instanceof TextView) {
			b.append(((TextView) v).getText()).append('\n');
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				collect(((ViewGroup) v).getChildAt(i), b);
			}
		}
	}

	/** Waits (bounded) for work on real threads, delivering what they post to the main thread; fails when time runs out. */
	static void await(java.util.concurrent.Callable<Boolean> done) throws Exception {
		long end = System.currentTimeMillis() + 8000;
		while (true) {
			idle();
			if (done.call()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				fail("timed out");
			}
			Thread.sleep(50);
		}
	}

	/** The first view under v that has a click listener. */
	static View clickable(View v) {
		if (v.hasOnClickListeners()) {
			return v;
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View f = clickable(((ViewGroup) v).getChildAt(i));
				if (f != null) {
					return f;
				}
			}
		}
		return null;
	}

	/** A tap on a grid item, past the app's double-tap guard. */
	static void tapItem(AdapterView<?> grid, int position) {
		ReflectionHelpers.setStaticField(Util.class, "lastClickTime", 0L);
		grid.performItemClick(grid.getAdapter().getView(position, null, (ViewGroup) grid), position, 0);
		idle();
	}

	static Intent next(Activity a) {
		return shadowOf(a).getNextStartedActivity();
	}

	static <T extends Activity> T open(Class<T> c, Intent i) {
		T a = Robolectric.buildActivity(c, i).setup().get();
		idle();
		return a;
	}
}
