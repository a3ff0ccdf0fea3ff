package com.lenovo.service.service2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.RadioButton;

import com.lenovo.service.ActivityGuideContent;
import com.lenovo.service.ActivityTipDetail;
import com.lenovo.service.ActivityUseInstruct;
import com.lenovo.service.Backend;
import com.lenovo.service.Main32;
import com.lenovo.service.R;
import com.lenovo.service.model.ModelTip;
import com.lenovo.service.view.FragmentOperateInstruct;
import com.lenovo.service.view.FragmentUseTips;
import com.lenovo.service.view.FragmentVideoInstruct;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** Job 9: the use-instruct screen behind the home shortcut, with its guide, video and tip tabs
 * (the new-guide notification that also opens it is in shell.HomeDataTest). */
@RunWith(RobolectricTestRunner.class)
public class UseInstructTest {
	@Before
	public void setUp() throws Exception {
		Backend.start();
	}

	@Test
	public void homeShortcutOpensTheThreeTabs() throws Exception {
		Main32 main = Ui.home();
		main.findViewById(R.id.frag_ser32_useinstruct).performClick();
		Intent it = Ui.next(main);
		assertEquals(ActivityUseInstruct.class.getName(), it.getComponent().getClassName());
		final ActivityUseInstruct a = Robolectric.buildActivity(ActivityUseInstruct.class, it).setup().get();
		assertTrue(a.fragments.get(0) instanceof FragmentOperateInstruct);
		assertTrue(a.fragments.get(1) instanceof FragmentVideoInstruct);
		assertTrue(a.fragments.get(2) instanceof FragmentUseTips);

		// guides: a grid of the backend's guides; a cell opens the guide's pictures
		final GridView guides = (GridView) a.fragments.get(0).getView().findViewById(R.id.gv);
		Ui.waitFor(() -> guides.getAdapter() != null);
		assertEquals(3, guides.getAdapter().getCount());
		Ui.tapRow(guides, 1);
		Intent guide = Ui.next(a);
		assertEquals(ActivityGuideContent.class.getName(), guide.getComponent().getClassName());
		assertEquals(22, guide.getIntExtra("guideId", 0));

		// videos: the list, a row opens the video's page
		((RadioButton) a.findViewById(R.id.video)).setChecked(true);
		Ui.waitFor(() -> a.fragments.get(1).getView() != null
				&& ((ListView) a.fragments.get(1).getView().findViewById(R.id.video_list_view)).getAdapter() != null);
		ListView videos = (ListView) a.fragments.get(1).getView().findViewById(R.id.video_list_view);
		Ui.tapRow(videos, 0);
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		Ui.tap(ask.getButton(DialogInterface.BUTTON_POSITIVE));
		assertEquals("http://app.videoportal.example/video.aspx?videoId=706", Ui.next(a).getDataString());

		// tips: the grid; a picture opens the tip
		((RadioButton) a.findViewById(R.id.tips)).setChecked(true);
		Ui.waitFor(() -> a.fragments.get(2).getView() != null
				&& ((GridView) a.fragments.get(2).getView().findViewById(R.tip_list.gv)).getAdapter() != null);
		GridView tips = (GridView) a.fragments.get(2).getView().findViewById(R.tip_list.gv);
		assertEquals("开启省电模式", ((ModelTip) tips.getAdapter().getItem(0)).getTitle());
		tips.getAdapter().getView(0, null, tips).findViewById(R.item_tip.pic).performClick();
		Intent tip = Ui.next(a);
		assertEquals(ActivityTipDetail.class.getName(), tip.getComponent().getClassName());
		assertEquals(606, tip.getIntExtra("id", 0));
	}
}
