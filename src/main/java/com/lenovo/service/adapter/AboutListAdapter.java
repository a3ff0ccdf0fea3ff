package com.lenovo.service.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lenovo.service.R;

/**
 * The about screen's menu. ActivityAbout acts on the position: 0 checks for an update, 1 opens
 * the feedback screen.
 */
public class AboutListAdapter extends BaseAdapter {
	private static final String[] ITEMS = { "检查更新", "意见反馈" };
	private Context context;

	public AboutListAdapter(Context context) {
		this.context = context;
	}

	@Override
	public int getCount() {
		return ITEMS.length;
	}

	@Override
	public Object getItem(int position) {
		return ITEMS[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView != null ? convertView
				: LayoutInflater.from(context).inflate(R.layout.item_about, parent, false);
		((TextView) v.findViewById(R.id.menu_title)).setText(ITEMS[position]);
		return v;
	}
}
