/*
 * Holds the shared int codes and String keys that the rest of the app compares against and passes
 * around, grouped by feature: ads, pushes, notifications, preferences, intent extras, diagnostic
 * tests and network-use tags. Nothing here runs logic, and every value except the hash array at
 * the end is a compile-time constant. Numbers repeat across groups, so a value means something
 * only within its own group. Final primitives and Strings are copied into the classes that use
 * them when those classes are compiled, so changing one here takes effect only after every user is
 * recompiled.
 */
package com.lenovo.service.data;

public class Constants {
	public static final int RECOMMEND_APP_TYP_ALL = 0;
	public static final int RECOMMEND_APP_TYP_APP = 1;
	public static final int RECOMMEND_APP_TYP_GAME = 2;
	
	/**
	 * Ad type codes run 1, 2, 4 rather than 1, 2, 3; nothing here says whether they are combined
	 * as flags, so treat each as a separate value.
	 */
	public static final int AD_TYPE_URL = 1;
	public static final int AD_TYPE_CONTENT = 2;
	public static final int AD_TYPE_FUNCTION = 4;
	
	public static final String WX_APP_ID  = "WX_APP_ID_PLACEHOLDER";
	public static final String WX_PARTNER_ID  = "WX_PARTNER_ID_PLACEHOLDER";

    public static final int NOTIFICATION_ID_NEW_ANNOUNCE = 1;
    public static final int NOTIFICATION_ID_NEW_VERSION_DOWNLOAD = 2;
    public static final int NOTIFICATION_ID_NEW_PUSH = 3;

    /**
     * These three preference names end in an underscore, unlike the two keys below, so they form
     * only the start of a key.
     */
    public static final String PREFS_IS_PUSH_MSG_READ = "is_push_msg_read_";
    public static final String PREFS_IS_PUSH_CLASS_READ = "is_push_class_read_";
    public static final String PREFS_IS_REPAIR_SURVEY_READ = "is_repair_survey_read_";
    
    
    public static final String APP_FIRST_COMEIN = "app_first_comein";
    public static final String APP_FIRST_COMEIN_TIME = "app_first_comein_time";

	public static final int PUSH_TYPE_CONTENT = 1;
	public static final int PUSH_TYPE_URL = 2;
	public static final int PUSH_TYPE_FUNCTION = 3;
	
	/**
	 * The push value codes 1 to 4 match the four PUSH_TYPE_STR labels below only by name suffix;
	 * nothing links them, so adding a code means adding its label by hand.
	 */
	public static final int PUSH_TYPE_VALUE_HOTLINE = 1;
	public static final int PUSH_TYPE_VALUE_SYS = 2;
	public static final int PUSH_TYPE_VALUE_MANNUAL = 3;
	public static final int PUSH_TYPE_VALUE_SURVEY = 4;

    public static final String PUSH_TYPE_STR_HOTLINE = "服务热线问题方案推送";
    public static final String PUSH_TYPE_STR_SYS = "内容更新提醒";
    public static final String PUSH_TYPE_STR_MUNNUAL = "重要信息推送";
    public static final String PUSH_TYPE_STR_SURVEY = "服务回访调查";

	
	/**
	 * These codes are not in order, and 4 is also the value of NOTIFICATION_USE_INTSTRUCT, so a
	 * value of 4 alone does not say which of the two is meant.
	 */
	public static final int NOTIFICATION_TYPE_LEFEN_BENEFIT = 4;
	public static final int NOTIFICATION_TYPE_LEFEN_CLASS = 2;
	public static final int NOTIFICATION_TYPE_REPAIR_SURVEY = 3;
	
	public static final int NOTIFICATION_USE_INTSTRUCT = 4;
	
	
	public static final int SUCCESS = 1;
	public static final int ERROR = 0;
	
	/**
	 * Shares the value 200 with REQUEST_CODE_GET_PC2, so a result carrying 200 alone does not say
	 * which request it answers.
	 */
	public static final int REQUEST_FOR_PUSHLIST = 200;

	public static final String PARAM_PUSH_IS_FROM_NOTIFICATION = "fromNotification";
	
	public static final String PUSH_RECEIVER_ACTION = "com.lenovo.lsf.device.ANDROID_L_MSG";
	public static final String PUSH_RECEIVER_TITLE = "乐粉福利";
	public static final String PUSH_BENEFIT_FUNCNAME = "查看推送信息内容";


	/**
	 * Push status starts at 2; no status 0 or 1 is defined in this class.
	 */
	public static final int PUSH_STATUS_RECEIVE = 2;
	public static final int PUSH_STATUS_READ = 3;

	public static final String NOTIFICATION_ALARM_ACTION = "notification_alarm_action";


    public static final int URL_OPEN_IN_APP = 1;
    public static final int URL_OPEN_OUT_APP = 2;
	

	/**
	 * Fifteen days in milliseconds: 1000 × 60 × 60 × 24 × 15 = 1,296,000,000. The lowercase l
	 * makes the first factor a long, so the whole product is computed as a long.
	 */
	public static final long KM_VERSION_NOT_UPGRADE_TIME = 1000l*60*60*24*15;


	public static final String MAIN_MY_MESSAGE_READ_ID = "my_message_read_id";
	public static final int MAIN_MY_MESSAGE_REQUESTCODE = 1234567;

    /**
     * Repeats the top-level SUCCESS and ERROR values under a nested name; they are separate
     * fields, so changing one set leaves the other as it is.
     */
    public static class RECEIVER{
        public static final int SUCCESS = 1;
        public static final int ERROR = 0;
    }

    public static final String URL = "url";
    public static final String TITLT = "title";
    
    public static final String LEFEN_CLASS = "乐粉学堂";
    
    public final static int REQUEST_CODE_GET_PC1 = 100;  	
    public final static int REQUEST_CODE_GET_PC2 = 200;  	

    
	public static final int  ABOUT_MENU_OPEN_SOURCE = 1;
	public static final int  ABOUT_MENU_UPGRADE = 2;

    public static final String GUID_READ_ID = "guidID";
    
    
    /**
     * Because this is a compile-time constant false, code guarded by if (DEBUG) is left out by the
     * compiler, and flipping it has no effect until every class that reads it is recompiled.
     */
    public static final boolean DEBUG = false;
    


    public static final int TEST_TYPE_SOFTWARE = 1;
    public static final int TEST_TYPE_HARDWARE = 2;


    /**
     * Upload flags use 0 for no and 1 for yes, like the APP_IS and APP_NOT pairs below.
     */
    public static final int TEST_NOT_UPLOADED = 0;
    public static final int TEST_UPLOADED = 1;




    //软件诊断
    public static final String SOFTWARE_TEST_ITEM_BOOT_NUM = "开机启动应用数量";
    public static final String SOFTWARE_TEST_ITEM_SYS_APP_NUM = "系统应用软件数量";
    public static final String SOFTWARE_TEST_ITEM_OTHER_APP_NUM = "第三方应用软件数量";

    public static final String SOFTWARE_TEST_ITEM_BOOT_TIME = "开机启动时长";
    public static final String SOFTWARE_TEST_FIRMWARE_VERSION = "固件版本";

    public static final int APP_IS_BOOT = 1;
    public static final int APP_NOT_BOOT = 0;
    public static final int APP_IS_SYS = 1;
    public static final int APP_NOT_SYS = 0;

    //硬件诊断 id

    public static final int HARDWARE_ID_SPEAKER = 1;//喇叭
    public static final int HARDWARE_ID_RECEIVER = 2;//听筒
    public static final int HARDWARE_ID_MIC = 3;//话筒
    public static final int HARDWARE_ID_VIBRATOR = 4;//震动器
    public static final int HARDWARE_ID_FORMER_CAMERA = 5;//前置摄像头
    public static final int HARDWARE_ID_BACK_CAMERA = 6;//后置摄像头
    public static final int HARDWARE_ID_PROXIMITY_SENSOR = 7;//距离传感器
    public static final int HARDWARE_ID_G_SENSOR = 8;//重力传感器
    public static final int HARDWARE_ID_BATTERY_CHARGE = 9;//电池充电
    public static final int HARDWARE_ID_LCD = 10;//lcd 显示屏
    public static final int HARDWARE_ID_TOUCH_PANEL = 11;//触摸屏
    public static final int HARDWARE_ID_WLAN = 12;//wifi

    /**
     * Hardware ids run unbroken from 1 to 16, but only eleven of them have a HARDWARE_TEST_ITEM
     * name below; battery charge, WLAN, noise reduction, flashlight and GPS have none.
     */
    public static final int HARDWARE_ID_FINGER = 13;//指纹
    public static final int HARDWARE_ID_DE_NOISE = 14;//降噪
    public static final int HARDWARE_ID_FLASHLIGHT = 15;//闪光灯
    public static final int HARDWARE_ID_GPS = 16;//GPS

    //硬件诊断 测试结果
    public static final int HARDWARE_TEST_PASS = 1;//通过
    public static final int HARDWARE_TEST_FAIL = 2;//未通过
    public static final int HARDWARE_TEST_NOT_FINISH = 3;//未完成



    /**
     * The extra names are spelled onKeyTest and onKeyTestSeq, so senders and receivers must share
     * these fields rather than retype the text.
     */
    public static final String PARAM_IS_ONE_KEY_TEST = "onKeyTest";

    public static final String PARAM_ONE_KEY_TEST_SEQ = "onKeyTestSeq";
    public static final String PARAM_ONE_KEY_TEST_RESULT = "testResult";



    //硬件诊断项目名称
    public static final String HARDWARE_TEST_ITEM_SPEAKER = "喇叭检测";
    public static final String HARDWARE_TEST_ITEM_RECEIVER = "听筒检测";
    public static final String HARDWARE_TEST_ITEM_MIC = "话筒检测";
    public static final String HARDWARE_TEST_ITEM_VIBRATOR = "振动器检测";
    public static final String HARDWARE_TEST_ITEM_FORM_CAMERA = "前置摄像头检测";
    public static final String HARDWARE_TEST_ITEM_BACK_CAMERA = "后置摄像头检测";
    public static final String HARDWARE_TEST_ITEM_PROXIMITY = "距离感应器检测";
    public static final String HARDWARE_TEST_ITEM_G_SENSOR = "重力感应器检测";
    public static final String HARDWARE_TEST_ITEM_LCD = "显示屏检测";
    public static final String HARDWARE_TEST_ITEM_TOUCH_PANEL = "触摸屏检测";
    public static final String HARDWARE_TEST_ITEM_FINGER = "指纹检测";

    /**
     * These progress codes reuse 1 to 3 like the pass, fail and not-finished results above, but
     * they describe test progress rather than outcome, so the two sets are not interchangeable.
     */
    public static final int HARDWARE_TEST_STATUS_WAITING = 1;
    public static final int HARDWARE_TEST_STATUS_TESTING = 2;
    public static final int HARDWARE_TEST_STATUS_FINISHED = 3;



    public static final String IS_PASS_GAME = "isPassGame";

    public static final String PARAM_CHAT_IS_WORKING_TIME= "chat_is_working";
    public static final String PARAM_CHAT_QUEUE_ID= "queue_id";
    public static final String PARAM_CHAT_URL= "chat_url";


    public static final String PARAM_KEYWORD = "keyword";


    /**
     * Each network-use tag is a distinct string, so any one can serve as a key without clashing
     * with another, including the single-letter USE_NETWORK_THIS_TIME.
     */
    public static final String USE_NETWORK_ALL = "all";
    public static final String USE_NETWORK_ALL_FIRST = "all_first";
    public static final String USE_NETWORK_FW = "fw";
    public static final String USE_NETWORK_CHAT = "chat";
    public static final String USE_NETWORK_ANNOUNCE = "announce";
    public static final String USE_NETWORK_ACC = "acc";
    public static final String USE_NETWORK_BBS = "bbs";
    public static final String USE_NETWORK_MESSAGE = "msg";
    public static final String USE_NETWORK_GUIDE = "guide";
    public static final String USE_NETWORK_PUSH = "push";
    public static final String USE_NETWORK_THIS_TIME = "t";
    public static final String USE_NETWORK_STATION = "station";
    public static final String USE_NETWORK_VIDEO = "video";
    public static final String USE_NETWORK_FAQ = "faq";
    public static final String USE_NETWORK_WARRANTY = "warranty";
    public static final String USE_NETWORK_SP = "sp";

    public static final String MODEL_P2 = "LENOVO P2C72";
    
    /**
     * Holds nine 32-character uppercase hexadecimal strings. Unlike the constants above it is not
     * final, so it is read at run time rather than copied into calling classes.
     */
    public static String[] LENOVO_APP_MD5S = {"5ABDF9B649C2B8AC6026B88313C3C332",
    												"EBAA529685AAE3A1D299AC15F7710AEA",
    												"B4BDCC6C9886781D05FB601649D02801",
    												"B78A0EE7E80045B4F9A0C425703D0CA4",
    												"388CF508552BC50ED26A8715D33312BA",
    												"6B861FD954CE40EE4C560992DCCB35F0",
    												"49FF2FEA9A214DCC2F7EF229488B1A54",
    												"56B44C8B44C3A4064FE0667DC91E01AA",
    												"CEA942B20A36347B3BF793BFF50F737D"};
}
