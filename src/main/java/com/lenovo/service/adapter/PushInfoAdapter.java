package com.lenovo.service.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lenovo.service.R;
import com.lenovo.service.model.ModelPushInfo;
import com.lenovo.service.model.ModelPushInfoList;

/**
 * Lists push messages with title and time. An unread message gets the unread title background.
 */
public class PushInfoAdapter extends BaseAdapter {
	private ModelPushInfoList result;
	private Context context;

	public PushInfoAdapter(ModelPushInfoList result, Context context) {
		this.result = result;
		this.context = context;
	}

	@Override
	public int getCount() {
		return result == null ? 0 : result.getCurrentSize();
	}

	@Override
	public Object getItem(int position) {
		return result.getList().get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ModelPushInfo push = result.getList().get(position);
		View v = LayoutInflater.from(context).inflate(R.layout.item_push, null);
		TextView tv_title = (TextView) v.findViewById(R.item_push.title);
		TextView tv_time = (TextView) v.findViewById(R.item_push.time);
		tv_title.setText(push.getTitle());
		tv_time.setText(push.getTime());
		tv_title.setBackgroundResource(push.isRead() ? R.drawable.bg_item_push_title
				: R.drawable.bg_item_push_title_unread);
		return v;
	}

}
