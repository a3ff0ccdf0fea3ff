/*
 * Builds the hardware-test menu once, in the constructor, from what the device reports it has,
 * then shows each entry's name and icon. The order of the add calls is the order on screen. Nine
 * entries are always added and up to six more depend on checks, so the menu has 9 to 15 entries.
 * Nothing in the adapter changes the list afterwards.
 */
package com.lenovo.service.adapter;

import android.app.Activity;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lenovo.service.R;
import com.lenovo.service.data.Constants;
import com.lenovo.service.data.Util;
import com.lenovo.service.model.ModelHardwareTestItem;

import java.util.ArrayList;
import java.util.List;

public class HardwareMenuAdapter extends BaseAdapter {
	private Activity activity;
	private List<ModelHardwareTestItem> menuList;
	/**
	 * Used to look up the proximity sensor, which two of the checks below depend on.
	 */
	private SensorManager sm;
	public HardwareMenuAdapter(Activity activity) {
		this.activity = activity;
		sm = (SensorManager) activity.getSystemService(Context.SENSOR_SERVICE);
		// A null result here means the device reports no proximity sensor.
		Sensor proximitySensor = sm.getDefaultSensor(Sensor.TYPE_PROXIMITY);
		
		menuList = new ArrayList<ModelHardwareTestItem>();
		menuList.add(new ModelHardwareTestItem("喇叭", R.drawable.menu_test_speaker, Constants.HARDWARE_ID_SPEAKER));
		// 机型的分情况。
		// 当手机有听筒，或者手机里有距离传感器时，显示听筒图标。
		if(Util.hasReceiver(activity) || proximitySensor != null){
			menuList.add(new ModelHardwareTestItem("听筒", R.drawable.menu_test_receiver, Constants.HARDWARE_ID_RECEIVER));
		}
		menuList.add(new ModelHardwareTestItem("话筒", R.drawable.menu_test_mic, Constants.HARDWARE_ID_MIC));
		menuList.add(new ModelHardwareTestItem("振动器", R.drawable.menu_test_vibrator, Constants.HARDWARE_ID_VIBRATOR));
		
		// 当摄像头存在时，才显示。
		if(Util.hasBackCamera()){
			menuList.add(new ModelHardwareTestItem("后置摄像头", R.drawable.menu_test_back_camera, Constants.HARDWARE_ID_BACK_CAMERA));
		}
		if(Util.hasFormCamera()){
			menuList.add(new ModelHardwareTestItem("前置摄像头", R.drawable.menu_test_form_camera, Constants.HARDWARE_ID_FORMER_CAMERA));
		}
		
		menuList.add(new ModelHardwareTestItem("显示屏", R.drawable.menu_test_lcd, Constants.HARDWARE_ID_LCD));
		menuList.add(new ModelHardwareTestItem("触摸屏", R.drawable.menu_test_touch_panel, Constants.HARDWARE_ID_TOUCH_PANEL));
		menuList.add(new ModelHardwareTestItem("电池充电", R.drawable.menu_test_battery, Constants.HARDWARE_ID_BATTERY_CHARGE));
		// Unlike the receiver check, which needs either condition, the proximity entry needs both
		// Util.hasProximitySensor and a non-null sensor.
		if(Util.hasProximitySensor(activity) && proximitySensor != null){
			menuList.add(new ModelHardwareTestItem("距离感应器", R.drawable.menu_test_proximity, Constants.HARDWARE_ID_PROXIMITY_SENSOR));  
		}
		menuList.add(new ModelHardwareTestItem("重力感应器", R.drawable.menu_test_g_sensor, Constants.HARDWARE_ID_G_SENSOR));
		if(Util.hasFingerPrinter()){
			menuList.add(new ModelHardwareTestItem("指纹", R.drawable.menu_test_finger, Constants.HARDWARE_ID_FINGER));
		}
		menuList.add(new ModelHardwareTestItem("WLAN", R.drawable.menu_test_wlan, Constants.HARDWARE_ID_WLAN));
		// 闪光灯用后置摄像头的闪光灯。
		if(Util.hasBackCamera()){
			// Example: a device without a back camera loses both this entry and the back-camera
			// entry; a front camera entry still appears if Util.hasFormCamera is true.
			menuList.add(new ModelHardwareTestItem("闪光灯", R.drawable.menu_test_flashlight, Constants.HARDWARE_ID_FLASHLIGHT));
		}
		menuList.add(new ModelHardwareTestItem("GPS", R.drawable.menu_test_gps, Constants.HARDWARE_ID_GPS));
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
		ModelHardwareTestItem item = menuList.get(position);
		ViewHolder holder;
		// A row is inflated only when no recycled view is given. Otherwise the holder stored in
		// its tag is reused, and its name and icon are overwritten below.
		if(convertView == null){
			holder = new ViewHolder();
			convertView = LayoutInflater.from(activity).inflate(R.layout.item_hardware_test, null);
			holder.name = (TextView) convertView.findViewById(R.id.text);
			holder.image = (ImageView) convertView.findViewById(R.id.image);
			holder.ll = (LinearLayout) convertView.findViewById(R.id.item_hardware_test_ll);
			convertView.setTag(holder);
		}else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		holder.name.setText(item.getName());
		holder.image.setBackgroundResource(item.getMenuIconId());
		return convertView;
	}
	
	private static class ViewHolder{
		private TextView name;
 		private ImageView image;
 		private LinearLayout ll;
	}
}
