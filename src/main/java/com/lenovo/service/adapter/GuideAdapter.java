/*
 * Lists guide titles, one row per ModelGuide; the list can be replaced through setList.
 */
package com.lenovo.service.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lenovo.service.R;
import com.lenovo.service.model.ModelGuide;

import java.util.List;

public class GuideAdapter extends BaseAdapter {
	public List<ModelGuide> list;
	private Activity activity;

	public GuideAdapter(List<ModelGuide> list, Activity activity) {
		this.list = list;
		this.activity = activity;
	}

	public List<ModelGuide> getList() {
		return list;
	}

	public void setList(List<ModelGuide> list) {
		this.list = list;
	}

	@Override
	public int getCount() {
		// A null list gives 0 rows, so getItem and getView are not called for it.
		return list == null ? 0 : list.size();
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
		ModelGuide mg = list.get(position);
		// A fresh row is inflated on every call and convertView is not reused; the title goes into
		// the layout's announce_title view.
		View v = activity.getLayoutInflater().inflate(
				R.layout.item_use_instruct, null);
		TextView title_text = (TextView) v.findViewById(R.id.announce_title);
		title_text.setText(mg.getTitle());
		return v;

	}

}
