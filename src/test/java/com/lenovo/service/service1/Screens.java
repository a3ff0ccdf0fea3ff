package com.lenovo.service.service1;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListAdapter;

import com.lenovo.service.LaunchActivity;
import com.lenovo.service.Main32;
import com.lenovo.service.R;
import com.lenovo.service.model.ModelMain32Grid;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.concurrent.Callable;

/** Shared steps of the service-screen tests: the app's start, taps, and bounded waits. */
final class Screens {

	/** Idles the main looper until the condition holds; fails after 10 s. */
	static void waitFor(Callable<Boolean> done) throws Exception {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (done.call())
				return;
			assertTrue("timed out", System.currentTimeMillis() < end);
			Thread.sleep(20);
		}
	}

	static void waitForRows(final AdapterView<?> list, final int rows) throws Exception {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return list.getAdapter() != null && list.getAdapter().getCount() >= rows;
			}
		});
	}

	/** The launcher, then Main32 as LaunchActivity starts it. */
	static Main32 home() {
		LaunchActivity launch = Robolectric.buildActivity(LaunchActivity.class).setup().get();
		Main32 main = Robolectric.buildActivity(Main32.class, shadowOf(launch).getNextStartedActivity()).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		return main;
	}

	/** Taps the home tile with this label and returns the intent it started. */
	static Intent tapTile(Main32 main, int grid, String name) {
		GridView g = (GridView) main.findViewById(grid);
		ListAdapter a = g.getAdapter();
		for (int i = 0; i < a.getCount(); i++)
			if (name.equals(((ModelMain32Grid) a.getItem(i)).getName())) {
				a.getView(i, null, g).findViewById(R.id.item_main32_grid_ll).performClick();
				return shadowOf(main).getNextStartedActivity();
			}
		throw new AssertionError("no tile " + name);
	}

	/** Taps a list row as the user does. */
	static void tapRow(AdapterView<?> list, int position) {
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
	}

	static <T extends Activity> T open(Class<T> type, Intent intent) {
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	static Intent next(Activity a, Class<?> expected) {
		Intent i = shadowOf(a).getNextStartedActivity();
		assertEquals(expected.getName(), i.getComponent().getClassName());
		return i;
	}

	/** Taps a button of the dialog on top (its listener runs from the main looper). */
	static void tapDialog(int which) {
		ShadowAlertDialog.getLatestAlertDialog().getButton(which).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	static String dialogMessageOrNull() {
		return ShadowAlertDialog.getLatestAlertDialog() == null ? null : dialogMessage();
	}

	static String dialogMessage() {
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	static String text(Activity a, int id) {
		return ((android.widget.TextView) a.findViewById(id)).getText().toString();
	}
}
