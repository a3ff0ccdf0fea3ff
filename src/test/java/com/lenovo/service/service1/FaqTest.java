package com.lenovo.service.service1;

import static com.lenovo.service.service1.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.lenovo.service.ActivityFAQ;
import com.lenovo.service.ActivityFAQKeyword;
import com.lenovo.service.ActivityFAQTab;
import com.lenovo.service.ActivityWebViewShare;
import com.lenovo.service.Backend;
import com.lenovo.service.Main32;
import com.lenovo.service.R;
import com.lenovo.service.model.ModelFAQResult;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;


import stubs.backend.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class FaqTest {
	private BackendServer server;

	@Before
	public void setUp() throws Exception {
		server = Backend.start();
	}

	private static String question(ListView list, int row) {
		return ((ModelFAQResult) list.getAdapter().getItem(row)).getQuestion();
	}

	@Test
	public void searchFromHomeThenTapRecordsHitAndShowsAnswer() throws Exception {
		Main32 main = home();
		main.findViewById(R.id.faq_button).performClick();
		ActivityFAQ faq = open(ActivityFAQ.class, next(main, ActivityFAQ.class));
		((EditText) faq.findViewById(R.id.faq_edit)).setText("电池");
		faq.findViewById(R.id.faq_img).performClick();
		ListView list = (ListView) faq.findViewById(R.id.faq_list);
		waitForRows(list, 1);
		assertEquals(3, list.getAdapter().getCount());
		assertEquals("电池耗电快如何解决", question(list, 0)); // most read first
		int before = server.hits("RecordQuestionHit", "206");
		tapRow(list, 2);
		Intent web = next(faq, ActivityWebViewShare.class);
		assertTrue(web.getStringExtra("localText").contains("避免边充电边玩游戏"));
		waitFor(() -> server.hits("RecordQuestionHit", "206") == before + 1);
	}

	@Test
	public void hotKeywordTapOpensFaqWithTheSearchDone() throws Exception {
		ActivityFAQKeyword keywords = open(ActivityFAQKeyword.class, new Intent());
		ListView kl = (ListView) keywords.findViewById(R.id.keyword_list_view);
		waitForRows(kl, 6);
		assertEquals("WLAN", kl.getAdapter().getItem(2));
		tapRow(kl, 2);
		ActivityFAQ faq = open(ActivityFAQ.class, next(keywords, ActivityFAQ.class));
		assertEquals("WLAN", ((EditText) faq.findViewById(R.id.faq_edit)).getText().toString());
		ListView list = (ListView) faq.findViewById(R.id.faq_list);
		waitForRows(list, 1);
		assertEquals(1, list.getAdapter().getCount());
		assertEquals("无法连接WLAN", question(list, 0));
	}

	@Test
	public void tabScreenShowsHotQuestionsAndSearchesTypedKeyword() throws Exception {
		ActivityFAQTab tab = open(ActivityFAQTab.class, new Intent());
		final ListView list = (ListView) tab.findViewById(R.id.faq_list_view);
		waitForRows(list, 6);
		tab.findViewById(R.id.tab_question).performClick();
		waitFor(() -> list.getAdapter().getCount() == 7); // the hot list, one page
		tapRow(list, 0);
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("电池耗电快如何解决", ((TextView) d.findViewById(R.id.faq_question)).getText().toString());
		((EditText) tab.findViewById(R.id.faq_tab_et_keyword)).setText("保修");
		tab.findViewById(R.id.btn_faq_search).performClick();
		ActivityFAQ faq = open(ActivityFAQ.class, next(tab, ActivityFAQ.class));
		ListView found = (ListView) faq.findViewById(R.id.faq_list);
		waitForRows(found, 1);
		assertEquals("如何查询保修期", question(found, 0));
	}

	@Test
	public void emptyKeywordIsNotSearched() throws Exception {
		ActivityFAQKeyword keywords = open(ActivityFAQKeyword.class, new Intent());
		((EditText) keywords.findViewById(R.id.faq_keyword_et_search_word)).setText("  ");
		keywords.findViewById(R.id.faq_keyword_btn_faq_search).performClick();
		assertEquals(keywords.getString(R.string.faq_empty_input_hint), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(keywords).getNextStartedActivity());

		ActivityFAQ faq = open(ActivityFAQ.class, new Intent());
		assertFalse(faq.findViewById(R.id.faq_img).isEnabled());
		((EditText) faq.findViewById(R.id.faq_edit)).setText("x");
		assertTrue(faq.findViewById(R.id.faq_img).isEnabled());
		((EditText) faq.findViewById(R.id.faq_edit)).setText("");
		assertFalse(faq.findViewById(R.id.faq_img).isEnabled());
	}

	@Test
	public void searchWithNoMatchOrNoServerShowsNoResultToast() throws Exception {
		ActivityFAQ faq = open(ActivityFAQ.class, new Intent().putExtra("keyword", "不存在的问题"));
		final ListView list = (ListView) faq.findViewById(R.id.faq_list);
		waitFor(() -> "没有查到相关内容".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(0, list.getAdapter().getCount());
		ShadowToast.reset();
		Backend.stop();
		try {
			faq = open(ActivityFAQ.class, new Intent().putExtra("keyword", "电池"));
			waitFor(() -> "没有查到相关内容".equals(ShadowToast.getTextOfLatestToast()));
			open(ActivityFAQKeyword.class, new Intent());
			waitFor(() -> "暂无相关内容".equals(dialogMessageOrNull()));
		} finally {
			Backend.start();
		}
	}
}
