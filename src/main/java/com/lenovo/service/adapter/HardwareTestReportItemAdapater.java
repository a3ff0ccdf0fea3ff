/*
 * Shows a finished hardware test report, one row per item with its icon, name and result text. It
 * uses the same row layout as the one-key test screen and puts the result into the status view for
 * every item, whatever that item's status.
 */
package com.lenovo.service.adapter;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lenovo.service.R;
import com.lenovo.service.model.ModelHardwareTestItem;

import java.util.List;

public class HardwareTestReportItemAdapater extends BaseAdapter {
	private Activity activity;
	private List<ModelHardwareTestItem> testItemList;
	public HardwareTestReportItemAdapater(Activity activity, List<ModelHardwareTestItem> testItemList) {
		this.activity = activity;
		this.testItemList = testItemList;
	}

	@Override
	public int getCount() {
		// A null list gives 0 rows.
		return testItemList == null ? 0 : testItemList.size();
	}

	@Override
	public Object getItem(int position) {
		return testItemList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ModelHardwareTestItem item = testItemList.get(position);
		ViewHolder hodler;
		if(convertView == null){
			activity.getLayoutInflater();
			convertView = LayoutInflater.from(activity.getApplicationContext()).inflate(R.layout.item_hardware_test_one_key, null);
			hodler = new ViewHolder();
			hodler.icon = (ImageView) convertView.findViewById(R.id.hardware_icon);
			hodler.name = (TextView) convertView.findViewById(R.id.hardware_name);
			hodler.status = (TextView) convertView.findViewById(R.id.test_status);
			convertView.setTag(hodler);
		}else {
			hodler = (ViewHolder) convertView.getTag();
			resetViewHolder(hodler);
		}
		
		// The icon resource id comes from the item and is loaded through the application's
		// resources each time a row is bound.
		Drawable drawable = activity.getApplicationContext().getResources().getDrawable(item.getIconId());
		hodler.icon.setBackgroundDrawable(drawable);
		hodler.name.setText(item.getName());
		// The result text is shown as is, with no mapping from status to label as in the one-key
		// test adapter.
		hodler.status.setText(item.getResult());
		return convertView;
	}

	private class ViewHolder{
		public ImageView icon;
		public TextView name;
		public TextView status;
	}
	
	/**
	 * 清空复用的条目内容
	 * @param hodler
	 */
	protected void resetViewHolder(ViewHolder hodler){
		hodler.name.setText("");
		hodler.status.setText("");
		hodler.icon.setBackgroundDrawable(null);		
	}
}
