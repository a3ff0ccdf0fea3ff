package com.lenovo.service.shell;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.lenovo.service.ActivityPushDetail3S;
import com.lenovo.service.Backend;
import com.lenovo.service.Main32;
import com.lenovo.service.R;
import com.lenovo.service.model.ModelLeFenBenefitPush;

import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import stubs.backend.BackendServer;

/** Job 5: the LeFen class and benefit pages. */
@RunWith(RobolectricTestRunner.class)
public class LeFenTest {
	private BackendServer backend;

	@Before
	public void setUp() throws Exception {
		backend = Backend.start();
		Shell.agreed();
	}

	private static ListView open(Main32 main, int tab, int page) throws Exception {
		main.findViewById(tab).performClick();
		final View root = main.getFragments().get(page).getView();
		final ListView lv = (ListView) root.findViewById(R.id.push_list_view);
		Shell.waitFor(() -> lv.getVisibility() == View.VISIBLE || root.findViewById(R.id.fragment_use_failed_ll).getVisibility() == View.VISIBLE);
		return lv;
	}

	/** Taps the headline of the first card row. */
	private static Intent tapFirst(ListView lv) {
		lv.getAdapter().getView(1, null, lv).findViewById(R.id.lefen_first_news).performClick();
		return Shell.next();
	}

	private static boolean posted(BackendServer backend, int id) {
		for (Map<String, String> p : backend.posted("UpdatePushInfoStatusV3")) {
			if (p.get("id").equals(String.valueOf(id)) && p.get("status").equals("3")) return true;
		}
		return false;
	}

	@After
	public void tearDown() {
		Shell.close();
	}

	@Test
	public void classPageListsCardsAndATapMarksItReadAndOpensIt() throws Exception {
		Main32 main = Shell.startFocused();
		ListView lv = open(main, R.id.lefenclass, 0);
		assertEquals(View.VISIBLE, lv.getVisibility());
		assertEquals(10 + 2, lv.getAdapter().getCount());

		Intent it = tapFirst(lv);
		assertEquals(ActivityPushDetail3S.class.getName(), it.getComponent().getClassName());
		assertEquals("乐粉学堂", it.getStringExtra("title"));
		assertEquals(5111, it.getIntExtra("id", 0));
		assertTrue(posted(backend, 5111));
	}

	@Test
	public void benefitPageOpensItsItems() throws Exception {
		Main32 main = Shell.startFocused();
		ListView lv = open(main, R.id.lefenbenefit, 2);
		assertEquals(10 + 2, lv.getAdapter().getCount());
		Intent it = tapFirst(lv);
		assertEquals("乐粉福利", it.getStringExtra("title"));
		assertEquals(5121, it.getIntExtra("id", 0));
		assertTrue(posted(backend, 5121));
	}

	@Test
	public void bothPagesLoadMoreAgainAfterAFailureAndAppend() throws Exception {
		Main32 main = Shell.startFocused();
		for (int[] page : new int[][] {{R.id.lefenclass, 0}, {R.id.lefenbenefit, 2}}) {
			ListView lv = open(main, page[0], page[1]);
			final ModelLeFenBenefitPush push = ReflectionHelpers.getField(main.getFragments().get(page[1]), "push");
			ListAdapter a = lv.getAdapter();
			assertNotSame(a.getView(0, null, lv), a.getView(a.getCount() - 1, null, lv));

			// a page that fails (here: the list claims one card more than it holds) shows the error
			final int toasts = ShadowToast.shownToastCount();
			push.setTotalSize(13);
			lv.setSelection(lv.getCount() - 1);
			Shell.waitFor(() -> ShadowToast.shownToastCount() > toasts);
			final Object fragment = main.getFragments().get(page[1]);
			Shell.waitFor(() -> !ReflectionHelpers.<Boolean>getField(fragment, "isLoading"));
			push.setTotalSize(12);
			assertEquals(10, push.getCurrentSize());
			// the scroll goes straight to the page's listener; the page counts its new cards on a
			// background thread, so the test waits for that count before the list shows them
			AbsListView.OnScrollListener scroll = ReflectionHelpers.getField(lv, "mOnScrollListener");
			scroll.onScroll(lv, lv.getCount() - 4, 4, lv.getCount());
			long end = System.currentTimeMillis() + 10000;
			while (push.getCurrentSize() != 12) {
				assertTrue("timed out", System.currentTimeMillis() < end);
				Thread.sleep(20);
			}
			Shell.waitFor(() -> lv.getAdapter().getCount() == 12 + 2);
		}
	}

	@Test
	public void failedLoadShowsRetryWhichLoadsAgain() throws Exception {
		Backend.stop();
		Main32 main;
		ListView lv;
		try {
			main = Shell.startFocused();
			lv = open(main, R.id.lefenclass, 0);
		} finally {
			backend = Backend.start();
		}
		View retry = main.getFragments().get(0).getView().findViewById(R.id.fragment_use_failed_ll);
		assertEquals(View.VISIBLE, retry.getVisibility());
		assertEquals(View.GONE, lv.getVisibility());
		retry.performClick();
		final ListView list = lv;
		Shell.waitFor(() -> list.getVisibility() == View.VISIBLE);
	}
}
