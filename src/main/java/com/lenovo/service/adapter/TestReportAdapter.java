package com.lenovo.service.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lenovo.service.R;
import com.lenovo.service.model.ModelOneKeyHardwareTest;

import java.util.List;

/**
 * 一键检测报告列表，每行显示一次检测的时间
 */
public class TestReportAdapter extends BaseAdapter {

	private List<ModelOneKeyHardwareTest> list;
	private Context context;

	public TestReportAdapter(List<ModelOneKeyHardwareTest> list, Context context) {
		this.list = list;
		this.context = context;
	}

	@Override
	public int getCount() {
		return (list == null) ? 0 : list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_test_report, null);
		}
		TextView tv_test_time = (TextView) convertView.findViewById(R.id.tv_test_time);
		tv_test_time.setText("检测时间：" + list.get(position).getTestTime());
		return convertView;
	}
}
