/*
 * Posts form-encoded name/value pairs to web service endpoints and turns the replies into model
 * objects. getData sends the POST, takes the single text node of the XML reply and restores
 * placeholder characters. Most other methods then map known failure texts to
 * SocketNotConnectException or AbortRequestException and parse a JSON object whose "data" value
 * holds an array of records. JSONException is mostly logged, which leaves null, an empty model or
 * a partly filled one. The request field lets abortRequest cancel the call in flight, and prefs is
 * reloaded by the methods that read or write read-state preferences.
 */
package com.lenovo.service.data;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;
import com.lenovo.service.exception.AbortRequestException;
import com.lenovo.service.exception.SocketNotConnectException;
import com.lenovo.service.model.ModelTestRecord;
import com.lenovo.service.model.ModelFAQ;
import com.lenovo.service.model.ModelFAQResult;
import com.lenovo.service.model.ModelFAQSearchResult;
import com.lenovo.service.model.ModelNational;
import com.lenovo.service.model.ModelStation;
import java.io.DataInputStream;
import java.util.ArrayList;
import java.util.List;
import javax.xml.parsers.DocumentBuilderFactory;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXParseException;
import com.lenovo.service.model.ModelAccHot;
import com.lenovo.service.model.ModelAccType;
import com.lenovo.service.model.ModelAnnounce;
import com.lenovo.service.model.ModelAnnounceList;
import com.lenovo.service.model.ModelApkVersion;
import com.lenovo.service.model.ModelFirmwareVersion;
import com.lenovo.service.model.ModelServicePolicy;
import com.lenovo.service.model.ModelAccArticle;
import com.lenovo.service.model.ModelAccArticleList;
import com.lenovo.service.model.ModelAccChannel;
import com.lenovo.service.model.ModelAccInfo;
import com.lenovo.service.model.ModelAccList;
import com.lenovo.service.model.ModelChatQueue;
import android.preference.PreferenceManager;
import com.lenovo.service.model.ModelAccShop;
import com.lenovo.service.model.ModelAccessory;
import com.lenovo.service.model.ModelAccessoryList;
import com.lenovo.service.model.ModelForum;
import com.lenovo.service.model.ModelGuide;
import com.lenovo.service.model.ModelGuidePic;
import com.lenovo.service.model.ModelVideo;
import com.lenovo.service.model.ModelVideoList;
import com.lenovo.service.model.ModelLFBenefitCard;
import com.lenovo.service.model.ModelLFBenefitItem;
import com.lenovo.service.model.ModelLeFenBenefitPush;
import com.lenovo.service.model.ModelPushInfo;
import com.lenovo.service.model.ModelPushInfoList;
import com.lenovo.service.model.ModelEvaluation;
import com.lenovo.service.model.ModelRecommendApp;
import com.lenovo.service.model.ModelRecommendAppList;
import com.lenovo.service.model.ModelTip;
import com.lenovo.service.model.ModelTipList;
import com.lenovo.service.model.ModelAd;
import com.lenovo.service.model.ModelAward;
import com.lenovo.service.model.ModelChargePrice;
import com.lenovo.service.model.ModelHomePageData;
import com.lenovo.service.model.ModelHomePageData3;
import com.lenovo.service.model.ModelLeMei;
import com.lenovo.service.model.ModelWXPay;

/**
 * Instances carry state: the last request and a preferences handle. abortRequest only reaches a
 * request that was started through the same instance.
 */
public class JSONHelper {
	private static final String TAG = "JSONHelper";

	/**
	 * Top-level reply keys. When "error" is present and non-empty, getChatQueue reads it as the
	 * closing message and getActivateMsg appends it to its text; both methods use the literal
	 * rather than this constant. "data" holds the record array.
	 */
	public static final String JSON_KEY_ERROR = "error";
	public static final String JSON_KEY_DATA = "data";

	/**
	 * Short record keys. parseAccessory uses JSON_KEY_ID and JSON_KEY_NAME for an accessory's id
	 * ("i") and name ("n"). getAccessoryList also uses JSON_KEY_NAME to decide whether a row
	 * counts toward currentSize.
	 */
	public static final String JSON_KEY_ID = "i";
	public static final String JSON_KEY_TITLE = "title";
	public static final String JSON_KEY_NAME = "n";
	public static final String JSON_KEY_TIME = "time";

	/**
	 * Base address for SERVICE_ADDRESS and APK_FILE_URL_PREFIX. SERVER_ADDRESS_HEAD and
	 * SERVER_ADDRESS_MAIN hold the same value in this class, so URLs built from either one end up
	 * on the same host.
	 */
	public static final String SERVER_ADDRESS = "http://app.service.example";
	public static final String SERVER_ADDRESS_HEAD =
			"http://app.service.example";
	public static final String SERVER_ADDRESS_MAIN =
			"http://app.service.example";

	/**
	 * The URL constants below that start from SERVICE_ADDRESS append a web method path. For
	 * example, URL_GET_APP_INFO is SERVICE_ADDRESS followed by "/GetAppInfo".
	 */
	public static final String SERVICE_ADDRESS = SERVER_ADDRESS + "/Service2.asmx";

	/**
	 * A file name appended to this prefix gives a download link. getApkVersion and getHomePageData
	 * build their links the same way from literal prefixes plus the "n" or "fileName" value of a
	 * reply.
	 */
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
	/**
	 * getFirmwareVersion posts here when its isForSoftwareTest argument is true, and to the
	 * regular firmware endpoint otherwise.
	 */
	public static final String URL_GET_FIRMWARE_VERSION_FOR_SOFTWARE_TEST = SERVICE_ADDRESS
			+ "/GetFirmwareVersionJSONForSoftwareTest";

	/**
	 * getAccessoryList posts here with type "0". getNewAccList posts to a literal address with the
	 * same method path and sends the caller's type.
	 */
	public static final String URL_GET_NEW_ACC_LIST = SERVICE_ADDRESS
			+ "/GetAccListJSON";
	/**
	 * getAccessoryByIds posts here. The reply must carry totalCount > 0 before any row is read.
	 */
	public static final String URL_GET_NEW_ACC_LIST_BY_ID = SERVICE_ADDRESS
			+ "/GetAccListJSONByID";
	/**
	 * getAccessory posts here and parses the first record as a detail record, which reads the
	 * extra fields.
	 */
	public static final String URL_GET_ACC_INFO = SERVICE_ADDRESS
			+ "/GetAccJSON";
	public static final String URL_GET_RELATED_ANNOUNCE_LIST = SERVICE_ADDRESS
			+ "/GetRelatedAnnounceList";

	/**
	 * Built from SERVER_ADDRESS_MAIN with the full "/Service2.asmx/..." path. This gives the same
	 * shape as URLs built on SERVICE_ADDRESS.
	 */
	public static final String URL_GET_REPAIR_SURVEY = SERVER_ADDRESS_MAIN
			+ "/Service2.asmx/GetRepairSurvey";

	public static final String URL_GET_NEW_ANNOUNCE_NUMBER = SERVICE_ADDRESS
			+ "/GetNewAnnounceNumberByModel";
	public static final String URL_GET_ANNOUNCE_LIST_BY_TYPE = SERVICE_ADDRESS
			+ "/GetAnnounceListByType";

	/**
	 * Built from SERVER_ADDRESS plus the full service path, so it equals SERVICE_ADDRESS plus
	 * "/GetServicePolicyJSONByModel".
	 */
	public static final String URL_GET_SERVICE_POLICY_BY_MODEL = SERVER_ADDRESS
			+ "/Service2.asmx/GetServicePolicyJSONByModel";

	// 机型秀相关
	public static final String URL_GET_ACC_TYPE = SERVICE_ADDRESS
			+ "/GetAccTypeListJSON";
	/**
	 * The "2" suffix in the method path matches the literal endpoint that getAccHotList posts to.
	 */
	public static final String URL_GET_ACC_HOT = SERVICE_ADDRESS
			+ "/GetAccHotListJSON2";
	public static final String URL_GET_ACC_CHANNEL = SERVICE_ADDRESS
			+ "/GetAccChannelList";

	/**
	 * Test variant of the hot list endpoint. getAccHotListJSON2ForTest parses its reply exactly
	 * like the regular list.
	 */
	public static final String URL_GET_ACC_HOT_TEST = SERVICE_ADDRESS
			+ "/GetAccHotListJSON2ForTest";

	public static final String URL_GET_ACC_SHOP = SERVICE_ADDRESS
			+ "/GetAccShopList";

	/**
	 * GetAllRecommendAppList is served by getRecommendAppList(Context, int) with paging counters.
	 * GetRecommendAppList is served by the single-argument overload, which returns a plain list.
	 */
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
	 * Lookup endpoint outside SERVER_ADDRESS. getAddressByIP posts to the same address given as a
	 * literal and reads an XML list of string elements instead of JSON.
	 */
	public static final String URL_GET_ADDRESS_BY_IP = "http://webservice.webxml.com.cn/WebServices/IpAddressSearchWebService.asmx/getGeoIPContext";

	public static final String URL_GET_PUSH_LIST = SERVICE_ADDRESS
			+ "/GetPushList";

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
	/**
	 * Forum id and name keys, read by getForum. There "fi" is text that is converted with
	 * Long.parseLong, so it must hold only digits.
	 */
	public static final String JSON_KEY_FORUM_ID = "fi";
	public static final String JSON_KEY_FORUM_NAME = "fn";
	/**
	 * Server-side record count. Some methods only parse "data" when totalCount > 0, and then a
	 * reply without totalCount throws JSONException. Other methods test "data" directly and treat
	 * totalCount as optional.
	 */
	public static final String JSON_KEY_TOTAL_COUNT = "totalCount";


	// //////////////////////////////////////////////////////////////////////////////////////////////////////////

	/**
	 * getAppInfo
	 */
	public static final String JSON_KEY_VERSION_CODE = "vc";
	/**
	 * "vn" is also the value of JSON_KEY_APK_VERSION_NAME. The same key name is reused for
	 * different record types.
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
	/**
	 * Parameter names for the new-announcement query, a phone model and the last read announcement
	 * id.
	 */
	public static final String SERVICE_PARAM_NEW_ANNOUNCE_MODEL = "model";
	public static final String SERVICE_PARAM_NEW_ANNOUNCE_ID = "readID";

	/**
	 * Manufacturer and product line keys. parseAccessory reads "MN" only for detail records, and
	 * getForum reads "pl".
	 */
	public static final String JSON_KEY_ACC_MANU = "MN";
	public static final String JSON_KEY_PRODUCT_LINE = "pl";

	// //////////////////////////////////////////////////////////////////////////////////////////////////////
	/**
	 * 获取更新地址
	 */
	public static final String SERVICE_PARAM_APK_VERSION_MODEL = "model";
	/**
	 * In an APK version record "c" is the integer version code, read with getInt. In announcements
	 * and several other records the same key "c" is text content.
	 */
	public static final String JSON_KEY_APK_VERSION_CODE = "c";
	public static final String JSON_KEY_APK_VERSION_NAME = "vn";
	/**
	 * File size is kept as text, not as a number.
	 */
	public static final String JSON_KEY_APK_FILE_SIZE = "fs";
	public static final String JSON_KEY_APK_VERSION_REMARK = "r";

	// //////////////////////////////////////////////////////////////////////////////////////////////////////

	/**
	 * 获取新公告参数
	 */
	public static final String SERVICE_PARAM_ANNOUNCE_LIST_MODEL = "model";
	public static final String SERVICE_PARAM_ANNOUNCE_LIST_TYPE = "type";
	public static final String SERVICE_PARAM_PHONE_NUMBER = "phoneNumber";

	/**
	 * Announcement record keys, matching the literals in the announcement methods. getAnnounce
	 * alone reads "c" for the body and "ota".
	 */
	public static final String JSON_KEY_ANNOUNCE_TITLE = "tt";
	public static final String JSON_KEY_ANNOUNCE_CONTENT = "c";
	public static final String JSON_KEY_ANNOUNCE_TIME = "tm";
	public static final String JSON_KEY_ANNOUNCE_TYPE = "ty";

	/**
	 * getAnnounce treats an integer 1 as OTA supported. Any other value, or a missing key, means
	 * not supported.
	 */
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
	 * Station record keys, read by getStationInfo and getPromotionStationInfo. Both coordinate
	 * pairs are kept as text.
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
	/**
	 * Read with getInt. A value of 1 sets recommend to true and any other number sets it to false.
	 */
	public static final String JSON_KEY_STATION_RECOMMEND = "rc"; // 是否是推荐维修商
	public static final String JSON_KEY_STATION_WORKING_TIME = "wt"; // 工作时间
	// //////////////////////////////////////////////////////////////////////////////////////////////////////

	/**
	 * 获取服务条款
	 */
	public static final String SERVICE_PARAM_SERVICE_POLICY_PHONEMODEL = "phoneModel";

	/**
	 * Service policy keys. getServicePolicy also reads "i" for the id and does not read "r".
	 */
	public static final String JSON_KEY_SERVICE_POLICY_TITLE = "t";
	public static final String JSON_KEY_SERVICE_POLICY_CONTENT = "c";
	public static final String JSON_KEY_SERVICE_POLICY_REMARK = "r";
	// //////////////////////////////////////////////////////////////////////////////////////////////////////

	/**
	 * 固件版本
	 */
	public static final String SERVICE_PARAM_TYPE = "type";
	/**
	 * Shared parameter names. "ids" carries the id list sent by the *ByIds methods.
	 */
	public static final String SERVICE_PARAM_MODEL = "model";
	public static final String SERVICE_PARAM_ID = "id";
	public static final String SERVICE_PARAM_IDS = "ids";
	/**
	 * getFirmwareVersion sends the device's current firmware version under this name.
	 */
	public static final String SERVICE_PARAM_FIRMWARE_VERSION = "version";

	/**
	 * Firmware record keys. getFirmwareVersion reads "m" unconditionally and the other three only
	 * when present.
	 */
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
	 * Same parameter name as SERVICE_PARAM_FAQ_KEYWORD. searchQuestions and getFAQInfo both send
	 * the search text as "keyword".
	 */
	public static final String SERVICE_PARAM_SEARCH_QUESTIONS = "keyword";
	public static final String SERVICE_PARAM_FAQ_PHONEMODEL = "phoneModel";

	/**
	 * FAQ record keys. getFAQInfo, getHotFAQ and getFAQByIds read "i" as the id. searchQuestions
	 * uses the spelled-out keys "id", "question" and "answer" instead.
	 */
	public static final String JSON_KEY_FAQ_TITLE = "t";
	public static final String JSON_KEY_FAQ_CONTENT = "c";
	public static final String JSON_KEY_FAQ_KEYWORD = "k";
	public static final String JSON_KEY_FAQ_TYPE = "ty";

	// ///////////////////////////////////////////////////////////////////////////////////////////////////////////

	/**
	 * 用户反馈短信
	 */
	public static final String SERVICE_PARAM_SMS_ID = "smsId";
	/**
	 * Field names posted by submitMessage. The same literals appear in its parameter list.
	 */
	public static final String SERVICE_PARAM_MSG_ID = "msgId";
	public static final String SERVICE_PARAM_MSG_PHONE = "phone";
	public static final String SERVICE_PARAM_MSG_TITLE = "title";
	public static final String SERVICE_PARAM_MSG_CONTENT = "content";
	public static final String SERVICE_PARAM_MSG_EMAIL = "email";
	public static final String SERVICE_PARAM_MSG_NAME = "name";

	/**
	 * Same key "i" as JSON_KEY_ID, here naming the result of an add call.
	 */
	public static final String JSON_KEY_ADD_RESULT = "i";
	// //////////////////////////////////////////////////////////////////////////////////////////////////////////

	/**
	 * 推荐机型应用
	 */
	private static final String SERVICE_PARAM_RECOMMEND_APP_MODEL = "model";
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
	/**
	 * Style and big image are read by parseAccessory only for detail records.
	 */
	public static final String JSON_KEY_ACC_STYLE = "s";
	public static final String JSON_KEY_ACC_BIG_IMAGE = "bi";

	/**
	 * Image key shared by accessory list rows and details, and by the accessory type list.
	 */
	public static final String JSON_KEY_ACC_IMAGE = "img";
	/**
	 * Hot accessory keys. getAccHotList reads "type" as an integer and maps "pic" to the model's
	 * image.
	 */
	public static final String JSON_KEY_ACC_HOT_ID = "id";
	public static final String JSON_KEY_ACC_HOT_TYPE = "type";
	public static final String JSON_KEY_ACC_HOT_DES = "des";
	public static final String JSON_KEY_ACC_HOT_TITLE = "title";
	public static final String JSON_KEY_ACC_HOT_PIC = "pic";

	public static final String JSON_KEY_ACC_HOT_URL = "url";
	public static final String JSON_KEY_ACC_ADVANTAGE = "ad";
	/**
	 * Channel record keys. getAccChannelList reads "c" as the city, "p" as the province and "p1"
	 * as a phone number.
	 */
	public static final String JSON_KEY_ACC_CHANNEL_CITY = "c";
	public static final String SERVICE_PARAM_ACC_CHANNEL_CITY = "city";
	public static final String SERVICE_PARAM_ACC_CHANNEL_PROVINCE = "province";

	public static final String JSON_KEY_ACC_CHANNEL_ID = "i";
	public static final String JSON_KEY_ACC_CHANNEL_PROVINCE = "p";
	public static final String JSON_KEY_ACC_CHANNEL_ADDRESS = "a";
	public static final String JSON_KEY_ACC_CHANNEL_PHONE_1 = "p1";
	public static final String JSON_KEY_ACC_CHANNEL_PHONE_2 = "p2";
	public static final String JSON_KEY_ACC_CHANNEL_LATITUDE = "la";
	public static final String JSON_KEY_ACC_CHANNEL_LONGITUDE = "lo";
	public static final String JSON_KEY_ACC_CHANNEL_BDLATITUDE = "bla";
	public static final String JSON_KEY_ACC_CHANNEL_BDLONGITUDE = "blo";

	/**
	 * Detail-only fields that parseAccessory reads when its detail flag is set.
	 */
	public static final String JSON_KEY_ACC_TARGET_CUSTOMER = "tc";
	public static final String JSON_KEY_ACC_MAINTAIN = "mtn";

	/**
	 * Same key as JSON_KEY_ACC_IS_MATCH. parseAccessory decides which meaning applies from its
	 * detail flag.
	 */
	public static final String JSON_KEY_ACC_MATERIAL = "mt";
	public static final String JSON_KEY_ACC_MODEL = "m";
	public static final String JSON_KEY_ACC_BRAND = "b";
	public static final String JSON_KEY_ACC_MARKET = "mk";

	/**
	 * In list rows "mt" is an integer flag. 1 means the accessory matches the device.
	 */
	public static final String JSON_KEY_ACC_IS_MATCH = "mt";
	public static final String JSON_KEY_ACC_DESCRIPTION = "d";
	/**
	 * Price and promote price are kept as text. "l" is a link, and "o" equal to 1 marks the link
	 * as external in getNewAccList and getNewAccByIds.
	 */
	public static final String JSON_KEY_ACC_PRICE = "pr";
	public static final String JSON_KEY_ACC_PROMOTE_PRICE = "pp";
	public static final String JSON_KEY_ACC_LINK = "l";
	public static final String JSON_KEY_ACC_IS_OUT_LINK = "o";

	/**
	 * "p" is also the station and channel province key. The meaning depends on which record type
	 * is being parsed.
	 */
	public static final String JSON_KEY_ACC_PARAM = "p";

	/**
	 * Accessory article keys. Only getAccArticle reads "c" for the body.
	 */
	public static final String JSON_KEY_ACC_ARTICLE_ID = "i";
	public static final String JSON_KEY_ACC_ARTICLE_TITLE = "tt";
	public static final String JSON_KEY_ACC_ARTICLE_ADD_TIME = "tm";
	public static final String JSON_KEY_ACC_ARTICLE_CONTENT = "c";

	/**
	 * Shop keys read by getAccShopList, together with "i" for the id and "n" for the name.
	 */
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
	/**
	 * submitVideoComment sends its text argument under this name, together with the video id.
	 */
	public static final String SERVICE_PARAM_VIDEO_IS_HELPFUL = "isHelpful";

	// //////////////////////////////////////////////////////////////////////////////////////////////////////////

	/**
	 * 测试报告
	 */
	public static final String JSON_KEY_TEST_ITEM = "t";
	public static final String JSON_KEY_TEST_TYPE = "ty";
	public static final String JSON_KEY_TEST_TIME = "tm";
	public static final String JSON_KEY_TEST_RESULT = "r";

	/**
	 * Parameter names that addTestResult uses when it uploads a test record.
	 */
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
	/**
	 * getChatQueue reads this message only when "w" is not "1".
	 */
	public static final String JSON_KEY_CHAT_QUEUE_NOT_WORKING_MSG = "ws";
	public static final String JSON_KEY_CHAT_QUEUE_IS_WORKING_TIME = "w";
	public static final String JSON_KEY_CHAT_QUEUE_CLOSE_MSG = "r";
	
	public static final String JSON_KEY_CHAT_SWITCH_IS_OPEN = "o";
	public static final String JSON_KEY_CHAT_SWITCH_URL = "u";
	public static final String JSON_KEY_CHAT_SWITCH_MSG = "m";
	
	public static final String SERVICE_PARAM_CHAT_SWITCH_MODEL = "model";
	
	/**
	 * Key that getChatMsgQueueId reads from the first record. The method returns 0 when the key is
	 * missing.
	 */
	public static final String JSON_KEY_CHAT_MSG_QUEUE_ID = "queueId";

	// //////////////////////////////////////////////////////////////////////////////////////////////////////////

	/**
	 * 推送
	 */

	private static final String JSON_KEY_PUSH_LINK = "link";
	/**
	 * Push keys. "status" is compared with Constants.PUSH_STATUS_READ in getPushList, and "fid" is
	 * read only by parsePushNotification.
	 */
	private static final String JSON_KEY_PUSH_FID = "fid";
	private static final String JSON_KEY_PUSH_PIC = "pic";
	private static final String JSON_KEY_PUSH_TIME = "pushTime";
	private static final String JSON_KEY_PUSH_STATUS = "status";
	private static final String JSON_KEY_PUSH_ID = "id";
	private static final String SERVICE_PARAM_STATUS = "status";
	private static final String JSON_KEY_PUSH_TYPE = "type";
	private static final String JSON_KEY_PUSH_CONTENTTYPE = "contentType";
	public static final String SERVICE_PARAM_PUSH_EXPIRE = "expire";
	public static final String SERVICE_PARAM_PUSH_TICKET = "ticket";
	public static final String SERVICE_PARAM_PUSH_VERSIONCODE = "versionCode";
	private static final String JSON_KEY_PUSH_NOTIFICATION_TITLE = "title";
	private static final String JSON_KEY_PUSH_NOTIFICATION_TYPE = "type";
	private static final String JSON_KEY_PUSH_NOTIFICATION_CONTENTTYPE = "contentType";
	private static final String JSON_KEY_PUSH_NOTIFICATION_LINK = "link";

	// 服务器地址
	public static final String URL_GET_SPOT_GAME_AWARD = "http://app.care-service.example/Service2.asmx/GetSpotGameAward";
	public static final String URL_GET_SPOT_GAME_PIC = "http://app.care-service.example/Service2.asmx/GetSpotGamePic";
	public static final String URL_GET_STATION = "http://app.care-service.example/Service2.asmx/GetStationJSON";
	public static final String URL_GET_TEST_RESULT = "http://app.care-service.example/Service2.asmx/GetTestResult";
	public static final String URL_GET_TIP_LIST = "http://app.care-service.example/Service2.asmx/GetTipList";
	public static final String URL_GET_TIP_LIST_BY_ID = "http://app.care-service.example/Service2.asmx/GetTipListByIds";
	public static final String URL_GET_VIDEO_LIST = "http://app.care-service.example/Service2.asmx/GetVideoList";
	public static final String URL_GET_VIDEO_LIST_BY_ID = "http://app.care-service.example/Service2.asmx/GetVideoListByIds";
	public static final String URL_HIT_ACC_HOT = "http://app.care-service.example/Service2.asmx/HitAccHot";
	public static final String URL_HIT_ACC_LINK = "http://app.care-service.example/Service2.asmx/HitAccLink";
	public static final String URL_HIT_ACC_SHOP = "http://app.care-service.example/Service2.asmx/HitAccShop";
	public static final String URL_HIT_AD = "http://app.care-service.example/Service2.asmx/HitAd";
	public static final String URL_HIT_BBS = "http://app.care-service.example/Service2.asmx/HitBBS";
	public static final String URL_HIT_EVALUATION = "http://app.care-service.example/Service2.asmx/HitEvaluation";
	public static final String URL_HIT_JHW = "http://app.care-service.example/Service2.asmx/HitJHW";
	public static final String URL_HIT_WEIXIN = "http://app.care-service.example/Service2.asmx/HitWeiXin";
	// 图片地址
	public static final String URL_IMAGE_PREFIX = "http://app.care-service.example/image/";
	public static final String URL_SUBMIT_MSG = "http://app.care-service.example/Service2.asmx/SubmitChatMsg";
	public static final String URL_UPDATE_PUSH_STATUS = "http://app.care-service.example/Service2.asmx/UpdatePushInfoStatus";
	public static final String URL_UPDATE_PUSH_STATUS3 = "http://app.care-service.example/Service2.asmx/UpdatePushInfoStatusV3";
	public static final String URL_UPDATE_PUSH_TICKET = "http://app.care-service.example/Service2.asmx/UpdatePushTicket";
	public static final String URL_UPDATE_PUSH_TICKET3 = "http://app.care-service.example/Service2.asmx/UpdateNewPushTicketV3";
	public static final String URL_WATCH_TIP = "http://app.care-service.example/Service2.asmx/WatchTip";
	public static final String URL_WATCH_VIDEO = "http://app.care-service.example/Service2.asmx/WatchVideo";
	
	/**
	 * Request most recently built by getData. abortRequest reads this field from any thread. Each
	 * call replaces it, and it keeps pointing at that request after the call returns.
	 */
	private HttpPost request;
	/**
	 * Default shared preferences. The methods that need them reassign this field at their start;
	 * getData does not use it.
	 */
	private SharedPreferences prefs;

    /**
     * Synchronized, so only one call per instance runs at a time and request always names that
     * call. abortRequest is not synchronized, so another thread can use it to cancel while this
     * method is blocked in execute. The result is the restored reply text, null for an unparsable
     * XML body, or an exception message.
     */
    public synchronized String getData(String webServiceURL, List<BasicNameValuePair> params) {
        // Stored in the field before execute, so that abortRequest can reach it while the call
        // blocks.
        request = new HttpPost(webServiceURL);
        Log.v("JSONHelper", webServiceURL);

        Document doc = null;
        String result;
        // Each call uses a new client, and the finally block shuts its connection manager down, so
        // no connection stays open after the call.
        DefaultHttpClient httpClient = new DefaultHttpClient();
        try {
            // UrlEncodedFormEntity sends the pairs as an application/x-www-form-urlencoded body
            // encoded in UTF-8.
            request.setEntity(new UrlEncodedFormEntity(params, HTTP.UTF_8));
            HttpResponse httpResponse = httpClient.execute(request);
            // The body is parsed as XML only for a 200 status.
            if(httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK){
                DataInputStream dis = new DataInputStream(httpResponse.getEntity().getContent());
                doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(dis);
            }
            // The root element wraps the payload as its first child node. That node's text is the
            // JSON that callers parse.
            Element root = doc.getDocumentElement();
            // Restore the characters the service encodes as placeholder words
            result = root.getFirstChild().getNodeValue();
            result = result.replace("lenovogreater", ">")
                    .replace("lenovoless", "<")
                    .replace("lenovonewline", "br /")
                    .replace("lenovoand","&")
                    .replace("lenovodash",";");
            Log.e("result", result);
        }catch (SAXParseException e){
            e.printStackTrace();
            result =  null;
        }catch (Exception e){
            result =  e.getMessage();
        }finally{
            // Runs on every path, including a call cut short by abortRequest.
            httpClient.getConnectionManager().shutdown();
        }

        return result;
    }
    
    /**
     * Searches questions for this device's model. Unlike most methods here it declares
     * JSONException, so malformed JSON reaches the caller instead of being logged. The list is
     * never null: it is empty when "data" is missing, empty or has no rows.
     */
    public List<ModelFAQResult> searchQuestions(Context context, String keyword) throws SocketNotConnectException, AbortRequestException, JSONException{
    	List<ModelFAQResult> list = new ArrayList<ModelFAQResult>();
    	ModelFAQResult faq;
    	
    	List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
    	params.add(new BasicNameValuePair("keyword",keyword));
    	params.add(new BasicNameValuePair("imei",Util.getIMEIFromAndroid(context)));
		params.add(new BasicNameValuePair("model",Util.GET_PHONE_MODEL()));
    	String data = getData("http://app.care-service.example/Service2.asmx/SearchQuestions", params);
    	// The failure texts must be checked before new JSONObject, which would reject a plain
    	// message. Only an exact "Socket is not connected" matches, while "timed out" matches
    	// anywhere in the text.
    	if(data == null || data.trim().equals("Socket is not connected") || data.trim().contains("timed out")){
			throw new SocketNotConnectException();
		}else if(data.trim().equals("Connection already shutdown")){
			throw new AbortRequestException();
		}
    	
    	Log.e("data",data);
		JSONObject jo = new JSONObject(data);
		JSONObject json = null;
		
		// "data" is read as text and parsed again as an array. An empty string therefore means no
		// results, not a parse error.
		if(jo.has("data") && !jo.getString("data").equals("")){
			JSONArray jsonArray = new JSONArray(jo.getString("data"));
			int len = jsonArray.length();
			if(len > 0){
				for(int i=0; i<len;i++){
					faq = new ModelFAQResult();
					// Each element is also read as text and re-parsed, so an element may arrive
					// either as an object or as JSON-encoded text.
					json = new JSONObject(jsonArray.getString(i));
					if(json.has("id")){
						faq.setId(json.getInt("id"));
					}
					if(json.has("question")){
						faq.setQuestion(json.getString("question"));
					}
					if(json.has("answer")){
						faq.setAnswer(json.getString("answer"));
					}
					// Rows without a question are dropped. Three rows where one lacks "question"
					// give a list of two.
					if(faq.getQuestion() != null){
						list.add(faq);
					}
				}
				return list;
			}
		}
    	return list;
    }

    /**
     * Returns the "k" value of each row in server order. The result is null when "data" is missing
     * or empty, has no rows, or fails to parse before the list exists. It is an empty list when
     * rows exist but none has "k", and a partial list if parsing fails midway.
     */
    public List<String> getFAQKeyword(Context context) throws SocketNotConnectException, AbortRequestException {
		List<String> keywordList = null;
    	try {
			// Logs the model that is sent as phoneModel below.
			Log.e("model", Util.GET_PHONE_MODEL());
    		List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
			params.add(new BasicNameValuePair("phoneModel", Util.GET_PHONE_MODEL()));
			params.add(new BasicNameValuePair("imei", Util.getIMEIFromAndroid(context)));
			params.add(new BasicNameValuePair("imsi",Util.getIMSI(context)));
    		String data = getData("http://app.care-service.example/Service2.asmx/GetFAQKeywordJSON", params);
    		if(data == null || data.trim().equals("Socket is not connected") || data.trim().contains("timed out")){
    			throw new SocketNotConnectException();
    		}else if(data.trim().equals("Connection already shutdown")){
    			throw new AbortRequestException();
    		}
    		Log.e("data",data);
    		JSONObject jo = new JSONObject(data);
    		if(jo.has("data") && !jo.getString("data").equals("")){
    			JSONArray jsonArray = new JSONArray(jo.getString("data"));
    			int len = jsonArray.length();
    			if(len > 0){
					keywordList = new ArrayList<String>();
    				for(int i=0; i<len;i++){
    					JSONObject json = new JSONObject(jsonArray.getString(i));
    					if(json.has("k")){
    						keywordList.add(json.getString("k"));
    					}
    				}
    				return keywordList;
    			}
    		}
		} catch (JSONException e) {
			Log.e("JSONHelper", e.getLocalizedMessage(), e);
   		}
       	return keywordList;
    }
    
    /**
     * result is never null. totalSize comes from the server, faqList holds every row, and
     * currentSize counts only the rows that have a title. On a JSONException the fields set up to
     * that point are kept.
     */
    public ModelFAQSearchResult getFAQInfo(Context context, String keyword) throws SocketNotConnectException, AbortRequestException {
    	ModelFAQ faq;
    	ModelFAQSearchResult result = new ModelFAQSearchResult();
    	
    	try {
    		List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
			params.add(new BasicNameValuePair("keyword",keyword));
    		params.add(new BasicNameValuePair("phoneModel",Util.GET_PHONE_MODEL()));
			params.add(new BasicNameValuePair("imei",Util.getIMEIFromAndroid(context)));
			params.add(new BasicNameValuePair("imsi",Util.getIMSI(context)));
    		String data = getData("http://app.care-service.example/Service2.asmx/GetFAQJSON", params);
    		if(data == null || data.trim().equals("Socket is not connected") || data.trim().contains("timed out")){
    			throw new SocketNotConnectException();
    		}else if(data.trim().equals("Connection already shutdown")){
    			throw new AbortRequestException();
    		}
    		Log.e("data",data);
    		JSONObject jo = new JSONObject(data);
    		// totalCount is optional here. Without it totalSize keeps the model's default and
    		// parsing goes on to "data".
    		if(jo.has("totalCount")){
    			result.setTotalSize(jo.getInt("totalCount"));
    		}
    		Log.e("result count", new StringBuilder(String.valueOf(result.getTotalSize())).toString());
    		JSONObject json = null;
    		
    		if(jo.has("data") && !jo.getString("data").equals("")){
    			JSONArray jsonArray = new JSONArray(jo.getString("data"));
    			int len = jsonArray.length();
    			if(len > 0){
    				List<ModelFAQ> list = new ArrayList<ModelFAQ>();
    				String title;
					String keywordStr;
					String content;
					int currentSize = 0;
    				for(int i=0; i<len;i++){
    					json = new JSONObject(jsonArray.getString(i));
    					faq = new ModelFAQ();
    					if(json.has("i")){
    						faq.setId(json.getInt("i"));
    					}
    					if(json.has("t")){
    						title = json.getString("t");
    						faq.setTitle(title);
    						// Only titled rows are counted. A page of 10 rows where 2 lack "t"
    						// gives faqList 10 entries and currentSize 8.
    						currentSize++;
    					}
    					if(json.has("k")){
							keywordStr = json.getString("k");
    						faq.setKeyword(keywordStr);
    					}
    					if(json.has("c")){
    						content = json.getString("c");
    						faq.setContent(content);
    					}
						// Rows are added even without a title, unlike in searchQuestions.
						list.add(faq);
    					Log.v("FAQ", faq.toString());
    				}
    				result.setFaqList(list);
    				result.setCurrentSize(currentSize);
    				return result;
    			}
    		}
		} catch (JSONException je) {
			Log.e("JSONHelper", je.getLocalizedMessage(), je);
   		}
    	return result;
    }
    
    /**
     * Same parsing as getFAQInfo but without a keyword. It returns the same non-null
     * ModelFAQSearchResult, with counters only when "data" has rows.
     */
    public ModelFAQSearchResult getHotFAQ(Context context) throws SocketNotConnectException, AbortRequestException {
    	ModelFAQSearchResult result = new ModelFAQSearchResult();
    	try {
    		List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
			params.add(new BasicNameValuePair("phoneModel",Util.GET_PHONE_MODEL()));
			params.add(new BasicNameValuePair("imei",Util.getIMEIFromAndroid(context)));
			params.add(new BasicNameValuePair("imsi",Util.getIMSI(context)));
    		String data = getData("http://app.care-service.example/Service2.asmx/GetHotFAQJSON", params);
    		if(data == null || data.trim().equals("Socket is not connected") || data.trim().contains("timed out")){
    			throw new SocketNotConnectException();
    		}else if(data.trim().equals("Connection already shutdown")){
    			throw new AbortRequestException();
    		}
    		Log.e("data",data);
    		JSONObject jo = new JSONObject(data);
    		if(jo.has("totalCount")){
    			result.setTotalSize(jo.getInt("totalCount"));
    		}
    		Log.e("result count", new StringBuilder(String.valueOf(result.getTotalSize())).toString());
    		JSONObject json;
			ModelFAQ faq;

			if(jo.has("data") && !jo.getString("data").equals("")){
				JSONArray jsonArray = new JSONArray(jo.getString("data"));
				int len = jsonArray.length();
				if(len > 0){
					List<ModelFAQ> list = new ArrayList<ModelFAQ>();
					String title;
					String keyword;
					String content;
					int currentSize = 0;
					for(int i=0; i<len;i++){
						json = new JSONObject(jsonArray.getString(i));
						faq = new ModelFAQ();
						if(json.has("i")){
							faq.setId(json.getInt("i"));
						}
						if(json.has("t")){
							title = json.getString("t");
							faq.setTitle(title);
							// As in getFAQInfo, currentSize counts titled rows while the list
							// keeps every row.
							currentSize++;
						}
						if(json.has("k")){
							keyword = json.getString("k");
							faq.setKeyword(keyword);
						}
						if(json.has("c")){
							content = json.getString("c");
							faq.setContent(content);
						}
						list.add(faq);
						Log.v("FAQ", faq.toString());
					}
					result.setFaqList(list);
					result.setCurrentSize(currentSize);
					return result;
				}
			}
		} catch (JSONException je) {
			Log.e("JSONHelper", je.getLocalizedMessage(), je);
   		}
    	return result;
    }
    
    /**
     * Not synchronized and does not use the request field, so abortRequest cannot cancel this
     * call. It posts an empty form and returns HTML-like text, or one of two fixed messages.
     */
    public String getAddressByIP() {
    	List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
     	String result = "";
     	String webServiceURL = "http://webservice.webxml.com.cn/WebServices/IpAddressSearchWebService.asmx/getGeoIPContext";
		HttpPost request = new HttpPost(webServiceURL);
		
		Document doc = null;
    	try
        {
            request.setEntity(new UrlEncodedFormEntity(params, HTTP.UTF_8));
            HttpResponse httpResponse = new DefaultHttpClient().execute(request);
            int statusCode = httpResponse.getStatusLine().getStatusCode();
            // Every status except 404 has its body parsed as XML.
            if(statusCode != 404){
            	DataInputStream dis = new DataInputStream(httpResponse.getEntity()
            			.getContent());
            	doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(dis);
            }
            List<String> list = new ArrayList<String>();
            Element root = doc.getDocumentElement();
            // Each "string" element contributes the text of its first child, in document order.
            NodeList nl = root.getElementsByTagName("string");
            if(nl != null && nl.getLength() > 0){
            	for(int i = 0 ; i < nl.getLength();i++){
            		Element e = (Element) nl.item(i);
            		list.add(e.getFirstChild().getNodeValue());
            	}
            	
            }
            String temp;
            // Each value is wrapped as <p>value<p>. The values A and B give <p>A<p><p>B<p>.
            for(String str : list){
            	temp = "<p>";
            	temp += str;
            	temp += "<p>";
            	result += temp;
            }
        }catch(Exception e)
        {
        	Log.v("data",e.getLocalizedMessage(), e);
        	// On failure the exception message, or an empty string when there is none, becomes the
        	// result. The checks below then classify it.
        	result = e.getMessage() == null ? "" : e.getMessage();
        }
		// An empty result becomes a fixed Chinese not-found message. A text mentioning "Socket is
		// not connected" or "host" in any letter case, matched through toUpperCase, becomes a
		// fixed network-failure message with an HTML line break.
		if(result.equals("")){
			result = "查找不到相关信息,请确认您的输入是否正确!";
		}else if(result.contains("Socket is not connected") || result.toUpperCase().contains("HOST")){
			result = "网络连接失败!<br>请确认您已连接上网络后再次查询!";
		}
    	return result;
    }
    
    /**
     * Fetches FAQs by id. The reply must contain totalCount, since a reply without it throws
     * JSONException, which is logged, and null is returned. The result is null unless totalCount >
     * 0 and the array has rows.
     */
    public List<ModelFAQ> getFAQByIds(Context context, String ids) throws SocketNotConnectException{
    	List<ModelFAQ> list = null;
    	try {
    		List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
			params.add(new BasicNameValuePair("ids",ids));
			params.add(new BasicNameValuePair("imei",Util.getIMEIFromAndroid(context)));
			params.add(new BasicNameValuePair("imsi",Util.getIMSI(context)));
    		String data = getData("http://app.care-service.example/Service2.asmx/GetFAQJSONById", params);
    		if(data == null || data.trim().equals("Socket is not connected") || data.trim().contains("timed out")){
    			throw new SocketNotConnectException();
    		}
    		JSONObject jo = new JSONObject(data);
    		// Gated on totalCount rather than on "data". If totalCount > 0 but "data" is missing,
    		// getString throws, and the method returns null.
    		if(jo.getInt("totalCount")>0){
    			JSONArray jsonArray = new JSONArray(jo.getString("data"));
    			int len = jsonArray.length();
    			if(len > 0){
    				list = new ArrayList<ModelFAQ>();
    				String title;
					String keyword;
					String content;
					for(int i=0; i<len;i++){
    					JSONObject json = new JSONObject(jsonArray.getString(i));
    					ModelFAQ faq = new ModelFAQ();
    					if(json.has("i")){
    						faq.setId(json.getInt("i"));
    					}
    					if(json.has("t")){
    						title = json.getString("t");
    						faq.setTitle(title);
    					}
    					if(json.has("k")){
    						keyword = json.getString("k");
    						faq.setKeyword(keyword);
    					}
    					if(json.has("c")){
    						content = json.getString("c");
    						faq.setContent(content);
    					}
    					list.add(faq);
    					Log.v("FAQ", faq.toString());
    				}
    				return list;
    			}
    		}
		} catch (JSONException e) {
			Log.e("JSONHelper", e.getLocalizedMessage(), e);
		}
    	return list;
    }
    
    /**
     * Gets the service stations for the given province and city.
     * @param context
     * @param prov
     * @param city
     * @throws SocketNotConnectException
     * @throws AbortRequestException 
     */
    public List<ModelStation> getStationInfo(Context context, String prov, String city) throws SocketNotConnectException, AbortRequestException{
    	// The list stays null unless totalCount > 0 and the array has rows, so null covers both
    	// "no stations" and a parse failure.
    	List<ModelStation> list = null;
    	try {
    		List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
    		params.add(new BasicNameValuePair("province",prov));
			params.add(new BasicNameValuePair("city",city));
			// Name and address are sent as empty strings. Only province and city come from the
			// caller.
			params.add(new BasicNameValuePair("name",""));
			params.add(new BasicNameValuePair("address",""));
    		params.add(new BasicNameValuePair("imei",Util.getIMEIFromAndroid(context)));
			params.add(new BasicNameValuePair("imsi",Util.getIMSI(context)));
    		// Posts to the URL_GET_STATION constant, while the other station call uses a literal
    		// address.
    		String data = getData(URL_GET_STATION, params);
    		if(data == null || data.trim().equals("Socket is not connected") || data.trim().contains("timed out")){
    			throw new SocketNotConnectException();
    		}else if(data.trim().equals("Connection already shutdown")){
    			throw new AbortRequestException();
    		}
    		JSONObject jo = new JSONObject(data);
    		if(jo.getInt("totalCount")>0){
    			JSONArray jsonArray = new JSONArray(jo.getString("data"));
    			int len = jsonArray.length();
    			if(len > 0){
    				list = new ArrayList<ModelStation>();
    				for(int i=0; i<len;i++){
    					JSONObject json = new JSONObject(jsonArray.getString(i));
    					ModelStation station = new ModelStation();
    					if(json.has("p")){
    						station.setProvince(json.getString("p"));
    					}
						if(json.has("c")){
							station.setCity(json.getString("c"));
						}
						if(json.has("n")){
							station.setFullName(json.getString("n"));
						}
						if(json.has("a")){
							station.setAddress(json.getString("a"));
						}
						if(json.has("t")){
							station.setTel(json.getString("t"));
						}
						if(json.has("l")){
							station.setSerLevel(json.getString("l"));
						}
						if(json.has("la")){
							station.setLatitude(json.getString("la"));
						}
						if(json.has("lo")){
							station.setLongtitude(json.getString("lo"));
						}
						if(json.has("bla")){
							station.setBDlatitude(json.getString("bla"));
						}
						if(json.has("blo")){
							station.setBDlongtitude(json.getString("blo"));
						}
						if(json.has("wt")){
							station.setWorkingTime(json.getString("wt"));
						}
						// A missing "rc" leaves the model's default recommend value. A non-integer
						// "rc" throws JSONException and returns null.
						if(json.has("rc")){
							if(json.getInt("rc") == 1){
								station.setRecommend(true);
							}else{
								station.setRecommend(false);
							}
						}
						// Only this station parser reads "remark". getPromotionStationInfo does
						// not.
						if(json.has("remark")){
							station.setRemark(json.getString("remark"));
						}
    					list.add(station);
    				}
    				return list;
    			}
    		}
		} catch (JSONException e) {
			Log.e("JSONHelper", e.getLocalizedMessage(), e);
		}
    	return list;
    }

	/**
	 * Gets all provinces and their cities.
	 * @throws SocketNotConnectException
	 * @throws AbortRequestException
	 */
	public ModelNational GetProvinceCity() throws SocketNotConnectException, AbortRequestException{
		// national stays null unless totalCount > 0 and the array has rows. Each row adds its
		// province and city to the two collections as they are, and adds a station pair when the
		// row has a province.
		ModelNational national = null;
		try {
			List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
			// Sends an empty parameter list, so no device data goes with this request.
			String data = getData("http://app.care-service.example/Service2.asmx/GetProvinceCity", params);
			if(data == null || data.trim().equals("Socket is not connected") || data.trim().contains("timed out")){
				throw new SocketNotConnectException();
			}else if(data.trim().equals("Connection already shutdown")){
				throw new AbortRequestException();
			}
			JSONObject jo = new JSONObject(data);
			if(jo.getInt("totalCount")>0){
				JSONArray jsonArray = new JSONArray(jo.getString("data"));
				int len = jsonArray.length();
				if(len > 0){
					national = new ModelNational();
					String prov;
					String city;
					for(int i=0; i<len;i++){
						JSONObject json = new JSONObject(jsonArray.getString(i));
						ModelStation pc = new ModelStation();
						// prov is reset for each row, so a row without "p" is not paired with the
						// previous row's province.
						prov = "";
						if(json.has("p")){
							prov = json.getString("p");
							national.getProvinces().add(prov);
							pc.setProvince(prov);
						}
						if(json.has("c")){
							city = json.getString("c");
							national.getCitys().add(city);
							pc.setCity(city);
						}
						// A row with a city but no province still adds its city to getCitys but is
						// not added to getPc.
						if(!"".equals(prov)){
							national.getPc().add(pc);
						}
					}
					return national;
				}
			}
		} catch (JSONException e) {
			Log.e("JSONHelper", e.getLocalizedMessage(), e);
		}
		return national;
	}
	
	/**
	 * Same station parsing as getStationInfo but from the coupon station endpoint, without name
	 * and address parameters and without "remark". Returns null when there are no stations or JSON
	 * fails.
	 */
	public List<ModelStation> getPromotionStationInfo(Context context,String province,String city) throws SocketNotConnectException, AbortRequestException{
		List<ModelStation> list = null;
		try{
			List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
			params.add(new BasicNameValuePair("province",province));
			params.add(new BasicNameValuePair("city",city));
			params.add(new BasicNameValuePair("imei",Util.getIMEIFromAndroid(context)));
			String jsonData = getData("http://app.service-center.example/Service2.asmx/GetStationWithCoupon",params);
			if(jsonData == null || jsonData.trim().equals("Socket is not connected") || jsonData.trim().contains("timed out")){//连接超时
				throw new SocketNotConnectException();
			}else if(jsonData.trim().equals("Connection already shutdown")){//Socket被主动关闭
				throw new AbortRequestException();
			}
			JSONObject jo = new JSONObject(jsonData);
			if(jo.getInt("totalCount") > 0){
				JSONArray ja = new JSONArray(jo.getString("data"));
				int len = ja.length();
				if(len > 0){
					list = new ArrayList<ModelStation>();
					for(int i = 0;i < len;i++){
						JSONObject item = new JSONObject(ja.getString(i));
						ModelStation station = new ModelStation();
						if(item.has("p")){
							station.setProvince(item.getString("p"));				
						}
						if(item.has("c")){
							station.setCity(item.getString("c"));				
						}
						if(item.has("n")){
							station.setFullName(item.getString("n"));				
						}
						if(item.has("a")){
							station.setAddress(item.getString("a"));				
						}
						if(item.has("t")){
							station.setTel(item.getString("t"));				
						}
						if(item.has("l")){
							station.setSerLevel(item.getString("l"));				
						}
						if(item.has("la")){
							station.setLatitude(item.getString("la"));				
						}
						if(item.has("lo")){
							station.setLongtitude(item.getString("lo"));				
						}	
						if(item.has("bla")){
							station.setBDlatitude(item.getString("bla"));				
						}	
						if(item.has("blo")){
							station.setBDlongtitude(item.getString("blo"));				
						}	
						if(item.has("wt")){
							station.setWorkingTime(item.getString("wt"));				
						}	
						if(item.has("rc")){
							if(item.getInt("rc") == 1){
								station.setRecommend(true);			
							}else{
								station.setRecommend(false);		
							}
						}
						list.add(station);
					}	
				}
			}			
		}catch(JSONException e){
			Log.e("JSONHelper", e.getLocalizedMessage(),e);
		}
		return list;
	}
	
	public ModelServicePolicy getServicePolicy(Context context) throws SocketNotConnectException, AbortRequestException{
		// The model is read once and sent as phoneModel.
		String phoneModel = Util.GET_PHONE_MODEL();
		ModelServicePolicy sp = null;
		try{
			List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
			params.add(new BasicNameValuePair("phoneModel",phoneModel));
			params.add(new BasicNameValuePair("imei",Util.getIMEI(context)));
			params.add(new BasicNameValuePair("imsi",Util.getIMSI(context)));
			String jsonData = getData("http://app.service-center.example/Service2.asmx/GetServicePolicyJSONByModel",params);
			if(jsonData == null || jsonData.trim().equals("Socket is not connected") || jsonData.trim().contains("timed out")){//连接超时
				throw new SocketNotConnectException();
			}else if(jsonData.trim().equals("Connection already shutdown")){//Socket被主动关闭
				throw new AbortRequestException();
			}
			JSONObject jo = new JSONObject(jsonData);
			if(jo.getInt("totalCount") > 0){
				JSONArray ja = new JSONArray(jo.getString("data"));
				int len = ja.length();
				if(len > 0){
					sp = new ModelServicePolicy();
					// Only element 0 is read and any further policy records are ignored. sp is
					// created before its fields are read, so a failure while reading fields
					// returns a partly filled policy.
					JSONObject item = new JSONObject(ja.getString(0));
					if(item.has("i")){
						int id = item.getInt("i");
						sp.setId(id);
					}
					if(item.has("t")){
						String title = item.getString("t");
						sp.setTitle(title);
					}
					if(item.has("c")){
						String content = item.getString("c");
						sp.setContent(content);
					}
				}
			}			
		}catch(JSONException e){
			Log.e("JSONHelper", e.getLocalizedMessage(),e);
		}
		return sp;
	}
	
	/**
	 * Gated on a non-empty "data" rather than totalCount. Returns null when there are no types or
	 * the JSON fails, and a partial list if a later row fails.
	 */
	public List<ModelAccType> getAccTypeList(Context context) throws SocketNotConnectException, AbortRequestException{
		List<ModelAccType> list = null;
		try{
			List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
			params.add(new BasicNameValuePair("imei",Util.getIMEIFromAndroid(context)));
			params.add(new BasicNameValuePair("imsi",Util.getIMSI(context)));
			String jsonData = getData("http://app.service-center.example/Service2.asmx/GetAccTypeListJSON",params);
			if(jsonData == null || jsonData.trim().equals("Socket is not connected") || jsonData.trim().contains("timed out")){//连接超时
				throw new SocketNotConnectException();
			}else if(jsonData.trim().equals("Connection already shutdown")){//Socket被主动关闭
				throw new AbortRequestException();
			}
			Log.e("data",jsonData);
			JSONObject jo = new JSONObject(jsonData);
			if(jo.has("data") && !jo.getString("data").equals("")){
				JSONArray ja = new JSONArray(jo.getString("data"));
				int len = ja.length();
				if(len > 0){
					list = new ArrayList<ModelAccType>();
					for(int i = 0;i < len;i++){
						JSONObject item = new JSONObject(ja.getString(i));
						ModelAccType type = new ModelAccType();
						if(item.has("i")){
							type.setId(item.getInt("i"));				
						}
						if(item.has("n")){
							type.setName(item.getString("n"));				
						}
						if(item.has("img")){
							type.setImage(item.getString("img"));				
						}
						list.add(type);
					}
				}
			}			
		}catch(JSONException e){
			Log.e("JSONHelper", e.getLocalizedMessage(),e);
		}
		return list;
	}
	
	/**
	 * Each hot item reads "id" and "type" as integers. A non-integer value throws, and the list
	 * built so far is returned.
	 */
	public List<ModelAccHot> getAccHotList(Context context) throws SocketNotConnectException, AbortRequestException{
		List<ModelAccHot> list = null;
		try{
			List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
			params.add(new BasicNameValuePair("imei",Util.getIMEIFromAndroid(context)));
			params.add(new BasicNameValuePair("imsi",Util.getIMSI(context)));
			String jsonData = getData("http://app.service-center.example/Service2.asmx/GetAccHotListJSON2",params);
			if(jsonData == null || jsonData.trim().equals("Socket is not connected") || jsonData.trim().contains("timed out")){//连接超时
				throw new SocketNotConnectException();
			}else if(jsonData.trim().equals("Connection already shutdown")){//Socket被主动关闭
				throw new AbortRequestException();
			}
			Log.e("data",jsonData);
			JSONObject jo = new JSONObject(jsonData);
			if(jo.has("data") && !jo.getString("data").equals("")){
				JSONArray ja = new JSONArray(jo.getString("data"));
				int len = ja.length();
				if(len > 0){
					list = new ArrayList<ModelAccHot>();
					for(int i = 0;i < len;i++){
						JSONObject item = new JSONObject(ja.getString(i));
						ModelAccHot hot = new ModelAccHot();
						if(item.has("id")){
							hot.setId(item.getInt("id"));				
						}
						if(item.has("title")){
							hot.setTitle(item.getString("title"));				
						}
						if(item.has("pic")){
							hot.setImage(item.getString("pic"));				
						}
						if(item.has("url")){
							hot.setUrl(item.getString("url"));				
						}
						
						if(item.has("type")){
							hot.setType(item.getInt("type"));			
						}
						
						if(item.has("des")){
							hot.setDes(item.getString("des"));			
						}
						
						
						list.add(hot);
					}
				}
			}			
		}catch(JSONException e){
			Log.e("JSONHelper", e.getLocalizedMessage(),e);
		}
		return list;
	}
	
	/**
	 * Parses exactly like getAccHotList, only against the test endpoint.
	 */
	public List<ModelAccHot> getAccHotListJSON2ForTest(Context context) throws SocketNotConnectException, AbortRequestException{
		List<ModelAccHot> list = null;
		try{
			List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
			params.add(new BasicNameValuePair("imei",Util.getIMEIFromAndroid(context)));
			params.add(new BasicNameValuePair("imsi",Util.getIMSI(context)));
			String jsonData = getData("http://app.service-center.example/Service2.asmx/GetAccHotListJSON2ForTest",params);
			if(jsonData == null || jsonData.trim().equals("Socket is not connected") || jsonData.trim().contains("timed out")){//连接超时
				throw new SocketNotConnectException();
			}else if(jsonData.trim().equals("Connection already shutdown")){//Socket被主动关闭
				throw new AbortRequestException();
			}
			Log.e("data",jsonData);
			JSONObject jo = new JSONObject(jsonData);
			if(jo.has("data") && !jo.getString("data").equals("")){
				JSONArray ja = new JSONArray(jo.getString("data"));
				int len = ja.length();
				if(len > 0){
					list = new ArrayList<ModelAccHot>();
					for(int i = 0;i < len;i++){
						JSONObject item = new JSONObject(ja.getString(i));
						ModelAccHot hot = new ModelAccHot();
						if(item.has("id")){
							hot.setId(item.getInt("id"));				
						}
						if(item.has("title")){
							hot.setTitle(item.getString("title"));				
						}
						if(item.has("pic")){
							hot.setImage(item.getString("pic"));				
						}
						if(item.has("url")){
							hot.setUrl(item.getString("url"));				
						}
						
						if(item.has("type")){
							hot.setType(item.getInt("type"));			
						}
						
						if(item.has("des")){
							hot.setDes(item.getString("des"));			
						}
						list.add(hot);
					}
				}
			}			
		}catch(JSONException e){
			Log.e("JSONHelper", e.getLocalizedMessage(),e);
		}
		return list;
	}
	
	
	/**
	 * Sends the device's current firmware version. Returns the first record only, or null when
	 * totalCount is 0 or missing or the array is empty.
	 */
	public ModelFirmwareVersion getFirmwareVersion(Context context,boolean isForSoftwareTest) throws SocketNotConnectException, AbortRequestException{
		ModelFirmwareVersion fv = null;
		try{
			List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
			params.add(new BasicNameValuePair("version",Util.GET_FIRMWARE_VERSION()));
			params.add(new BasicNameValuePair("imei",Util.getIMEIFromAndroid(context)));
			params.add(new BasicNameValuePair("imsi",Util.getIMSI(context)));
			// The flag only selects the endpoint; parsing is identical for both endpoints.
			String jsonData = getData(isForSoftwareTest ? URL_GET_FIRMWARE_VERSION_FOR_SOFTWARE_TEST : "http://app.service-center.example/Service2.asmx/GetFirmwareVersionJSON",params);
			if(jsonData == null || jsonData.trim().equals("Socket is not connected") || jsonData.trim().contains("timed out")){//连接超时
				throw new SocketNotConnectException();
			}else if(jsonData.trim().equals("Connection already shutdown")){//Socket被主动关闭
				throw new AbortRequestException();
			}
			JSONObject jo = new JSONObject(jsonData);
			if(jo.getInt("totalCount") > 0){
				JSONArray ja = new JSONArray(jo.getString("data"));
				int len = ja.length();
				if(len > 0){
					fv = new ModelFirmwareVersion();
					JSONObject item = new JSONObject(ja.getString(0));
					// "m" is read without has(). If "m" is missing, the exception is caught after
					// fv was created, so an empty ModelFirmwareVersion is returned rather than
					// null.
					fv.setModel(item.getString("m"));
					if(item.has("v")){
						fv.setVersion(item.getString("v"));
					}
					if(item.has("d")){
						fv.setDescription(item.getString("d"));						
					}
					if(item.has("dt")){
						fv.setReleaseDate(item.getString("dt"));						
					}
				}
			}			
		}catch(JSONException e){
			Log.e("JSONHelper", e.getLocalizedMessage(),e);
		}
		return fv;
	}
	/**
	 * Cancels the request most recently started through getData on this instance. The blocked
	 * execute then fails, and getData returns the failure message for the caller's text checks.
	 * Before the first getData call this does nothing.
	 */
	public void abortRequest(){
		if(request != null)
			request.abort();
	}
	/**
	 * Only the first record is used. Returns null when totalCount is not positive or the array is
	 * empty.
	 */
	public ModelApkVersion getApkVersion(Context context) throws SocketNotConnectException, AbortRequestException{
		ModelApkVersion apk = null;
		try{
			List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
			params.add(new BasicNameValuePair("model",Util.GET_PHONE_MODEL()));
			params.add(new BasicNameValuePair("imei",Util.getIMEIFromAndroid(context)));
			params.add(new BasicNameValuePair("imsi",Util.getIMSI(context)));
			String jsonData = getData("http://app.service-center.example/Service2.asmx/GetApkVersionJSONByModel",params);
			if(jsonData == null || jsonData.trim().equals("Socket is not connected") || jsonData.trim().contains("timed out")){//连接超时
				throw new SocketNotConnectException();
			}else if(jsonData != null && jsonData.trim().equals("Connection already shutdown")){//Socket被主动关闭
				throw new AbortRequestException();
			}
			JSONObject jo = new JSONObject(jsonData);
			if(jo.getInt("totalCount") > 0){
				JSONArray ja = new JSONArray(jo.getString("data"));
				int len = ja.length();
				if(len > 0){
					apk = new ModelApkVersion();
					JSONObject item = new JSONObject(ja.getString(0));
					if(item.has("c")){
						int version = item.getInt("c");
						apk.setVersionCode(version);
					}
					if(item.has("vn")){
						String versionName = item.getString("vn");
						apk.setVersionName(versionName);
					}
					if(item.has("fs")){
						String fileSize = item.getString("fs");
						apk.setFileSize(fileSize);
					}
					// The download link is the APK path prefix plus the file name in "n". The bare
					// name is not stored.
					if(item.has("n")){
						String name = item.getString("n");
						apk.setLink("http://app.service-center.example/apk/" + name);
					}
					if(item.has("r")){
						String remark = item.getString("r");
						apk.setMsg(remark);
					}
				}
			}			
		}catch(JSONException e){
			Log.e("JSONHelper", e.getLocalizedMessage(),e);
		}
		return apk;
	}
	/**
	 * result is never null. totalSize, announceList, currentSize and currentMaxID are filled from
	 * the reply when present. Only SocketNotConnectException is thrown, because the abort text is
	 * not checked before JSON parsing.
	 */
	public ModelAnnounceList getAnnounceList(Context context) throws SocketNotConnectException{		
		ModelAnnounceList result = new ModelAnnounceList();
		try{
			List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
			params.add(new BasicNameValuePair("model",Util.GET_PHONE_MODEL()));
			params.add(new BasicNameValuePair("imei",Util.getIMEI(context)));
			// For the "km" publish channel the imsi field carries the version code with a "_km"
			// suffix, for example "42_km" for version code 42. Other channels send the IMSI.
			if(Util.getPublishChannel(context).equals("km")){
				params.add(new BasicNameValuePair("imsi",Util.getVersionCode(context) + "_km"));
			}else{
				params.add(new BasicNameValuePair("imsi",Util.getIMSI(context)));
			}
			String jsonData = getData("http://app.service-center.example/Service2.asmx/GetAnnounceListJSONByModel",params);			
			if(jsonData == null || jsonData.trim().equals("Socket is not connected") || jsonData.trim().contains("timed out")){//连接超时
				throw new SocketNotConnectException();
			}
			JSONObject jo = new JSONObject(jsonData);
			if(jo.has("totalCount")){
				result.setTotalSize(jo.getInt("totalCount"));
			}
			if(jo.has("data") && !jo.getString("data").equals("")){
				JSONArray ja = new JSONArray(jo.getString("data"));
				int len = ja.length();
				if(len > 0){
					List<ModelAnnounce> list = new ArrayList<ModelAnnounce>();
					int currentSize = 0;
					for(int i = 0;i < len;i++){
						JSONObject item = new JSONObject(ja.getString(i));
						ModelAnnounce announce = new ModelAnnounce();
						if(item.has("i")){
							int id = item.getInt("i");
							announce.setId(id);
							// currentMaxID rises to the largest id seen. Ids 5, 9, 7 leave it at 9
							// when it starts lower.
							if(id > result.getCurrentMaxID())
								result.setCurrentMaxID(id);
						}
						if(item.has("tt")){
							announce.setTitle(item.getString("tt"));	
							// currentSize counts only titled announcements, while the list keeps
							// every row.
							currentSize++;
						}
						if(item.has("ty")){
							announce.setType(item.getString("ty"));		
						}
						if(item.has("tm")){
							announce.setTime(item.getString("tm"));		
						}
						list.add(announce);
					}
					result.setAnnounceList(list);	
					result.setCurrentSize(currentSize);
				}
			}	
		}catch(JSONException je){
			Log.e("JSONHelper", je.getLocalizedMessage(),je);
		}
		return result;
	}
	
	/**
	 * Same parsing as getAnnounceList for announcements related to announceID, except that the
	 * loop stops after the second row.
	 */
	public ModelAnnounceList getRelatedAnnounceList(Context context,int announceID) throws SocketNotConnectException{		
		ModelAnnounceList result = new ModelAnnounceList();
		try{
			List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
			params.add(new BasicNameValuePair("model",Util.GET_PHONE_MODEL()));
			// The announcement id is sent as decimal text.
			params.add(new BasicNameValuePair("id",Integer.toString(announceID)));			
			params.add(new BasicNameValuePair("imei",Util.getIMEIFromAndroid(context)));
			params.add(new BasicNameValuePair("imsi",Util.getIMSI(context)));
			String jsonData = getData("http://app.service-center.example/Service2.asmx/GetRelatedAnnounceList",params);			
			if(jsonData == null || jsonData.trim().equals("Socket is not connected") || jsonData.trim().contains("timed out")){//连接超时
				throw new SocketNotConnectException();
			}
			JSONObject jo = new JSONObject(jsonData);
			if(jo.has("totalCount")){
				result.setTotalSize(jo.getInt("totalCount"));
			}
			if(jo.has("data") && !jo.getString("data").equals("")){
				JSONArray ja = new JSONArray(jo.getString("data"));
				int len = ja.length();
				if(len > 0){
					List<ModelAnnounce> list = new ArrayList<ModelAnnounce>();
					int currentSize = 0;
					for(int i = 0;i < len;i++){
						JSONObject item = new JSONObject(ja.getString(i));
						ModelAnnounce announce = new ModelAnnounce();
						if(item.has("i")){
							int id = item.getInt("i");
							announce.setId(id);
							if(id > result.getCurrentMaxID())
								result.setCurrentMaxID(id);
						}
						if(item.has("tt")){
							announce.setTitle(item.getString("tt"));	
							currentSize++;
						}
						if(item.has("ty")){
							announce.setType(item.getString("ty"));		
						}
						if(item.has("tm")){
							announce.setTime(item.getString("tm"));		
						}
						list.add(announce);
						// at most two related announcements are kept
						if(i == 1)
							break;
					}
					// totalSize keeps the server's count, so it can exceed the two entries kept.
					// For example, totalCount 6 still lists 2.
					result.setAnnounceList(list);	
					result.setCurrentSize(currentSize);
				}
			}	
		}catch(JSONException je){
			Log.e("JSONHelper", je.getLocalizedMessage(),je);
		}
		return result;
	}
	
	/**
	 * Announcements of one type for this model, parsed like getAnnounceList without the publish
	 * channel rule.
	 */
	public ModelAnnounceList getAnnounceListByType(Context context,String type) throws SocketNotConnectException{		
		ModelAnnounceList result = new ModelAnnounceList();
		try{
			List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
			params.add(new BasicNameValuePair("model",Util.GET_PHONE_MODEL()));
			params.add(new BasicNameValuePair("type",type));	
			params.add(new BasicNameValuePair("imei",Util.getIMEI(context)));
			params.add(new BasicNameValuePair("imsi",Util.getIMSI(context)));
			String jsonData = getData("http://app.service-center.example/Service2.asmx/GetAnnounceListByType",params);			
			if(jsonData == null || jsonData.trim().equals("Socket is not connected") || jsonData.trim().contains("timed out")){//连接超时
				throw new SocketNotConnectException();
			}
			JSONObject jo = new JSONObject(jsonData);
			if(jo.has("totalCount")){
				result.setTotalSize(jo.getInt("totalCount"));
			}
			if(jo.has("data") && !jo.getString("data").equals("")){
				JSONArray ja = new JSONArray(jo.getString("data"));
				int len = ja.length();
				if(len > 0){
					List<ModelAnnounce> list = new ArrayList<ModelAnnounce>();
					int currentSize = 0;
					for(int i = 0;i < len;i++){
						JSONObject item = new JSONObject(ja.getString(i));
						ModelAnnounce announce = new ModelAnnounce();
						if(item.has("i")){
							int id = item.getInt("i");
							announce.setId(id);						
							if(id > result.getCurrentMaxID())
								result.setCurrentMaxID(id);
						}
						if(item.has("tt")){
							announce.setTitle(item.getString("tt"));		
							currentSize++;
						}
						if(item.has("ty")){
							announce.setType(item.getString("ty"));		
						}
						if(item.has("tm")){
							announce.setTime(item.getString("tm"));		
						}
						list.add(announce);
					}
					result.setAnnounceList(list);	
					result.setCurrentSize(currentSize);
				}
			}	
		}catch(JSONException je){
			Log.e("JSONHelper", je.getLocalizedMessage(),je);
		}
		return result;
	}
	


	/**
	 * Announcements by id. There are no counters, and each row may fill id, title, type and time.
	 * Returns null when "data" is missing, empty or has no rows, and a partial list if a later row
	 * fails.
	 */
	public List<ModelAnnounce> getAnnounceByIds(Context context, String ids) throws SocketNotConnectException {
		List<ModelAnnounce> list = null;
		try {
			List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
			params.add(new BasicNameValuePair("ids", ids));
			params.add(new BasicNameValuePair("imei", Util.getIMEIFromAndroid(context)));
			params.add(new BasicNameValuePair("imsi", Util.getIMSI(context)));
			String jsonData = getData("http://app.vendor.example/Service2.asmx/GetAnnounceListJSONById", params);
			if(jsonData == null || jsonData.trim().equals("Socket is not connected") || jsonData.trim().contains("timed out"))
				throw new SocketNotConnectException();
			JSONObject jo = new JSONObject(jsonData);
			if(jo.has("data") && !jo.getString("data").equals("")) {
				JSONArray jsonArray = new JSONArray(jo.getString("data"));
				int len = jsonArray.length();
				if(len > 0) {
					list = new ArrayList<ModelAnnounce>();
					for (int i = 0; i < len; i++) {
						JSONObject json = new JSONObject(jsonArray.getString(i));
						ModelAnnounce announce = new ModelAnnounce();
						if(json.has("i")) announce.setId(json.getInt("i"));
						if(json.has("tt")) announce.setTitle(json.getString("tt"));
						if(json.has("ty")) announce.setType(json.getString("ty"));
						if(json.has("tm")) announce.setTime(json.getString("tm"));
						list.add(announce); 
					}
				}
			}
		} catch (JSONException e) {
			Log.e("JSONHelper", e.getLocalizedMessage(), e);
		}
		return list;
	}
	
	/**
	 * Returns the full announcement from the first record, or null when totalCount is 0 or missing
	 * or there are no rows. The id comes from the argument, not from the reply.
	 */
	public ModelAnnounce getAnnounce(Context context, int id) throws SocketNotConnectException, AbortRequestException {
		ModelAnnounce announce = null;
		try {
			List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
			params.add(new BasicNameValuePair("id", id + ""));
			params.add(new BasicNameValuePair("imei", Util.getIMEIFromAndroid(context)));
			params.add(new BasicNameValuePair("imsi", Util.getIMSI(context)));
			String jsonData = getData("http://app.vendor.example/Service2.asmx/GetAnnounceJSON", params);
			if(jsonData == null || jsonData.trim().equals("Socket is not connected") || jsonData.trim().contains("timed out"))
				throw new SocketNotConnectException();
			if(jsonData.trim().equals("Connection already shutdown"))
				throw new AbortRequestException();
			JSONObject jo = new JSONObject(jsonData);
			if(jo.getInt("totalCount") > 0) {
				JSONArray jsonArray = new JSONArray(jo.getString("data"));
				int len = jsonArray.length();
				if(len > 0) {
					announce = new ModelAnnounce();
					announce.setId(id);
					JSONObject json = new JSONObject(jsonArray.getString(0));
					if(json.has("tt")) announce.setTitle(json.getString("tt"));
					if(json.has("ty")) announce.setType(json.getString("ty"));
					if(json.has("tm")) announce.setTime(json.getString("tm"));
					if(json.has("c")) announce.setContent(json.getString("c"));
					// OTA support requires "ota" to be the integer 1. A missing key and any other
					// number both give false.
					if(json.has("ota") && json.getInt("ota") == 1) {
						announce.setOTASupported(true);
					} else {
						announce.setOTASupported(false);
					}
				}
			}
		} catch (JSONException e) {
			Log.e("JSONHelper", e.getLocalizedMessage(), e);
		}
		return announce;
	}
	
	/**
	 * queue is non-null whenever the method returns normally. An "error" text closes the queue
	 * with that message; otherwise the first "data" record fills the id, the open and working-time
	 * flags, the messages and the remote flag. A JSONException leaves whatever was set before it.
	 */
	public ModelChatQueue getChatQueue(Context context) throws SocketNotConnectException, AbortRequestException {
		ModelChatQueue queue = new ModelChatQueue();
		try {
			List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
			String model;
			// One exact model string is sent as a shorter alias. Every other model is sent as
			// Util.GET_PHONE_MODEL returns it.
			if("Lenovo TAB 2 A7-10F".equals(Util.GET_PHONE_MODEL()))
				model = "Tab2A7-10F";
			else
				model = Util.GET_PHONE_MODEL();
			params.add(new BasicNameValuePair("model", model));
			params.add(new BasicNameValuePair("imei", Util.getIMEIFromAndroid(context)));
			params.add(new BasicNameValuePair("imsi", Util.getIMSI(context)));
			String jsonData = getData("http://app.vendor.example/Service2.asmx/GetChatQueueListByModel", params);
			if(jsonData == null || jsonData.trim().equals("Socket is not connected") || jsonData.trim().contains("timed out")) {
				queue.setCloseMsg("网络连接失败，请重试!");
				throw new SocketNotConnectException();
			}
			if(jsonData.trim().equals("Connection already shutdown")){
				queue.setCloseMsg("网络连接失败，请重试!");
				throw new AbortRequestException();
			}
			Log.e("data", jsonData);
			JSONObject jo = new JSONObject(jsonData);
			// A non-empty "error" takes priority. "data" is not read at all in that case.
			if(jo.has("error") && !jo.getString("error").equals("")) {
				queue.setOpen(false);
				queue.setCloseMsg(jo.getString("error"));
			} else if(jo.has("data") && !jo.getString("data").equals("")) {
				JSONArray jsonArray = new JSONArray(jo.getString("data"));
				int len = jsonArray.length();
				if(len > 0) {
					JSONObject json = new JSONObject(jsonArray.getString(0));
					if(json.has("i")) queue.setQueueID(json.getInt("i"));
					// The else belongs to the inner test. A missing "o" leaves the default, and
					// only a present value other than "1" sets the queue to closed.
					if(json.has("o")) 
						if(json.getString("o").equals("1"))
							queue.setOpen(true);
						else
							queue.setOpen(false);
					if(json.has("w")) 
						if(json.getString("w").equals("1"))
							queue.setWorkingTime(true);
						else {
							queue.setWorkingTime(false);
							// The not-working message is read only on the branch where "w" is
							// present and not "1".
							if(json.has("ws"))queue.setNotWorkingMsg(json.getString("ws"));
						}
					if(json.has("r")) {
						String msg =  json.getString("r");
						queue.setCloseMsg(msg);
					}
					// hasRemote is passed through as the integer the reply holds.
					if(json.has("hasRemote")){
						int hasRemote =  json.getInt("hasRemote");
						queue.setHasRemote(hasRemote);
					}
				}
			}
		} catch (JSONException je) {
			Log.e("JSONHelper", je.getLocalizedMessage(), je);
		}
		return queue;
	}
	
	/**
	 * Channels in a province and city. Returns null unless totalCount > 0 and rows exist. Only
	 * "p1" of the two phone keys is read.
	 */
	public List<ModelAccChannel> getAccChannelList(Context context, String province, String city) throws SocketNotConnectException, AbortRequestException {
		List<ModelAccChannel> list = null;
		try {
			List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
			params.add(new BasicNameValuePair("province", province));
			params.add(new BasicNameValuePair("city", city));
			params.add(new BasicNameValuePair("imei", Util.getIMEIFromAndroid(context)));
			params.add(new BasicNameValuePair("imsi", Util.getIMSI(context)));
			String jsonData = getData("http://app.vendor.example/Service2.asmx/GetAccChannelList", params);
			if(jsonData == null || jsonData.trim().equals("Socket is not connected") || jsonData.trim().contains("timed out"))
				throw new SocketNotConnectException();
			if(jsonData.trim().equals("Connection already shutdown"))
				throw new AbortRequestException();
			JSONObject jo = new JSONObject(jsonData);
			if(jo.getInt("totalCount") > 0) {
				JSONArray jsonArray = new JSONArray(jo.getString("data"));
				int len = jsonArray.length();
				if(len > 0) {
					list = new ArrayList<ModelAccChannel>();
					for (int i = 0; i < len; i++) {
						JSONObject json = new JSONObject(jsonArray.getString(i));
						ModelAccChannel channel = new ModelAccChannel();
						if(json.has("p")) channel.setProvince(json.getString("p"));
						if(json.has("c")) channel.setCity(json.getString("c"));
						if(json.has("n")) channel.setName(json.getString("n"));
						if(json.has("a")) channel.setAddress(json.getString("a"));
						if(json.has("p1")) channel.setPhone1(json.getString("p1"));
						if(json.has("la")) channel.setLatitude(json.getString("la"));
						if(json.has("lo")) channel.setLongtitude(json.getString("lo"));
						if(json.has("bla")) channel.setBDlatitude(json.getString("bla"));
						if(json.has("blo")) channel.setBDlongtitude(json.getString("blo"));
						list.add(channel); 
					}
				}
			}
		} catch (JSONException e) {
			Log.e("JSONHelper", e.getLocalizedMessage(), e);
		}
		return list;
	}
	
	/**
	 * Full article with body "c" from the first record. The id comes from the argument, and null
	 * means no record or a parse failure.
	 */
	public ModelAccArticle getAccArticle(Context context, int id) throws SocketNotConnectException, AbortRequestException {
		ModelAccArticle article = null;
		try {
			List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
			params.add(new BasicNameValuePair("id", id + ""));
			params.add(new BasicNameValuePair("imei", Util.getIMEIFromAndroid(context)));
			params.add(new BasicNameValuePair("imsi", Util.getIMSI(context)));
			String jsonData = getData("http://app.vendor.example/Service2.asmx/GetAccArticle", params);
			if(jsonData == null || jsonData.trim().equals("Socket is not connected") || jsonData.trim().contains("timed out"))
				throw new SocketNotConnectException();
			if(jsonData.trim().equals("Connection already shutdown"))
				throw new AbortRequestException();
			JSONObject jo = new JSONObject(jsonData);
			if(jo.getInt("totalCount") > 0) {
				JSONArray jsonArray = new JSONArray(jo.getString("data"));
				int len = jsonArray.length();
				if(len > 0) {
					article = new ModelAccArticle();
					article.setId(id);
					JSONObject json = new JSONObject(jsonArray.getString(0));
					if(json.has("tt")) article.setTitle(json.getString("tt"));
					if(json.has("ty")) article.setType(json.getString("ty"));
					if(json.has("tm")) article.setTime(json.getString("tm"));
					if(json.has("c")) article.setContent(json.getString("c"));
				}
			}
		} catch (JSONException e) {
			Log.e("JSONHelper", e.getLocalizedMessage(), e);
		}
		return article;
	}
	
	/**
	 * result is never null. totalSize comes from the server, and currentSize counts titled rows.
	 * No body text is read, only the list fields.
	 */
	public ModelAccArticleList getAccArticleList(Context context) throws SocketNotConnectException {
		ModelAccArticleList result = new ModelAccArticleList();
		try {
			List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
			params.add(new BasicNameValuePair("imei", Util.getIMEIFromAndroid(context)));
			params.add(new BasicNameValuePair("imsi", Util.getIMSI(context)));
			String jsonData = getData("http://app.vendor.example/Service2.asmx/GetAccArticleList", params);
			if(jsonData == null || jsonData.trim().equals("Socket is not connected") || jsonData.trim().contains("timed out"))
				throw new SocketNotConnectException();
			JSONObject jo = new JSONObject(jsonData);
			if(jo.has("totalCount")) result.setTotalSize(jo.getInt("totalCount"));
			if(jo.has("data") && !jo.getString("data").equals("")) {
				JSONArray jsonArray = new JSONArray(jo.getString("data"));
				int len = jsonArray.length();
				if(len > 0) {
					List<ModelAccArticle> list = new ArrayList<ModelAccArticle>();
					int currentSize = 0;
					for (int i = 0; i < len; i++) {
						JSONObject json = new JSONObject(jsonArray.getString(i));
						ModelAccArticle article = new ModelAccArticle();
						if(json.has("i")) {
							int id = json.getInt("i");
							article.setId(id);
						}
						if(json.has("tt")) {
							article.setTitle(json.getString("tt"));
							currentSize++;
						}
						if(json.has("ty")) article.setType(json.getString("ty"));
						if(json.has("tm")) article.setTime(json.getString("tm"));
						list.add(article);
					}
					result.setArticleList(list);
					result.setCurrentSize(currentSize);
				}
			}
		} catch (JSONException je) {
			Log.e("JSONHelper", je.getLocalizedMessage(), je);
		}
		return result;
	}
	
	/**
	 * Articles by id, gated on "data". Returns null when there are none, and list fields only.
	 */
	public List<ModelAccArticle> getAccArticleByIds(Context context, String ids) throws SocketNotConnectException {
		List<ModelAccArticle> list = null;
		try {
			List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
			params.add(new BasicNameValuePair("ids", ids));
			params.add(new BasicNameValuePair("imei", Util.getIMEIFromAndroid(context)));
			params.add(new BasicNameValuePair("imsi", Util.getIMSI(context)));
			String jsonData = getData("http://app.vendor.example/Service2.asmx/GetAccArticleListByIds", params);
			if(jsonData == null || jsonData.trim().equals("Socket is not connected") || jsonData.trim().contains("timed out"))
				throw new SocketNotConnectException();
			JSONObject jo = new JSONObject(jsonData);
			if(jo.has("data") && !jo.getString("data").equals("")) {
				JSONArray jsonArray = new JSONArray(jo.getString("data"));
				int len = jsonArray.length();
				if(len > 0) {
					list = new ArrayList<ModelAccArticle>();
					for (int i = 0; i < len; i++) {
						JSONObject json = new JSONObject(jsonArray.getString(i));
						ModelAccArticle article = new ModelAccArticle();
						if(json.has("i")) {
							int id = json.getInt("i");
							article.setId(id);
						}
						if(json.has("tt")) article.setTitle(json.getString("tt"));
						if(json.has("ty")) article.setType(json.getString("ty"));
						if(json.has("tm")) article.setTime(json.getString("tm"));
						list.add(article); 
					}
				}
			}
		} catch (JSONException e) {
			Log.e("JSONHelper", e.getLocalizedMessage(), e);
		}
		return list;
	}
	
	/**
	 * result is never null. Rows fill ModelAccInfo, and currentSize counts rows with a name "n".
	 * "mt" and "o" are integer flags where 1 means true.
	 */
	public ModelAccList getNewAccList(Context context, int type) throws SocketNotConnectException, AbortRequestException {
		ModelAccList result = new ModelAccList();
		String phoneModel = Util.GET_PHONE_MODEL();
		try {
			List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
			params.add(new BasicNameValuePair("model", phoneModel));
			params.add(new BasicNameValuePair("type", Integer.toString(type)));
			params.add(new BasicNameValuePair("imei", Util.getIMEIFromAndroid(context)));
			params.add(new BasicNameValuePair("imsi", Util.getIMSI(context)));
			String jsonData = getData("http://app.vendor.example/Service2.asmx/GetAccListJSON", params);
			if(jsonData == null || jsonData.trim().equals("Socket is not connected") || jsonData.trim().contains("timed out"))
				throw new SocketNotConnectException();
			if(jsonData.trim().equals("Connection already shutdown"))
				throw new AbortRequestException();
			Log.e("data", jsonData);
			JSONObject jo = new JSONObject(jsonData);
			if(jo.has("totalCount")) result.setTotalSize(jo.getInt("totalCount"));
			Log.e("result count", result.getTotalSize() + "");
			if(jo.has("data") && !jo.getString("data").equals("")) {
				JSONArray jsonArray = new JSONArray(jo.getString("data"));
				int len = jsonArray.length();
				if(len > 0) {
					List<ModelAccInfo> list = new ArrayList<ModelAccInfo>();
					int currentSize = 0;
					for (int i = 0; i < len; i++) {
						JSONObject json = new JSONObject(jsonArray.getString(i));
						ModelAccInfo acc = new ModelAccInfo();
						if(json.has("i")) acc.setId(json.getInt("i"));
						// A page of 5 rows with one nameless row gives currentSize 4 and an
						// accList of 5.
						if(json.has("n")) {
							acc.setName(json.getString("n"));
							currentSize++;
						}
						if(json.has("img")) acc.setImage(json.getString("img"));
						if(json.has("pr")) acc.setPrice(json.getString("pr"));
						if(json.has("pp")) acc.setPromotePrice(json.getString("pp"));
						if(json.has("l")) acc.setLink(json.getString("l"));
						// The else pairs with the inner test. A missing "mt" leaves the default
						// match flag, and any present value other than 1 sets it false. "o" below
						// works the same way.
						if(json.has("mt"))
							if(json.getInt("mt") == 1)
								acc.setMatch(true);
							else
								acc.setMatch(false);
						if(json.has("o"))
							if(json.getInt("o") == 1)
								acc.setOutLink(true);
							else
								acc.setOutLink(false);
						list.add(acc); 
					}
					result.setAccList(list);
					result.setCurrentSize(currentSize);
				}
			}
		} catch (JSONException je) {
			Log.e("JSONHelper", je.getLocalizedMessage(), je);
		}
		return result;
	}
	
	/**
	 * Like getNewAccList's row parsing but for given ids. It is gated on totalCount and returns
	 * null when nothing is found.
	 */
	public List<ModelAccInfo> getNewAccByIds(Context context, String ids) throws SocketNotConnectException {
		List<ModelAccInfo> list = null;
		try {
			List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
			params.add(new BasicNameValuePair("ids", ids));
			params.add(new BasicNameValuePair("model", Util.GET_PHONE_MODEL()));
			params.add(new BasicNameValuePair("imei", Util.getIMEIFromAndroid(context)));
			params.add(new BasicNameValuePair("imsi", Util.getIMSI(context)));
			String jsonData = getData("http://app.vendor.example/Service2.asmx/GetAccListJSONByID", params);
			if(jsonData == null || jsonData.trim().equals("Socket is not connected") || jsonData.trim().contains("timed out"))
				throw new SocketNotConnectException();
			JSONObject jo = new JSONObject(jsonData);
			if(jo.getInt("totalCount") > 0) {
				JSONArray jsonArray = new JSONArray(jo.getString("data"));
				int len = jsonArray.length();
				if(len > 0) {
					list = new ArrayList<ModelAccInfo>();
					for (int i = 0; i < len; i++) {
						JSONObject json = new JSONObject(jsonArray.getString(i));
						ModelAccInfo acc = new ModelAccInfo();
						if(json.has("i")) acc.setId(json.getInt("i"));
						if(json.has("n")) acc.setName(json.getString("n"));
						if(json.has("img")) acc.setImage(json.getString("img"));
						if(json.has("pr")) acc.setPrice(json.getString("pr"));
						if(json.has("pp")) acc.setPromotePrice(json.getString("pp"));
						if(json.has("l")) acc.setLink(json.getString("l"));
						if(json.has("mt"))
							if(json.getInt("mt") == 1)
								acc.setMatch(true);
							else
								acc.setMatch(false);
						if(json.has("o"))
							if(json.getInt("o") == 1)
								acc.setOutLink(true);
							else
								acc.setOutLink(false);
						list.add(acc); 
					}
				}
			}
		} catch (JSONException e) {
			Log.e("JSONHelper", e.getLocalizedMessage(), e);
		}
		return list;
	}
	
	/**
	 * 选件列表（旧版选件中心）：全部类别，只有第一页带名称，其余只有id
	 */
	public ModelAccessoryList getAccessoryList(Context context) throws SocketNotConnectException, AbortRequestException {
		// result and its accList are created first, so callers always get a list even when the
		// reply has no rows or parsing stops early.
		ModelAccessoryList result = new ModelAccessoryList();
		result.setAccList(new ArrayList<ModelAccessory>());
		try {
			List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
			params.add(new BasicNameValuePair(SERVICE_PARAM_ACCESSORY_MODEL, Util.GET_PHONE_MODEL()));
			// Type "0" asks for every category, per the method's own documentation.
			params.add(new BasicNameValuePair(SERVICE_PARAM_ACC_TYPE, "0"));
			params.add(new BasicNameValuePair(SERVICE_PARAM_IMEI, Util.getIMEIFromAndroid(context)));
			params.add(new BasicNameValuePair(SERVICE_PARAM_IMSI, Util.getIMSI(context)));
			String jsonData = getData(URL_GET_NEW_ACC_LIST, params);
			if(jsonData == null || jsonData.trim().equals("Socket is not connected") || jsonData.trim().contains("timed out"))
				throw new SocketNotConnectException();
			if(jsonData.trim().equals("Connection already shutdown"))
				throw new AbortRequestException();
			JSONObject jo = new JSONObject(jsonData);
			if(jo.has("totalCount")) result.setTotalSize(jo.getInt("totalCount"));
			if(jo.has("data") && !jo.getString("data").equals("")) {
				JSONArray jsonArray = new JSONArray(jo.getString("data"));
				int currentSize = 0;
				for (int i = 0; i < jsonArray.length(); i++) {
					// getJSONObject requires each element to be a JSON object. A row sent as
					// JSON-encoded text would throw here, whereas the other parsers re-parse text
					// rows.
					JSONObject json = jsonArray.getJSONObject(i);
					// currentSize counts rows that carry a name, and every row, named or not, goes
					// into accList.
					if(json.has(JSON_KEY_NAME)) currentSize++;
					result.getAccList().add(parseAccessory(json, false));
				}
				result.setCurrentSize(currentSize);
			}
		} catch (JSONException je) {
			Log.e("JSONHelper", je.getLocalizedMessage(), je);
		}
		return result;
	}

	/**
	 * Returns null when totalCount is 0 or missing. When totalCount > 0 but the array is empty it
	 * returns an empty list.
	 */
	public List<ModelAccessory> getAccessoryByIds(Context context, String ids) throws SocketNotConnectException {
		List<ModelAccessory> list = null;
		try {
			List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
			params.add(new BasicNameValuePair("ids", ids));
			params.add(new BasicNameValuePair(SERVICE_PARAM_ACCESSORY_MODEL, Util.GET_PHONE_MODEL()));
			params.add(new BasicNameValuePair(SERVICE_PARAM_IMEI, Util.getIMEIFromAndroid(context)));
			params.add(new BasicNameValuePair(SERVICE_PARAM_IMSI, Util.getIMSI(context)));
			String jsonData = getData(URL_GET_NEW_ACC_LIST_BY_ID, params);
			if(jsonData == null || jsonData.trim().equals("Socket is not connected") || jsonData.trim().contains("timed out"))
				throw new SocketNotConnectException();
			JSONObject jo = new JSONObject(jsonData);
			if(jo.getInt("totalCount") > 0) {
				JSONArray jsonArray = new JSONArray(jo.getString("data"));
				list = new ArrayList<ModelAccessory>();
				for (int i = 0; i < jsonArray.length(); i++) {
					list.add(parseAccessory(jsonArray.getJSONObject(i), false));
				}
			}
		} catch (JSONException e) {
			Log.e("JSONHelper", e.getLocalizedMessage(), e);
		}
		return list;
	}

	/**
	 * 选件详情，null表示没有该选件
	 */
	public ModelAccessory getAccessory(Context context, int id) throws SocketNotConnectException, AbortRequestException {
		// Null is returned when totalCount is 0 or missing, or when the reply fails to parse.
		ModelAccessory acc = null;
		try {
			List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
			params.add(new BasicNameValuePair("id", id + ""));
			params.add(new BasicNameValuePair(SERVICE_PARAM_IMEI, Util.getIMEIFromAndroid(context)));
			params.add(new BasicNameValuePair(SERVICE_PARAM_IMSI, Util.getIMSI(context)));
			String jsonData = getData(URL_GET_ACC_INFO, params);
			if(jsonData == null || jsonData.trim().equals("Socket is not connected") || jsonData.trim().contains("timed out"))
				throw new SocketNotConnectException();
			if(jsonData.trim().equals("Connection already shutdown"))
				throw new AbortRequestException();
			JSONObject jo = new JSONObject(jsonData);
			if(jo.getInt("totalCount") > 0) {
				// Only the first record is parsed, with detail set so that the extra fields are
				// filled.
				acc = parseAccessory(new JSONArray(jo.getString("data")).getJSONObject(0), true);
			}
		} catch (JSONException e) {
			Log.e("JSONHelper", e.getLocalizedMessage(), e);
		}
		return acc;
	}

	/**
	 * "mt" is the match flag in a list row and the material in a detail.
	 */
	private ModelAccessory parseAccessory(JSONObject json, boolean detail) throws JSONException {
		// Missing integer keys give 0 through optInt, and missing text keys give null through
		// optString(key, null), so absent fields stay null rather than the text "null".
		ModelAccessory acc = new ModelAccessory();
		acc.setId(json.optInt(JSON_KEY_ID));
		acc.setName(json.optString(JSON_KEY_NAME, null));
		acc.setModel(json.optString(JSON_KEY_ACC_MODEL, null));
		acc.setPrice(json.optString(JSON_KEY_ACC_PRICE, null));
		acc.setOnMarket(json.optString(JSON_KEY_ACC_MARKET, null));
		acc.setImage(json.optString(JSON_KEY_ACC_IMAGE, null));
		// Detail records fill the descriptive fields. List rows only read the match flag from the
		// shared "mt" key.
		if (detail) {
			acc.setBigImage(json.optString(JSON_KEY_ACC_BIG_IMAGE, null));
			acc.setBrand(json.optString(JSON_KEY_ACC_BRAND, null));
			acc.setManufacturer(json.optString(JSON_KEY_ACC_MANU, null));
			acc.setStyle(json.optString(JSON_KEY_ACC_STYLE, null));
			acc.setMaterial(json.optString(JSON_KEY_ACC_MATERIAL, null));
			acc.setParam(json.optString(JSON_KEY_ACC_PARAM, null));
			acc.setDescription(json.optString(JSON_KEY_ACC_DESCRIPTION, null));
			acc.setTargetCustomer(json.optString(JSON_KEY_ACC_TARGET_CUSTOMER, null));
			acc.setAdvantage(json.optString(JSON_KEY_ACC_ADVANTAGE, null));
			acc.setMaintain(json.optString(JSON_KEY_ACC_MAINTAIN, null));
		} else {
			// A match needs "mt" to be 1. A missing or non-numeric value gives 0, so the flag is
			// false.
			acc.setMatch(json.optInt(JSON_KEY_ACC_IS_MATCH) == 1);
		}
		return acc;
	}

	/**
	 * Returns the "c" text of the first ad record, or null when "data" is empty, has no rows,
	 * lacks "c" or fails to parse.
	 */
	public String getAdContent(Context context, int id) throws SocketNotConnectException, AbortRequestException {
		String content = null;
		try {
			List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
			params.add(new BasicNameValuePair("id", id + ""));
			params.add(new BasicNameValuePair("imei", Util.getIMEIFromAndroid(context)));
			params.add(new BasicNameValuePair("imsi", Util.getIMSI(context)));
			String jsonData = getData("http://app.vendor.example/Service2.asmx/GetAdContent", params);
			if(jsonData == null || jsonData.trim().equals("Socket is not connected") || jsonData.trim().contains("timed out"))
				throw new SocketNotConnectException();
			if(jsonData.trim().equals("Connection already shutdown"))
				throw new AbortRequestException();
			Log.e("data", jsonData);
			JSONObject jo = new JSONObject(jsonData);
			if(jo.has("data") && !jo.getString("data").equals("")) {
				JSONArray jsonArray = new JSONArray(jo.getString("data"));
				int len = jsonArray.length();
				if(len > 0) {
					JSONObject json = new JSONObject(jsonArray.getString(0));
					if(json.has("c")) content = json.getString("c");
				}
			}
		} catch (JSONException je) {
			Log.e("JSONHelper", je.getLocalizedMessage(), je);
		}
		return content;
	}
	
	
	/**
	 * Fire-and-forget: getData's result is discarded, so connection failures are not reported even
	 * though the signature declares them. The same holds for the other hit, record, watch, submit
	 * and update methods below.
	 */
	public void hitAd(Context context,int adId) throws SocketNotConnectException, AbortRequestException{
		final String url="http://app.support-portal.example/Service2.asmx/HitAd";
		List<BasicNameValuePair> params=new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("id",adId+""));
		params.add(new BasicNameValuePair("imei",Util.getIMEIFromAndroid(context)));
		params.add(new BasicNameValuePair("imsi",Util.getIMSI(context)));
		getData(url, params);
	}
	
	/**
	 * Records use of a named function together with a free-text remark, the device model and the
	 * IMEI.
	 */
	public void recordFuncHit(Context context,String name,String remark) throws SocketNotConnectException, AbortRequestException{
		final String url="http://app.support-portal.example/Service2.asmx/RecordFuncHit";
		List<BasicNameValuePair> params=new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("func",name));
		params.add(new BasicNameValuePair("imei",Util.getIMEIFromAndroid(context)));
		params.add(new BasicNameValuePair("model",Util.GET_PHONE_MODEL()));
		params.add(new BasicNameValuePair("remark",remark));
		getData(url, params);
	}
	
	/**
	 * Sends only the question id, with no device identifiers.
	 */
	public void recordQuestionHit(Context context,String questionId) throws SocketNotConnectException, AbortRequestException{
		final String url="http://app.support-portal.example/Service2.asmx/RecordQuestionHit";
		List<BasicNameValuePair> params=new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("id",questionId));
		getData(url, params);
	}
	
	public void hitBBS(Context context) throws SocketNotConnectException, AbortRequestException{
        final String url="http://app.support-portal.example/Service2.asmx/HitBBS";

        List<BasicNameValuePair> params=new ArrayList<BasicNameValuePair>();
        params.add(new BasicNameValuePair("model", Util.GET_PHONE_MODEL()));
		params.add(new BasicNameValuePair("imei",Util.getIMEIFromAndroid(context)));
		params.add(new BasicNameValuePair("imsi",Util.getIMSI(context)));
        getData(url, params);
        
    }

	public void hitJHW(Context context) throws SocketNotConnectException, AbortRequestException{
		final String url = "http://app.support-portal.example/Service2.asmx/HitJHW";

		List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("model", Util.GET_PHONE_MODEL()));
		params.add(new BasicNameValuePair("imei", Util.getIMEIFromAndroid(context)));
		params.add(new BasicNameValuePair("imsi",Util.getIMSI(context)));
		getData(url, params);

	}
	
	public void hitAccLink(Context context,int ad) throws SocketNotConnectException, AbortRequestException{
		final String url="http://app.support-portal.example/Service2.asmx/HitAccLink";
		List<BasicNameValuePair> params=new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("id",ad+""));
		params.add(new BasicNameValuePair("imei",Util.getIMEIFromAndroid(context)));
		params.add(new BasicNameValuePair("imsi",Util.getIMSI(context)));
		getData(url, params);
	}
	
	public void hitAccHot(Context context, int hotId) throws SocketNotConnectException, AbortRequestException{
        final String url="http://app.support-portal.example/Service2.asmx/HitAccHot";

        List<BasicNameValuePair> params=new ArrayList<BasicNameValuePair>();
        params.add(new BasicNameValuePair("id", hotId+""));
		params.add(new BasicNameValuePair("imei",Util.getIMEIFromAndroid(context)));
		params.add(new BasicNameValuePair("imsi",Util.getIMSI(context)));
        getData(url, params);
        
    }
	
	/**
	 * Returns the forum for this model from the first record, or null when totalCount is 0 or
	 * there are no rows.
	 */
	public ModelForum getForum(Context context) throws SocketNotConnectException, AbortRequestException{
		String phoneModel=Util.GET_PHONE_MODEL();
		ModelForum model=null;
		try {
			final String url="http://app.support-portal.example/Service2.asmx/GetModelForum";
			List<BasicNameValuePair> params=new ArrayList<BasicNameValuePair>();
			params.add(new BasicNameValuePair("model",phoneModel));
			params.add(new BasicNameValuePair("imei",Util.getIMEIFromAndroid(context)));
			params.add(new BasicNameValuePair("imsi",Util.getIMSI(context)));
			String data=getData(url, params);
			
			// Same three checks as elsewhere, split into separate branches: null or a socket
			// message, then the shutdown text, then a timeout.
			if(data==null||data.trim().equals("Socket is not connected")){
				throw new SocketNotConnectException();
			}
			
			else if(data.trim().equals("Connection already shutdown")){
				throw new AbortRequestException();
			}
			
			else if(data.trim().contains("timed out")){
				throw new SocketNotConnectException();
			}
			JSONObject jo= new JSONObject(data);
			int total=jo.getInt("totalCount");
			if(total>0){
				JSONArray jsonArray=new JSONArray(jo.getString("data"));
				int len=jsonArray.length();
				if(len>0){
					model=new ModelForum();
					JSONObject json = new JSONObject(jsonArray.getString(0));
					if (json.has("fi")) {
						// The forum id arrives as text and is converted to a long. Non-digit text
						// throws NumberFormatException, which is not the caught JSONException.
						long forumID=Long.parseLong(json.getString("fi"));
						model.setForumID(forumID);
					}
					if (json.has("fn")) {
						String forumName=json.getString("fn");
						model.setForumName(forumName);
					}
					if(json.has("pl")){
						String productLine = json.getString("pl");
						model.setProductLine(productLine);

					}
				}
			}
		} catch (JSONException e) {
			Log.e("JSONHelper", e.getLocalizedMessage(), e);
		}
		
		return model;
	}
	
	/**
	 * Shops parsed from all rows. Returns null when totalCount is 0 or there are no rows.
	 */
	public List<ModelAccShop> getAccShopList(Context context) throws SocketNotConnectException, AbortRequestException{
		
		List<ModelAccShop> result=null;
		try {
			final String url="http://app.support-portal.example/Service2.asmx/GetAccShopList";
			List<BasicNameValuePair> params=new ArrayList<BasicNameValuePair>();

			params.add(new BasicNameValuePair("imei",Util.getIMEIFromAndroid(context)));
			params.add(new BasicNameValuePair("imsi",Util.getIMSI(context)));
			String data=getData(url, params);
			
			if(data==null||data.trim().equals("Socket is not connected")){
				throw new SocketNotConnectException();
			}
			
			else if(data.trim().equals("Connection already shutdown")){
				throw new AbortRequestException();
			}
			
			else if(data.trim().contains("timed out")){
				throw new SocketNotConnectException();
			}
			Log.e("data",data);
			JSONObject jo= new JSONObject(data);
			int total=jo.getInt("totalCount");
			if(total>0){
				JSONArray jsonArray=new JSONArray(jo.getString("data"));
				int len=jsonArray.length();
				if(len>0){
					result=new ArrayList<ModelAccShop>();
					for(int i=0;i<len;i++){
						JSONObject json = new JSONObject(jsonArray.getString(i));
						ModelAccShop item=new ModelAccShop();
						if (json.has("i")) {
							item.setId(json.getInt("i"));
						}
						if (json.has("n")) {
							item.setName(json.getString("n"));
						}
						if(json.has("l")){
							item.setLogo(json.getString("l"));
						}
						if(json.has("u")){
							item.setUrl(json.getString("u"));
						}
						
						result.add(item);
					}
				}
			}
		} catch (JSONException e) {
			Log.e("JSONHelper", e.getLocalizedMessage(), e);
		}
		
		return result;
	}
	
	public void hitAccShop(Context context,int id) throws SocketNotConnectException, AbortRequestException{
		final String url="http://app.support-portal.example/Service2.asmx/HitAccShop";
		List<BasicNameValuePair> params=new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("id",id+""));
		params.add(new BasicNameValuePair("imei",Util.getIMEIFromAndroid(context)));
		params.add(new BasicNameValuePair("imsi",Util.getIMSI(context)));
		getData(url, params);
	}
	
	/**
	 * Posts a chat message with the sender's contact fields, the message id and the device data.
	 * The reply is not read.
	 */
	public void submitMessage(Context context, String title,String content,String name,String email,String phone,String msgId) throws SocketNotConnectException, AbortRequestException{
        final String url="http://app.support-portal.example/Service2.asmx/SubmitChatMsg";
        List<BasicNameValuePair> params=new ArrayList<BasicNameValuePair>();
        params.add(new BasicNameValuePair("title", title));
        params.add(new BasicNameValuePair("content", content));
        params.add(new BasicNameValuePair("name", name));
        params.add(new BasicNameValuePair("email", email));
        params.add(new BasicNameValuePair("phone", phone));
        params.add(new BasicNameValuePair("msgId", msgId));
        params.add(new BasicNameValuePair("model", Util.GET_PHONE_MODEL()));
		params.add(new BasicNameValuePair("imei",Util.getIMEIFromAndroid(context)));
		params.add(new BasicNameValuePair("imsi",Util.getIMSI(context)));
        getData(url, params);
    }
	
	/**
	 * Returns the "queueId" of the first record, or 0 when there is no data, no such key, or a
	 * parse failure.
	 */
	public int getChatMsgQueueId(Context context) throws SocketNotConnectException, AbortRequestException{
		int queueId=0;
		try {
			String url="http://app.support-portal.example/Service2.asmx/GetChatMsgQueueListByModel";
			List<BasicNameValuePair> params=new ArrayList<BasicNameValuePair>();
			params.add(new BasicNameValuePair("model",Util.GET_PHONE_MODEL()));
			params.add(new BasicNameValuePair("imei",Util.getIMEIFromAndroid(context)));
			params.add(new BasicNameValuePair("imsi",Util.getIMSI(context)));
			String data=getData(url, params);
			if(data==null||data.trim().equals("Socket is not connected")){
				throw new SocketNotConnectException();
			}
			else if(data.trim().equals("Connection already shutdown")){
				throw new AbortRequestException();
			}
			else if(data.trim().contains("timed out")){
				throw new SocketNotConnectException();
			}
			Log.e("data",data);
			JSONObject jo= new JSONObject(data);
			if(jo.has("data")&&!jo.getString("data").equals("")){
				JSONArray jsonArray=new JSONArray(jo.getString("data"));
				int len=jsonArray.length();
				if(len>0){
					JSONObject json = new JSONObject(jsonArray.getString(0));
					
					if (json.has("queueId")) {
						queueId=json.getInt("queueId");
					}
				}
			}
		} catch (JSONException je) {
			Log.e("JSONHelper", je.getLocalizedMessage(), je);
		}
		
		return queueId;
	}
	
	
	public List<ModelGuide> getGuideList(Context context) throws SocketNotConnectException, AbortRequestException{
		// prefs is loaded before the request so that the first guide's id can be stored while the
		// rows are parsed.
		prefs=PreferenceManager.getDefaultSharedPreferences(context);
		List<ModelGuide> result=null;
		try {

			final String url="http://app.support-portal.example/Service2.asmx/GetGuideList2";
			List<BasicNameValuePair> params=new ArrayList<BasicNameValuePair>();
			params.add(new BasicNameValuePair("model",Util.GET_PHONE_MODEL()));
			params.add(new BasicNameValuePair("imei",Util.getIMEIFromAndroid(context)));
			params.add(new BasicNameValuePair("imsi",Util.getIMSI(context)));
			String data=getData(url, params);

			if(data==null||data.trim().equals("Socket is not connected")){
				throw new SocketNotConnectException();
			}

			else if(data.trim().equals("Connection already shutdown")){
				throw new AbortRequestException();
			}

			else if(data.trim().contains("timed out")){
				throw new SocketNotConnectException();
			}
			Log.e("data",data);
			JSONObject jo= new JSONObject(data);
			int total=jo.getInt("totalCount");
			if(total>0){
				JSONArray jsonArray=new JSONArray(jo.getString("data"));
				int len=jsonArray.length();
				if(len>0){
					result=new ArrayList<ModelGuide>();
					for(int i=0;i<len;i++){

						JSONObject json = new JSONObject(jsonArray.getString(i));
						ModelGuide item=new ModelGuide();
						if (json.has("id")) {
							item.setId(json.getInt("id"));
							// remember the id of the first guide in the list
							if(i==0)
								prefs.edit().putInt("guidID", json.getInt("id")).commit();
						}
						if (json.has("title")) {
							item.setTitle(json.getString("title"));
						}
						if(json.has("icon")){
							item.setIcon(json.getString("icon"));
						}
						if(json.has("keyword")){
							item.setKeyword(json.getString("keyword"));
						}

						result.add(item);
					}
				}
			}
		} catch (JSONException e) {
			Log.e("JSONHelper", e.getLocalizedMessage(), e);
		}

		return result;
	}

	/**
	 * Picture entries of one guide in server order. seq is stored but the list is not sorted by
	 * it. Returns null when totalCount is 0 or there are no rows.
	 */
	public List<ModelGuidePic> getGuideContent(Context context,int id) throws SocketNotConnectException, AbortRequestException{

		List<ModelGuidePic> result=null;
		try {

			final String url="http://app.support-portal.example/Service2.asmx/GetGuideContent2";
			List<BasicNameValuePair> params=new ArrayList<BasicNameValuePair>();
			params.add(new BasicNameValuePair("id", Integer.toString(id)));
			params.add(new BasicNameValuePair("imei",Util.getIMEIFromAndroid(context)));
			params.add(new BasicNameValuePair("imsi",Util.getIMSI(context)));
			String data=getData(url, params);

			if(data==null||data.trim().equals("Socket is not connected")){
				throw new SocketNotConnectException();
			}

			else if(data.trim().equals("Connection already shutdown")){
				throw new AbortRequestException();
			}

			else if(data.trim().contains("timed out")){
				throw new SocketNotConnectException();
			}
			Log.e("data",data);
			JSONObject jo= new JSONObject(data);
			int total=jo.getInt("totalCount");
			if(total>0){
				JSONArray jsonArray=new JSONArray(jo.getString("data"));
				int len=jsonArray.length();
				if(len>0){
					result=new ArrayList<ModelGuidePic>();
					for(int i=0;i<len;i++){

						JSONObject json = new JSONObject(jsonArray.getString(i));
						ModelGuidePic item=new ModelGuidePic();
						if (json.has("seq")) {
							item.setSeq(json.getInt("seq"));
						}
						if(json.has("pic")){
							item.setPic(json.getString("pic"));
						}

						result.add(item);
					}
				}
			}
		} catch (JSONException e) {
			Log.e("JSONHelper", e.getLocalizedMessage(), e);
		}

		return result;
	}
	
	/**
	 * result is never null. Rows fill ModelVideo, currentMaxID rises to the largest id, and
	 * currentSize counts titled rows. Only SocketNotConnectException is thrown.
	 */
	public ModelVideoList getVideoList(Context context) throws SocketNotConnectException{
		
		ModelVideoList result=new ModelVideoList();
		try {
			String url="http://app.support-portal.example/Service2.asmx/GetVideoList";
			List<BasicNameValuePair> params=new ArrayList<BasicNameValuePair>();
			params.add(new BasicNameValuePair("model",Util.GET_PHONE_MODEL()));
			params.add(new BasicNameValuePair("imei",Util.getIMEIFromAndroid(context)));
			params.add(new BasicNameValuePair("imsi",Util.getIMSI(context)));
			String data=getData(url, params);
			if(data==null||data.trim().equals("Socket is not connected")||data.trim().contains("timed out")){
				throw new SocketNotConnectException();
			}
			JSONObject jo= new JSONObject(data);
			if(jo.has("totalCount")){
				result.setTotalSize(jo.getInt("totalCount"));
			}
			
			if(jo.has("data")&&!jo.getString("data").equals("")){
				JSONArray jsonArray=new JSONArray(jo.getString("data"));
				int len=jsonArray.length();
				
				if(len>0){
					List<ModelVideo> list=new ArrayList<ModelVideo>();
					int currentSize=0;
					for(int i=0;i<len;i++){
						JSONObject json = new JSONObject(jsonArray.getString(i));
						ModelVideo item=new ModelVideo();
						
						if(json.has("id")){
							int id=json.getInt("id");
							item.setId(id);
							if(id>result.getCurrentMaxID())
								result.setCurrentMaxID(id);
						}
						if(json.has("title")){
							item.setTitle(json.getString("title"));
							currentSize++;
						}
						if(json.has("type")){
							// The reply's "type" is stored as the video's source type, as text.
							item.setSrcType(json.getString("type"));
						}
						if(json.has("image")){
							item.setImage(json.getString("image"));
						}
						if(json.has("intro")){
							item.setIntro(json.getString("intro"));
						}
						if(json.has("url")){
							item.setUrl(json.getString("url"));
						}
						list.add(item);
					}
					result.setList(list);
					result.setCurrentSize(currentSize);

				}
			}
		} catch (JSONException je) {
			Log.e("JSONHelper", je.getLocalizedMessage(), je);
		}
		
		return result;
	}
	
	/**
	 * Videos by id, gated on "data". Returns null when there are none, and no counters are filled.
	 */
	public List<ModelVideo> getVideoByIds(Context context,String ids) throws SocketNotConnectException{
		List<ModelVideo> result=null;
		try {
			String url="http://app.support-portal.example/Service2.asmx/GetVideoListByIds";
			List<BasicNameValuePair> params=new ArrayList<BasicNameValuePair>();

			params.add(new BasicNameValuePair("ids",ids));
			params.add(new BasicNameValuePair("imei",Util.getIMEIFromAndroid(context)));
			params.add(new BasicNameValuePair("imsi",Util.getIMSI(context)));
			String data=getData(url, params);
			if(data==null||data.trim().equals("Socket is not connected")||data.trim().contains("timed out")){
				throw new SocketNotConnectException();
			}
			
			JSONObject jo= new JSONObject(data);
			if(jo.has("data")&&!jo.getString("data").equals("")){
				JSONArray jsonArray=new JSONArray(jo.getString("data"));
				int len=jsonArray.length();
				
				if(len>0){
					result=new ArrayList<ModelVideo>();
					for(int i=0;i<len;i++){
						JSONObject json = new JSONObject(jsonArray.getString(i));
						ModelVideo item=new ModelVideo();
						
						if(json.has("id")){
							item.setId(json.getInt("id"));
						}
						if(json.has("title")){
							item.setTitle(json.getString("title"));
						}
						if(json.has("type")){
							item.setSrcType(json.getString("type"));
						}
						if(json.has("image")){
							item.setImage(json.getString("image"));
						}
						if(json.has("intro")){
							item.setIntro(json.getString("intro"));
						}
						if(json.has("url")){
							item.setUrl(json.getString("url"));
						}
						result.add(item);
					}
					
				}
			}
		} catch (JSONException e) {
			Log.e("JSONHelper", e.getLocalizedMessage(), e);
		}
		
		return result;
	}
	
	public void watchVideo(Context context,int videoId) throws SocketNotConnectException, AbortRequestException{
		final String url="http://app.support-portal.example/Service2.asmx/WatchVideo";
		List<BasicNameValuePair> params=new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("id",videoId+""));
		params.add(new BasicNameValuePair("imei",Util.getIMEIFromAndroid(context)));
		params.add(new BasicNameValuePair("imsi",Util.getIMSI(context)));
		getData(url, params);
	}
	
	/**
	 * The text argument is posted under "isHelpful", next to the video id and device data.
	 */
	public void submitVideoComment(Context context, String text, int videoId) throws SocketNotConnectException, AbortRequestException{
		String url="http://app.support-portal.example/Service2.asmx/CommentVideo";
		List<BasicNameValuePair> params=new ArrayList<BasicNameValuePair>();

		params.add(new BasicNameValuePair("isHelpful",text));
		params.add(new BasicNameValuePair("model",Util.GET_PHONE_MODEL()));
		params.add(new BasicNameValuePair("imei",Util.getIMEIFromAndroid(context)));
		params.add(new BasicNameValuePair("imsi",Util.getIMSI(context)));
		params.add(new BasicNameValuePair("videoId", videoId+""));
		getData(url, params);
	}
	
	/**
	 * Registers a push ticket with its expiry, the phone number and device identifiers.
	 */
	public void updatePushTicket(Context context, String ticket,String expire,String phoneNumber) throws SocketNotConnectException, AbortRequestException{
		String url="http://app.support-portal.example/Service2.asmx/UpdatePushTicket";
		List<BasicNameValuePair> params=new ArrayList<BasicNameValuePair>();

		params.add(new BasicNameValuePair("model", Util.GET_PHONE_MODEL()));
		params.add(new BasicNameValuePair("imei",Util.getIMEIFromAndroid(context)));
		params.add(new BasicNameValuePair("imsi",Util.getIMSI(context)));
		params.add(new BasicNameValuePair("ticket",ticket));
		params.add(new BasicNameValuePair("expire",expire));

		params.add(new BasicNameValuePair("phoneNumber",phoneNumber));
		
		getData(url, params);
	}
	
	/**
	 * The V3 registration sends model, IMEI, ticket, expiry and the app version code.
	 */
	public void updatePushTicketV3(Context context, String ticket,String expire,String phoneNumber) throws SocketNotConnectException, AbortRequestException{
		String url="http://app.support-portal.example/Service2.asmx/UpdateNewPushTicketV3";
		List<BasicNameValuePair> params=new ArrayList<BasicNameValuePair>();

		params.add(new BasicNameValuePair("model", Util.GET_PHONE_MODEL()));
		params.add(new BasicNameValuePair("imei",Util.getIMEIFromAndroid(context)));
		params.add(new BasicNameValuePair("ticket",ticket));
		params.add(new BasicNameValuePair("expire",expire));
		
		params.add(new BasicNameValuePair("versionCode", Util.getVersionCode(context)+""));
		
		getData(url, params);
	}
	
	/**
	 * Builds cards, each with a list of items, from the class list. Read state is set only after
	 * the first visit, by comparing each card id with the stored last-read id. The first-visit
	 * flag is cleared on the way out unless the connection check throws first.
	 */
	public ModelLeFenBenefitPush getLefenClassList(Context context) throws SocketNotConnectException, AbortRequestException{
		prefs = PreferenceManager.getDefaultSharedPreferences(context);
		
		// The "isFirstComein" key is shared with getLefenFuliList, getPushList and getPushListV3.
		// Whichever of them runs first is the only one that sees true.
		boolean firstTime = prefs.getBoolean("isFirstComein", true);
		
 		ModelLeFenBenefitPush push = new ModelLeFenBenefitPush();
		List<ModelLFBenefitCard> card_list = new ArrayList<ModelLFBenefitCard>(); 
		try{
			List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
			params.add(new BasicNameValuePair("model", Util.GET_PHONE_MODEL()));
			params.add(new BasicNameValuePair("imei",
					Util.getIMEIFromAndroid(context)));
			String jsonData = getData("http://app.service.example/Service2.asmx/GetLefenClassList", params);

			if (jsonData == null || jsonData.trim().equals("Socket is not connected")
					|| jsonData.trim().contains("timed out")) {
				throw new SocketNotConnectException();
			}

			JSONObject jo =  new JSONObject(jsonData);
			
			if(jo.has("totalCount"))
				push.setTotalSize(jo.getInt("totalCount"));
			
			if (jo.has("data") && !jo.getString("data").equals("")) {
				JSONArray jsonArray = new JSONArray(jo.getString("data"));
				int len = jsonArray.length();
				int currentSize = 0;
				if (len > 0) {
					for(int i=0;i<len;i++){
						JSONObject json_card=new JSONObject(jsonArray.getString(i));
						ModelLFBenefitCard card = new ModelLFBenefitCard();

						if(json_card.has("id")){
							int id = json_card.getInt("id");
							card.setId(id);
							if(id > push.getCurrentMaxId()){
								push.setCurrentMaxId(id);
							}
							if(!firstTime){
								// The stored id is decimal text. With "12" stored, card 15 is
								// unread and card 12 is read.
								String my_message_readId = prefs.getString("my_message_read_id", "0");
								int my_readId = Integer.valueOf(my_message_readId);
								if(id > my_readId)
									card.setRead(false);
								else
									card.setRead(true);
							}
						}
						if(json_card.has("pushTime"))
							card.setPushTime(json_card.getString("pushTime"));
						
						// Only cards with non-empty content are counted, so currentSize can be
						// lower than the number of cards.
						if(json_card.has("content") && !json_card.getString("content").equals("")){
							currentSize++;
							
							JSONArray jsonItemArray = new JSONArray(json_card.getString("content"));
							int item_len = jsonItemArray.length();
							
							List<ModelLFBenefitItem> item_list = new ArrayList<ModelLFBenefitItem>(); 
							for(int j=0;j<item_len;j++){
								JSONObject json_item=  new JSONObject(jsonItemArray.getString(j));
								ModelLFBenefitItem item = new ModelLFBenefitItem();
								if(json_item.has("id"))
									item.setId(json_item.getInt("id"));
								if(json_item.has("title"))
									item.setTitle(json_item.getString("title"));
								if(json_item.has("pic"))
									item.setPic(json_item.getString("pic"));
								
								item_list.add(item);
							}
							card.setContent(item_list);
						}
						
						card_list.add(card);
					}
				}
				// When "data" is present the card list is set, even if it is empty. When "data" is
				// missing, the model keeps its own defaults.
				push.setCardList(card_list);
				push.setCurrentSize(currentSize);
			}
			
		}catch(JSONException je){
			Log.e("JSONHelper", je.getLocalizedMessage(), je);
		}
			
		// Runs after a caught JSONException as well, so a failed parse still ends the first visit.
		prefs.edit()
		.putBoolean("isFirstComein", false).commit();
		return push; 
		
	}	
	
	/**
	 * Same card and read-state logic as getLefenClassList. In addition, each item here reads its
	 * content type and link.
	 */
	public ModelLeFenBenefitPush getLefenFuliList(Context context) throws SocketNotConnectException, AbortRequestException{
		prefs = PreferenceManager.getDefaultSharedPreferences(context);
		
		boolean firstTime = prefs.getBoolean("isFirstComein", true);
		
 		ModelLeFenBenefitPush push = new ModelLeFenBenefitPush();
		List<ModelLFBenefitCard> card_list = new ArrayList<ModelLFBenefitCard>(); 
		try{
			List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
			params.add(new BasicNameValuePair("model", Util.GET_PHONE_MODEL()));
			params.add(new BasicNameValuePair("imei",
					Util.getIMEIFromAndroid(context)));
			String jsonData = getData("http://app.service.example/Service2.asmx/GetLefenFuliList", params);

			if (jsonData == null || jsonData.trim().equals("Socket is not connected")
					|| jsonData.trim().contains("timed out")) {
				throw new SocketNotConnectException();
			}

			JSONObject jo =  new JSONObject(jsonData);
			
			if(jo.has("totalCount"))
				push.setTotalSize(jo.getInt("totalCount"));
			
			if (jo.has("data") && !jo.getString("data").equals("")) {
				JSONArray jsonArray = new JSONArray(jo.getString("data"));
				int len = jsonArray.length();
				int currentSize = 0;
				if (len > 0) {
					for(int i=0;i<len;i++){
						JSONObject json_card=new JSONObject(jsonArray.getString(i));
						ModelLFBenefitCard card = new ModelLFBenefitCard();

						if(json_card.has("id")){
							int id = json_card.getInt("id");
							card.setId(id);
							if(id > push.getCurrentMaxId()){
								push.setCurrentMaxId(id);
							}
							if(!firstTime){
								String my_message_readId = prefs.getString("my_message_read_id", "0");
								int my_readId = Integer.valueOf(my_message_readId);
								if(id > my_readId)
									card.setRead(false);
								else
									card.setRead(true);
							}
						}
						if(json_card.has("pushTime"))
							card.setPushTime(json_card.getString("pushTime"));
						
						if(json_card.has("content") && !json_card.getString("content").equals("")){
							currentSize++;
							
							JSONArray jsonItemArray = new JSONArray(json_card.getString("content"));
							int item_len = jsonItemArray.length();
							
							List<ModelLFBenefitItem> item_list = new ArrayList<ModelLFBenefitItem>(); 
							for(int j=0;j<item_len;j++){
								JSONObject json_item=  new JSONObject(jsonItemArray.getString(j));
								ModelLFBenefitItem item = new ModelLFBenefitItem();
								if(json_item.has("id"))
									item.setId(json_item.getInt("id"));
								if(json_item.has("title"))
									item.setTitle(json_item.getString("title"));
								if(json_item.has("pic"))
									item.setPic(json_item.getString("pic"));
								// contentType is an integer and the link is text.
								// getLefenClassList does not read either of them.
								if(json_item.has("contentType"))
									item.setContentType(json_item.getInt("contentType"));
								if (json_item.has("link"))
									item.setLink(json_item.getString("link"));
								
								item_list.add(item);
							}
							card.setContent(item_list);
						}
						
						card_list.add(card);
					}
				}
				push.setCardList(card_list);
				push.setCurrentSize(currentSize);
			}
			
		}catch(JSONException je){
			Log.e("JSONHelper", je.getLocalizedMessage(), je);
		}
			
		prefs.edit()
		.putBoolean("isFirstComein", false).commit();
		return push; 
		
	}
	
	/**
	 * Cards by id without read state or counters. Items include content type and link. The list is
	 * never null and stays empty when "data" is missing or empty.
	 */
	public List<ModelLFBenefitCard> getLefenFuliListByIds(Context context, String ids) throws SocketNotConnectException, AbortRequestException{
 		
		List<ModelLFBenefitCard> card_list = new ArrayList<ModelLFBenefitCard>(); 
		try{
			List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
			params.add(new BasicNameValuePair("ids", ids));
			String jsonData = getData("http://app.service.example/Service2.asmx/GetMoreLefenFuliList", params);

			if (jsonData == null || jsonData.trim().equals("Socket is not connected")
					|| jsonData.trim().contains("timed out")) {
				throw new SocketNotConnectException();
			}

			JSONObject jo =  new JSONObject(jsonData);
			if (jo.has("data") && !jo.getString("data").equals("")) {
				JSONArray jsonArray = new JSONArray(jo.getString("data"));
				int len = jsonArray.length();
				if (len > 0) {
					for(int i=0;i<len;i++){
						JSONObject json_card=new JSONObject(jsonArray.getString(i));
						ModelLFBenefitCard card = new ModelLFBenefitCard();

						if(json_card.has("id")){
							int id = json_card.getInt("id");
							card.setId(id);
						}
						if(json_card.has("pushTime"))
							card.setPushTime(json_card.getString("pushTime"));
						
						if(json_card.has("content") && !json_card.getString("content").equals("")){
							
							JSONArray jsonItemArray = new JSONArray(json_card.getString("content"));
							int item_len = jsonItemArray.length();
							
							List<ModelLFBenefitItem> item_list = new ArrayList<ModelLFBenefitItem>(); 
							for(int j=0;j<item_len;j++){
								JSONObject json_item=  new JSONObject(jsonItemArray.getString(j));
								ModelLFBenefitItem item = new ModelLFBenefitItem();
								if(json_item.has("id"))
									item.setId(json_item.getInt("id"));
								if(json_item.has("title"))
									item.setTitle(json_item.getString("title"));
								if(json_item.has("pic"))
									item.setPic(json_item.getString("pic"));
								if(json_item.has("contentType"))
									item.setContentType(json_item.getInt("contentType"));
								if (json_item.has("link"))
									item.setLink(json_item.getString("link"));
								
								item_list.add(item);
							}
							card.setContent(item_list);
						}
						
						card_list.add(card);
					}
				}
			}
			
		}catch(JSONException je){
			Log.e("JSONHelper", je.getLocalizedMessage(), je);
		}
		
		return card_list; 
		
	}
	
	/**
	 * Cards by id like getLefenFuliListByIds, but items carry only id, title and picture.
	 */
	public List<ModelLFBenefitCard> getLefenClassListByIds(Context context, String ids) throws SocketNotConnectException, AbortRequestException{
 		
		List<ModelLFBenefitCard> card_list = new ArrayList<ModelLFBenefitCard>(); 
		try{
			List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
			params.add(new BasicNameValuePair("ids", ids));
			String jsonData = getData("http://app.service.example/Service2.asmx/GetMoreLefenClassList", params);

			if (jsonData == null || jsonData.trim().equals("Socket is not connected")
					|| jsonData.trim().contains("timed out")) {
				throw new SocketNotConnectException();
			}

			JSONObject jo =  new JSONObject(jsonData);
			if (jo.has("data") && !jo.getString("data").equals("")) {
				JSONArray jsonArray = new JSONArray(jo.getString("data"));
				int len = jsonArray.length();
				if (len > 0) {
					for(int i=0;i<len;i++){
						JSONObject json_card=new JSONObject(jsonArray.getString(i));
						ModelLFBenefitCard card = new ModelLFBenefitCard();

						if(json_card.has("id")){
							int id = json_card.getInt("id");
							card.setId(id);
						}
						if(json_card.has("pushTime"))
							card.setPushTime(json_card.getString("pushTime"));
						
						if(json_card.has("content") && !json_card.getString("content").equals("")){
							
							JSONArray jsonItemArray = new JSONArray(json_card.getString("content"));
							int item_len = jsonItemArray.length();
							
							List<ModelLFBenefitItem> item_list = new ArrayList<ModelLFBenefitItem>(); 
							for(int j=0;j<item_len;j++){
								JSONObject json_item=  new JSONObject(jsonItemArray.getString(j));
								ModelLFBenefitItem item = new ModelLFBenefitItem();
								if(json_item.has("id"))
									item.setId(json_item.getInt("id"));
								if(json_item.has("title"))
									item.setTitle(json_item.getString("title"));
								if(json_item.has("pic"))
									item.setPic(json_item.getString("pic"));
								
								item_list.add(item);
							}
							card.setContent(item_list);
						}
						
						card_list.add(card);
					}
				}
			}
			
		}catch(JSONException je){
			Log.e("JSONHelper", je.getLocalizedMessage(), je);
		}
		
		return card_list; 
		
	}
	
	/**
	 * Title, content and time of one push message from the first record. Returns null when there
	 * is no data.
	 */
	public ModelPushInfo getPushContent(Context context, String id) throws SocketNotConnectException, AbortRequestException{
		ModelPushInfo push=null;
		
		try{
			List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
			params.add(new BasicNameValuePair("id", id));
			params.add(new BasicNameValuePair("imei", Util.getIMEIFromAndroid(context)));
			params.add(new BasicNameValuePair("imsi", Util.getIMSI(context)));
			params.add(new BasicNameValuePair("model", Util.GET_PHONE_MODEL()));
			String jsonData = getData("http://app.service.example/Service2.asmx/GetPushContent", params);

			if (jsonData == null || jsonData.trim().equals("Socket is not connected")
					|| jsonData.trim().contains("timed out")) {
				throw new SocketNotConnectException();
			}

			JSONObject jo =  new JSONObject(jsonData);
			if (jo.has("data") && !jo.getString("data").equals("")) {
				JSONArray jsonArray = new JSONArray(jo.getString("data"));
				int len = jsonArray.length();
				if (len > 0) {
					push=new ModelPushInfo();
					JSONObject json=new JSONObject(jsonArray.getString(0));
					if(json.has("content"))
						push.setContent(json.getString("content"));
					if(json.has("title"))
						push.setTitle(json.getString("title"));
					if(json.has("time"))
						push.setTime(json.getString("time"));
				}
			}
			
		}catch(JSONException je){
			Log.e("JSONHelper", je.getLocalizedMessage(), je);
		}
		
		return push; 
	}
	
	/**
	 * Fetches only the title and content of a push message.
	 */
	public ModelPushInfo getPushContentV3(Context context, String id) throws SocketNotConnectException, AbortRequestException{
		// Returns null when "data" is missing or empty, or has no rows.
		ModelPushInfo push=null;
		
		try{
			List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
			params.add(new BasicNameValuePair("id", id));
			params.add(new BasicNameValuePair("imei", Util.getIMEIFromAndroid(context)));
			params.add(new BasicNameValuePair("model", Util.GET_PHONE_MODEL()));
			String jsonData = getData("http://app.service.example/Service2.asmx/GetPushContentV3", params);

			if (jsonData == null || jsonData.trim().equals("Socket is not connected")
					|| jsonData.trim().contains("timed out")) {
				throw new SocketNotConnectException();
			}

			JSONObject jo =  new JSONObject(jsonData);
			if (jo.has("data") && !jo.getString("data").equals("")) {
				JSONArray jsonArray = new JSONArray(jo.getString("data"));
				int len = jsonArray.length();
				if (len > 0) {
					push=new ModelPushInfo();
					JSONObject json=new JSONObject(jsonArray.getString(0));
					if(json.has("content"))
						push.setContent(json.getString("content"));
					if(json.has("title"))
						push.setTitle(json.getString("title"));
				}
			}
			
		}catch(JSONException je){
			Log.e("JSONHelper", je.getLocalizedMessage(), je);
		}
		
		return push; 
	}
	
	/**
	 * Parses a push payload string without any network call. A null or empty string gives null,
	 * and so does a payload without "data" rows. Malformed JSON is logged and whatever was set
	 * before the failure is returned.
	 */
	public static ModelPushInfo parsePushNotification(String pushMsg){
		ModelPushInfo result=null;
		if(pushMsg != null){
			try{
				if(!pushMsg.equals("")){
					JSONObject jo =  new JSONObject(pushMsg);
					if (jo.has("data") && !jo.getString("data").equals("")) {
						JSONArray jsonArray = new JSONArray(jo.getString("data"));
						int len = jsonArray.length();
						if (len > 0) {
							result=new ModelPushInfo();
							JSONObject json=new JSONObject(jsonArray.getString(0));
							if(json.has("id"))
								result.setId(json.getInt("id"));
							if(json.has("fid"))
								result.setFid(json.getInt("fid"));
							if(json.has("title"))
								result.setTitle(json.getString("title"));
							if(json.has("type"))
								result.setType(json.getInt("type"));
							if(json.has("contentType"))
								result.setContentType(json.getInt("contentType"));
							if(json.has("link"))
								result.setLink(json.getString("link"));
						}
					}
				}
			}catch(JSONException je){
				Log.e("JSONHelper", je.getLocalizedMessage(), je);
			}
		}
		return result;
	}
	
	/**
	 * result is never null. The read state comes from the stored last-read id after the first
	 * visit, and from the server's "status" on the first visit. currentSize counts titled
	 * messages. The shared first-visit flag is cleared at the end.
	 */
	public ModelPushInfoList getPushList(Context context) throws SocketNotConnectException, AbortRequestException{
		prefs = PreferenceManager.getDefaultSharedPreferences(context);
		
		boolean firstTime = prefs.getBoolean("isFirstComein", true);
		
		ModelPushInfoList result = new ModelPushInfoList();
		try{
			List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
			params.add(new BasicNameValuePair("model", Util.GET_PHONE_MODEL()));
			params.add(new BasicNameValuePair("imei", Util.getIMEIFromAndroid(context)));
			params.add(new BasicNameValuePair("imsi", Util.getIMSI(context)));
			String jsonData = getData("http://app.service.example/Service2.asmx/GetPushList", params);

			if (jsonData == null || jsonData.trim().equals("Socket is not connected")
					|| jsonData.trim().contains("timed out")) {
				throw new SocketNotConnectException();
			}

			JSONObject jo =  new JSONObject(jsonData);
			
			if(jo.has("totalCount"))
				result.setTotalSize(jo.getInt("totalCount"));
			
			if (jo.has("data") && !jo.getString("data").equals("")) {
				JSONArray jsonArray = new JSONArray(jo.getString("data"));
				int len = jsonArray.length();
				if (len > 0) {
					List<ModelPushInfo> list = new ArrayList<ModelPushInfo>();
					int currentSize = 0;
					for(int i=0;i<len;i++){
						JSONObject json=new JSONObject(jsonArray.getString(i));
						ModelPushInfo pushInfo = new ModelPushInfo();

						if(json.has("id")){
							int id = json.getInt("id");
							pushInfo.setId(id);
							if(id > result.getCurrentMaxID()){
								result.setCurrentMaxID(id);
							}
							if(!firstTime){
								// With "12" stored, messages 13 and up are unread and 12 and below
								// are read.
								String my_message_readId = prefs.getString("my_message_read_id", "0");
								int my_readId = Integer.valueOf(my_message_readId);
								if(id > my_readId)
									pushInfo.setRead(false);
								else
									pushInfo.setRead(true);
							}
						}
						if(json.has("title")){
							pushInfo.setTitle(json.getString("title"));
							currentSize++;
						}
						if(json.has("pushTime"))
							pushInfo.setTime(json.getString("pushTime"));
						if(json.has("content"))
							pushInfo.setContent(json.getString("content"));
						// on the first visit the read state comes from the server status
						if(firstTime && json.has("status")){
							if(json.getInt("status") == Constants.PUSH_STATUS_READ)
								pushInfo.setRead(true);
							else
								pushInfo.setRead(false);
						}
						
						list.add(pushInfo);
					}
					result.setList(list);
					result.setCurrentSize(currentSize);
				}
			}
			
		}catch(JSONException je){
			Log.e("JSONHelper", je.getLocalizedMessage(), je);
		}
			
		prefs.edit()
		.putBoolean("isFirstComein", false).commit();
		return result;
	}

	
	/**
	 * Same cards as getLefenFuliList from the V3 push list. It does not set totalSize, and
	 * currentSize is the number of cards, not the number of cards with content.
	 */
	public ModelLeFenBenefitPush getPushListV3(Context context) throws SocketNotConnectException, AbortRequestException {
		
		prefs = PreferenceManager.getDefaultSharedPreferences(context);
		boolean firstTime = prefs.getBoolean("isFirstComein", true);
		int id;
		
		ModelLeFenBenefitPush push = new ModelLeFenBenefitPush();
		List<ModelLFBenefitCard> card_list = new ArrayList<ModelLFBenefitCard>();
		try {
			List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
			params.add(new BasicNameValuePair("model", Util.GET_PHONE_MODEL()));
			params.add(new BasicNameValuePair("imei", Util.getIMEIFromAndroid(context)));
			String jsonData = getData("http://app.service.example/Service2.asmx/GetPushListV3", params);
			if (jsonData == null || jsonData.trim().equals("Socket is not connected") || jsonData.trim().contains("timed out")) {
				throw new SocketNotConnectException();
			}
			JSONObject jo = new JSONObject(jsonData);
			if(jo.has("data") && !jo.getString("data").equals("")){
				JSONArray jsonArray = new JSONArray(jo.getString("data"));
				int len = jsonArray.length();
				if(len > 0){
					for(int i=0; i<len; i++){
						JSONObject json_card = new JSONObject(jsonArray.getString(i));
						ModelLFBenefitCard card = new ModelLFBenefitCard();
						if(json_card.has("id")){
							id = json_card.getInt("id");
							card.setId(id);
							
							//check max id
							if(id > push.getCurrentMaxId())
								push.setCurrentMaxId(id);
							
							//check if has read
							if(!firstTime){
								int my_readId = Integer.valueOf(prefs.getString("my_message_read_id", "0"));
								if(id > my_readId)
									card.setRead(false);
								else
									card.setRead(true);
							}
						}
						if(json_card.has("pushTime")){
							card.setPushTime(json_card.getString("pushTime"));
						}
						if(json_card.has("content") && !json_card.getString("content").equals("")){
							JSONArray jsonItemArray = new JSONArray(json_card.getString("content"));
							int item_len = jsonItemArray.length();
							List<ModelLFBenefitItem> item_list = new ArrayList<ModelLFBenefitItem>();
							for(int j=0; j<item_len; j++){
								JSONObject json_item = new JSONObject(jsonItemArray.getString(j));
								ModelLFBenefitItem item = new ModelLFBenefitItem();
								if(json_item.has("id")){
									item.setId(json_item.getInt("id"));
								}
								if(json_item.has("title")){
									item.setTitle(json_item.getString("title"));
								}
								if(json_item.has("pic")){
									item.setPic(json_item.getString("pic"));
								}
								if(json_item.has("contentType"))
									item.setContentType(json_item.getInt("contentType"));
								if (json_item.has("link"))
									item.setLink(json_item.getString("link"));
								item_list.add(item);
							}
							card.setContent(item_list);
						}
						card_list.add(card);
					}
				}
				push.setCardList(card_list);
				// Every card counts here. For 4 cards where one has no content, currentSize is 4,
				// whereas getLefenFuliList would give 3.
				push.setCurrentSize(card_list.size());
			}
			
		} catch (JSONException je) {
			Log.e("JSONHelper", je.getLocalizedMessage(), je);
		}
		prefs.edit().putBoolean("isFirstComein", false).commit();
		return push;
	}
	
	/**
	 * Title and id of the first survey record, or null when there is none.
	 */
	public ModelPushInfo getRepairSurvey(Context context) throws SocketNotConnectException, AbortRequestException {
		ModelPushInfo info = null;
		try {
			List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
			params.add(new BasicNameValuePair("model", Util.GET_PHONE_MODEL()));
			params.add(new BasicNameValuePair("imei", Util.getIMEI(context)));
			// The imsi field carries the app's version code as text instead of an IMSI.
			params.add(new BasicNameValuePair("imsi", Util.getVersionCode(context) + ""));
			String jsonData = getData("http://app.service.example/Service2.asmx/GetRepairSurvey", params);
			if (jsonData == null || jsonData.trim().equals("Socket is not connected") || jsonData.trim().contains("timed out")) {
				throw new SocketNotConnectException();
			}
			JSONObject jo = new JSONObject(jsonData);
			if(jo.has("data") && !jo.getString("data").equals("")){
				JSONArray jsonArray = new JSONArray(jo.getString("data"));
				int len = jsonArray.length();
				if(len > 0){
						info = new ModelPushInfo();
						JSONObject json = new JSONObject(jsonArray.getString(0));
						if(json.has("title")){
							info.setTitle(json.getString("title"));
						}
						if(json.has("id")){
							info.setId(json.getInt("id"));
						}
				}
			}
			
		} catch (JSONException e) {
			Log.e("JSONHelper", e.getLocalizedMessage(), e);
		}
		return info;
	}

	/**
	 * Reports the given status for push message id along with the device identifiers.
	 */
	public void updatePushInfoStatus(Context context, int id, int status) throws SocketNotConnectException, AbortRequestException {
		List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("id", String.valueOf(id)));
		params.add(new BasicNameValuePair("imei", Util.getIMEIFromAndroid(context)));
		params.add(new BasicNameValuePair("imsi", Util.getIMSI(context)));
		params.add(new BasicNameValuePair("model", Util.GET_PHONE_MODEL()));
		params.add(new BasicNameValuePair("status", String.valueOf(status)));
		getData("http://app.service.example/Service2.asmx/UpdatePushInfoStatus", params);
		
	}
	
	/**
	 * Sends the same fields as updatePushInfoStatus minus the IMSI, to the V3 endpoint.
	 */
	public void updatePushInfoStatusV3(Context context, int id, int status) throws SocketNotConnectException, AbortRequestException {
		List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("id", String.valueOf(id)));
		params.add(new BasicNameValuePair("imei", Util.getIMEIFromAndroid(context)));
		params.add(new BasicNameValuePair("model", Util.GET_PHONE_MODEL()));
		params.add(new BasicNameValuePair("status", String.valueOf(status)));
		getData("http://app.service.example/Service2.asmx/UpdatePushInfoStatusV3", params);
		
	}
	/**
	 * get tip list
	 */
	public ModelTipList getTipList(Context context) throws SocketNotConnectException {
		
		// result is never null. Titled tips raise currentSize, and currentMaxID rises to the
		// largest tip id.
		ModelTipList result = new ModelTipList();
		
		try {
			List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
			params.add(new BasicNameValuePair("model", Util.GET_PHONE_MODEL()));
			params.add(new BasicNameValuePair("imei", Util.getIMEIFromAndroid(context)));
			params.add(new BasicNameValuePair("imsi", Util.getIMSI(context)));
			String jsonData = getData("http://app.service.example/Service2.asmx/GetTipList", params);
			if (jsonData == null || jsonData.trim().equals("Socket is not connected") || jsonData.trim().contains("timed out")) {
				throw new SocketNotConnectException();
			}
			JSONObject jo = new JSONObject(jsonData);
			if(jo.has("totalCount")){
				result.setTotalSize(jo.getInt("totalCount"));
			}
			if(jo.has("data") && !jo.getString("data").equals("")){
				JSONArray jsonArray = new JSONArray(jo.getString("data"));
				int len = jsonArray.length();
				if(len > 0){
					List<ModelTip> list = new ArrayList<ModelTip>();
					int currentSize = 0;
					int id;
					for(int i=0; i<len; i++){
						JSONObject json = new JSONObject(jsonArray.getString(i));
						ModelTip tip = new ModelTip();
						if(json.has("id")){
							id = json.getInt("id");
							tip.setId(id);
							//set currentMaxID
							if(id > result.getCurrentMaxID())
								result.setCurrentMaxID(id);
						}
						if(json.has("title")){
							tip.setTitle(json.getString("title"));
							currentSize = currentSize + 1;
						}
						if(json.has("spic")){
							tip.setSmallPic(json.getString("spic"));
						}
						if(json.has("bpic")){
							tip.setBigPic(json.getString("bpic"));
						}
						list.add(tip);
					}
					result.setList(list);
					result.setCurrentSize(currentSize);
					return result;
				}
			}
		} catch (JSONException je) {
			Log.e("JSONHelper", je.getLocalizedMessage(), je);
		}
		return result;
	}

	/**
	 * get tip with ids
	 */
	public List<ModelTip> getTipByIds(Context context, String ids) throws SocketNotConnectException {
		
		// Returns null when "data" is missing or empty or has no rows. No counters are set.
		List<ModelTip> list = null;
		try {
			List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
			params.add(new BasicNameValuePair("ids", ids));
			params.add(new BasicNameValuePair("imei", Util.getIMEIFromAndroid(context)));
			params.add(new BasicNameValuePair("imsi", Util.getIMSI(context)));
			params.add(new BasicNameValuePair("model", Util.GET_PHONE_MODEL()));
			String jsonData = getData("http://app.service.example/Service2.asmx/GetTipListByIds", params);
			if (jsonData == null || jsonData.trim().equals("Socket is not connected") || jsonData.trim().contains("timed out")) {
				throw new SocketNotConnectException();
			}
			JSONObject jo = new JSONObject(jsonData);
			if(jo.has("data") && !jo.getString("data").equals("")){
				JSONArray jsonArray = new JSONArray(jo.getString("data"));
				int len = jsonArray.length();
				if(len > 0){
					list = new ArrayList<ModelTip>();
					for(int i=0; i<len; i++){
						JSONObject json = new JSONObject(jsonArray.getString(i));
						ModelTip tip = new ModelTip();
						if(json.has("id")){
							tip.setId(json.getInt("id"));
						}
						if(json.has("title")){
							tip.setTitle(json.getString("title"));
						}
						if(json.has("spic")){
							tip.setSmallPic(json.getString("spic"));
						}
						if(json.has("bpic")){
							tip.setBigPic(json.getString("bpic"));
						}
						list.add(tip);
					}
					return list;
				}
			}
		} catch (JSONException e) {
			Log.e("JSONHelper", e.getLocalizedMessage(), e);
		}
		return list;
		
	}

	
	/**
	 * watch one tip operation
	 */
	public void watchTip(Context context, int id) throws SocketNotConnectException, AbortRequestException {
		// Reports a view of one tip with the device identifiers. The reply is ignored.
		List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("id", String.valueOf(id)));
		params.add(new BasicNameValuePair("imei", Util.getIMEIFromAndroid(context)));
		params.add(new BasicNameValuePair("imsi", Util.getIMSI(context)));
		params.add(new BasicNameValuePair("model", Util.GET_PHONE_MODEL()));
		getData("http://app.service.example/Service2.asmx/WatchTip", params);
		
	}
	
	/**
	 * get recommend app list
	 */
	public List<ModelRecommendApp> getRecommendAppList(Context context) throws SocketNotConnectException, AbortRequestException {
		
		// This overload sends only the model and reads the small image from "simage". The
		// type-taking overload below reads "image" and fills paging counters.
		List<ModelRecommendApp> list = null;
		String phoneModel = Util.GET_PHONE_MODEL();
		
		try {
			List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
			params.add(new BasicNameValuePair("model", phoneModel));
			String jsonData = getData("http://app.service.example/Service2.asmx/GetRecommendAppList", params);
			// Besides the socket checks, the shutdown text maps to AbortRequestException here.
			if (jsonData == null || jsonData.trim().equals("Socket is not connected") || jsonData.trim().contains("timed out")) {
				throw new SocketNotConnectException();
			}else if(jsonData.trim().equals("Connection already shutdown")){
				throw new AbortRequestException();
			}
			Log.e("data", jsonData);
			JSONObject jo = new JSONObject(jsonData);
			if(jo.has("data") && !jo.getString("data").equals("")){
				JSONArray jsonArray = new JSONArray(jo.getString("data"));
				int len = jsonArray.length();
				if(len > 0){
					list = new ArrayList<ModelRecommendApp>();
					for(int i=0; i<len; i++){
						JSONObject json = new JSONObject(jsonArray.getString(i));
						ModelRecommendApp app = new ModelRecommendApp();
						if(json.has("id")){
							app.setId(json.getInt("id"));
						}
						if(json.has("title")){
							app.setTitle(json.getString("title"));
						}
						if(json.has("simage")){
							app.setImage(json.getString("simage"));
						}
						if(json.has("type")){
							app.setType(json.getInt("type"));
						}
						list.add(app);
					}
					return list;
				}
			}
		} catch (JSONException e) {
			Log.e("JSONHelper", e.getLocalizedMessage(), e);
		}
		return list;
		
	}

	/**
	 * Fills content and download link into the given app and returns that same object. On an empty
	 * reply or a JSON failure it comes back unchanged, except for fields set before the failure.
	 */
	public ModelRecommendApp getRecommendAppContent(Context context, ModelRecommendApp app) throws SocketNotConnectException, AbortRequestException {
		
		try {
			List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
			// The app's id and title go with the request, so app must not be null.
			params.add(new BasicNameValuePair("id", String.valueOf(app.getId())));
			params.add(new BasicNameValuePair("title", app.getTitle()));
			params.add(new BasicNameValuePair("imei", Util.getIMEIFromAndroid(context)));
			params.add(new BasicNameValuePair("model", Util.GET_PHONE_MODEL()));
			String jsonData = getData("http://app.service.example/Service2.asmx/GetRecommendAppContent", params);
			if (jsonData == null || jsonData.trim().equals("Socket is not connected") || jsonData.trim().contains("timed out")) {
				throw new SocketNotConnectException();
			}else if(jsonData.trim().equals("Connection already shutdown")){
				throw new AbortRequestException();
			}
			Log.e("data", jsonData);
			JSONObject jo = new JSONObject(jsonData);
			if(jo.has("data") && !jo.getString("data").equals("")){
				JSONArray jsonArray = new JSONArray(jo.getString("data"));
				int len = jsonArray.length();
				if(len > 0){
						JSONObject json = new JSONObject(jsonArray.getString(0));
						if(json.has("content")){
							app.setContent(json.getString("content"));
						}
						if(json.has("link")){
							app.setDownloadUrl((json.getString("link")));
						}
					return app;
				}
			}
		} catch (JSONException je) {
			Log.e("JSONHelper", je.getLocalizedMessage(), je);
		}
		return app;
		
	}

	/**
	 * Posts no parameters. Returns null when "data" is empty, and the reply's "link" is stored as
	 * the evaluation URL.
	 */
	public List<ModelEvaluation> getEvaluationList(Context context) throws SocketNotConnectException, AbortRequestException {
		
		List<ModelEvaluation> list = null;
		try {
			List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
			String jsonData = getData("http://app.service.example/Service2.asmx/GetEvaluationList", params);
			if (jsonData == null || jsonData.trim().equals("Socket is not connected") || jsonData.trim().contains("timed out")) {
				throw new SocketNotConnectException();
			}else if(jsonData.trim().equals("Connection already shutdown")){
				throw new AbortRequestException();
			}
			Log.e("data", jsonData);
			JSONObject jo = new JSONObject(jsonData);
			if(jo.has("data") && !jo.getString("data").equals("")){
				JSONArray jsonArray = new JSONArray(jo.getString("data"));
				int len = jsonArray.length();
				if(len > 0){
					list = new ArrayList<ModelEvaluation>();
					for(int i=0; i<len; i++){
						JSONObject json = new JSONObject(jsonArray.getString(i));
						ModelEvaluation eva = new ModelEvaluation();
						if(json.has("id")){
							eva.setId(json.getInt("id"));
						}
						if(json.has("title")){
							eva.setTitle(json.getString("title"));
						}
						if(json.has("image")){
							eva.setImage(json.getString("image"));
						}
						if(json.has("link")){
							eva.setUrl(json.getString("link"));
						}
						list.add(eva);
					}
					return list;
				}
			}
		} catch (JSONException e) {
			Log.e("JSONHelper", e.getLocalizedMessage(), e);
		}
		return list;
		
	}

	/**
	 * Reports a view of one evaluation, sending its id and title with the IMEI and model.
	 */
	public void hitEvaluation(Context context, int id, String title) throws SocketNotConnectException, AbortRequestException {
		
		List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("id", String.valueOf(id)));
		params.add(new BasicNameValuePair("title", title));
		params.add(new BasicNameValuePair("imei", Util.getIMEIFromAndroid(context)));
		params.add(new BasicNameValuePair("model", Util.GET_PHONE_MODEL()));
		getData("http://app.service.example/Service2.asmx/HitEvaluation", params);

	}

	public void hitWeixin(Context context) throws SocketNotConnectException, AbortRequestException {
		
		List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("imei", Util.getIMEIFromAndroid(context)));
		params.add(new BasicNameValuePair("model", Util.GET_PHONE_MODEL()));
		getData("http://app.service.example/Service2.asmx/HitWeiXin", params);

	}
	
	/**
	 * get all recommend list
	 */
	public ModelRecommendAppList getRecommendAppList(Context context, int type) throws SocketNotConnectException, AbortRequestException {
		
		// result is never null. totalSize comes from the server, currentSize counts titled apps,
		// and appList holds all rows for the requested type.
		ModelRecommendAppList result = new ModelRecommendAppList();
		String phoneModel = Util.GET_PHONE_MODEL();
		
		try {
			List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
			params.add(new BasicNameValuePair("model", phoneModel));
			params.add(new BasicNameValuePair("type", Integer.toString(type)));
			params.add(new BasicNameValuePair("imei", Util.getIMEIFromAndroid(context)));
			params.add(new BasicNameValuePair("imsi", Util.getIMSI(context)));
			String jsonData = getData("http://app.service.example/Service2.asmx/GetAllRecommendAppList", params);
			if (jsonData == null || jsonData.trim().equals("Socket is not connected") || jsonData.trim().contains("timed out")) {
				throw new SocketNotConnectException();
			}else if(jsonData.trim().equals("Connection already shutdown")){
				throw new AbortRequestException();
			}
			Log.e("data", jsonData);
			JSONObject jo = new JSONObject(jsonData);
			
			if(jo.has("totalCount")){
				result.setTotalSize(jo.getInt("totalCount"));
			}
			Log.e("result count", result.getTotalSize()+"");
			
			if(jo.has("data") && !jo.getString("data").equals("")){
				JSONArray jsonArray = new JSONArray(jo.getString("data"));
				int len = jsonArray.length();
				if(len > 0){
					List<ModelRecommendApp> list = new ArrayList<ModelRecommendApp>();
					int currentSize = 0;
					for(int i=0; i<len; i++){
						JSONObject json = new JSONObject(jsonArray.getString(i));
						ModelRecommendApp app = new ModelRecommendApp();
						if(json.has("id")){
							app.setId(json.getInt("id"));
						}
						if(json.has("title")){
							app.setTitle(json.getString("title"));
							currentSize++;
						}
						if(json.has("image")){
							app.setImage(json.getString("image"));
						}
						list.add(app);
					}
					result.setAppList(list);
					result.setCurrentSize(currentSize);
					return result;
				}
			}
		} catch (JSONException je) {
			Log.e("JSONHelper", je.getLocalizedMessage(), je);
		}
		return result;
	}

	/**
	 * recommend app by id
	 */
	public List<ModelRecommendApp> getRecommendAppByIds(Context context, String ids) throws SocketNotConnectException {
		
		// Apps by id, gated on totalCount > 0. Returns null when there are none, and images come
		// from "image".
		List<ModelRecommendApp> list = null;
		
		try {
			List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
			
			params.add(new BasicNameValuePair("ids", ids));
			params.add(new BasicNameValuePair("imei", Util.getIMEIFromAndroid(context)));
			params.add(new BasicNameValuePair("imsi", Util.getIMSI(context)));
			String jsonData = getData("http://app.service.example/Service2.asmx/GetRecommendAppListByID", params);
			
			if (jsonData == null || jsonData.trim().equals("Socket is not connected") || jsonData.trim().contains("timed out")) {
				throw new SocketNotConnectException();
			}
			
			JSONObject jo = new JSONObject(jsonData);
			if(jo.getInt("totalCount") > 0){
				JSONArray jsonArray = new JSONArray(jo.getString("data"));
				int len = jsonArray.length();
				if(len > 0){
					list = new ArrayList<ModelRecommendApp>();
					for(int i=0; i<len; i++){
						JSONObject json = new JSONObject(jsonArray.getString(i));
						ModelRecommendApp app = new ModelRecommendApp();
						if(json.has("id")){
							app.setId(json.getInt("id"));
						}
						if(json.has("title")){
							app.setTitle(json.getString("title"));
						}
						if(json.has("image")){
							app.setImage(json.getString("image"));
						}
						list.add(app);
					}
					return list;
				}
			}
		} catch (JSONException e) {
			Log.e("JSONHelper", e.getLocalizedMessage(), e);
		}
		return list;
	}

	/**
	 * 获取首页数据
	 * @param announceReadId：app已读的公告最大id
	 */
	public ModelHomePageData getHomePageData(Context context, String announceReadId)
			throws SocketNotConnectException {
		// Combines several home-page sections in one reply. Each section is read only when its key
		// is present, and a JSONException in one section skips every later section.
		ModelHomePageData homePageData = null;
		try {
			List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
			params.add(new BasicNameValuePair("announceReadId", announceReadId));
			params.add(new BasicNameValuePair("imei", Util.getIMEIFromAndroid(context)));
			params.add(new BasicNameValuePair("model", Util.GET_PHONE_MODEL()));
			params.add(new BasicNameValuePair("appVersionCode", Integer.toString(Util.getVersionCode(context))));
			// The last flag is "1" when Util.isBackgroundDataAllowed returns true and "0"
			// otherwise.
			params.add(new BasicNameValuePair("isCountByUmeng", Util.isBackgroundDataAllowed(context.getContentResolver()) ? "1" : "0"));

			String data = getData("http://app.helpdesk.example/Service2.asmx/GetHomePageData", params);
			if (data == null || data.trim().equals("Socket is not connected") || data.trim().contains("timed out")) {
				throw new SocketNotConnectException();
			}

			// Created before the JSON is parsed, so after a successful connection the method
			// returns a non-null object, possibly empty, even for a malformed reply.
			homePageData = new ModelHomePageData();
			JSONObject jo = new JSONObject(data);
			if (jo.has("newAnnounceNumber")) {
				homePageData.setNewAnnounceNumber(jo.getInt("newAnnounceNumber"));
			}
			if (jo.has("newPushNumber")) {
				homePageData.setNewPushNumber(jo.getInt("newPushNumber"));
			}
			if (jo.has("apk")) {
				JSONArray jaApk = new JSONArray(jo.getString("apk"));
				// 最新的apk版本
				JSONObject joApk = new JSONObject(jaApk.getString(0));
				ModelApkVersion apk = new ModelApkVersion();
				if (joApk.has("versionCode")) {
					apk.setVersionCode(joApk.getInt("versionCode"));
				}
				if (joApk.has("versionName")) {
					apk.setVersionName(joApk.getString("versionName"));
				}
				if (joApk.has("fileSize")) {
					apk.setFileSize(joApk.getString("fileSize"));
				}
				if (joApk.has("fileName")) {
					apk.setLink("http://app.helpdesk.example/apk/" + joApk.getString("fileName"));
				}
				if (joApk.has("remark")) {
					// A literal backslash followed by n in the remark becomes a real newline. The
					// text a\nb, written with a backslash, becomes two lines.
					apk.setMsg(joApk.getString("remark").replace("\\n", "\n"));
				}
				homePageData.setLastestApkVersion(apk);
			}
			if (jo.has("recommendApp")) {
				JSONArray jaRecApp = new JSONArray(jo.getString("recommendApp"));
				int recAppNum = jaRecApp.length();
				// At least two apps are required, and only the first two fill the two slots. One
				// entry alone fills neither slot.
				if (recAppNum >= 2) {
					// 推荐app 位置1
					JSONObject joRecApp1 = new JSONObject(jaRecApp.getString(0));
					ModelRecommendApp recommendApp1 = new ModelRecommendApp();
					if (joRecApp1.has("id")) {
						recommendApp1.setId(joRecApp1.getInt("id"));
					}
					if (joRecApp1.has("title")) {
						recommendApp1.setTitle(joRecApp1.getString("title"));
					}
					if (joRecApp1.has("simage")) {
						recommendApp1.setImage(joRecApp1.getString("simage"));
					}
					homePageData.setRecommendApp1(recommendApp1);
					// 推荐app 位置2
					JSONObject joRecApp2 = new JSONObject(jaRecApp.getString(1));
					ModelRecommendApp recommendApp2 = new ModelRecommendApp();
					if (joRecApp2.has("id")) {
						recommendApp2.setId(joRecApp2.getInt("id"));
					}
					if (joRecApp2.has("title")) {
						recommendApp2.setTitle(joRecApp2.getString("title"));
					}
					if (joRecApp2.has("simage")) {
						recommendApp2.setImage(joRecApp2.getString("simage"));
					}
					homePageData.setRecommendApp2(recommendApp2);
				}
			}
			if (jo.has("evaluation")) {
				JSONArray jaEva = new JSONArray(jo.getString("evaluation"));
				int evaNum = jaEva.length();
				// Same two-slot rule as the recommended apps. Entries after the second are
				// ignored.
				if (evaNum >= 2) {
					// 评测位置1
					JSONObject joEva1 = new JSONObject(jaEva.getString(0));
					ModelEvaluation eva1 = new ModelEvaluation();
					if (joEva1.has("id")) {
						eva1.setId(joEva1.getInt("id"));
					}
					if (joEva1.has("title")) {
						eva1.setTitle(joEva1.getString("title"));
					}
					if (joEva1.has("image")) {
						eva1.setImage(joEva1.getString("image"));
					}
					if (joEva1.has("link")) {
						eva1.setUrl(joEva1.getString("link"));
					}
					homePageData.setEvaluation1(eva1);
					// 评测位置2
					JSONObject joEva2 = new JSONObject(jaEva.getString(1));
					ModelEvaluation eva2 = new ModelEvaluation();
					if (joEva2.has("id")) {
						eva2.setId(joEva2.getInt("id"));
					}
					if (joEva2.has("title")) {
						eva2.setTitle(joEva2.getString("title"));
					}
					if (joEva2.has("image")) {
						eva2.setImage(joEva2.getString("image"));
					}
					if (joEva2.has("link")) {
						eva2.setUrl(joEva2.getString("link"));
					}
					homePageData.setEvaluation2(eva2);
				}
			}
			if (jo.has("ad")) {
				JSONArray jaAd = new JSONArray(jo.getString("ad"));
				int adNum = jaAd.length();
				// Every ad entry is kept in order. An empty array leaves the ad list unset.
				if (adNum > 0) {
					List<ModelAd> adList = new ArrayList<ModelAd>();
					for (int i = 0; i < adNum; i++) {
						JSONObject joAd = new JSONObject(jaAd.getString(i));
						ModelAd ad = new ModelAd();
						if (joAd.has("id")) {
							ad.setId(joAd.getInt("id"));
						}
						if (joAd.has("title")) {
							ad.setTitle(joAd.getString("title"));
						}
						if (joAd.has("image")) {
							ad.setImage(joAd.getString("image"));
						}
						if (joAd.has("url")) {
							ad.setUrl(joAd.getString("url"));
						}
						if (joAd.has("expire")) {
							ad.setExpireTime(joAd.getString("expire"));
						}
						if (joAd.has("type")) {
							ad.setType(joAd.getInt("type"));
						}
						if (joAd.has("des")) {
							ad.setDes(joAd.getString("des"));
						}
						if (joAd.has("urlOpenType")) {
							ad.setUrlOpenType(joAd.getInt("urlOpenType"));
						}
						adList.add(ad);
					}
					homePageData.setAdList(adList);
				}
			}
		} catch (JSONException je) {
			Log.e("JSONHelper", je.getLocalizedMessage(), je);
		}

		return homePageData;
	}

	public ModelHomePageData3 getHomePageDataV3(Context context, String pushReadID)
			throws SocketNotConnectException {
		// Same pattern as getHomePageData with guide and push counters, the latest APK, ads and
		// one optional record. A JSONException in one section skips the rest.
		ModelHomePageData3 homePageData = null;
		try {
			List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
			params.add(new BasicNameValuePair("pushReadID", pushReadID));
			params.add(new BasicNameValuePair("imei", Util.getIMEIFromAndroid(context)));
			params.add(new BasicNameValuePair("model", Util.GET_PHONE_MODEL()));
			params.add(new BasicNameValuePair("appVersionCode", Integer.toString(Util.getVersionCode(context))));
			params.add(new BasicNameValuePair("isCountByUmeng", Util.isBackgroundDataAllowed(context.getContentResolver()) ? "1" : "0"));
			String data = getData("http://app.helpdesk.example/Service2.asmx/GetHomePageDataV3", params);
			if (data == null || data.trim().equals("Socket is not connected") || data.trim().contains("timed out")) {
				throw new SocketNotConnectException();
			}

			homePageData = new ModelHomePageData3();
			JSONObject jo = new JSONObject(data);
			if (jo.has("newGuideNumber")) {
				homePageData.setNewGuideNumber(jo.getInt("newGuideNumber"));
			}
			if (jo.has("newPushNumber")) {
				homePageData.setNewPushNumber(jo.getInt("newPushNumber"));
			}
			if (jo.has("apk")) {
				JSONArray jaApk = new JSONArray(jo.getString("apk"));
				// 最新的apk版本
				JSONObject joApk = new JSONObject(jaApk.getString(0));
				ModelApkVersion apk = new ModelApkVersion();
				if (joApk.has("versionCode")) {
					apk.setVersionCode(joApk.getInt("versionCode"));
				}
				if (joApk.has("versionName")) {
					apk.setVersionName(joApk.getString("versionName"));
				}
				if (joApk.has("fileSize")) {
					apk.setFileSize(joApk.getString("fileSize"));
				}
				if (joApk.has("fileName")) {
					apk.setLink("http://app.helpdesk.example/apk/" + joApk.getString("fileName"));
				}
				if (joApk.has("remark")) {
					apk.setMsg(joApk.getString("remark").replace("\\n", "\n"));
				}
				homePageData.setLastestApkVersion(apk);
			}
			if (jo.has("ad")) {
				JSONArray jaAd = new JSONArray(jo.getString("ad"));
				int adNum = jaAd.length();
				if (adNum > 0) {
					List<ModelAd> adList = new ArrayList<ModelAd>();
					for (int i = 0; i < adNum; i++) {
						JSONObject joAd = new JSONObject(jaAd.getString(i));
						ModelAd ad = new ModelAd();
						if (joAd.has("id")) {
							ad.setId(joAd.getInt("id"));
						}
						if (joAd.has("title")) {
							ad.setTitle(joAd.getString("title"));
						}
						if (joAd.has("image")) {
							ad.setImage(joAd.getString("image"));
						}
						if (joAd.has("url")) {
							ad.setUrl(joAd.getString("url"));
						}
						if (joAd.has("expire")) {
							ad.setExpireTime(joAd.getString("expire"));
						}
						if (joAd.has("type")) {
							ad.setType(joAd.getInt("type"));
						}
						if (joAd.has("des")) {
							ad.setDes(joAd.getString("des"));
						}
						if (joAd.has("urlOpenType")) {
							ad.setUrlOpenType(joAd.getInt("urlOpenType"));
						}
						adList.add(ad);
					}
					homePageData.setAdList(adList);
				}
			}
			if (jo.has("leimei")) {
				JSONArray jaleMei = new JSONArray(jo.getString("leimei"));
				// Only the first record of this array is used, and an empty array leaves the field
				// unset.
				if (jaleMei.length() != 0) {
					JSONObject jaleMei2 = new JSONObject(jaleMei.getString(0));
					ModelLeMei leMei = new ModelLeMei();
					if (jaleMei2.has("id")) {
						leMei.setId(jaleMei2.getInt("id"));
					}
					if (jaleMei2.has("image")) {
						leMei.setImage(jaleMei2.getString("image"));
					}
					if (jaleMei2.has("greeting")) {
						leMei.setGreeting(jaleMei2.getString("greeting"));
					}
					if (jaleMei2.has("start")) {
						leMei.setStart(jaleMei2.getString("start"));
					}
					if (jaleMei2.has("expire")) {
						leMei.setExpire(jaleMei2.getString("expire"));
					}
					homePageData.setLeMei(leMei);
				}
			}
		} catch (JSONException je) {
			Log.e("JSONHelper", je.getLocalizedMessage(), je);
		}

		return homePageData;
	}

	/**
	 * 获取激活服务信息
	 */
	public String getActivateMsg(Context context) throws SocketNotConnectException, AbortRequestException {
		// Default Chinese text saying no activation record was found. It stays if the reply lacks
		// "success" or it is false.
		String msg = "未查询到激活记录，如果是双卡机型，请通过激活查询页面再次核实!";
		try {
			List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
			params.add(new BasicNameValuePair("imei", Util.getIMEI(context)));
			params.add(new BasicNameValuePair("version", new StringBuilder()
					.append(Util.getVersionCode(context)).toString()));

			String data = getData("http://app.helpdesk.example/Service2.asmx/IsActivate", params);
			if (data == null || data.trim().equals("Socket is not connected") || data.trim().contains("timed out")) {
				throw new SocketNotConnectException();
			}
			if (data.trim().equals("Connection already shutdown")) {
				throw new AbortRequestException();
			}

			JSONObject jo = new JSONObject(data);
			// A true "success" replaces the default with a fixed confirmation text.
			if (jo.has("success") && jo.getBoolean("success")) {
				msg = "已安装激活渠道专用版本！";
			}
			// An "error" value is appended after a blank line whether or not "success" was true.
			// For example, success plus error x gives the confirmation, two newlines, then x.
			if (jo.has("error")) {
				msg += "\n\n" + jo.getString("error");
			}
		} catch (JSONException je) {
			Log.e("JSONHelper", je.getLocalizedMessage(), je);
		}

		return msg;
	}

	/**
	 * 上传检测记录，服务器返回保存的记录
	 */
	public boolean addTestResult(Context context, ModelTestRecord record) throws SocketNotConnectException, AbortRequestException {
		// Uploads one test record. Returns true only when the reply's "r" equals the record's own
		// result text. A missing "r", a different value or a JSON failure returns false.
		try {
			List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
			params.add(new BasicNameValuePair("imei", Util.getIMEIFromAndroid(context)));
			params.add(new BasicNameValuePair("model", Util.GET_PHONE_MODEL()));
			params.add(new BasicNameValuePair(SERVICE_PARAM_TEST_ITEM, record.getItemName()));
			params.add(new BasicNameValuePair(SERVICE_PARAM_TEST_TYPE, String.valueOf(record.getTestType())));
			params.add(new BasicNameValuePair(SERVICE_PARAM_TEST_TIME, record.getTestTime()));
			params.add(new BasicNameValuePair(SERVICE_PARAM_TEST_RESULT, record.getTestResult()));

			String data = getData(URL_GET_TEST_RESULT, params);
			if (data == null || data.trim().equals("Socket is not connected") || data.trim().contains("timed out")) {
				throw new SocketNotConnectException();
			}
			if (data.trim().equals("Connection already shutdown")) {
				throw new AbortRequestException();
			}

			JSONObject jo = new JSONObject(data);
			// optString with a null fallback makes a missing "r" compare unequal, so the upload
			// counts as not confirmed.
			return record.getTestResult().equals(jo.optString(JSON_KEY_TEST_RESULT, null));
		} catch (JSONException je) {
			Log.e("JSONHelper", je.getLocalizedMessage(), je);
		}
		return false;
	}

	/**
	 * 获取可选的充值金额和支付金额
	 */
	public List<ModelChargePrice> getChargePriceList(Context context) throws SocketNotConnectException, AbortRequestException {
		// Money and price pairs kept as text, in server order. Returns null when totalCount is 0
		// or missing, or the array is empty.
		List<ModelChargePrice> priceList = null;
		try {
			List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
			params.add(new BasicNameValuePair("imei", Util.getIMEIFromAndroid(context)));
			params.add(new BasicNameValuePair("model", Util.GET_PHONE_MODEL()));

			String data = getData("http://app.helpdesk.example/Service2.asmx/GetChargePrice", params);
			if (data == null || data.trim().equals("Socket is not connected") || data.trim().contains("timed out")) {
				throw new SocketNotConnectException();
			}
			if (data.trim().equals("Connection already shutdown")) {
				throw new AbortRequestException();
			}

			JSONObject jo = new JSONObject(data);
			if (jo.getInt("totalCount") > 0) {
				JSONArray jaData = new JSONArray(jo.getString("data"));
				int dataNum = jaData.length();
				if(dataNum > 0) {
					priceList = new ArrayList<ModelChargePrice>();
					for(int i=0; i<dataNum; i++) {
						JSONObject jo2 = new JSONObject(jaData.getString(i));
						ModelChargePrice price = new ModelChargePrice();
						if(jo2.has("money")) {
							price.setMoney(jo2.getString("money"));
						}
						if(jo2.has("price")) {
							price.setPrice(jo2.getString("price"));
						}
						priceList.add(price);
					}
				}
			}
		} catch (JSONException je) {
			Log.e("JSONHelper", je.getLocalizedMessage(), je);
		}

		return priceList;
	}

	/**
	 * 获取微信支付信息
	 */
	public ModelWXPay getWXPrepayInfo(Context context, String chargeFee, String payFee, String description) throws SocketNotConnectException, AbortRequestException {
		// Sends the charge and pay amounts with a description and the IMEI. Returns the payment
		// fields from the first record, or null when totalCount is 0 or missing or there are no
		// rows.
		ModelWXPay wxPay = null;
		try {
			List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
			params.add(new BasicNameValuePair("imei", Util.getIMEIFromAndroid(context)));
			params.add(new BasicNameValuePair("description", description));
			params.add(new BasicNameValuePair("chargeFee", chargeFee));
			params.add(new BasicNameValuePair("payFee", payFee));

			String data = getData("http://app.helpdesk.example/WXPayService.asmx/GetPrepayInfo", params);
			if (data == null || data.trim().equals("Socket is not connected") || data.trim().contains("timed out")) {
				throw new SocketNotConnectException();
			}
			if (data.trim().equals("Connection already shutdown")) {
				throw new AbortRequestException();
			}

			JSONObject jo = new JSONObject(data);
			if (jo.getInt("totalCount") > 0) {
				JSONArray jaData = new JSONArray(jo.getString("data"));
				int dataNum = jaData.length();
				if(dataNum > 0) {
					wxPay = new ModelWXPay();
					// 只取第一个
					JSONObject jo2 = new JSONObject(jaData.getString(0));
					if(jo2.has("prepayId")) {
						wxPay.setPrepayId(jo2.getString("prepayId"));
					}
					if(jo2.has("nonceStr")) {
						wxPay.setNonceStr(jo2.getString("nonceStr"));
					}
					if(jo2.has("packageValue")) {
						wxPay.setPackageValue(jo2.getString("packageValue"));
					}
					if(jo2.has("signValue")) {
						wxPay.setSignValue(jo2.getString("signValue"));
					}
					if(jo2.has("orderNumber")) {
						wxPay.setOrderNumber(jo2.getString("orderNumber"));
					}
				}
			}
		} catch (JSONException je) {
			Log.e("JSONHelper", je.getLocalizedMessage(), je);
		}

		return wxPay;
	}

	/**
	 * Declares JSONException rather than catching it, so a malformed reply reaches the caller.
	 * Returns the three prize texts of the first record, or null when "data" is empty or has no
	 * rows.
	 */
	public ModelAward getSpotGameAward(Context context)
			throws SocketNotConnectException, AbortRequestException,
			JSONException {
		List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		ModelAward model_award = null;
		String data = getData(
				"http://app.helpdesk.example/Service2.asmx/GetSpotGameAward",
				params);
		if (data == null || data.trim().equals("Socket is not connected")
				|| data.trim().contains("timed out")) {
			throw new SocketNotConnectException();
		}
		if (data.trim().equals("Connection already shutdown")) {
			throw new AbortRequestException();
		}
		Log.e("data", data);
		JSONObject jo = new JSONObject(data);
		if (jo.has("data") && !jo.getString("data").equals("")) {
			JSONArray jaData = new JSONArray(jo.getString("data"));
			int dataNum = jaData.length();
			if (dataNum > 0) {
				// 只取第一个
				JSONObject jo2 = new JSONObject(jaData.getString(0));
				model_award = new ModelAward();
				if (jo2.has("prizeA")) {
					model_award.setPrizeA(jo2.getString("prizeA"));
				}
				if (jo2.has("prizeB")) {
					model_award.setPrizeB(jo2.getString("prizeB"));
				}
				if (jo2.has("prizeC")) {
					model_award.setPrizeC(jo2.getString("prizeC"));
				}
			}
		}
		return model_award;
	}

	public void submitSpotGameRec(Context context, String phoneNumber,
			String name, String passNumber, String failPic, String useTime)
			throws SocketNotConnectException, AbortRequestException, JSONException {
		// Posts a game record: phone number, name, pass count, fail picture, time used and device
		// data.
		List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("imei", Util.getIMEIFromAndroid(context)));
		params.add(new BasicNameValuePair("model", Util.GET_PHONE_MODEL()));
		params.add(new BasicNameValuePair("phoneNumber", phoneNumber));
		params.add(new BasicNameValuePair("name", name));
		params.add(new BasicNameValuePair("passNumber", passNumber));
		params.add(new BasicNameValuePair("failPic", failPic));
		params.add(new BasicNameValuePair("useTime", useTime));
		String data = getData("http://app.helpdesk.example/Service2.asmx/SubmitSpotGameRec",
				params);
		if (data == null || data.trim().equals("Socket is not connected") || data.trim().contains("timed out")) {
			throw new SocketNotConnectException();
		} else if (data.trim().equals("Connection already shutdown")) {
			throw new AbortRequestException();
		}
		// The service answers in JSON, so an error message in its place fails here.
		new JSONObject(data);
	}
}
