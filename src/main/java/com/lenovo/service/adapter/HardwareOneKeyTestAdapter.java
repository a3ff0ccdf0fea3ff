/*
 * Shows the progress of a one-key hardware test; each row has the item's icon, name and a status
 * text. The row count comes from getTestNumber while rows are read from getTestList, so the two
 * must agree for every position the list view asks for. Recycled rows are cleared with
 * resetViewHolder before being filled.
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
import com.lenovo.service.data.Constants;
import com.lenovo.service.model.ModelHardwareTestItem;
import com.lenovo.service.model.ModelOneKeyHardwareTest;

public class HardwareOneKeyTestAdapter extends BaseAdapter {
	private Activity activity;
	private ModelOneKeyHardwareTest test;
	public HardwareOneKeyTestAdapter(Activity activity, ModelOneKeyHardwareTest test) {
		this.activity = activity;
		this.test = test;
	}

	@Override
	public int getCount() {
		return test == null ? 0 : test.getTestNumber();
	}

	@Override
	public Object getItem(int position) {
		return test.getTestList().get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ModelHardwareTestItem item = test.getTestList().get(position);
		ViewHolder hodler;
		if(convertView == null){
			activity.getLayoutInflater();
			// Inflated with the application context rather than the activity.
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
		
		// The icon drawable is loaded again on every bind.
		Drawable drawable = activity.getApplicationContext().getResources().getDrawable(item.getIconId());
		hodler.icon.setBackgroundDrawable(drawable);
		hodler.name.setText(item.getName());
		// 状态：1 未检测，2 正在检测，3 检测完成
		if(item.getStatus() == Constants.HARDWARE_TEST_STATUS_WAITING){
			hodler.status.setText("未检测");
		}else if(item.getStatus() == Constants.HARDWARE_TEST_STATUS_TESTING){
			hodler.status.setText("正在检测");
		}else if(item.getStatus() == Constants.HARDWARE_TEST_STATUS_FINISHED){
			hodler.status.setText(item.getResult());
		}
		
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
