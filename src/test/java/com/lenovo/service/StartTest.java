package com.lenovo.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.widget.GridView;

import com.lenovo.service.fragment.FragmentLeFenBenefit;
import com.lenovo.service.fragment.FragmentLeFenClass;
import com.lenovo.service.fragment.FragmentService32;
import com.lenovo.service.model.ModelMain32Grid;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Test
	public void launcherOpensMain32WithThreePagesAndHomeGrids() {
		LaunchActivity launch = Robolectric.buildActivity(LaunchActivity.class).setup().get();
		Intent next = shadowOf(launch).getNextStartedActivity();
		assertEquals(Main32.class.getName(), next.getComponent().getClassName());

		Main32 main = Robolectric.buildActivity(Main32.class, next).setup().get();
		shadowOf(Looper.getMainLooper()).idle();

		ViewPager pager = (ViewPager) main.findViewById(R.id.viewpager);
		assertEquals(3, pager.getAdapter().getCount());
		assertEquals(1, pager.getCurrentItem());
		assertTrue(main.fragments.get(0) instanceof FragmentLeFenClass);
		assertTrue(main.fragments.get(1) instanceof FragmentService32);
		assertTrue(main.fragments.get(2) instanceof FragmentLeFenBenefit);

		GridView first = (GridView) main.findViewById(R.id.grid_frag_ser_first);
		assertEquals(6, first.getAdapter().getCount());
		assertEquals("硬件检测", ((ModelMain32Grid) first.getAdapter().getItem(0)).getName());
		GridView second = (GridView) main.findViewById(R.id.frag_ser32_grid);
		assertEquals(6, second.getAdapter().getCount());
		assertEquals("关于", ((ModelMain32Grid) second.getAdapter().getItem(5)).getName());
	}
}
