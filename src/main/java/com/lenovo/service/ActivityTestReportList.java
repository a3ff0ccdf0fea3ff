/*
 * Lists every stored hardware test and opens the report screen for the one tapped. Tests come from
 * DatabaseProvider.getTestList. The click listener maps the tapped position back into that same
 * list and passes the test's id under PARAM_TEST_ID, the key ActivityTestReport reads. With no
 * tests it shows a short toast and closes itself.
 */
package com.lenovo.service;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.Toast;

import com.lenovo.service.adapter.TestReportAdapter;
import com.lenovo.service.data.DatabaseProvider;
import com.lenovo.service.model.ModelOneKeyHardwareTest;

import java.util.List;

public class ActivityTestReportList extends BaseActivity{
	/**
	 * Extras key shared with ActivityTestReport; both sides must use this constant for the id to
	 * arrive.
	 */
	public static final String PARAM_TEST_ID = "testId";
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.test_report_list);
		
		ImageButton btnBack = (ImageButton)findViewById(R.id.btn_exit_test_report_list);
		btnBack.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		
		DatabaseProvider dp = new DatabaseProvider(this);
		// Declared final so the anonymous listener can read it; since the adapter is built from
		// this list, a click position indexes it directly.
		final List<ModelOneKeyHardwareTest> testList = dp.getTestList(); //获取记录列表
		
		//判断是否有记录
		if(testList != null && testList.size() > 0) {
			ListView lv_test_list = (ListView)findViewById(R.id.lv_test_report);
			TestReportAdapter adapter = new TestReportAdapter(testList, this);
			lv_test_list.setAdapter(adapter);
			lv_test_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					Intent intent = new Intent();
					intent.setClass(ActivityTestReportList.this, ActivityTestReport.class);
					Bundle bundle = new Bundle();
					bundle.putInt(PARAM_TEST_ID, testList.get(position).getId());
					intent.putExtras(bundle);
					ActivityTestReportList.this.startActivity(intent);
				}
			});
		} else {
			Toast.makeText(this, "暂无报告记录", Toast.LENGTH_SHORT).show();
			// Finishing inside onCreate returns the user to the previous screen right after the
			// toast.
			ActivityTestReportList.this.finish();
		}
	}
}
