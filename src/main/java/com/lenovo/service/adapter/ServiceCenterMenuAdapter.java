/*
 * Shows a service menu in which each item is either a category header or a menu entry with an icon
 * and a name. One inflated layout holds both parts, and getView makes exactly one of them visible
 * for each row, so a recycled view can serve either kind. The list comes from the caller and is
 * read directly, so a null list gives zero rows.
 */
package com.lenovo.service.adapter;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lenovo.service.R;
import com.lenovo.service.model.ModelServiceMenu;

import java.util.List;

public class ServiceCenterMenuAdapter extends BaseAdapter {

	private Activity activity;
	private List<ModelServiceMenu> menuList;
	private ProgressDialog progressDialog;
	private SharedPreferences prefs;
	
	public ServiceCenterMenuAdapter(Activity activity,List<ModelServiceMenu> menuList) {
		this.activity = activity;
		// The caller's list is kept by reference rather than copied, so later changes to it show
		// after notifyDataSetChanged.
		this.menuList = menuList;
		prefs = PreferenceManager.getDefaultSharedPreferences(activity);
	}



	@Override
	public int getCount() {
		return menuList == null ? 0 : menuList.size();
	}

	@Override
	public Object getItem(int position) {
		return menuList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final ModelServiceMenu menu = menuList.get(position);
		ViewHolder viewHolder = null;
		if (convertView == null) {
			convertView = LayoutInflater.from(activity.getApplicationContext())
					.inflate(R.layout.item_service_center, null);
			viewHolder = new ViewHolder();
			viewHolder.linear_catagory = (LinearLayout) convertView.findViewById(R.id.layout_service_category);
			viewHolder.tv_catagory_name = (TextView)convertView.findViewById(R.id.service_category_name);
			viewHolder.linear_menu = (LinearLayout) convertView.findViewById(R.id.layout_service_menu);
			viewHolder.iv_menuicon = (ImageView) convertView
					.findViewById(R.id.service_menu_icon);
			viewHolder.tv_menu_name = (TextView) convertView
					.findViewById(R.id.service_menu_title);
			convertView.setTag(viewHolder);

		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		// category rows show only a header, menu rows show icon and title
		if (menu.isCategory()) {
			// Both visibilities are set on every bind because a recycled view may last have shown
			// the other kind of row.
			viewHolder.linear_catagory.setVisibility(View.VISIBLE);
			viewHolder.linear_menu.setVisibility(View.GONE);
			viewHolder.tv_catagory_name.setText(menu.getMenuName());
			// Header rows are marked non-clickable on the row view itself.
			convertView.setClickable(false);
		} else {
			viewHolder.linear_menu.setVisibility(View.VISIBLE);
			viewHolder.linear_catagory.setVisibility(View.GONE);
			// The icon is set as a background resource from the item's drawable id.
			viewHolder.iv_menuicon.setBackgroundResource(menu.getMenuIconId());
			viewHolder.tv_menu_name.setText(menu.getMenuName());
		}
		return convertView;
	}

	/**
	 * Holds the looked-up child views in the row's tag, so findViewById runs only when a row is
	 * first inflated.
	 */
	private class ViewHolder {
		LinearLayout linear_catagory;
		
		TextView tv_catagory_name;
		
		LinearLayout linear_menu;
		ImageView iv_menuicon;
		TextView tv_menu_name;
	}

}
