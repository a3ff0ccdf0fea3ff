/*
 * Supplies a menu built in the constructor from four entries, each with a title, an icon drawable
 * and a mark flag, and routes taps by the entry's icon id. Three entries go through
 * showAlertDialog. It reads consent flags from the default SharedPreferences and, when none is
 * set, shows a dialog whose buttons store a flag. Once consent exists, menuRedirect starts the
 * matching activity when Util.CheckNetwork returns true. The entry that starts ActivityWeixin
 * skips both consent and the network check.
 */
package com.lenovo.service.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lenovo.service.ActivityPushList;
import com.lenovo.service.ActivityStationLBS;
import com.lenovo.service.ActivityUserAnnounce;
import com.lenovo.service.ActivityWeixin;
import com.lenovo.service.R;
import com.lenovo.service.data.Util;
import com.lenovo.service.model.ModelMenuItem;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("NewApi")
public class RecommendMenuAdapter extends BaseAdapter {
	private Activity activity;
	private List<ModelMenuItem> menuList;
	private ProgressDialog progressDialog;
	private SharedPreferences prefs;

	public RecommendMenuAdapter(Activity activity) {
		this.activity = activity;
		// prefs holds the consent flags that showAlertDialog reads and that its dialog buttons
		// write.
		prefs = PreferenceManager.getDefaultSharedPreferences(activity);
		menuList = new ArrayList<ModelMenuItem>();
		// List order sets row order, and each icon id doubles as the action key that the click
		// switch matches on.
		menuList.add(new ModelMenuItem("我的消息",
				R.drawable.icon_menu_push_pressed, false));
		menuList.add(new ModelMenuItem("用户公告",
				R.drawable.icon_menu_announce_pressed, false));
		menuList.add(new ModelMenuItem("微信客服",
				R.drawable.icon_menu_wx_pressed, false));
		menuList.add(new ModelMenuItem("服务网点",
		 R.drawable.icon_menu_station_pressed, false));
	}

	public List<ModelMenuItem> getMenuList() {
		return menuList;
	}

	/**
	 * getCount and getView read this list directly, so a replacement shows after the next
	 * notifyDataSetChanged; a null list gives zero rows.
	 */
	public void setMenuList(List<ModelMenuItem> menuList) {
		this.menuList = menuList;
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
		final ModelMenuItem item = menuList.get(position);
		ViewHolder viewHolder = null;
		if (convertView == null) {
			convertView = LayoutInflater.from(activity.getApplicationContext())
					.inflate(R.layout.item_recommend_menu, null);
			viewHolder = new ViewHolder();
			viewHolder.marker = (ImageView) convertView
					.findViewById(R.id.new_dot);
			viewHolder.btn_menuImage = (ImageButton) convertView
					.findViewById(R.item_menu.icon);
			viewHolder.tv_menuTitle = (TextView) convertView
					.findViewById(R.item_menu.title);
			convertView.setTag(viewHolder);

		} else {
			viewHolder = (RecommendMenuAdapter.ViewHolder) convertView.getTag();
		}

		// Marked items show the dot next to the icon.
		if (item.isMarked()) {
			viewHolder.marker.setVisibility(View.VISIBLE);
		}

		viewHolder.tv_menuTitle.setText(item.getMenuTitle());
		viewHolder.btn_menuImage.setBackgroundDrawable(activity
				.getApplicationContext().getResources()
				.getDrawable(item.getMenuIcon()));
		viewHolder.btn_menuImage.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The icon id picks the action, so an item whose icon matches no case does nothing
				// when tapped.
				switch (item.getMenuIcon()) {
				case R.drawable.icon_menu_push_pressed:
					showAlertDialog("push");
					break;
				case R.drawable.icon_menu_announce_pressed:
					showAlertDialog("announce");
					break;
				case R.drawable.icon_menu_web_pressed:
					Uri u = Uri.parse("http://m.service-portal.example?hmsr=%E4%B9%90%E6%9C%8D%E5%8A%A1&hmmd=%E5%8A%9F%E8%83%BD%E8%8F%9C%E5%8D%95&hmpl=&hmkw=&hmci=");
					// ACTION_VIEW hands the URI to whichever installed app handles it.
					Intent i = new Intent(Intent.ACTION_VIEW, u);
					activity.startActivity(i);
					break;
				case R.drawable.icon_menu_wx_pressed:
					Intent intentWeixin = new Intent();
					intentWeixin.setClass(activity, ActivityWeixin.class);
					activity.startActivity(intentWeixin);
					break;
				case R.drawable.icon_menu_station_pressed:
					showAlertDialog("station");
					break;
				}
			}
		});
		return convertView;
	}

	private class ViewHolder {
		public ImageButton btn_menuImage;
		public ImageView marker;
		public TextView tv_menuTitle;
	}

	private void showAlertDialog(final String func) {

		// network use is allowed once agreed to globally, for this function, or for this session
		boolean useNetwork = false;
		// For example, with func "push", a stored true under "all", "push" or "t" skips the
		// dialog.
		if (prefs.getBoolean("all", false) || prefs.getBoolean(func, false) ||prefs.getBoolean("t", false)) {
			useNetwork = true;
		}

		if (useNetwork) {
			menuRedirect(func);
		} else {

			final LinearLayout alertLayout = (LinearLayout) activity
					.getLayoutInflater().inflate(R.layout.network_alert_dialog,
							null);
			TextView tv_alert = (TextView) alertLayout
					.findViewById(R.id.net_alert_content);
			// The alert text depends only on whether the string from Util.GET_PHONE_MODEL() ends
			// with "e".
			if (Util.GET_PHONE_MODEL().endsWith("e")) {
				tv_alert.setText(R.string.network_all_alert_e);
			} else {
				tv_alert.setText(R.string.network_all_alert_other);
			}

			Util.getDialogByApiLevel(activity)
					.setTitle(R.string.network_alert_title)
					.setView(alertLayout)
					.setPositiveButton("同意",
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									// A checked box stores consent under this function's key. An
									// unchecked box stores "t", which is committed to the same
									// preferences and is read for every function by later calls.
									CheckBox cbClearAlert = (CheckBox) alertLayout.findViewById(R.id.cb_clear_alert);
									if(cbClearAlert.isChecked()) {
										RecommendMenuAdapter.this.prefs.edit()
										.putBoolean(func, true).commit();
									} else {
										RecommendMenuAdapter.this.prefs.edit()
										.putBoolean("t", true).commit();
									}
									
									// For func "all", agreeing only stores the flag and opens
									// nothing.
									if (!func.equals("all"))
										menuRedirect(func);
								}
							})
					.setNegativeButton("退出",
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									// Declining writes false under this function's key only; flags
									// already stored under "all" or "t" stay as they are.
									RecommendMenuAdapter.this.prefs.edit()
											.putBoolean(func, false).commit();
									// For func "all", declining also closes the host activity.
									if (func.equals("all")) {
										activity.finish();
									}
								}
							}).setCancelable(false).show();

		}
	}

	private void menuRedirect(final String func) {
		
		// With no network the tap ends here silently, even after consent was given.
		if (Util.CheckNetwork(activity)) {
			if (!func.equals("all")) {
				Intent intent = new Intent();

				if (func.equals("push")) {
					intent.setClass(activity, ActivityPushList.class);
					activity.startActivity(intent);
				} else if (func.equals("station")) {
					intent.setClass(activity, ActivityStationLBS.class);
					activity.startActivity(intent);
				} else if (func.equals("station")) {
					intent.setClass(activity, ActivityStationLBS.class);
					activity.startActivity(intent);
				} else if (func.equals("announce")) {
					intent.setClass(activity, ActivityUserAnnounce.class);
					activity.startActivity(intent);
				}
				
			}
		}
		
	
	}

}
