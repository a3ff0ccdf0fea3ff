package com.lenovo.service.service1;

import static com.lenovo.service.service1.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;

import com.lenovo.service.ActivityGuideContent;
import com.lenovo.service.ActivityHotline;
import com.lenovo.service.ActivityHotline3;
import com.lenovo.service.Backend;
import com.lenovo.service.Main32;
import com.lenovo.service.R;
import com.lenovo.service.model.ModelGuide;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class HotlineTest {

	@Before
	public void setUp() throws Exception {
		Backend.start();
	}

	/** Open 9:00 up to 21:00 by the device clock. */
	private static int closedNotice() {
		int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
		return hour < 9 || hour >= 21 ? View.VISIBLE : View.GONE;
	}

	@Test
	public void homeTileShowsHoursDialsAndOpensGuides() throws Exception {
		Main32 main = home();
		ActivityHotline hotline = open(ActivityHotline.class, tapTile(main, R.id.frag_ser32_grid, "服务热线"));
		assertEquals("联想服务热线人工服务时间为周一至周日 9:00 ~ 21:00", text(hotline, R.hotline.tv_open_time));
		assertEquals(closedNotice(), hotline.findViewById(R.hotline.tv_not_open).getVisibility());
		hotline.findViewById(R.hotline.btn_call).performClick();
		Intent dial = shadowOf(hotline).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:4000000001", dial.getDataString());

		ListView guides = (ListView) hotline.findViewById(R.hotline.announce_list_view);
		waitForRows(guides, 3);
		assertEquals("相机使用指导", ((ModelGuide) guides.getAdapter().getItem(1)).getTitle());
		tapRow(guides, 1);
		Intent guide = next(hotline, ActivityGuideContent.class);
		assertEquals(22, guide.getIntExtra("guideId", 0));
		ActivityGuideContent content = open(ActivityGuideContent.class, guide);
		assertEquals("相机使用指导", text(content, R.id.tv_title2));
		final ViewPager pager = (ViewPager) content.findViewById(R.guide_content.vp_guide);
		waitFor(() -> pager.getAdapter() != null);
		assertEquals(2, pager.getAdapter().getCount());
	}

	@Test
	public void v3ScreenShowsNumberHoursAndDials() {
		ActivityHotline3 hotline = open(ActivityHotline3.class, new Intent());
		assertEquals("服务热线：400 000 0001", text(hotline, R.id.tv_number));
		assertEquals(closedNotice(), hotline.findViewById(R.id.tv_not_open).getVisibility());
		hotline.findViewById(R.id.dial_hotline).performClick();
		assertEquals("tel:4000000001", shadowOf(hotline).getNextStartedActivity().getDataString());
	}

	@Test
	public void noServerLeavesNumberAndShowsNoGuides() throws Exception {
		Backend.stop();
		try {
			ActivityHotline hotline = open(ActivityHotline.class, new Intent());
			waitFor(() -> "暂无相关信息".equals(ShadowToast.getTextOfLatestToast()));
			assertEquals(null, ((ListView) hotline.findViewById(R.hotline.announce_list_view)).getAdapter());
			hotline.findViewById(R.hotline.btn_call).performClick();
			assertEquals("tel:4000000001", shadowOf(hotline).getNextStartedActivity().getDataString());
		} finally {
			Backend.start();
		}
	}
}
