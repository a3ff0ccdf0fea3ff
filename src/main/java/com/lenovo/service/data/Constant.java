/*
 * Shared integer codes and item-name strings for test records. They tag each record's test type
 * and upload state, and they name software and hardware test items.
 */
package com.lenovo.service.data;

public class Constant {
	public static final int TEST_TYPE_SOFTWARE=1;
	public static final int TEST_TYPE_HARDWARE=2;
	/**
	 * Upload state codes, separate from the boolean that records carry through setUploaded.
	 */
	public static final int TEST_UPLOADED=1;
	public static final int TEST_NOT_UPLOADED=0;
	
	/**
	 * SoftwareTester matches stored record item names against these strings with equals. Changing
	 * the text stops older records from being matched.
	 */
	public static final String SOFTWARE_TEST_ITEM_OTHER_APP_NUM="第三方应用软件数量";
	public static final String SOFTWARE_TEST_ITEM_SYS_APP_NUM="系统应用软件数量";
	public static final String SOFTWARE_TEST_ITEM_BOOT_NUM="开机启动应用数量";
	public static final String SOFTWARE_TEST_ITEM_BOOT_TIME="开机启动时长";
	public static final String SOFTWARE_TEST_FIRMWARE_VERSION="固件版本";
	
	/**
	 * The SIM item text equals the TEST_NAME literal in SIMCardTester, so both name the same
	 * records.
	 */
	public static final String HARDWARE_TEST_ITEM_SPEAKER="喇叭检测";
	public static final String HARDWARE_TEST_ITEM_RECEIVER="听筒检测";
	public static final String HARDWARE_TEST_ITEM_MIC="话筒检测";
	public static final String HARDWARE_TEST_ITEM_SIM="SIM卡插入检测";
	
	public static final int APP_IS_SYS=1;
	public static final int APP_NOT_SYS=0;
	
	public static final int APP_IS_BOOT=1;
	public static final int APP_NOT_BOOT=0;
	
	/**
	 * Hardware ids run from 1 to 12, one per component.
	 */
	public static final int HARDWARE_ID_SPEAKER=1;
	public static final int HARDWARE_ID_RECEIVER=2;
	public static final int HARDWARE_ID_MIC=3;
	public static final int HARDWARE_ID_VIBRATOR=4;
	public static final int HARDWARE_ID_FORMER_CAMERA=5;
	public static final int HARDWARE_ID_BACK_CAMERA=6;
	public static final int HARDWARE_ID_PROXIMITY_SENSOR=7;
	public static final int HARDWARE_ID_G_SENSOR=8;
	public static final int HARDWARE_ID_BATTERY_CHARGE=9;
	public static final int HARDWARE_ID_LCD=10;
	public static final int HARDWARE_ID_TOUCH_SCREEN=11;
	public static final int HARDWARE_ID_WIFI=12;
}
