package com.lenovo.service.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lenovo.service.R;
import com.lenovo.service.model.ModelFAQResult;

import java.util.List;

/**
 * Lists the questions found by an FAQ search, one row per result in list order.
 */
public class AdapterFAQ extends BaseAdapter {

	private List<ModelFAQResult> list;
	private Context context;

	public AdapterFAQ(List<ModelFAQResult> list, Context context) {
		this.list = list;
		this.context = context;
	}

	public void setData(List<ModelFAQResult> list) {
		this.list = list;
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
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_faq, null);
		}
		TextView tv_question = (TextView) convertView.findViewById(R.id.item_faq_questions);
		tv_question.setText(list.get(position).getQuestion());
		return convertView;
	}
}
