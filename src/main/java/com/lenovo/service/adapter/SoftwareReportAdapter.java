/*
 * Shows software test records as rows with test time, boot time, boot app count and third-party
 * app count. Each row is freshly inflated. Its detail button opens a dialog that lists the same
 * record together with firmware version and system app count, which the row does not show. The
 * list is read live, with a null list counting as empty.
 */
package com.lenovo.service.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

import com.lenovo.service.R;
import com.lenovo.service.data.Util;
import com.lenovo.service.model.ModelSoftwareTest;

import java.util.List;

public class SoftwareReportAdapter extends BaseAdapter {

	private List<ModelSoftwareTest> list;
	private Context context;

	public SoftwareReportAdapter(List<ModelSoftwareTest> list, Context context) {
		this.list = list;
		this.context = context;
	}

	@Override
	public int getCount() {
		// A null list shows no rows.
		return (list == null) ? 0 : list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Declared final so the click listener below can keep a reference to this row's record.
		final ModelSoftwareTest test = list.get(position);

		String testTime = test.getTime();
		String bootTime = test.getBootTime();
		int bootNum = test.getBootAppNum();
		int thirdAppNum = test.getThirdAppNum();

		LayoutInflater inflater = LayoutInflater.from(context);
		View view = inflater.inflate(R.layout.item_test_report_software, null);

		TextView tv_test_time = (TextView) view
				.findViewById(R.id.tv_test_report_software_time);
		TextView tv_boot_time = (TextView) view
				.findViewById(R.id.tv_test_report_software_boot_time);
		TextView tv_boot_app_num = (TextView) view
				.findViewById(R.id.tv_test_report_software_boot_app_num);
		TextView tv_third_app_num = (TextView) view
				.findViewById(R.id.tv_test_report_software_third_app_num);
		ImageButton btn_test_report_software_detail = (ImageButton) view
				.findViewById(R.id.btn_test_report_software_detail);

		tv_test_time.setText(testTime);
		tv_boot_time.setText(bootTime);
		// The counts are turned into strings because TextView.setText(int) would treat the number
		// as a string resource id.
		tv_boot_app_num.setText(String.valueOf(bootNum));
		tv_third_app_num.setText(String.valueOf(thirdAppNum));

		// The message is built at click time from the record's current getters, so it reflects the
		// record then, not when the row was drawn.
		btn_test_report_software_detail.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {

				String msg = "";
				msg += "检测时间：" + test.getTime() + "\n";
				msg += "固件版本：" + test.getFirmwareVerion() + "\n";
				msg += "开机启动时长：" + test.getBootTime() + "\n";
				msg += "开机启动应用数量：" + test.getBootAppNum() + "\n";
				msg += "系统应用数量：" + test.getSysAppNum() + "\n";
				msg += "第三方应用数量：" + test.getThirdAppNum() + "\n";
				
				// The dialog is shown with the adapter's context, so that context must be able to
				// host a dialog.
				Util.showAlertDialog(context, "软件检测", msg);
			}
		});
		
		
		return view;
	}
}
