/*
 * Shows shortcut buttons that launch system screens: Wi-Fi, a wallpaper chooser, application
 * management, battery use, factory reset and a backup app. Most shortcuts resolve a component by
 * package and class through goToSetting, which tries a primary class name, then an alternate, and
 * shows an error if neither resolves. On one phone model string the reset button uses a different
 * intent and the backup row is hidden. Leaving the screen, by the on-screen back button or the
 * system back key, needs confirmation in a dialog.
 */
package com.lenovo.service;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.lenovo.service.data.Util;
import com.lenovo.service.model.SettingInfo;

import java.util.ArrayList;
import java.util.List;

public class ActivityQuickSetting extends Activity {

	private ImageButton btnWifi, btnWallpaper, btnApplication, btnBattery, btnRestore, btnBackup;

	private ImageButton btnBack;

	/**
	 * Class names are relative to the package; goToSetting receives two names and uses the second
	 * when the first is not found.
	 */
	private View.OnClickListener btnListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.menu_setting_wifi:
				goToSetting("com.android.settings", "wifi.WifiSettings", "wifi.WifiSettings");
				break;
			case R.id.menu_setting_wallpaper:
				// Wraps the wallpaper intent in a chooser so the user picks which app sets the
				// wallpaper.
				Intent chooseIntent = Intent.createChooser(new Intent(Intent.ACTION_SET_WALLPAPER), "设置壁纸");
				startActivity(chooseIntent);
				break;
			case R.id.menu_setting_application:
				goToSetting("com.android.settings", "applications.ManageApplications", "ManageApplications");
				break;
			case R.id.menu_setting_battery:
				goToSetting("com.android.settings", "fuelgauge.PowerUsageSummary", "fuelgauge.PowerUsageSummary");
				break;
			case R.id.menu_setting_restore:
				// On this model, reset is opened by an action string instead of by a named
				// component.
				if (Util.GET_PHONE_MODEL().toUpperCase().contains("A790E")) {
					Intent intent = new Intent("android.settings.MASTER_CLEAR");
					startActivity(intent);
				} else {
					goToSetting("com.android.settings", "MasterClear", "MasterClear");
				}
				break;
			case R.id.menu_setting_backup:
				goToSetting("com.lenovo.BackupRestore", "ui.MainActivity", "ui.MainActivity");
				break;
			}
		}
	};

	private List<SettingInfo> settings;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting);

		btnWifi = (ImageButton) findViewById(R.id.menu_setting_wifi);
		btnWallpaper = (ImageButton) findViewById(R.id.menu_setting_wallpaper);
		btnApplication = (ImageButton) findViewById(R.id.menu_setting_application);
		btnBattery = (ImageButton) findViewById(R.id.menu_setting_battery);
		btnRestore = (ImageButton) findViewById(R.id.menu_setting_restore);
		btnBackup = (ImageButton) findViewById(R.id.menu_setting_backup);

		btnWifi.setOnClickListener(btnListener);
		btnWallpaper.setOnClickListener(btnListener);
		btnApplication.setOnClickListener(btnListener);
		btnBattery.setOnClickListener(btnListener);
		btnRestore.setOnClickListener(btnListener);
		btnBackup.setOnClickListener(btnListener);

		// INVISIBLE keeps the row's space in the layout, so the other rows do not shift.
		if (Util.GET_PHONE_MODEL().toUpperCase().contains("A790E")) {
			LinearLayout layoutBackup = (LinearLayout) findViewById(R.id.layout_setting_backup);
			layoutBackup.setVisibility(View.INVISIBLE);
		}

		settings = new ArrayList<SettingInfo>();
		settings.add(new SettingInfo("Wifi设置", "com.android.settings", "wifi.WifiSettings", "wifi.WifiSettings"));
		settings.add(new SettingInfo("壁纸设置", "com.android.settings", "WallpaperChooser", "WallpaperSettings"));
		settings.add(new SettingInfo("管理应用程序", "com.android.settings", "applications.ManageApplications",
				"ManageApplications"));
		settings.add(new SettingInfo("电量使用情况", "com.android.settings", "fuelgauge.PowerUsageSummary",
				"fuelgauge.PowerUsageSummary"));
		settings.add(new SettingInfo("恢复出厂设置", "com.android.settings", "MasterClear", "MasterClear"));

		btnBack = (ImageButton) findViewById(R.id.setting_btn_back);
		btnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				new AlertDialog.Builder(ActivityQuickSetting.this).setTitle("提示")
						.setMessage("确定要退出快捷设置吗？")
						.setPositiveButton("确定", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								finish();
							}
						}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
							}
						}).show();
			}
		});
	}

	/**
	 * Same confirmation as the on-screen back button; finish runs only after the positive button
	 * is pressed.
	 */
	@Override
	public void onBackPressed() {
		new AlertDialog.Builder(ActivityQuickSetting.this).setTitle("提示").setMessage("确定要退出快捷设置吗？")
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						finish();
					}
				}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				}).show();
	}

	/**
	 * Builds the full class name as package plus "." plus className and checks whether the package
	 * manager resolves it. Example: com.android.settings with MasterClear gives
	 * com.android.settings.MasterClear.
	 */
	private boolean isActivtyExsting(String packageName, String className) {
		Intent intent = new Intent();
		intent.setClassName(packageName, packageName + "." + className);
		if (this.getPackageManager().resolveActivity(intent, 0) == null) {
			return false;
		}
		return true;
	}

	/**
	 * Relies on Util.callApplication throwing ActivityNotFoundException for a missing component;
	 * other exceptions propagate to the caller. Example: battery passes the same name twice, so
	 * its fallback retries the same class before the alert shows.
	 */
	public void goToSetting(String packageName, String className, String leOSClassName) {
		try {
			Util.callApplication(this, packageName, className);
		} catch (ActivityNotFoundException e) {
			try {
				Util.callApplication(this, packageName, leOSClassName);
			} catch (ActivityNotFoundException e1) {
				Util.showAlertDialog(this, "提示", "找不到相关设置项！");
			}
		}
	}

}
