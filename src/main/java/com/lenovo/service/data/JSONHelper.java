package com.lenovo.service.data;

/**
 * Holds only string constants: endpoint URLs, request parameter names, and JSON keys for the
 * service's responses. Most keys are one to three letters and reused across response types, so
 * what a key means depends on which response object it is read from. Keys and names must match the
 * server's field names exactly; JSON keys are case-sensitive.
 */
public class JSONHelper {
	private static final String TAG = "JSONHelper";

	public static final String JSON_KEY_ERROR = "error";
	public static final String JSON_KEY_DATA = "data";

	/**
	 * The generic ID key is "i", while the accessory hot list, video and tip sections use "id".
	 * Pick the key that belongs to the response being parsed.
	 */
	public static final String JSON_KEY_ID = "i";
	public static final String JSON_KEY_TITLE = "title";
	public static final String JSON_KEY_NAME = "n";
	public static final String JSON_KEY_TIME = "time";

	/**
	 * These three base addresses hold the same value but feed different URLs. SERVICE_ADDRESS and
	 * most endpoints derive from SERVER_ADDRESS, and URL_GET_REPAIR_SURVEY derives from
	 * SERVER_ADDRESS_MAIN. Changing one of the three moves only the URLs built from it.
	 */
	public static final String SERVER_ADDRESS = "http://app.service.example";
	public static final String SERVER_ADDRESS_HEAD =
			"http://app.service.example";
	public static final String SERVER_ADDRESS_MAIN =
			"http://app.service.example";

	/**
	 * Every URL built by concatenating constants is itself a compile-time constant, so Java
	 * inlines its value into each class that uses it. After changing a base address, recompile
	 * those classes too, or they keep the old URL.
	 */
	public static final String SERVICE_ADDRESS = SERVER_ADDRESS + "/Service2.asmx";

	public static final String APK_FILE_URL_PREFIX = SERVER_ADDRESS + "/apk/";

	public static final String URL_GET_APP_INFO = SERVICE_ADDRESS + "/GetAppInfo";

	public static final String URL_GET_GUIDE_LIST = SERVICE_ADDRESS
			+ "/GetGuideList2";

	public static final String URL_GET_GUIDE_CONTENT = SERVICE_ADDRESS
			+ "/GetGuideContent2";

	public static final String URL_GET_SEARCH_QUESTION = SERVICE_ADDRESS
			+ "/SearchQuestions";

	public static final String URL_GET_HOT_FAQ = SERVICE_ADDRESS
			+ "/GetHotFAQJSON";

	public static final String URL_GET_FAQ = SERVICE_ADDRESS
			+ "/GetFAQJSON";

	public static final String URL_GET_FAQ_BY_ID = SERVICE_ADDRESS
			+ "/GetFAQJSONById";

	public static final String URL_GET_FAQ_KEYWORD = SERVICE_ADDRESS
			+ "/GetFAQKeywordJSON";

	public static final String URL_GET_FORUM = SERVICE_ADDRESS
			+ "/GetModelForum";

	public static final String URL_GET_APK_VERSION = SERVICE_ADDRESS
			+ "/GetApkVersionJSONByModel";

	public static final String URL_GET_ANNOUNCE_LIST = SERVICE_ADDRESS
			+ "/GetAnnounceListJSONByModel";

	public static final String URL_GET_ANNOUNCE_LIST_BY_ID = SERVICE_ADDRESS
			+ "/GetAnnounceListJSONById";

	public static final String URL_GET_ANNOUNCE_BY_ID = SERVICE_ADDRESS
			+ "/GetAnnounceJSON";

	public static final String URL_ADD_APP_INFO = SERVICE_ADDRESS
			+ "/AddAppInfo";

	public static final String URL_GET_FIRMWARE_VERSION = SERVICE_ADDRESS
			+ "/GetFirmwareVersionJSON";
	public static final String URL_GET_FIRMWARE_VERSION_FOR_SOFTWARE_TEST = SERVICE_ADDRESS
			+ "/GetFirmwareVersionJSONForSoftwareTest";

	public static final String URL_GET_NEW_ACC_LIST = SERVICE_ADDRESS
			+ "/GetAccListJSON";
	public static final String URL_GET_NEW_ACC_LIST_BY_ID = SERVICE_ADDRESS
			+ "/GetAccListJSONByID";
	public static final String URL_GET_RELATED_ANNOUNCE_LIST = SERVICE_ADDRESS
			+ "/GetRelatedAnnounceList";

	/**
	 * Built from SERVER_ADDRESS_MAIN with its own "/Service2.asmx" path, not from SERVICE_ADDRESS.
	 * A change to SERVICE_ADDRESS's path does not reach this URL.
	 */
	public static final String URL_GET_REPAIR_SURVEY = SERVER_ADDRESS_MAIN
			+ "/Service2.asmx/GetRepairSurvey";

	public static final String URL_GET_NEW_ANNOUNCE_NUMBER = SERVICE_ADDRESS
			+ "/GetNewAnnounceNumberByModel";
	public static final String URL_GET_ANNOUNCE_LIST_BY_TYPE = SERVICE_ADDRESS
			+ "/GetAnnounceListByType";

	/**
	 * Uses SERVER_ADDRESS plus a literal "/Service2.asmx", not SERVICE_ADDRESS. It must be edited
	 * separately if the service path changes.
	 */
	public static final String URL_GET_SERVICE_POLICY_BY_MODEL = SERVER_ADDRESS
			+ "/Service2.asmx/GetServicePolicyJSONByModel";

	// 机型秀相关
	public static final String URL_GET_ACC_TYPE = SERVICE_ADDRESS
			+ "/GetAccTypeListJSON";
	public static final String URL_GET_ACC_HOT = SERVICE_ADDRESS
			+ "/GetAccHotListJSON2";
	public static final String URL_GET_ACC_CHANNEL = SERVICE_ADDRESS
			+ "/GetAccChannelList";

	/**
	 * A separate endpoint from URL_GET_ACC_HOT, which ends in "GetAccHotListJSON2". Only the
	 * "ForTest" suffix tells them apart.
	 */
	public static final String URL_GET_ACC_HOT_TEST = SERVICE_ADDRESS
			+ "/GetAccHotListJSON2ForTest";

	public static final String URL_GET_ACC_SHOP = SERVICE_ADDRESS
			+ "/GetAccShopList";

	public static final String URL_GET_ALL_RECOMMEND_APP_LIST = SERVICE_ADDRESS
			+ "/GetAllRecommendAppList";
	public static final String URL_GET_RECOMMEND_APP_LIST = SERVICE_ADDRESS
			+ "/GetRecommendAppList";

	public static final String URL_GET_RECOMMEND_APP_CONTENT = SERVICE_ADDRESS
			+ "/GetRecommendAppContent";

	public static final String URL_GET_RECOMMEND_APP_LIST_BY_ID = SERVICE_ADDRESS
			+ "/GetRecommendAppListByID";

	public static final String URL_GET_EVALUATION_LIST = SERVICE_ADDRESS
			+ "/GetEvaluationList";
	public static final String URL_GET_AD_CONTENT = SERVICE_ADDRESS
			+ "/GetAdContent";
	public static final String URL_GET_AD_LIST_BY_MODEL = SERVICE_ADDRESS
			+ "/GetAdList";

	public static final String URL_GET_ACC_ARTICLE_LIST = SERVICE_ADDRESS
			+ "/GetAccArticleList";
	public static final String URL_GET_ACC_ARTICLE_LIST_BY_ID = SERVICE_ADDRESS
			+ "/GetAccArticleListByIds";

	public static final String URL_GET_ACC_ARTICLE = SERVICE_ADDRESS
			+ "/GetAccArticle";

	public static final String URL_COMMENT_VIDEO = SERVICE_ADDRESS
			+ "/CommentVideo";

	public static final String URL_GET_CHAT_QUEUE_LIST = SERVICE_ADDRESS
			+ "/GetChatQueueListByModel";

	public static final String URL_GET_CHAT_MSG_QUEUE = SERVICE_ADDRESS
			+ "/GetChatMsgQueueListByModel";

	/**
	 * Points at a different host, so none of the base address constants above affect it.
	 */
	public static final String URL_GET_ADDRESS_BY_IP = "http://webservice.webxml.com.cn/WebServices/IpAddressSearchWebService.asmx/getGeoIPContext";

	public static final String URL_GET_PUSH_LIST = SERVICE_ADDRESS
			+ "/GetPushList";

	/**
	 * GetPushListV3 and GetPushList are distinct endpoints. Both constants exist, and the same
	 * holds for the two push content URLs below.
	 */
	public static final String URL_GET_PUSH_LIST3 = SERVICE_ADDRESS
			+ "/GetPushListV3";

	public static final String URL_GET_PUSH_CONTENT3 = SERVICE_ADDRESS
			+ "/GetPushContentV3";

	public static final String URL_GET_PUSH_CONTENT = SERVICE_ADDRESS
			+ "/GetPushContent";

	public static final String URL_GET_LEFEN_FULI_LIST = SERVICE_ADDRESS
			+ "/GetLefenFuliList";

	public static final String URL_GET_MORE_FULI_PUSH_LIST = SERVICE_ADDRESS
			+ "/GetMoreLefenFuliList";

	public static final String URL_GET_CLASS_PUSH_LIST = SERVICE_ADDRESS
			+ "/GetLefenClassList";

	public static final String URL_GET_MORE_CLASS_PUSH_LIST = SERVICE_ADDRESS
			+ "/GetMoreLefenClassList";

	// //////////////////////////////////////////////////////////////////////////////////////////////////////////

	/**
	 * 常用类型的KEY
	 */
	public static final String JSON_KEY_CONTENT = "content";
	public static final String JSON_KEY_FORUM_ID = "fi";
	public static final String JSON_KEY_FORUM_NAME = "fn";
	public static final String JSON_KEY_TOTAL_COUNT = "totalCount";


	// //////////////////////////////////////////////////////////////////////////////////////////////////////////

	/**
	 * getAppInfo
	 */
	public static final String JSON_KEY_VERSION_CODE = "vc";
	/**
	 * "vn" is also JSON_KEY_APK_VERSION_NAME. The version code keys differ, though: "vc" here and
	 * "c" in the APK version section.
	 */
	public static final String JSON_KEY_VERSION_NAME = "vn";
	public static final String JSON_KEY_IS_SYS = "s";
	public static final String JSON_KEY_IS_BOOT = "b";
	public static final String JSON_KEY_PACKAGE_NAME = "p";
	public static final String JSON_KEY_APP_NAME = "a";

	public static final String SERVICE_PARAM_IMEI = "imei";
	public static final String SERVICE_PARAM_IMSI = "imsi";
	public static final String SERVICE_PARAM_PACKAGE_NAME = "packageName";
	public static final String SERVICE_PARAM_APP_NAME = "appName";
	public static final String SERVICE_PARAM_VERSION_NAME = "versionName";
	public static final String SERVICE_PARAM_VERSION_CODE = "versionCode";
	public static final String SERVICE_PARAM_NEW_ANNOUNCE_MODEL = "model";
	public static final String SERVICE_PARAM_NEW_ANNOUNCE_ID = "readID";

	/**
	 * Upper-case "MN", unlike the lower-case keys around it. The case must be kept for the lookup
	 * to match.
	 */
	public static final String JSON_KEY_ACC_MANU = "MN";
	public static final String JSON_KEY_PRODUCT_LINE = "pl";

	// //////////////////////////////////////////////////////////////////////////////////////////////////////
	/**
	 * 获取更新地址
	 */
	public static final String SERVICE_PARAM_APK_VERSION_MODEL = "model";
	/**
	 * "c" stands for version code only in the APK version response. Elsewhere "c" means content or
	 * city, for example JSON_KEY_ANNOUNCE_CONTENT and JSON_KEY_STATION_CITY.
	 */
	public static final String JSON_KEY_APK_VERSION_CODE = "c";
	public static final String JSON_KEY_APK_VERSION_NAME = "vn";
	public static final String JSON_KEY_APK_FILE_SIZE = "fs";
	public static final String JSON_KEY_APK_VERSION_REMARK = "r";

	// //////////////////////////////////////////////////////////////////////////////////////////////////////

	/**
	 * 获取新公告参数
	 */
	public static final String SERVICE_PARAM_ANNOUNCE_LIST_MODEL = "model";
	public static final String SERVICE_PARAM_ANNOUNCE_LIST_TYPE = "type";
	public static final String SERVICE_PARAM_PHONE_NUMBER = "phoneNumber";

	public static final String JSON_KEY_ANNOUNCE_TITLE = "tt";
	public static final String JSON_KEY_ANNOUNCE_CONTENT = "c";
	public static final String JSON_KEY_ANNOUNCE_TIME = "tm";
	public static final String JSON_KEY_ANNOUNCE_TYPE = "ty";

	public static final String JSON_KEY_ANNOUNCE_OTA = "ota";

	// //////////////////////////////////////////////////////////////////////////////////////////////////////
	/**
	 * 获取维修网点参数
	 */
	public static final String SERVICE_PARAM_STATION_PROVINCE = "province";
	public static final String SERVICE_PARAM_STATION_CITY = "city";
	public static final String SERVICE_PARAM_STATION_NAME = "name";
	public static final String SERVICE_PARAM_STATION_ADDRESS = "address";

	/**
	 * "p", "c" and "a" repeat keys from the getAppInfo section with other meanings (package name,
	 * app name). These values apply only to station objects.
	 */
	public static final String JSON_KEY_STATION_PROVINCE = "p";
	public static final String JSON_KEY_STATION_CITY = "c";
	public static final String JSON_KEY_STATION_TEL = "t";
	public static final String JSON_KEY_STATION_ADDRESS = "a";
	public static final String JSON_KEY_STATION_LATITUDE = "la"; // 纬度
	public static final String JSON_KEY_STATION_LONGTITUDE = "lo"; // 经度
	public static final String JSON_KEY_STATION_BD_LATITUDE = "bla"; // 百度坐标
																		// 纬度
	public static final String JSON_KEY_STATION_BD_LONGTITUDE = "blo"; // 百度坐标
																			// 经度
	public static final String JSON_KEY_STATION_LEVEL = "l"; // 服务网点级别
	public static final String JSON_KEY_STATION_RECOMMEND = "rc"; // 是否是推荐维修商
	public static final String JSON_KEY_STATION_WORKING_TIME = "wt"; // 工作时间
	// //////////////////////////////////////////////////////////////////////////////////////////////////////

	/**
	 * 获取服务条款
	 */
	public static final String SERVICE_PARAM_SERVICE_POLICY_PHONEMODEL = "phoneModel";

	public static final String JSON_KEY_SERVICE_POLICY_TITLE = "t";
	public static final String JSON_KEY_SERVICE_POLICY_CONTENT = "c";
	public static final String JSON_KEY_SERVICE_POLICY_REMARK = "r";
	// //////////////////////////////////////////////////////////////////////////////////////////////////////

	/**
	 * 固件版本
	 */
	public static final String SERVICE_PARAM_TYPE = "type";
	public static final String SERVICE_PARAM_MODEL = "model";
	public static final String SERVICE_PARAM_ID = "id";
	public static final String SERVICE_PARAM_IDS = "ids";
	public static final String SERVICE_PARAM_FIRMWARE_VERSION = "version";

	public static final String JSON_KEY_FV_DESCRIPTION = "d";
	public static final String JSON_KEY_FV_RELEASE_DATE = "dt";
	public static final String JSON_KEY_FV_MODEL = "m";
	public static final String JSON_KEY_FV_VERSION = "v";
	// //////////////////////////////////////////////////////////////////////////////////////////////////////
	/**
	 * 常见问题
	 */
	public static final String SERVICE_PARAM_FAQ_KEYWORD = "keyword";
	/**
	 * Same value as SERVICE_PARAM_FAQ_KEYWORD. Both requests send the search text under "keyword".
	 */
	public static final String SERVICE_PARAM_SEARCH_QUESTIONS = "keyword";
	public static final String SERVICE_PARAM_FAQ_PHONEMODEL = "phoneModel";

	public static final String JSON_KEY_FAQ_TITLE = "t";
	public static final String JSON_KEY_FAQ_CONTENT = "c";
	public static final String JSON_KEY_FAQ_KEYWORD = "k";
	public static final String JSON_KEY_FAQ_TYPE = "ty";

	// ///////////////////////////////////////////////////////////////////////////////////////////////////////////

	/**
	 * 用户反馈短信
	 */
	public static final String SERVICE_PARAM_SMS_ID = "smsId";
	public static final String SERVICE_PARAM_MSG_ID = "msgId";
	public static final String SERVICE_PARAM_MSG_PHONE = "phone";
	public static final String SERVICE_PARAM_MSG_TITLE = "title";
	public static final String SERVICE_PARAM_MSG_CONTENT = "content";
	public static final String SERVICE_PARAM_MSG_EMAIL = "email";
	public static final String SERVICE_PARAM_MSG_NAME = "name";

	/**
	 * Same key as JSON_KEY_ID and JSON_KEY_ACC_CHANNEL_ID. Its meaning comes from the add response
	 * it is read from.
	 */
	public static final String JSON_KEY_ADD_RESULT = "i";
	// //////////////////////////////////////////////////////////////////////////////////////////////////////////

	/**
	 * 推荐机型应用
	 */
	private static final String SERVICE_PARAM_RECOMMEND_APP_MODEL = "model";
	/**
	 * These recommend-app parameter names are private, so code outside this class cannot reference
	 * them. They would have to be made public before another class could use them.
	 */
	private static final String SERVICE_PARAM_RECOMMEND_APP_TYPE = "type";
	private static final String SERVICE_PARAM_RECOMMEND_APP_ID = "ids";
	// //////////////////////////////////////////////////////////////////////////////////////////////////////////

	/**
	 * 广告位
	 */
	public static final String JSON_KEY_AD_CONTENT = "c";
	public static final String JSON_KEY_AD_EXPIRE_TIME = "et";
	public static final String JSON_KEY_AD_IMAGE = "im";
	public static final String JSON_KEY_AD_TIME = "tm";
	public static final String JSON_KEY_AD_TITLE = "tt";
	public static final String JSON_KEY_AD_TYPE = "ty";
	public static final String JSON_KEY_AD_URL = "u";

	// //////////////////////////////////////////////////////////////////////////////////////////////////////////

	/**
	 * 机型秀相关
	 */
	public static final String SERVICE_PARAM_ACCESSORY_MODEL = "model";
	public static final String SERVICE_PARAM_ACC_TYPE = "type";
	public static final String SERVICE_PARAM_SERVICE_ACC_PHONEMODEL = "phoneModel";
	public static final String JSON_KEY_ACC_STYLE = "s";
	public static final String JSON_KEY_ACC_BIG_IMAGE = "bi";

	public static final String JSON_KEY_ACC_IMAGE = "img";
	public static final String JSON_KEY_ACC_HOT_ID = "id";
	public static final String JSON_KEY_ACC_HOT_TYPE = "type";
	public static final String JSON_KEY_ACC_HOT_DES = "des";
	public static final String JSON_KEY_ACC_HOT_TITLE = "title";
	public static final String JSON_KEY_ACC_HOT_PIC = "pic";

	public static final String JSON_KEY_ACC_HOT_URL = "url";
	public static final String JSON_KEY_ACC_ADVANTAGE = "ad";
	public static final String JSON_KEY_ACC_CHANNEL_CITY = "c";
	public static final String SERVICE_PARAM_ACC_CHANNEL_CITY = "city";
	public static final String SERVICE_PARAM_ACC_CHANNEL_PROVINCE = "province";

	public static final String JSON_KEY_ACC_CHANNEL_ID = "i";
	public static final String JSON_KEY_ACC_CHANNEL_PROVINCE = "p";
	public static final String JSON_KEY_ACC_CHANNEL_ADDRESS = "a";
	public static final String JSON_KEY_ACC_CHANNEL_PHONE_1 = "p1";
	public static final String JSON_KEY_ACC_CHANNEL_PHONE_2 = "p2";
	/**
	 * The coordinate keys "la", "lo", "bla" and "blo" are the same strings as the station latitude
	 * and longitude keys. Parsing code for either kind of object can read the same fields.
	 */
	public static final String JSON_KEY_ACC_CHANNEL_LATITUDE = "la";
	public static final String JSON_KEY_ACC_CHANNEL_LONGITUDE = "lo";
	public static final String JSON_KEY_ACC_CHANNEL_BDLATITUDE = "bla";
	public static final String JSON_KEY_ACC_CHANNEL_BDLONGITUDE = "blo";

	public static final String JSON_KEY_ACC_TARGET_CUSTOMER = "tc";
	public static final String JSON_KEY_ACC_MAINTAIN = "mtn";

	public static final String JSON_KEY_ACC_MATERIAL = "mt";
	public static final String JSON_KEY_ACC_MODEL = "m";
	public static final String JSON_KEY_ACC_BRAND = "b";
	public static final String JSON_KEY_ACC_MARKET = "mk";

	/**
	 * "mt" is also JSON_KEY_ACC_MATERIAL. One JSON object cannot carry both fields, so each key
	 * only makes sense in the response that uses it.
	 */
	public static final String JSON_KEY_ACC_IS_MATCH = "mt";
	public static final String JSON_KEY_ACC_DESCRIPTION = "d";
	public static final String JSON_KEY_ACC_PRICE = "pr";
	public static final String JSON_KEY_ACC_PROMOTE_PRICE = "pp";
	public static final String JSON_KEY_ACC_LINK = "l";
	public static final String JSON_KEY_ACC_IS_OUT_LINK = "o";

	/**
	 * "p" also serves as the station and channel province key and the package name key.
	 */
	public static final String JSON_KEY_ACC_PARAM = "p";

	public static final String JSON_KEY_ACC_ARTICLE_ID = "i";
	public static final String JSON_KEY_ACC_ARTICLE_TITLE = "tt";
	public static final String JSON_KEY_ACC_ARTICLE_ADD_TIME = "tm";
	public static final String JSON_KEY_ACC_ARTICLE_CONTENT = "c";

	public static final String JSON_KEY_ACC_SHOP_LOGO = "l";
	public static final String JSON_KEY_ACC_SHOP_URL = "u";

	// //////////////////////////////////////////////////////////////////////////////////////////////////////////

	/**
	 * 机型秀文章相关
	 */
	public static final String JSON_KEY_ACC_ARTICLE_TYPE = "ty";

	// //////////////////////////////////////////////////////////////////////////////////////////////////////////

	/**
	 * Kavi视频播放
	 */
	public static final String JSON_KEY_VIDEO_ID = "id";
	public static final String JSON_KEY_VIDEO_TITLE = "title";
	public static final String JSON_KEY_VIDEO_URL = "url";
	public static final String JSON_KEY_VIDEO_IMAGE = "image";
	public static final String JSON_KEY_VIDEO_INTRO = "intro";
	public static final String JSON_KEY_VIDEO_SRC_TYPE = "type";
	public static final String SERVICE_PARAM_VIDEO_ID = "videoId";
	public static final String SERVICE_PARAM_VIDEO_IS_HELPFUL = "isHelpful";

	// //////////////////////////////////////////////////////////////////////////////////////////////////////////

	/**
	 * 测试报告
	 */
	public static final String JSON_KEY_TEST_ITEM = "t";
	public static final String JSON_KEY_TEST_TYPE = "ty";
	public static final String JSON_KEY_TEST_TIME = "tm";
	public static final String JSON_KEY_TEST_RESULT = "r";

	public static final String SERVICE_PARAM_TEST_ITEM = "testItem";
	public static final String SERVICE_PARAM_TEST_TYPE = "testType";
	public static final String SERVICE_PARAM_TEST_TIME = "testTime";
	public static final String SERVICE_PARAM_TEST_RESULT = "testResult";
	public static final String SERVICE_PARAM_IS_SYS = "isSys";
	public static final String SERVICE_PARAM_IS_BOOT = "isBoot";
	public static final String SERVICE_PARAM_IS_COUNT_BY_UMENG = "isCountByUmeng";

	// //////////////////////////////////////////////////////////////////////////////////////////////////////////

	/**
	 * 服务网点推荐
	 */
	public static final String JSON_KEY_TIP_TITLE = "title";
	public static final String JSON_KEY_TIP_ID = "id";
	public static final String JSON_KEY_TIP_SMALL_PIC = "spic";
	public static final String JSON_KEY_TIP_BIG_PIC = "bpic";
	// //////////////////////////////////////////////////////////////////////////////////////////////////////////

	public static final String SERVICE_PARAM_CHAT_QUEUE_MODEL = "model";
	public static final String SERVICE_PARAM_CHAT_QUEUE_IMEI = "imei";
	public static final String JSON_KEY_CHAT_QUEUE_ID = "i";
	public static final String JSON_KEY_CHAT_QUEUE_IS_OPEN = "o";
	public static final String JSON_KEY_CHAT_QUEUE_NOT_WORKING_MSG = "ws";
	public static final String JSON_KEY_CHAT_QUEUE_IS_WORKING_TIME = "w";
	public static final String JSON_KEY_CHAT_QUEUE_CLOSE_MSG = "r";
	
	public static final String JSON_KEY_CHAT_SWITCH_IS_OPEN = "o";
	public static final String JSON_KEY_CHAT_SWITCH_URL = "u";
	public static final String JSON_KEY_CHAT_SWITCH_MSG = "m";
	
	public static final String SERVICE_PARAM_CHAT_SWITCH_MODEL = "model";
	
	public static final String JSON_KEY_CHAT_MSG_QUEUE_ID = "queueId";

	// //////////////////////////////////////////////////////////////////////////////////////////////////////////

	/**
	 * 推送
	 */

	private static final String JSON_KEY_PUSH_LINK = "link";
	/**
	 * The push response keys here are private and visible only inside this class. The notification
	 * keys below repeat the same strings ("title", "type", "contentType", "link"), so both sets
	 * read identical fields.
	 */
	private static final String JSON_KEY_PUSH_FID = "fid";
	private static final String JSON_KEY_PUSH_PIC = "pic";
	private static final String JSON_KEY_PUSH_TIME = "pushTime";
	private static final String JSON_KEY_PUSH_STATUS = "status";
	private static final String JSON_KEY_PUSH_ID = "id";
	/**
	 * Same string as JSON_KEY_PUSH_STATUS. One names the request parameter and the other the
	 * response field.
	 */
	private static final String SERVICE_PARAM_STATUS = "status";
	private static final String JSON_KEY_PUSH_TYPE = "type";
	private static final String JSON_KEY_PUSH_CONTENTTYPE = "contentType";
	/**
	 * Unlike the push response keys above, these push request parameters are public and can be
	 * used from other classes.
	 */
	public static final String SERVICE_PARAM_PUSH_EXPIRE = "expire";
	public static final String SERVICE_PARAM_PUSH_TICKET = "ticket";
	public static final String SERVICE_PARAM_PUSH_VERSIONCODE = "versionCode";
	private static final String JSON_KEY_PUSH_NOTIFICATION_TITLE = "title";
	private static final String JSON_KEY_PUSH_NOTIFICATION_TYPE = "type";
	private static final String JSON_KEY_PUSH_NOTIFICATION_CONTENTTYPE = "contentType";
	private static final String JSON_KEY_PUSH_NOTIFICATION_LINK = "link";

}
