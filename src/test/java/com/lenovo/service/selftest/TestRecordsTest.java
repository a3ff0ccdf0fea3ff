package com.lenovo.service.selftest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.lenovo.service.ActivityHardware32;
import com.lenovo.service.Backend;
import com.lenovo.service.R;
import com.lenovo.service.adapter.SoftwareReportAdapter;
import com.lenovo.service.data.Constant;
import com.lenovo.service.data.DatabaseProvider;
import com.lenovo.service.model.ModelSoftwareTest;
import com.lenovo.service.model.ModelTestRecord;
import com.lenovo.service.test.SoftwareTester;
import com.lenovo.service.test.TestReporter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TestRecordsTest {
	private Context app;
	private DatabaseProvider dp;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		dp = new DatabaseProvider(app);
	}

	private void record(int type, String item, String result, String time) {
		ModelTestRecord r = new ModelTestRecord();
		r.setTestType(type);
		r.setItemName(item);
		r.setTestResult(result);
		r.setTestTime(time);
		r.setUploaded(false);
		dp.addRecord(r);
	}

	@Test
	public void reporterUploadsEachRecordOnceAndMarksItUploaded() throws Exception {
		Backend.start();
		int before = Backend.start().posted("GetTestResult").size();
		record(Constant.TEST_TYPE_HARDWARE, "SIM卡插入检测", "SIM卡已插入", "2026-12-17 06:00:00");
		record(Constant.TEST_TYPE_SOFTWARE, Constant.SOFTWARE_TEST_ITEM_BOOT_NUM, "3", "2026-12-17 06:01:00");
		TestReporter.upload(app);
		List<java.util.Map<String, String>> sent = Backend.start().posted("GetTestResult");
		int after = sent.size();
		assertTrue(after >= before + 2);
		assertTrue(sent.subList(before, after).toString().contains("testResult=SIM卡已插入"));
		assertTrue(sent.subList(before, after).toString().contains("testResult=3"));
		for (ModelTestRecord r : dp.getRecordListByType(Constant.TEST_TYPE_HARDWARE)) {
			assertTrue(r.isUploaded());
		}
		TestReporter.upload(app);
		assertEquals(after, Backend.start().posted("GetTestResult").size());
	}

	@Test
	public void softwareTestsAreGroupedByTimeAndShownWithDetail() {
		String t = "2026-12-17 06:10:00";
		record(Constant.TEST_TYPE_SOFTWARE, Constant.SOFTWARE_TEST_ITEM_BOOT_TIME, "35秒", t);
		record(Constant.TEST_TYPE_SOFTWARE, Constant.SOFTWARE_TEST_ITEM_BOOT_NUM, "4", t);
		record(Constant.TEST_TYPE_SOFTWARE, Constant.SOFTWARE_TEST_ITEM_SYS_APP_NUM, "80", t);
		record(Constant.TEST_TYPE_SOFTWARE, Constant.SOFTWARE_TEST_ITEM_OTHER_APP_NUM, "12", t);
		record(Constant.TEST_TYPE_SOFTWARE, Constant.SOFTWARE_TEST_FIRMWARE_VERSION, "A7-10F_S000128_150410_ROW", t);
		record(Constant.TEST_TYPE_SOFTWARE, Constant.SOFTWARE_TEST_ITEM_BOOT_NUM, "2", "2026-12-18 08:00:00");
		List<ModelSoftwareTest> tests = SoftwareTester.getSoftwareTest(app);
		ModelSoftwareTest first = null;
		for (ModelSoftwareTest s : tests) {
			first = s.getTime().equals(t) ? s : first;
		}
		assertEquals(12, first.getThirdAppNum());
		assertEquals(80, first.getSysAppNum());

		ActivityHardware32 host = Kit.open(ActivityHardware32.class, new Intent());
		ListView lv = new ListView(host);
		lv.setAdapter(new SoftwareReportAdapter(tests, host));
		View row = lv.getAdapter().getView(tests.indexOf(first), null, lv);
		assertEquals("4", ((TextView) row.findViewById(R.id.tv_test_report_software_boot_app_num)).getText().toString());
		row.findViewById(R.id.btn_test_report_software_detail).performClick();
		Kit.idle();
		assertTrue(Kit.texts().contains("固件版本：A7-10F_S000128_150410_ROW"));
	}
}
