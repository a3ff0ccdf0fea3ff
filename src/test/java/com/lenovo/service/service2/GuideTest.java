package com.lenovo.service.service2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.lenovo.service.ActivityGuideContent;
import com.lenovo.service.ActivityGuideList;
import com.lenovo.service.Backend;
import com.lenovo.service.R;
import com.lenovo.service.data.Util;
import com.lenovo.service.model.ModelGuide;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** Job 7: operation guides and their picture slides. */
@RunWith(RobolectricTestRunner.class)
public class GuideTest {
	@Before
	public void setUp() throws Exception {
		Backend.start();
	}

	private static String dot(ViewGroup dots, int i) {
		return ((TextView) ((ViewGroup) dots.getChildAt(i)).getChildAt(0)).getText().toString();
	}

	@Test
	public void guideListOpensTheGuidesPictures() throws Exception {
		ActivityGuideList list = Robolectric.buildActivity(ActivityGuideList.class).setup().get();
		final GridView grid = (GridView) list.findViewById(R.guide_list.gv);
		Ui.waitFor(() -> grid.getAdapter() != null);
		assertEquals(3, grid.getAdapter().getCount());
		assertEquals("新机开机指引", ((ModelGuide) grid.getAdapter().getItem(0)).getTitle());
		Ui.tapRow(grid, 0);
		Intent it = Ui.next(list);
		assertEquals(23, it.getIntExtra("guideId", 0));
		assertEquals("新机开机指引", it.getStringExtra("guideTitle"));

		ActivityGuideContent content = Robolectric.buildActivity(ActivityGuideContent.class, it).setup().get();
		final ViewPager pager = (ViewPager) content.findViewById(R.guide_content.vp_guide);
		Ui.waitFor(() -> pager.getAdapter() != null);
		assertEquals("新机开机指引", ((TextView) content.findViewById(R.id.tv_title2)).getText().toString());
		// one page and one dot per picture; the current dot carries the picture's number
		assertEquals(3, pager.getAdapter().getCount());
		ViewGroup dots = (ViewGroup) content.findViewById(R.guide_content.pic_seq_dots);
		assertEquals(3, dots.getChildCount());
		assertEquals("1", dot(dots, 0));
		pager.setCurrentItem(2);
		assertEquals("", dot(dots, 0));
		assertEquals("3", dot(dots, 2));
		// tapping a plain dot goes to its page
		((ViewGroup) dots.getChildAt(1)).getChildAt(0).performClick();
		assertEquals(1, pager.getCurrentItem());
		assertEquals("2", dot(dots, 1));
		// the pictures come from the backend's image service
		Ui.waitFor(() -> Util.IMAGE_MAP.containsKey("http://app.service.example/image/guide_23_1.png"));
	}

	@Test
	public void aGuideWithoutPicturesSaysSoAndCloses() throws Exception {
		Intent it = new Intent().putExtra("guideId", 99).putExtra("guideTitle", "旧指导");
		final ActivityGuideContent content = Robolectric.buildActivity(ActivityGuideContent.class, it).setup().get();
		Ui.waitFor(() -> !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("暂无相关内容！", shadowOf(d).getMessage().toString());
		Ui.tap(d.getButton(DialogInterface.BUTTON_POSITIVE));
		assertTrue(content.isFinishing());
	}
}
