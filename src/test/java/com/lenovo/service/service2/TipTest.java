package com.lenovo.service.service2;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.GridView;
import android.widget.ImageButton;

import com.lenovo.service.ActivityTipDetail;
import com.lenovo.service.ActivityTipList;
import com.lenovo.service.Backend;
import com.lenovo.service.R;
import com.lenovo.service.model.ModelTip;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubs.backend.BackendServer;

/** Job 6: usage tips, a page at a time, and one tip's picture. */
@RunWith(RobolectricTestRunner.class)
public class TipTest {
	private BackendServer backend;

	@Before
	public void setUp() throws Exception {
		backend = Backend.start();
	}

	@Test
	public void tipListOpensATipsPictureAndRecordsTheView() throws Exception {
		ActivityTipList list = Robolectric.buildActivity(ActivityTipList.class).setup().get();
		final GridView grid = (GridView) list.findViewById(R.tip_list.gv);
		Ui.waitFor(() -> grid.getAdapter() != null);
		// the backend's tips, newest first
		assertEquals("开启省电模式", ((ModelTip) grid.getAdapter().getItem(0)).getTitle());

		int before = backend.hits("WatchTip", "605");
		grid.getAdapter().getView(1, null, grid).findViewById(R.item_tip.pic).performClick();
		Intent it = Ui.next(list);
		assertEquals(ActivityTipDetail.class.getName(), it.getComponent().getClassName());
		assertEquals(605, it.getIntExtra("id", 0));
		assertEquals("tip_605_b.png", it.getStringExtra("bpic"));
		ActivityTipDetail detail = Robolectric.buildActivity(ActivityTipDetail.class, it).setup().get();
		final ImageButton pic = (ImageButton) detail.findViewById(R.tip_detail.pic);
		Ui.waitFor(() -> backend.hits("WatchTip", "605") == before + 1 && pic.getDrawable() != null);
	}

	@Test
	public void scrollingToTheEndFetchesTheRestByIds() throws Exception {
		ActivityTipList list = Robolectric.buildActivity(ActivityTipList.class).setup().get();
		final GridView grid = (GridView) list.findViewById(R.tip_list.gv);
		Ui.waitFor(() -> grid.getAdapter() != null);
		// at the end of the first page the rest comes through GetTipListByIds
		grid.setSelection(grid.getCount() - 1);
		Ui.waitFor(() -> grid.getAdapter().getCount() == 12);
		assertEquals("访客模式", ((ModelTip) grid.getAdapter().getItem(11)).getTitle());
	}
}
