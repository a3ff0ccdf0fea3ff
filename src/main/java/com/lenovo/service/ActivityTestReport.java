/*
 * Shows the stored result of one hardware test, chosen by the test id that the list screen puts in
 * the launching intent's extras. onCreate reads that id, loads the test header and its items
 * through DatabaseProvider, fills three header labels and hands the item list to an adapter for
 * the ListView. generateTestReportHTML repeats the same lookup to build an HTML string.
 */
package com.lenovo.service;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.lenovo.service.adapter.HardwareTestReportItemAdapater;
import com.lenovo.service.data.DatabaseProvider;
import com.lenovo.service.model.ModelHardwareTestItem;
import com.lenovo.service.model.ModelOneKeyHardwareTest;

import java.util.List;

public class ActivityTestReport extends BaseActivity{

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The no-title feature must be requested before super.onCreate and setContentView, because
		// window features can't be added once content is set.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.test_report);
		
		ImageButton btnBack = (ImageButton)findViewById(R.id.btn_exit_test_report);
		btnBack.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		
		Bundle bundle = getIntent().getExtras();
		// Expects extras holding PARAM_TEST_ID; if the key is absent, getInt returns 0.
		int testId = bundle.getInt(ActivityTestReportList.PARAM_TEST_ID);
		DatabaseProvider dp = new DatabaseProvider(this);
		ModelOneKeyHardwareTest test = dp.getTest(testId);
		List<ModelHardwareTestItem> testItemList = dp.getTestItems(testId); 
		
		TextView tv_model = (TextView)findViewById(R.id.tv_model);
		TextView tv_firmware_version = (TextView)findViewById(R.id.tv_firmware_version);
		TextView tv_test_time = (TextView)findViewById(R.id.tv_test_time);

		tv_model.setText("机型名称：" + test.getModel());
		tv_firmware_version.setText("固件版本：" + test.getFwVersion());
		tv_test_time.setText("检测时间：" + test.getTestTime());
		
		ListView lv = (ListView)findViewById(R.id.lv_test_item);
		// The adapter receives the list as getTestItems returned it, so the rows keep that order.
		HardwareTestReportItemAdapater adapter = new HardwareTestReportItemAdapater(this, testItemList);
		lv.setAdapter(adapter);
	}
	
	/**
	 * Rebuilds the report from the database rather than from the views: a header with the test
	 * time, model and firmware, then one "&nbsp;&nbsp;name: result<br>" line per item.
	 */
	public String generateTestReportHTML() {
		int testId = getIntent().getExtras().getInt(ActivityTestReportList.PARAM_TEST_ID);
		DatabaseProvider dp = new DatabaseProvider(this);
		ModelOneKeyHardwareTest test = dp.getTest(testId);
		List<ModelHardwareTestItem> testItemList = dp.getTestItems(testId);
		
		String html = "<br>体检时间：" + test.getTestTime() + "<br>机型名称：" + test.getModel() + "<br>系统固件版本：" + test.getFwVersion() + "<br><br>检测结果：<br>";
		// The guard means a null or empty item list yields only the header, ending in the results
		// label and a "<br>".
		if(testItemList != null && testItemList.size() > 0) {
			for(ModelHardwareTestItem item : testItemList) {
				html += "&nbsp;&nbsp;" + item.getName() + ": " + item.getResult() + "<br>";
			}
		}
		return html;
	}
}
