package com.lenovo.service.service2;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.lenovo.service.LaunchActivity;
import com.lenovo.service.Main32;
import com.lenovo.service.R;
import com.lenovo.service.model.ModelMain32Grid;

import org.robolectric.Robolectric;

import java.util.concurrent.Callable;

/** Waits for the app's background work and walks the home screen as a user does. */
final class Ui {
	/** Runs the main looper until cond holds (AsyncTasks run on real threads), at most 10 s. */
	static void waitFor(Callable<Boolean> cond) throws Exception {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (cond.call())
				return;
			assertTrue("timed out", System.currentTimeMillis() < end);
			Thread.sleep(30);
		}
	}

	static Main32 home() {
		LaunchActivity launch = Robolectric.buildActivity(LaunchActivity.class).setup().get();
		Main32 main = Robolectric.buildActivity(Main32.class, shadowOf(launch).getNextStartedActivity()).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		return main;
	}

	/** Taps the home tile with the given icon and returns the intent it starts. */
	static Intent tapHomeTile(Main32 main, int icon) {
		GridView grid = (GridView) main.findViewById(R.id.grid_frag_ser_first);
		for (int i = 0; i < grid.getAdapter().getCount(); i++)
			if (((ModelMain32Grid) grid.getAdapter().getItem(i)).getResid() == icon) {
				grid.getAdapter().getView(i, null, grid).findViewById(R.id.item_main32_grid_ll).performClick();
				return shadowOf(main).getNextStartedActivity();
			}
		throw new AssertionError("no tile " + icon);
	}

	/** Taps row i of a list or grid the way AdapterView does. */
	static void tapRow(AdapterView<?> list, int i) {
		View row = list.getAdapter().getView(i, null, list);
		list.performItemClick(row, i, list.getAdapter().getItemId(i));
	}

	/** Taps a view (a dialog's button posts its click) and runs what the tap posted. */
	static void tap(View v) {
		v.performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	static Intent next(Activity a) {
		return shadowOf(a).getNextStartedActivity();
	}
}
