package com.lenovo.service.shop;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.GridView;
import android.widget.RadioButton;

import com.lenovo.service.ActivityAppGamEvaluation;
import com.lenovo.service.ActivityWebViewShare;
import com.lenovo.service.Backend;
import com.lenovo.service.R;
import com.lenovo.service.model.ModelEvaluation;
import com.lenovo.service.model.ModelRecommendApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubs.backend.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class PlayCenterTest {

	/** The apps tab shows the recommended apps; the reviews tab lists reviews, and a tap is counted and opens the review. */
	@Test
	public void appsTabThenReviewTabOpensACountedReview() throws Exception {
		BackendServer server = Backend.start();
		final ActivityAppGamEvaluation center = Robolectric.buildActivity(ActivityAppGamEvaluation.class).setup().get();
		Wait.until(() -> grid(center, 0) != null && grid(center, 0).getAdapter() != null);
		assertEquals("乐安全", ((ModelRecommendApp) grid(center, 0).getAdapter().getItem(0)).getTitle());

		((RadioButton) center.findViewById(R.id.evaluation)).setChecked(true);
		Wait.until(() -> grid(center, 1) != null && grid(center, 1).getAdapter() != null);
		GridView reviews = grid(center, 1);
		assertEquals(3, reviews.getAdapter().getCount());
		assertEquals("A7-10F平板上手体验", ((ModelEvaluation) reviews.getAdapter().getItem(1)).getTitle());
		reviews.getAdapter().getView(1, null, reviews).findViewById(R.id.iv_recommend_app).performClick();
		final Intent[] next = new Intent[1];
		Wait.until(() -> (next[0] = shadowOf(center).getNextStartedActivity()) != null);
		assertEquals(ActivityWebViewShare.class.getName(), next[0].getComponent().getClassName());
		assertEquals("http://m.service.example/eva/52.html", next[0].getStringExtra("url"));
		assertEquals(1, server.hits("HitEvaluation", "52"));
	}

	private static GridView grid(ActivityAppGamEvaluation center, int tab) {
		android.view.View v = center.fragments.get(tab).getView();
		return v == null ? null : (GridView) v.findViewById(R.id.gv_recommend_app);
	}
}
