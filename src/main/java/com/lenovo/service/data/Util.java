package com.lenovo.service.data;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.hardware.Camera;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.text.format.Formatter;
import android.text.format.Time;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.google.myjson.Gson;
import com.lenovo.lps.reaper.sdk.AnalyticsTracker;
import com.lenovo.lps.sus.SUS;
import com.lenovo.service.ActivityGameEnter;
import com.lenovo.service.ActivityStationLBS32;
import com.lenovo.service.ActivityWebViewShare;
import com.lenovo.service.R;
import com.lenovo.service.ad.DownloadHelper;
import com.lenovo.service.model.ModelFlag3;
import com.lenovo.service.model.ModelFlag4;
import com.lenovo.service.model.ModelHotlineStatus;
import com.lenovo.service.model.ModelLocation;
import com.lenovo.service.model.ModelStation;
import com.lenovo.service.push.NotificationAlarmReceiver;
import com.lenovo.service.socket.SocketService;
import com.lenovo.service.view.DialogForTowButton;
import com.lenovo.service.view.NotificationLFW;
import com.umeng.analytics.MobclickAgent;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

import org.apache.http.util.EncodingUtils;

@SuppressLint("NewApi") public class Util {

	public static final String HOTLINE_NUMBER = "4000000001";
	public static final String HOTLINE_NUMBER_FOR_MOTO = "4000000002";
	public static final String HOTLINE_NUMBER_FOR_ZUK = "4000000003";
	public static final String UNICOM_HOTLINE_NUMBER = "4000000004";
	public static final String MOBILE_HOTLINE_NUMBER = "4000000005";
	public static final String VIP_HOTLINE_NUMBER = "4000000006";
	public static final String SALE_NUMBER = "4000000007";
	public static final String bbs = "http://club.service.example/community.html";
	/**
	 * Download callbacks in setViewImage, setViewImage_toRoundCorner and getImageFromNetWork fill
	 * this map, keyed by the full image URL. It is a plain HashMap, so entries are added from
	 * whatever thread runs those callbacks, and it has no size limit.
	 */
	public static final HashMap<String, Drawable> IMAGE_MAP = new HashMap<String, Drawable>();
	/**
	 * Time in milliseconds of the last click that isFastDoubleClick accepted. It is shared by
	 * every caller, so a quick tap on one button can mark a tap on a different button as a double
	 * click.
	 */
	public static long lastClickTime;
	public static final int GIF_CHAT_QUEUE_LIST = 1;
	public static final int GIF_CHAT_WATING_SERVICE = 2;

	public static final int FAQ_TYPE_W = 1;
	public static final int FAQ_TYPE_C = 2;
	public static final int FAQ_TYPE_TD = 3;
	private static final String  FIRST_RUN = "first_run";
	/**
	 * This runs a getprop process once, during class initialization, and keeps the upper-cased
	 * result. isMsgOpen and the hasDoubleMic-style checks compare against it, so they never see a
	 * model change made later in the process.
	 */
	static String phone_model_upper = GET_PHONE_MODEL().toUpperCase();
	/**
	 * This holds the dialog created in updateBackgroud only when isClickOnPage is true. At other
	 * times it keeps whatever dialog was stored last, or null.
	 */
	static ProgressDialog progressDialog;
	static NotificationLFW versionDownloadNotification;
	/**
	 * updateBackgroud sends a SUS query only while this is false and isOpen is true. Both fields
	 * are package-private, and this class only reads them.
	 */
	static boolean isStartVersionUpdateFlag = false;
	static boolean isOpen = true;
	private static Gson gson = new Gson();
	private static AsyncImageLoader imageLoader = new AsyncImageLoader();
	private static DownloadHelper downloadHelper = new DownloadHelper();

	/**
	 * The notification's intent reopens the caller's own class with the extra stopDownload=true.
	 * FLAG_ACTIVITY_NEW_TASK is set because the context passed in may not be an activity. The
	 * stored NotificationLFW starts at 0% and later updates reuse the same notification id.
	 */
	static void showNewVersionDownloadNotification(Context activity) {
		Intent intentNotification = new Intent("android.intent.action.MAIN");
		intentNotification.setClass(activity, activity.getClass());
		Bundle b = new Bundle();
		b.putBoolean("stopDownload", true);
		intentNotification.putExtras(b);
		intentNotification
				.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

		versionDownloadNotification = new NotificationLFW();
		versionDownloadNotification.setNotificationLFW(activity,
				intentNotification, R.drawable.msg_icon,
				R.drawable.icon_notify, "乐服务版本更新 ", "乐服务版本更新",
				"已下载0%", null, Constants.NOTIFICATION_ID_NEW_VERSION_DOWNLOAD, PendingIntent.FLAG_UPDATE_CURRENT);
	}

	/**
	 * The progress is written as a plain percent string, so 42 becomes "已下载42%".
	 * versionDownloadNotification must already have been set by
	 * showNewVersionDownloadNotification, because it is dereferenced here without a null check.
	 */
	static void updateDownloadProgress(Context activity, int downloadProgress) {

		versionDownloadNotification.updateNotification("已下载"
				+ downloadProgress + "%", Constants.NOTIFICATION_ID_NEW_VERSION_DOWNLOAD);
	}

	/**
	 * Starts an asynchronous version check. For the KM channel nothing happens within 15 days
	 * (KM_VERSION_NOT_UPGRADE_TIME) of app_first_comein_time. A missing first-time value reads as 0, so the elapsed time is large and the check runs. When
	 * isClickOnPage is true a progress dialog is shown and kept in the static progressDialog
	 * field.
	 */
	public static void updateBackgroud(Context context, boolean isClickOnPage) {
		// The KM window is measured from the app_first_comein_time preference, in milliseconds,
		// compared against System.currentTimeMillis().
		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(context);
		// KM渠道首次进入15天内不检查更新
		if (isPublishedForKM(context)
				&& (System.currentTimeMillis()- prefs.getLong("app_first_comein_time", 0)) < Constants.KM_VERSION_NOT_UPGRADE_TIME ) {
			return;
		} else {

			// The dialog can be cancelled with the back key but not by touching outside it. This
			// method does not dismiss it, so the result path must dismiss it through the static
			// progressDialog field.
			if (isClickOnPage) {
				progressDialog = ProgressDialog.show(context, null, "正在检查版本，请稍候！",
						true);
				progressDialog.setCancelable(true);
				progressDialog.setCanceledOnTouchOutside(false);
				progressDialog
						.setOnCancelListener(new DialogInterface.OnCancelListener() {

							public void onCancel(DialogInterface arg0) {
							}
						});
			}

			// The query is sent only when neither this class's flag nor SUS itself reports an
			// update in progress. SUS's own prompts are switched off, and results go to
			// SusUpdateListener.
			if (!isStartVersionUpdateFlag && isOpen
					&& !SUS.isVersionUpdateStarted()) {

				SusUpdateListener versionUpdateListener = new SusUpdateListener(
						context, isClickOnPage);
				SUS.setAllPromptDisableFlag(true);
				SUS.setSUSListener(versionUpdateListener);
				// The version code passed here comes from getVersionCode, which already subtracts
				// the KM offset. For the KM channel, SUS therefore compares against the reduced
				// number.
				SUS.AsyncQueryLatestVersionByPackageName(context,
						context.getPackageName(), getVersionCode(context),
						null);
			}

		}
	}
	
	/**
	 * This returns true unless the upper-cased model exactly matches one of the listed entries or
	 * isLeOS() is true. For example, a model of "Lenovo K860i" upper-cases to "LENOVO K860I",
	 * which is listed, so the result is false. List entries must be written in upper case for a
	 * match to be possible.
	 */
	public static boolean hasQuickBoot(){
		List<String> list_model = new ArrayList<String>();
		// 不支持快速启动的机型
		list_model.add("LENOVO A765E");
		list_model.add("LNV-LENOVO S870E");
		list_model.add("LENOVO K860");
		list_model.add("LENOVO K860I");
		list_model.add("LENOVO S696");
		list_model.add("LENOVO A630");
		list_model.add("LENOVO K900");
		list_model.add("LENOVO A820E");
		list_model.add("LENOVO A376");
		list_model.add("LENOVO A720E");
		return !list_model.contains(Util.GET_PHONE_MODEL().toUpperCase())&&!Util.isLeOS();
	}
	
	/**
	 * This returns false only for the two listed models, matched exactly after upper-casing. Every
	 * other model, including an empty string, gives true.
	 */
	public static boolean isGSensorSupportZ(){
		List<String> list_model = new ArrayList<String>();
		list_model.add("LENOVO A369");
		list_model.add("LENOVO A390T");
		return !list_model.contains(Util.GET_PHONE_MODEL().toUpperCase());
	}

	/**
	 * The default of 0 means that a missing airplane-mode setting counts as off.
	 */
	public static boolean IsAirModeOn(Context context) {
		return android.provider.Settings.System.getInt(
				context.getContentResolver(),
				android.provider.Settings.System.AIRPLANE_MODE_ON, 0) == 1;
	}

	/**
	 * 转接热线运营时间
	 */
	public static ModelHotlineStatus getHotlineStatus() {
		// The status starts open and each branch can only close it. The vacation checks come
		// first, so a listed holiday date overrides the hour rule. The hour comes from
		// Date.getHours() in the device's local time zone, and the window is half-open: at 20:59
		// the hotline is open, and at 21:00 it is closed. The tablet branch and the final branch
		// produce the same message and the same window.
		ModelHotlineStatus status = new ModelHotlineStatus();

		status.setOpen(true);

		final Date curDate = new Date(System.currentTimeMillis());
		int hour = curDate.getHours();

		if (isFestivalVacation1()) {
			status.setOpen(false);
			status.setMsg("农历除夕、初一、初二三天服务热线暂停, 初三开始提供热线服务！");
		} else if (isFestivalVacation2()) {
			status.setMsg("农历初三至初六联想服务热线人工服务时间为 9:00 ~ 21:00");
			if (hour < 9 || hour >= 21) {
				status.setOpen(false);
			}
		} else if (isTBModel()) {
			status.setMsg("联想服务热线人工服务时间为周一至周日 9:00 ~ 21:00");
			if (hour < 9 || hour >= 21) {
				status.setOpen(false);
			}
		} else {
			status.setMsg("联想服务热线人工服务时间为周一至周日 9:00 ~ 21:00");
			if (hour < 9 || hour >= 21) {
				status.setOpen(false);
			}
		}

		return status;
	}

	/**
	 * This builds a yyyyMMdd key for today and tests it against a fixed list. Date.getYear()
	 * counts years from 1900, so 1900 is added for the year part. Only month and day are formatted
	 * from the calendar, so its year field does not affect the key. On any day not in the list,
	 * the result is false.
	 */
	private static boolean isFestivalVacation1() {
		Date curDate = new Date(System.currentTimeMillis());
		Calendar calendar = Calendar.getInstance();
		calendar.set(curDate.getYear(), curDate.getMonth(), curDate.getDate());

		StringBuilder builder = new StringBuilder();
		builder.append(Integer.toString(curDate.getYear() + 1900));
		builder.append(DateFormat.format("MMdd", calendar.getTimeInMillis())
				.toString());

		List<String> liFestiavls = new ArrayList<String>();
		liFestiavls.add("20130209");
		liFestiavls.add("20130210");
		liFestiavls.add("20130211");
		liFestiavls.add("20140130");
		liFestiavls.add("20140131");
		liFestiavls.add("20140201");
		liFestiavls.add("20150218");
		liFestiavls.add("20150219");
		liFestiavls.add("20150220");
		liFestiavls.add("20160207");
		liFestiavls.add("20160208");
		liFestiavls.add("20160209");
		return liFestiavls.contains(builder.toString());
	}

	/**
	 * This uses the same yyyyMMdd key as isFestivalVacation1 with a second fixed list of dates.
	 * getHotlineStatus tests that first list before this one, so a date found in both lists would
	 * be handled as a full closure.
	 */
	private static boolean isFestivalVacation2() {
		Date curDate = new Date(System.currentTimeMillis());
		Calendar calendar = Calendar.getInstance();
		calendar.set(curDate.getYear(), curDate.getMonth(), curDate.getDate());

		StringBuilder builder = new StringBuilder();
		builder.append(Integer.toString(curDate.getYear() + 1900));
		builder.append(DateFormat.format("MMdd", calendar.getTimeInMillis())
				.toString());

		List<String> liFestiavls = new ArrayList<String>();
		liFestiavls.add("20130212");
		liFestiavls.add("20130213");
		liFestiavls.add("20130214");
		liFestiavls.add("20130215");
		
		liFestiavls.add("20140202");
		liFestiavls.add("20140203");
		liFestiavls.add("20140204");
		liFestiavls.add("20140205");
		
		liFestiavls.add("20150221");
		liFestiavls.add("20150222");
		liFestiavls.add("20150223");
		liFestiavls.add("20150224");
		
		liFestiavls.add("20160210");
		liFestiavls.add("20160211");
		liFestiavls.add("20160212");
		liFestiavls.add("20160213");
		return liFestiavls.contains(builder.toString());
	}

	/**
	 * Returns true for every device.
	 */
	public static boolean hasChat() {
		return true;
	}

	/**
	 * The match is a suffix test on the cached upper-cased model. A prefixed name such as
	 * "LNV-Lenovo S820" therefore matches the "Lenovo S820" entry. Each entry is upper-cased
	 * before the comparison, so the mixed case in the list does not matter.
	 */
	public static boolean isMsgOpen() {
		List<String> list_model = new ArrayList<String>();
		list_model.add("Lenovo K900");
		list_model.add("Lenovo S820");
		list_model.add("Lenovo S920");

		boolean result = false;
		for (String model : list_model) {
			if (phone_model_upper.endsWith(model.toUpperCase())) {
				result = true;
				break;
			}
		}
		return result;
	}

	/**
	 * Returns false only for an exact match, after upper-casing, against the listed tablet models.
	 */
	public static boolean hasBackCamera() {
		boolean result = true;
		List<String> list_model = new ArrayList<String>();
		list_model.add("IDEATABA1000-T");
		list_model.add("IDEATABA1010-T");
		list_model.add("IDEATABA1020-T");
		list_model.add("LENOVOA1000L-F");
		if (list_model.contains(Util.GET_PHONE_MODEL().toUpperCase())) {
			result = false;
		}

		return result;

	}
    /**
     * Camera.getNumberOfCameras only exists from API 9, so older devices are assumed to have
     * exactly one camera.
     */
    @SuppressLint("NewApi")
	public static int getCameraNumber() {
		
		if (android.os.Build.VERSION.SDK_INT < 9) {
			return 1;
		}
		return Camera.getNumberOfCameras();
	}
	/**
	 * Three steps run in order and the last applicable one decides the result. A camera count of
	 * one or less gives false. A listed model gives false. The exact, case-sensitive model "Lenovo
	 * S938t" is forced back to true even when fewer than two cameras are reported.
	 */
	public static boolean hasFormCamera() {
		boolean result = true;
		if (getCameraNumber() <= 1) {
			result = false;
		}
		List<String> list_model = new ArrayList<String>();
		list_model.add("LENOVO A710E");

		list_model.add("LENOVO A60+");
		list_model.add("LENOVO A700E");
		list_model.add("LNV-LENOVO A600E");
		list_model.add("LENOVO A690");
		list_model.add("LENOVO A326");
		list_model.add("LENOVO A530");
		list_model.add("LENOVO A356");
		list_model.add("LENOVO A630");
		list_model.add("LENOVO S850E");
		list_model.add("LENOVO A580");
		list_model.add("LENOVO A800");
		list_model.add("LENOVO S696");
		list_model.add("LENOVO A586");
		list_model.add("LENOVO A820");
		list_model.add("LENOVO A590");
		list_model.add("LENOVO A390");
		list_model.add("LENOVO A66");
		list_model.add("LENOVO A760");
		list_model.add("LENOVO A376");
		list_model.add("LENOVO A369");
		list_model.add("LENOVO A656");
		list_model.add("LENOVO A766");
		list_model.add("LENOVO A770E");
		list_model.add("LENOVO A630T");
		list_model.add("LENOVO A658T");
		list_model.add("LENOVO A288T");
		list_model.add("LENOVO A298T");
		list_model.add("LENOVO A278T");
		list_model.add("LENOVO A390T");
		list_model.add("LENOVO A820T");
		list_model.add("LENOVO A680");
		list_model.add("A1_07");
		list_model.add("LENOVO A1900");
		if (list_model.contains(Util.GET_PHONE_MODEL().toUpperCase())) {
			result = false;
		}
		if(Util.GET_PHONE_MODEL().equals("Lenovo S938t")){
			result = true;
			
		}
		return result;
	}

	/**
	 * This returns false for any listed model and true otherwise; the context is not consulted.
	 * The list contains the same entry twice, which has no effect on contains().
	 */
	public static boolean hasProximitySensor(Context context) {
		List<String> list_model = new ArrayList<String>();
		list_model.add("LENOVO A390");
		list_model.add("LENOVO A66");
		list_model.add("LENOVO A376");
		list_model.add("IDEATAB A2107A-H");
		list_model.add("LENOVO A3000-H");
		list_model.add("IDEATABA1000-T");
		list_model.add("IDEATABA1010-T");
		list_model.add("IDEATABA1020-T");
		list_model.add("LENOVOA1000L-F");
		list_model.add("A1_07");
		list_model.add("LENOVO TAB S8-50F");
		list_model.add("TAB2A7-10F");
		list_model.add("LENOVO TAB 2 A7-10F");
		list_model.add("LENOVO TAB 2 A7-10HC");
		list_model.add("LENOVO TAB 2 A7-10TC");
		list_model.add("LENOVO TAB 2 A10-70F");
		list_model.add("LENOVO TAB 2 A10-70HC");
		list_model.add("LENOVO TAB 2 A10-70TC");
		list_model.add("LENOVO TAB 2 A10-70F");
		list_model.add("LENOVO TAB 2 A10-70LC");
		list_model.add("LENOVO A1900");
		return !list_model.contains(Util.GET_PHONE_MODEL().toUpperCase());
	}

	/**
	 * This returns false for the listed tablets and true for every other model, including an empty
	 * model string.
	 */
	public static boolean hasReceiver(Context context) {
		List<String> list_model = new ArrayList<String>();
		list_model.add("IDEATAB A2107A-H");
		list_model.add("IDEATABA1000-T");
		list_model.add("IDEATABA1010-T");
		list_model.add("IDEATABA1020-T");
		list_model.add("LENOVOA1000L-F");
		list_model.add("TAB2A7-10F");
		list_model.add("LENOVO TAB 2 A10-70F");
		list_model.add("LENOVO TAB 2 A10-70LC");
		list_model.add("LENOVO 2 A8-50F");
		return !list_model.contains(Util.GET_PHONE_MODEL().toUpperCase());
	}

	/**
	 * This is an exact match against the upper-cased model. hasQuickBoot also depends on it, so
	 * adding a model here turns quick boot off for that model.
	 */
	public static boolean isLeOS() {

		boolean result = false;

		List<String> list_model = new ArrayList<String>();
		list_model.add("3GW100");
		list_model.add("3GW101");
		list_model.add("3GC100");
		list_model.add("S2-38AH0");
		list_model.add("LENOVO S686");
		list_model.add("LENOVO K2");
		list_model.add("LENOVO K860");
		list_model.add("LENOVO K860I");
		list_model.add("LENOVO S760");
		list_model.add("LENOVO A765E");
		list_model.add("LENOVO S850E");
		list_model.add("LENOVO S696");
		list_model.add("LENOVO A586");
		list_model.add("LENOVO A820E");
		list_model.add("LENOVO A706");
		list_model.add("LENOVO A760");
		if (list_model.contains(Util.GET_PHONE_MODEL().toUpperCase())) {
			result = true;
		}

		return result;
	}

	/**
	 * Sources are tried in order: the ro.product.model property, then the product_model line of
	 * /etc/version.conf, then Build.MODEL. The two renames are checked first, so they apply only
	 * to the exact property values shown. executeCommand returns "" when it fails, and that empty
	 * string is what triggers the fallbacks.
	 */
	public static String GET_PHONE_MODEL() {
		String model = executeCommand("getprop ro.product.model");
		if("Tab2A7-10F".equals(model)){
			model = "Lenovo TAB 2 A7-10F";
		}else if("Lenovo PB1-750N".equals(model)){
			model = "Lenovo PHAB";
		}else if (null == model|| model.trim().equals("")) {
			model = getSoftwareVersion("product_model"); // 获取不到，取第二个
			if (null == model || model.trim().equals("")) {
				model = Build.MODEL; // 第二个获取不到，最后取第三个
			}
		}
		return model;
	}
	/**
	 * Three exact models get fixed names. Any other model uses ro.lenovo.series, or the full model
	 * if that property is empty, with brand prefixes removed. "LNV-Lenovo" is removed before
	 * "Lenovo"; in the other order, "LNV-" would be left behind. For example, "Lenovo K900" with
	 * an empty series becomes "K900".
	 */
	public static String GET_PHONE_MODEL_FOR_MAIN() {
		String model = executeCommand("getprop ro.lenovo.series");
		String model_main = GET_PHONE_MODEL();
		if ("Lenovo X2Pt5".equals(model_main)) {
			model = "Lenovo X2Pt5";
		} else if ("Lenovo Z3".equals(model_main)) {
			model = "Lenovo Z3";
		} else if ("Lenovo 2 A8-50LC".equals(model_main)) {
			model = "Lenovo TAB 2 A8";
		}else {
			if (model == null || model.equals("")) {
				model = model_main;
			} 
			model = model.replaceAll("LNV-Lenovo", "").replaceAll("Lenovo", "")
				.replace("IdeaTab", "").trim();
			
		}
		
		return model;
	}
	/**
	 * Models with none of the brand markers become the generic label "智能手机". Branded models have
	 * the markers removed. Either way, the brand prefix "联想" is added in front, so "Lenovo A820"
	 * becomes "联想A820".
	 */
	public static String GET_PHONE_MODEL_FOR_SHARE() {
		String model = GET_PHONE_MODEL();
		if (!model.contains("Lenovo") && !model.contains("LNV-Lenovo")
				&& !model.contains("IdeaTab")) {
			model = "智能手机";
		} else {

			model = model.replaceAll("LNV-Lenovo", "")
					.replaceAll("Lenovo", "").replace("IdeaTab", "").trim();

		}

		return "联想" + model;
	}

	/**
	 * Returns the trimmed ro.build.display.id property, or "" when getprop fails.
	 */
	public static String GET_FIRMWARE_VERSION() {
		return executeCommand("getprop ro.build.display.id");
	}

	public static String GET_ANDROID_VERSION() {

		return Build.VERSION.RELEASE;
	}

	public static int GET_ANDROID_VERSION_VALUE() {

		return Build.VERSION.SDK_INT;
	}

	/**
	 * The base value comes from getIMEIFromAndroid. Each non-empty identifier from the probes is
	 * then appended after a comma, unless it already appears as a substring of the text built so
	 * far. For example, a base "A" and a probe returning {"A","B"} give "A,B". Every probe runs on
	 * every call, and several of them start getprop processes. The order of the appended values
	 * follows the order of the blocks below.
	 */
	public static String getIMEI(Context context) {
		String imei = getIMEIFromAndroid(context);
		String[] imeis1 = getIMEIOfMTKDoubleSim(context);
		String[] imeis2 = getIMEIOfMTKDoubleSim1(context);
		String[] imeis3 = getIMEIOfMTKDoubleSim2(context);
		String[] imeis4 = getIMEIOfQualcommDoubleSim(context);
		String[] imeis5 = getIMEIOfSpreadDoubleSim(context);
		String[] imeis6 = getIMEIOfGBQualcommDoubleSim(context); 
		
		String[] imeis7 = getThreeImeiOfQualcomm(context);
		
		String[] imeis8 = getThreeImeiOfMTK(context);
		
		String meid = getMEID();

		// The probes that use reflection can store null in their slots when the invoked method
		// returns null, so these blocks check for null before the empty-string test.
		if (imeis1[0] != null && !imeis1[0].equals("")
				&& !imei.contains(imeis1[0])) {
			imei += "," + imeis1[0];
		}
		if (imeis1[1] != null && !imeis1[1].equals("")
				&& !imei.contains(imeis1[1])) {
			imei += "," + imeis1[1];
		}

		if (imeis2[0] != null && !imeis2[0].equals("")
				&& !imei.contains(imeis2[0])) {
			imei += "," + imeis2[0];
		}
		if (imeis2[1] != null && !imeis2[1].equals("")
				&& !imei.contains(imeis2[1])) {
			imei += "," + imeis2[1];
		}

		if (imeis3[0] != null && !imeis3[0].equals("")
				&& !imei.contains(imeis3[0])) {
			imei += "," + imeis3[0];
		}
		if (imeis3[1] != null && !imeis3[1].equals("")
				&& !imei.contains(imeis3[1])) {
			imei += "," + imeis3[1];
		}

		if (imeis4[0] != null && !imeis4[0].equals("")
				&& !imei.contains(imeis4[0])) {
			imei += "," + imeis4[0];
		}
		if (imeis4[1] != null && !imeis4[1].equals("")
				&& !imei.contains(imeis4[1])) {
			imei += "," + imeis4[1];
		}

		if (imeis5[0] != null && !imeis5[0].equals("")
				&& !imei.contains(imeis5[0])) {
			imei += "," + imeis5[0];
		}
		if (imeis5[1] != null && !imeis5[1].equals("")
				&& !imei.contains(imeis5[1])) {
			imei += "," + imeis5[1];
		}

		if (imeis6[0] != null && !imeis6[0].equals("")
				&& !imei.contains(imeis6[0])) {
			imei += "," + imeis6[0];
		}
		if (imeis6[1] != null && !imeis6[1].equals("")
				&& !imei.contains(imeis6[1])) {
			imei += "," + imeis6[1];
		}
		if (!meid.equals("") && !imei.contains(meid)) {
			imei += "," + meid;
		}
		// The two property-based probes fill their slots from executeCommand, which returns ""
		// rather than null, so only an empty-string check is made here.
		for (int i = 0; i < imeis7.length; i++) {
			if (!imeis7[i].equals("")
					&& !imei.contains(imeis7[i])) {
				imei += "," + imeis7[i];
			}
		}
		
		for (int i = 0; i < imeis8.length; i++) {
			if (!imeis8[i].equals("")
					&& !imei.contains(imeis8[i])) {
				imei += "," + imeis8[i];
			}
		}

		return imei;
	}
	/**
	 * Slots default to "". A property value is kept only when it is longer than one character, so
	 * a single stray character such as "0" is ignored. Slot 0 holds the MEID and slots 1 and 2
	 * hold the two IMEI properties.
	 */
	public static String[] getThreeImeiOfQualcomm(Context context) {
		String[] result = new String[] {"","","",};
		String meid = executeCommand("getprop cdma.meid");
		String imei1 = executeCommand("getprop gsm.imei1");
		String imei2 = executeCommand("getprop gsm.imei2");
			if (meid != null && meid.length() > 1) {
				result[0] = meid;
			}
			
			if (imei1 != null && imei1.length() > 1) {
				result[1] = imei1;
			}

			if (imei2 != null && imei2.length() > 1) {
				result[2] = imei2;
			}
				return result;
	}

	/**
	 * Slot 2 is filled only when ro.mtk_c2k_support is exactly "1". Otherwise it stays "". The
	 * first two slots take the properties as returned, including "".
	 */
	public static String[] getThreeImeiOfMTK(Context context) {
		String[] result = new String[] {"","","",};
		String meid = executeCommand("getprop cdma.meid");
		boolean is_c2k_support = "1".equals(executeCommand("getprop ro.mtk_c2k_support"));
		result[0] = executeCommand("getprop gsm.ril.imei1");
		result[1] = executeCommand("getprop gsm.ril.imei2");
		if (is_c2k_support) {
			result[2] = executeCommand("getprop gsm.ril.c2k.meid");
		}
			return result;
	}
	/**
	 * This calls TelephonyManager.getDeviceId(int) through reflection for slots 0 and 1. If the
	 * method is missing or an invoke throws, the exception is swallowed. Entries filled before the
	 * failure are kept, and the rest stay "".
	 */
	public static String[] getIMEIOfGBQualcommDoubleSim(Context context) {
		String[] imeis = new String[] { "", "" };
		try {
			Class<?> cx = Class.forName("android.telephony.TelephonyManager");
			Object obj = context
					.getSystemService(Context.TELEPHONY_SERVICE);
			 int simId_1 = 0;
			 int simId_2 = 1;
			 int simId_3 = 2;   
			

			Method md = cx.getMethod("getDeviceId", int.class);
			 
			imeis[0] = (String) md.invoke(obj, simId_1);
			imeis[1] = (String) md.invoke(obj, simId_2);
			String imei3 = (String) md.invoke(obj, simId_3);

		} catch (Exception e) {

		}
		return imeis;
	}

	/**
	 * An empty or missing device id falls back to getSN(). Any exception, including a
	 * SecurityException from a missing permission, yields "".
	 */
	public static String getIMEIFromAndroid(Context context) {
		String imeiA = "";
		try {
			TelephonyManager tm = (TelephonyManager) context
					.getSystemService(Context.TELEPHONY_SERVICE);
			imeiA = tm.getDeviceId();
			if (null == imeiA || imeiA.trim().equals("")) {
				imeiA = getSN();
			}
		} catch (Exception e) {
			imeiA = "";
		}

		return imeiA;
	}

	/**
	 * The model "Lenovo TAB 2 A7-10F" reads ro.lenovosn2 with no further fallback. Other models
	 * read ro.lenovo.serialno and fall back to Build.SERIAL when that property is empty.
	 */
	public static String getSN(){
		String sn = "";
		
		String model = GET_PHONE_MODEL();
		if ("Lenovo TAB 2 A7-10F".equals(model)) {
			sn = executeCommand("getprop ro.lenovosn2");
		}else {
			sn = executeCommand("getprop ro.lenovo.serialno");
			if (sn== null || "".trim().equals(sn)) {
				sn = Build.SERIAL;
			}
		}
		return sn;
	}

	/**
	 * TelephonyManager.getLine1Number() returns null when the number is not available, so callers
	 * must handle null.
	 */
	public static String GET_PHONE_NUMBER(Context context) {
		TelephonyManager tele = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		String lineNumber = tele.getLine1Number();
		return lineNumber;
	}

	/**
	 * The result is a fixed prefix followed by a random number below 9,999,999. A value under
	 * 1,000,000 gets one "0" inserted before it. Values of 1,000,000 or more are appended as they
	 * are.
	 */
	public static String generateTestIMEI() {
		String result = "86366400";
		double imeiRange = 9999999D;
		long imei = (long) (Math.random() * imeiRange);
		if (imei < 1000000L) {
			result += "0";
		} else if (imei < 100000L) {
			result += "0";
		} else if (imei < 10000L) {
			result += "0";
		} else if (imei < 1000L) {
			result += "0";
		} else if (imei < 100L) {
			result += "0";

		} else if (imei < 10L) {
			result += "0";
		}
		Log.e("**imei**", result + imei);

		return result + imei;
	}


	/**
	 * Reads the sent-message provider newest first and collects only the person column, so rows
	 * without a linked contact add null entries. An empty list is returned when the query yields
	 * no cursor.
	 */
	public static List<String> getSmsInfo(Activity activity) {

		String SMS_URI_SEND = "content://sms/sent";
		List<String> infos = new ArrayList<String>();
		Uri uri = Uri.parse(SMS_URI_SEND);

		String[] projection = new String[] { "_id", "address", "person",
				"body", "date", "type" };
		Cursor cusor = activity.managedQuery(uri, projection, null, null,
				"date desc");
		if (cusor != null) {

			while (cusor.moveToNext()) {
				infos.add(cusor.getString(cusor.getColumnIndex("person")));
			}
			cusor.close();
		}
		return infos;
	}

	/**
	 * Returns a new list of 31 province-level names on each call, in the fixed order written here,
	 * so callers can modify it freely.
	 */
	public static List<String> getProvinceList() {
		List<String> provinceList = new ArrayList<String>();
		provinceList.add("北京");
		provinceList.add("天津");
		provinceList.add("河北");
		provinceList.add("山西");
		provinceList.add("内蒙古");
		provinceList.add("辽宁");
		provinceList.add("吉林");
		provinceList.add("黑龙江");
		provinceList.add("上海");
		provinceList.add("江苏");
		provinceList.add("浙江");
		provinceList.add("安徽");
		provinceList.add("福建");
		provinceList.add("江西");
		provinceList.add("山东");
		provinceList.add("河南");
		provinceList.add("湖北");
		provinceList.add("湖南");
		provinceList.add("广东");
		provinceList.add("广西");
		provinceList.add("海南");
		provinceList.add("重庆");
		provinceList.add("四川");
		provinceList.add("贵州");
		provinceList.add("云南");
		provinceList.add("西藏");
		provinceList.add("陕西");
		provinceList.add("甘肃");
		provinceList.add("青海");
		provinceList.add("宁夏");
		provinceList.add("新疆");
		return provinceList;
	}

	/**
	 * This reports only the active network. Wi-Fi that is connected while another network is
	 * active counts as false, and no active network also gives false.
	 */
	public static boolean isWifiConnected(Context context) {
		ConnectivityManager connectivityManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();
		if (activeNetInfo != null
				&& activeNetInfo.getType() == ConnectivityManager.TYPE_WIFI) {
			return true;
		}
		return false;
	}
	
	/**
	 * This returns the text after the first comma of the first line of /etc/version.conf that
	 * contains productName. For example, "product_model,Lenovo A820" gives "Lenovo A820". A
	 * matching line with no comma is returned whole, because indexOf gives -1 and the substring
	 * starts at 0. A missing file, an IOException or no matching line gives null.
	 */
	private static String getSoftwareVersion(String productName) {
		
		try {
			BufferedReader reader = new BufferedReader(new FileReader(
					"/etc/version.conf"), 1024);
			try {
				String line;
				do {
					line = reader.readLine();
					if (line == null)
						return null;
				} while (line.indexOf(productName) == -1);

				return line.substring(line.indexOf(',') + 1, line.length());
			} finally {
				reader.close();
			}
		} catch (IOException ex) {
		}
	

		return null;
	}


	/**
	 * This reads a string from the manifest's application meta-data. A key that is absent gives
	 * null. An empty string is returned only when the package lookup fails or the meta-data bundle
	 * itself is null.
	 */
	public static String getMetaData(Context context, String dataName) {

		String metadata = "";
		try {
			ApplicationInfo ai = context.getPackageManager()
					.getApplicationInfo(context.getPackageName(),
							PackageManager.GET_META_DATA);
			Bundle bundle = ai.metaData;

			metadata = bundle.getString(dataName);

		} catch (PackageManager.NameNotFoundException e) {
			Log.e("meta", "Failed to load meta-data, NameNotFound: "
					+ e.getMessage());
		} catch (NullPointerException e) {
			Log.e("meta", "Failed to load meta-data, NullPointer: "
					+ e.getMessage());
		}

		return metadata;
	}

	/**
	 * The network counts as allowed if either preference flag, "all" or "t", is true. Both flags
	 * default to false, so nothing is allowed until one of them is written.
	 */
	public static boolean isNetworkAllowed(Context context) {
		boolean allNetWorkAllowed = PreferenceManager
				.getDefaultSharedPreferences(context).getBoolean("all", false);
		boolean netWorkAllowedOnce = PreferenceManager
				.getDefaultSharedPreferences(context).getBoolean("t", false);
		return allNetWorkAllowed || netWorkAllowedOnce;
	}

	/**
	 * Nothing is sent unless background data is allowed and isNetworkAllowed agrees. The first
	 * call that passes this gate sets FIRST_RUN before sending the two one-time activation events
	 * to each analytics SDK, so they go out only once per install. A null or blank label is sent
	 * as an empty label, or with no label for the first SDK.
	 */
	public static void SendTrack(Context context, String event_id, String label) {
		
		if(!isBackgroundDataAllowed(context.getContentResolver()) || !isNetworkAllowed(context))
		{
				return;
		}
		final SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(context);
		boolean isfirstRun = prefs.getBoolean(FIRST_RUN, false);
		if(!isfirstRun)
		{
			prefs.edit().putBoolean(FIRST_RUN, true).commit();
			MobclickAgent.onEvent(context, "activate", GET_PHONE_MODEL());
			MobclickAgent.onEvent(context, "install_from", getMetaData(context,
					"UMENG_CHANNEL"));
			StatService.onEvent(context, "activate", GET_PHONE_MODEL());
			StatService.onEvent(context, "install_from", getMetaData(context,
					"BaiduMobAd_CHANNEL"));
		}
		
		if (label != null && !label.trim().equals("")) {
			MobclickAgent.onEvent(context, event_id, label);
			StatService.onEvent(context, event_id, label);
			AnalyticsTracker.getInstance().trackEvent(event_id, label);
		} else {
			MobclickAgent.onEvent(context, event_id);
			StatService.onEvent(context, event_id, "");
			AnalyticsTracker.getInstance().trackEvent(event_id, "");
		}
		
	
	}

	/**
	 * Returns the same value as GET_PHONE_NUMBER, including null when the number is not available.
	 */
	public static String getPhoneNumber(Activity activity) {
		TelephonyManager tele = (TelephonyManager) activity
				.getSystemService(Context.TELEPHONY_SERVICE);
		String lineNumber = tele.getLine1Number();
		return lineNumber;
	}

	/**
	 * The return value is computed before the dialog appears, and the dialog is shown
	 * asynchronously, so callers get false at once while the prompt is still visible. The "检查"
	 * button opens the system settings screen. The builder comes from getDialogByApiLevel and is
	 * not cancelable, so only a button closes the dialog.
	 */
	public static boolean CheckNetwork(final Context context) {
		boolean flag = false;
		ConnectivityManager cwjManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (cwjManager.getActiveNetworkInfo() != null)
			flag = cwjManager.getActiveNetworkInfo().isAvailable();
		if (!flag) {
			AlertDialog.Builder builder = getDialogByApiLevel(context);
			builder.setTitle("没有可用的网络")
					.setMessage("请检查“无线局域网”或“移动网络数据服务”是否开启！");
			builder.setPositiveButton("检查",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
								int whichButton) {
							context.startActivity(new Intent(
									Settings.ACTION_SETTINGS));
						}
					}).setNeutralButton("取消",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
								int whichButton) {

							dialog.cancel();
						}
					}).create();
			builder.show();
		}
		return flag;
	}

	/**
	 * This shows the same prompt as CheckNetwork but uses the dialog_no_network layout with text
	 * views that act as buttons. The "检查" view opens system settings without dismissing the
	 * dialog. Only the "取消" view dismisses it, because the dialog is not cancelable.
	 */
	public static boolean checkNetWorkForTowButton(final Context context) {

		boolean flag = false;
		ConnectivityManager cwjManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (cwjManager.getActiveNetworkInfo() != null)
			flag = cwjManager.getActiveNetworkInfo().isAvailable();
		if (!flag) {

			View view = LayoutInflater.from(context).inflate(
					R.layout.dialog_no_network, null, false);

			AlertDialog.Builder builder = getDialogByApiLevel(context);
			final AlertDialog dialog = builder.create();
			dialog.setView(view);
			TextView tv_quit = (TextView) view.findViewById(R.id.dialog_quit);
			TextView tv_agree = (TextView) view
					.findViewById(R.id.dialog_agree);
			TextView tv_content = (TextView) view
					.findViewById(R.id.dialog_content);
			TextView tv_title = (TextView) view.findViewById(R.id.dialog_title);

			tv_quit.setText("取消");
			tv_agree.setText("检查");
			tv_content.setText("请检查“无线局域网”或“移动网络数据服务”是否开启！");
			tv_title.setText("没有可用的网络");

			tv_agree.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					context.startActivity(new Intent(Settings.ACTION_SETTINGS));
				}

			});

			tv_quit.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					dialog.dismiss();

				}

			});

			dialog.show();
		}
		return flag;
	}

	
	/**
	 * The text comes from string resources, and the network test and return value are those of
	 * showDialogForTowButton.
	 */
	public static boolean showDialogForNetwork(Context context) {
		return showDialogForTowButton(context,
				context.getString(R.string.dialog_no_network_title),
				context.getString(R.string.dialog_no_network_content),
				context.getString(R.string.dialog_no_network_agree),
				context.getString(R.string.dialog_no_network_quit));
	}

	/**
	 * This is the same check and dialog as checkNetWorkForTowButton, with the title, body and both
	 * button labels taken from the arguments. The return value is the availability at the moment
	 * of the call.
	 */
	public static boolean showDialogForTowButton(final Context context,
			String title, String content, String agree, String quit) {
		boolean flag = false;
		ConnectivityManager cwjManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (cwjManager.getActiveNetworkInfo() != null) {
			flag = cwjManager.getActiveNetworkInfo().isAvailable();
		}
		if (!flag) {

			View view = LayoutInflater.from(context).inflate(
					R.layout.dialog_no_network, null, false);

			AlertDialog.Builder builder = getDialogByApiLevel(context);
			final AlertDialog dialog = builder.create();
			dialog.setView(view);
			TextView tv_quit = (TextView) view.findViewById(R.id.dialog_quit);
			TextView tv_agree = (TextView) view
					.findViewById(R.id.dialog_agree);
			TextView tv_content = (TextView) view
					.findViewById(R.id.dialog_content);
			TextView tv_title = (TextView) view.findViewById(R.id.dialog_title);

			tv_quit.setText(quit);
			tv_agree.setText(agree);
			tv_content.setText(content);
			tv_title.setText(title);

			tv_agree.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					context.startActivity(new Intent(Settings.ACTION_SETTINGS));
				}

			});

			tv_quit.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					dialog.dismiss();
				}
			});
			dialog.show();
		}
		return flag;
	}
	

	/**
	 * Performs the same availability test as CheckNetwork but shows no dialog.
	 */
	public static boolean isNetworkConnected(final Context context) {
		boolean flag = false;
		ConnectivityManager cwjManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (cwjManager.getActiveNetworkInfo() != null) {
			flag = cwjManager.getActiveNetworkInfo().isAvailable();
		}
		return flag;
	}

	public static int getGifImageLoadingRandom() {
		int i = (int) (Math.random() * 2) + 1;
		return 0;
	}

	public static int getGifImageFailedRandom() {
		int i = (int) (Math.random() * 2) + 1;
		return 0;
	}

	/**
	 * If the URL contains "imei" anywhere, the id is appended to its end. For example, "...?imei="
	 * becomes "...?imei=<id>". The match is case-sensitive, and nothing is appended when
	 * getIMEIFromAndroid returns "".
	 */
	public static String filterIMEI(Context context, String url) {
		if (url.contains("imei")) {
			url += Util.getIMEIFromAndroid(context);
		}
		return url;
	}

	/**
	 * The width and height arguments are dimension resource ids, not pixels.
	 * getDimensionPixelOffset truncates each value to whole pixels.
	 */
	public static void setDialogSize(Context context, Dialog dg, int dimenWidht,
			int dimenHeight) {
		Window dialogWindow = dg.getWindow();
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		dialogWindow.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND); // 去掉Dialog默认的背景遮罩
		int width = context.getResources().getDimensionPixelOffset(dimenWidht);
		int height = context.getResources().getDimensionPixelOffset(dimenHeight);
		lp.width = width;
		lp.height = height;

		dialogWindow.setAttributes(lp);
	}

	/**
	 * These statics are used only by showChatTipsDialog. show_chat_dialog keeps its value between
	 * calls.
	 */
	private static SharedPreferences prefs;
	private static boolean show_chat_dialog;
	public static final String SHOW_CHAT_DIALOG = "show_chat_dialog";
	public static final String SHOW_CHAT_DIALOG1 = "show_chat_dialog1";

	/**
	 * which selects one of two preference keys, 0 or 1. On the first call for a key, the flag is
	 * turned off before the dialog is built, so the tip appears once per key. Later calls finish
	 * the activity immediately. For any other value of which, neither key is read and the result
	 * stored by the previous call decides what happens. "进入" starts ChatUtility and closes the
	 * dialog, and "取消" finishes the activity.
	 */
	public static void showChatTipsDialog(int which, final Activity context,
			String title, String msg) {

		prefs = PreferenceManager.getDefaultSharedPreferences(context);
		switch (which) {
		case 0:
			show_chat_dialog = prefs.getBoolean(SHOW_CHAT_DIALOG, true);
			break;
		case 1:
			show_chat_dialog = prefs.getBoolean(SHOW_CHAT_DIALOG1, true);
			break;

		default:
			break;
		}
		if (show_chat_dialog) {
			switch (which) {
			case 0:
				prefs.edit().putBoolean(SHOW_CHAT_DIALOG, false).commit();
				break;
			case 1:
				prefs.edit().putBoolean(SHOW_CHAT_DIALOG1, false).commit();
				break;

			default:
				break;
			}


			DialogForTowButton builder = new DialogForTowButton(context);
			final AlertDialog dialog = builder.getDialog();
			builder.setTitle(title).setMessage(msg);
			builder.setPositiveButton("进入", new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					new ChatUtility(context).init();
					dialog.dismiss();
				}
			});

			builder.setNegativeButton("取消", new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					context.finish();
				}
			});

			dialog.setCancelable(false);

		} else
			context.finish();
	}

	/**
	 * The single button closes the dialog through AlertDialog's default button behaviour.
	 * setCancelable(false) blocks the back key, so that button is the only way out.
	 */
	public static void showAlertDialog(Context context, String title,
			String msg) {

		AlertDialog.Builder builder = getDialogByApiLevel(context);
		builder.setTitle(title)
				.setMessage(msg)
				.setPositiveButton("确定",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {

							}
						}).setCancelable(false).show();
	}
	
	/**
	 * The station screen opens only when a network is available. Otherwise
	 * checkNetWorkForTowButton shows its no-network dialog.
	 */
	public static void startActivityStationLBS(Context context){
		
		if(checkNetWorkForTowButton(context))
		{
			Intent intent = new Intent();
			intent.setClass(context, ActivityStationLBS32.class);
			context.startActivity(intent);
		}
	}
	
	public static void startActivityStationLBSFinish(Activity activity){
		
		if(checkNetWorkForTowButton(activity))
		{
			// The current activity is finished before the new one starts. This happens only when
			// the network check passes, so the caller stays open if the check fails.
			activity.finish();
			Intent intent = new Intent();
			intent.setClass(activity, ActivityStationLBS32.class);
			activity.startActivity(intent);
		}
	}
	
	/**
	 * The dialog is made non-cancelable and setButtonGoneTow is called, so the single button,
	 * which dismisses the dialog, is the way to close it.
	 */
	public static void showAlertDialogForOneButton(final Context context,
			String title, String msg,String buttonText) {

		DialogForTowButton builder = new DialogForTowButton(context);
		final AlertDialog dialog = builder.getDialog();
		dialog.setCancelable(false);
		builder.setTitle(title);
		builder.setMessage(msg);
		builder.setPositiveButton(buttonText, new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				
				dialog.dismiss();
				
			}
		});
		builder.setButtonGoneTow();
	}


	/**
	 * From API 14 the app's MyDialogStyle theme is applied through the two-argument constructor.
	 * Older devices get the default theme. Builders from this method are not cancelable.
	 */
	public static AlertDialog.Builder getDialogByTheme(Context context) {
		AlertDialog.Builder builder;

		if (android.os.Build.VERSION.SDK_INT >= 14) {
		    builder = new AlertDialog.Builder(context,R.style.MyDialogStyle);
		} else {
			builder = new AlertDialog.Builder(context);
		}
		builder.setCancelable(false);
		return builder;
	}
	/**
	 * This mirrors getDialogByTheme but uses the device-default light theme. Every network dialog
	 * in this class is built from it.
	 */
	public static AlertDialog.Builder getDialogByApiLevel(Context context) {
		AlertDialog.Builder builder;

		if (android.os.Build.VERSION.SDK_INT >= 14) {
			builder = new AlertDialog.Builder(context, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
		} else {
			builder = new AlertDialog.Builder(context);
		}
		builder.setCancelable(false);
		return builder;
	}
	/**
	 * This dialog is created on the first call and kept for the life of the process. Later calls
	 * return the same dialog, bound to the first context passed in, and ignore their own context.
	 */
	private static Dialog builder;

	public static Dialog getStaticDialogByApiLevel(Context context) {
		if (builder == null) {
			if (android.os.Build.VERSION.SDK_INT >= 14) {
				builder =new AlertDialog.Builder(context, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT).create();
			} else {
				builder = new AlertDialog.Builder(context).create();
			}
			builder.setCancelable(false);
		}

		return builder;
	}

	/**
	 * This diagnostic dialog lists each raw source that GET_PHONE_MODEL and getSN read from, so
	 * differences between the sources can be seen on one screen. The rows appear in the order the
	 * addView calls are made below.
	 */
	public static void showModelAlertDialog(Context context, String title) {
		LinearLayout linear = new LinearLayout(context);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		linear.setOrientation(LinearLayout.VERTICAL);

		TextView text1 = new TextView(context);
		text1.setText("product_model:" + getSoftwareVersion("product_model"));

		TextView text2 = new TextView(context);
		text2.setText("model:" + Build.MODEL);

		TextView text9 = new TextView(context);
		text9.setText(
				"ro.product.model:" + executeCommand("getprop ro.product.model"));

		TextView text3 = new TextView(context);
		text3.setText("ro.lenovo.series:"
				+ executeCommand("getprop ro.lenovo.series"));

		TextView text4 = new TextView(context);
		text4.setText("getIMEIFromAndroid:"
				+ getIMEIFromAndroid(context));

		TextView text5 = new TextView(context);
		text5.setText("ro.lenovo.serialno:" + executeCommand("getprop ro.lenovo.serialno")
				);

		TextView text6 = new TextView(context);
		text6.setText("ro.serialno:" + executeCommand("getprop ro.serialno")
				);
		TextView text7 = new TextView(context);
		text7.setText("android.os.Build.SERIAL:" + android.os.Build.SERIAL
				);
		
		TextView text8 = new TextView(context);
		text8.setText("ro.lenovosn2:" + executeCommand("getprop ro.lenovosn2")
				);

		linear.addView(text1, params);
		linear.addView(text2, params);
		linear.addView(text9, params);
		linear.addView(text3, params);
		linear.addView(text4, params);
		linear.addView(text5, params);
		linear.addView(text6, params);
		linear.addView(text7, params);
		linear.addView(text8, params);
		

		new AlertDialog.Builder(context)
				.setTitle(title)
				.setView(linear)
				.setPositiveButton("确定",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {

							}
						}).show();

	}

	/**
	 * This returns 0 when the package lookup fails. For the KM channel the fixed offset is
	 * subtracted, and that reduced number is also what updateBackgroud passes to SUS and what
	 * getIMSI returns for KM.
	 */
	public static int getVersionCode(Context context) {

		
		PackageManager manager = context.getPackageManager();
		int versionCode = 0;
		try {
			PackageInfo info = manager.getPackageInfo(context.getPackageName(),
					0);
			versionCode = info.versionCode;
			
			// KM渠道的版本号减去100000000
			if(isPublishedForKM(context)) {
				versionCode-=100000000;
			}

		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return versionCode;
	}
	
	public static String getVersionName(Context context) {
        String versionName = "";
        PackageManager pm = context.getPackageManager();
        try {
            // The package name is written out here rather than taken from
            // context.getPackageName(), so this method reports that package's version name,
            // whichever package the context belongs to.
            PackageInfo pinfo = pm.getPackageInfo("com.lenovo.service", PackageManager.GET_CONFIGURATIONS);
            versionName = pinfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionName;
    }

	/**
	 * Two models get fixed paths without checking whether storage is mounted. For any other model
	 * the result is null unless external storage is mounted, so callers must check for null.
	 */
	public static File getSDcardPath() {
		File dir = null;
		if (GET_PHONE_MODEL().toUpperCase().equals("LENOVO A376")) {
			dir = new File("/sdcard");
			return dir;
		} else if (GET_PHONE_MODEL().toUpperCase().equals("LENOVO S870E")) {
			dir = new File("/mnt/sdcard");

			return dir;
		}

		String state = android.os.Environment.getExternalStorageState();

		// 判断SD卡是否存在
		boolean isSdcardExist = android.os.Environment.MEDIA_MOUNTED.equals(state);

		if (isSdcardExist) {
			// 获取扩展存储设备的文件目录
			dir = android.os.Environment.getExternalStorageDirectory();

		}

		return dir;
	}

	/**
	 * This is the string form of getSDcardPath, with the same two fixed paths and a null result
	 * when storage is not mounted.
	 */
	public static String getSDPath() {
		if (GET_PHONE_MODEL().toUpperCase().equals("LENOVO A376")) {
			return "/sdcard";
		} else if (GET_PHONE_MODEL().toUpperCase().equals("LENOVO S870E")) {
			return "/mnt/sdcard";
		}
		String state = Environment.getExternalStorageState();
		if (Environment.MEDIA_MOUNTED.equals(state)) {
			return Environment.getExternalStorageDirectory().getAbsolutePath();
		}
		return null;
	}

	// 执行命令，返回错误输出与标准输出
	public static String exec(String[] args) {
		String result = "";
		ProcessBuilder processBuilder = new ProcessBuilder(args);
		Process process = null;
		InputStream errIs = null;
		InputStream inIs = null;
		try {
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			int read = -1;
			process = processBuilder.start();
			errIs = process.getErrorStream();
			while ((read = errIs.read()) != -1) {
				baos.write(read);
			}
			baos.write('\n');
			inIs = process.getInputStream();
			while ((read = inIs.read()) != -1) {
				baos.write(read);
			}
			byte[] data = baos.toByteArray();
			result = new String(data);
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if (errIs != null) {
					errIs.close();
				}
				if (inIs != null) {
					inIs.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
			if (process != null) {
				process.destroy();
			}
		}
		return result;
	}

	/**
	 * The file size is taken from available(), and the whole file is read with a single read()
	 * call into that buffer, then decoded as UTF-8. Any failure, such as a missing file, returns
	 * "".
	 */
	public static String readSDFile(String fileName) {

		String res = "";
		try {
			File file = new File(fileName);
			FileInputStream fis = new FileInputStream(file);
			int length = fis.available();
			byte[] buffer = new byte[length];
			fis.read(buffer);
			res = EncodingUtils.getString(buffer, "UTF-8");
			fis.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return res;
	}

	/**
	 * This reads standard output in chunks of up to 40,960 characters until end of stream, then
	 * waits for the process to exit. The trimmed text is returned. An IOException or
	 * InterruptedException leaves the result as "", so this method does not return null. Every
	 * result is written to the debug log.
	 */
	public static String executeCommand(String command) {
		String result ="";
		try {

			Process process = Runtime.getRuntime().exec(command);
			BufferedReader br = new BufferedReader(new InputStreamReader(
					process.getInputStream()));
			int len = -1;
			char[] buf = new char[1024 * 40];
			StringBuffer sb = new StringBuffer();
			while ((len = br.read(buf)) > 0) {
				sb.append(buf, 0, len);
			}
			br.close();
			process.waitFor();
			result = sb.toString().trim();
			
			Log.d("***command result***", result);
		} catch (IOException e) {
			Log.e("main IOException", e.getMessage());
			
		} catch (InterruptedException e) {
			Log.e("main InterruptedException", e.getMessage());
		}
		
		return result;
	}

	/**
	 * The class name is given relative to the package, so ("com.x", "Main") targets "com.x.Main".
	 * An activity that is missing throws ActivityNotFoundException to the caller, since nothing
	 * here catches it.
	 */
	public static void callApplication(Context context, String packageName,
			String className) {
		Intent intent = new Intent();
		ComponentName comp = new ComponentName(packageName,
				packageName + "." + className);
		intent.setComponent(comp);
		intent.setAction("android.intent.action.MAIN");
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	/**
	 * Time.toString() begins with the pattern YYYYMMDDTHHMMSS. The fixed substrings skip the 'T'
	 * at index 8 and rebuild the value as "YYYY-MM-DD HH:MM:SS" in local time.
	 */
	public static String getTimeStr() {
		Time time = new Time();
		time.setToNow();
		String timeStr =  time.toString();
		String year = timeStr.substring(0, 4);
		String month = timeStr.substring(4, 6);
		String day = timeStr.substring(6, 8);
		String hour = timeStr.substring(9, 11);
		String minute = timeStr.substring(11, 13);
		String second = timeStr.substring(13, 15);
		
		return year + "-" + month + "-" + day + " " + hour + ":" + minute + ":" + second ;
	}

	/**
	 * An exact match after upper-casing. getHotline tests this list before any model prefix, so a
	 * listed model gets the UNICOM number whatever its name starts with.
	 */
	public static boolean isUnicomCustomed() {
		List<String> list_model = new ArrayList<String>();
		list_model.add("LENOVO A800");
		list_model.add("LENOVO A60");
		list_model.add("LENOVO A65");
		list_model.add("LENOVO A66");
		list_model.add("LENOVO A750");
		list_model.add("LENOVO A789");
		list_model.add("LENOVO A690");
		list_model.add("LENOVO A630");
		list_model.add("LENOVO A820");
		list_model.add("LENOVO A390");
		list_model.add("LENOVO A760");
		list_model.add("LENOVO A830");
		list_model.add("LENOVO A850");
		list_model.add("LENOVO A516");
		list_model.add("LENOVO K910");
		list_model.add("LENOVO K910W");
		list_model.add("LENOVO A560");
		list_model.add("LENOVO A916");
		return list_model.contains(Util.GET_PHONE_MODEL().toUpperCase());
	}

	public static boolean isScreenHorizon(Context context) {
		return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
	}

	/**
	 * This is an exact match after upper-casing. getHotlineStatus consults it, but its branch
	 * there sets the same message and hours as the default branch.
	 */
	public static boolean isTBModel() {
		List<String> tbModelList = new ArrayList<String>();
		tbModelList.add("LEPAD_001N");
		tbModelList.add("LEPAD_001B");
		tbModelList.add("K1");
		tbModelList.add("IDEATAB V2010A-F");
		tbModelList.add("IDEATAB V2010A-H");
		tbModelList.add("IDEATAB V2010A-E");
		tbModelList.add("IDEATAB V2010A-D");
		tbModelList.add("IDEATABS2109A-F");
		tbModelList.add("IDEATABA2109A");
		tbModelList.add("IDEATAB S6000-F");
		tbModelList.add("IDEATAB S6000-H");
		tbModelList.add("LENOVO B6000-H");
		tbModelList.add("LENOVO B8000-H");
		tbModelList.add("LENOVO S5000-F");
		tbModelList.add("LENOVO S5000-H");
		tbModelList.add("LENOVO B6000-F");
		tbModelList.add("LENOVO B8000-F");
		tbModelList.add("LENOVO B8080-F");
		tbModelList.add("IDEATABA5000-E");
		
		tbModelList.add("LENOVO B8080-H");
		tbModelList.add("LENOVO B8080-HV");		
		tbModelList.add("LENOVO A10-80HC");
		
		tbModelList.add("IDEATABA1010-T");
		tbModelList.add("IDEATABA1020-T");
		
		tbModelList.add("YOGA TABLET 2-830F");
		tbModelList.add("YOGA TABLET 2-830L");
		tbModelList.add("YOGA TABLET 2-830LC");
		tbModelList.add("YOGA TABLET 2-1050F");
		tbModelList.add("YOGA TABLET 2-1050L");
		tbModelList.add("YOGA TABLET 2-1050LC");
		tbModelList.add("YOGA TABLET 2 PRO-1380F");
		
		tbModelList.add("LENOVO TAB 2 A10-70F");
		tbModelList.add("LENOVO TAB 2 A10-70LC");
		tbModelList.add("LENOVO YT3-X90F");
		tbModelList.add("LENOVO YT3-850F");
		tbModelList.add("LENOVO YT3-X90L");
		
		tbModelList.add("LENOVO YT3-X90X");
		tbModelList.add("LENOVO YT3-X50F");
		tbModelList.add("LENOVO YT3-X50M");
		
		tbModelList.add("LENOVO TB2-X30F");
		tbModelList.add("LENOVO TB2-X30M");
		
		tbModelList.add("LENOVO YB1-X90L");
		tbModelList.add("LENOVO YB1-X90F");
		return tbModelList.contains(Util.GET_PHONE_MODEL().toUpperCase());
	}

	public static boolean isVIPModel() {
		List<String> vipModelList = new ArrayList<String>();
		vipModelList.add("LENOVO K800");
		vipModelList.add("LENOVO K900");

		return vipModelList.contains(Util.GET_PHONE_MODEL().toUpperCase());
	}

	/**
	 * The checks run in order: the listed carrier models first, then a case-sensitive prefix test
	 * on the raw model for "XT" and then "ZUK". Any other model gets HOTLINE_NUMBER.
	 */
	public static String getHotline() {
		if (Util.isUnicomCustomed())
			return Util.UNICOM_HOTLINE_NUMBER;
		else {
			String model = Util.GET_PHONE_MODEL();
			if(model.startsWith("XT")) {
				return Util.HOTLINE_NUMBER_FOR_MOTO; // Moto热线
			} else if(model.startsWith("ZUK")) {
				return Util.HOTLINE_NUMBER_FOR_ZUK; // ZUK热线
			} else {
				return Util.HOTLINE_NUMBER;
			}
		}
	}
	

	/**
	 * A click within 800 ms after the last accepted click counts as fast and does not move
	 * lastClickTime. For example, clicks at 1000, 1500 and 1900 ms are accepted, fast and
	 * accepted. A difference of zero or less, such as from a clock set backwards, is treated as a
	 * new click.
	 */
	public static boolean isFastDoubleClick() {
		long time = System.currentTimeMillis();
		long timeD = time - lastClickTime;
		boolean isFast;
		if ( 0 < timeD && timeD < 800) {   
			isFast = true;
		} else {                                              
			lastClickTime = time;
			isFast = false;
		}                                                 
		return isFast;
	}

	/**
	 * The model "A1_07", or any model ending in an upper-case "F", counts as data-only and returns
	 * false without a lookup. Otherwise the result is true when at least one activity handles
	 * ACTION_DIAL.
	 */
	public static boolean isCallSupported(Context context) {
		boolean supported = false;
		// 纯数据机型不支持通话
		if (Util.GET_PHONE_MODEL().equals("A1_07")
				|| Util.GET_PHONE_MODEL().endsWith("F")) {
			return supported;
		} else {
			Intent it = new Intent(Intent.ACTION_DIAL);
			List<ResolveInfo> resInfo = context.getPackageManager()
					.queryIntentActivities(it, 0);
			if (resInfo.size() > 0) {
				supported = true;
			}
		}
		return supported;

	}

	public static String getNativePhoneNumber(Context context) {
		TelephonyManager telephonyManager = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		return telephonyManager.getLine1Number();
	}

	/**
	 * For the KM channel the subscriber id is replaced by the adjusted version code with "_km"
	 * added, so version code 5 gives "5_km". Otherwise the result is the subscriber id, which can
	 * be null when no SIM is present, or "" if an exception is thrown.
	 */
	public static String getIMSI(Context context) {
		if(isPublishedForKM(context)) {
			return String.valueOf(getVersionCode(context)) + "_km";
		}
		String imsi = "";
		try {
			TelephonyManager telephonyManager = (TelephonyManager) context
					.getSystemService(Context.TELEPHONY_SERVICE);
			imsi = telephonyManager.getSubscriberId();
		} catch (Exception e) {
		}
		return imsi;
	}
	
	/**
	 * Returns null when there is no subscriber id (no SIM card) or the prefix matches none of the
	 * listed operators.
	 */
	public static String getProvidersName(Context context) {
		String ProvidersName = null;
		// 返回唯一的用户ID;就是这张卡的编号神马的
		TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);		
		String IMSI = telephonyManager.getSubscriberId();
		System.out.println(IMSI);
		if (IMSI == null) {
			return ProvidersName;
		}
		// IMSI号前面3位460代表是中国， 紧接着后面2位表示运营商
		// 中国移动，编号为00和02；中国联通，编号为01；中国电信，编号为03
		if (IMSI.startsWith("46000") || IMSI.startsWith("46002")) {
			ProvidersName = "中国移动";
		} else if (IMSI.startsWith("46001")) {
			ProvidersName = "中国联通";
		} else if (IMSI.startsWith("46003")) {
			ProvidersName = "中国电信";
		}
		return ProvidersName;
	}
	
	/**
	 * Each coordinate is converted from degrees by dividing by pk. The three terms sum to
	 * cos(a1)cos(b1)cos(a2−b2)+sin(a1)sin(b1), which is the cosine of the central angle. The angle
	 * returned by acos is scaled by the radius constant, and showDistance treats the result as
	 * metres.
	 */
	public static double getDistanceFromXtoY(double lat_a, double lng_a, double lat_b, double lng_b) {
		double pk = 180 / 3.14169;
		double a1 = lat_a / pk;
		double a2 = lng_a / pk;
		double b1 = lat_b / pk;
		double b2 = lng_b / pk;
		double t1 = Math.cos(a1) * Math.cos(a2) * Math.cos(b1) * Math.cos(b2);
		double t2 = Math.cos(a1) * Math.sin(a2) * Math.cos(b1) * Math.sin(b2);
		double t3 = Math.sin(a1) * Math.sin(b1);
		double tt = Math.acos(t1 + t2 + t3);
		return 6366000 * tt;
	}

	/**
	 * The value is rounded to whole metres first. Below 1000 it is shown with Double.toString, so
	 * 523.4 becomes "523.0米". From 1000 up it is shown in kilometres to one decimal, so 1549 gives
	 * round(15.49)=15, then 1.5, then "1.5公里".
	 */
	public static String showDistance(double d) {
		d = Math.round(d);
		String distanceStr = "";
		if (d < 1000) {
			distanceStr = Double.toString(d) + "米";
		} else {
			double d1 = Math.round(d / 100) / 10.0;
			distanceStr = d1 + "公里";
		}

		return distanceStr;
	}
	
	/**
	 * The SMS composer opens with no recipient and msg as the body. A device with no handler shows
	 * a toast instead of throwing.
	 */
	public static void sendSMS(Context context, String msg) {
		try {
			Uri smsToUri = Uri.parse("smsto:");
			Intent intent = new Intent(android.content.Intent.ACTION_SENDTO,
					smsToUri);
			intent.putExtra("sms_body", msg);
			context.startActivity(intent);

            
		} catch (ActivityNotFoundException e) {
			Toast.makeText(context, "没有应用执行此操作，请确认是否被禁用", Toast.LENGTH_SHORT).show();
		}
	}
	
	private static final String USER_EXPERIENCE_SWITCH = "privacy_help_improve_products";
	
	/**
	 * Settings.Global is available only from API 17. A missing setting reads as 0, which means
	 * off.
	 */
	public static boolean isLenovoUxSwitchOn(ContentResolver resolver) {
		return Settings.Global.getInt(resolver, USER_EXPERIENCE_SWITCH, 0) != 0;
	}

	public static Uri getLenovoUxSwitchUri() {
		return Settings.Global.getUriFor(USER_EXPERIENCE_SWITCH);
	}
	
	// 后台流量控制是否允许使用软件
	public static boolean isBackgroundDataAllowed(ContentResolver resolver) {	
		boolean result = false;
		if("LENOVO P2C72".equals(Util.GET_PHONE_MODEL().toUpperCase())) {
			try {
				result = isLenovoUxSwitchOn(resolver);
			} catch(Exception e) {
				result = false;
			}
		} else if(android.os.Build.VERSION.SDK_INT < 21){
			result = Boolean.parseBoolean(SysPro.get("persist.backgrounddata.enable", "true"));
		} else {
			result = Boolean.parseBoolean(SysPro.get("persist.sys.backgrounddata", "true"));
		}
		return result;
	}
	
	 public static int isBackgroundDataAllowed(String model) {
		int allow = 1;
		return allow;
	}
	 
	 // 定义2个方法： dip------ pix
	 public static int dip2px(Activity activity, float dipValue) {
	        final float scale = activity.getResources().getDisplayMetrics().density;
	        return (int) (dipValue * scale + 0.5f);
	 }

	 /**
	  * Converts in the opposite direction from dip2px with the same half-up rounding, so 300 px at
	  * density 2.0 gives 150 dp.
	  */
	 public static int px2dip( Context context,float pxValue) {
		 final float scale = context.getResources().getDisplayMetrics().density;
		 return (int) (pxValue / scale + 0.5f);
	 }
	 /**
	  * Returns the default display's metrics in raw pixels. getScreenWidthDp and getScreenHeightDp
	  * convert these values to dp.
	  */
	 public static DisplayMetrics getScreenWidthHeight(Activity activity)
	 {
		 DisplayMetrics dm = new DisplayMetrics();  
		 activity.getWindowManager().getDefaultDisplay().getMetrics(dm);  
		 return dm;
	 }
	 
	 /**
	  * The output is a new ARGB_8888 bitmap of the same size, and the source bitmap is not
	  * changed. A filled rounded rectangle is drawn first as a mask. With SRC_IN, the source is
	  * then drawn only where the mask has alpha, so the corners outside the radius stay
	  * transparent.
	  */
	 public static Bitmap toRoundCorner(Bitmap bitmap, int pixels) {
			Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap
					.getHeight(), Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(output);

			final Paint paint = new Paint();
			final Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
			final RectF rectF = new RectF(rect);
			final float roundPx = pixels;

			paint.setAntiAlias(true);
			canvas.drawARGB(0, 0, 0, 0);
			paint.setColor(-12434878);
			canvas.drawRoundRect(rectF, roundPx, roundPx, paint);

			paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
			canvas.drawBitmap(bitmap, rect, rect, paint);

			return output;
		}	 
	 
	 // 获取设备屏幕的宽度（dp）
	 public static int getScreenWidthDp(Activity activity)
	 {
		 DisplayMetrics dm = getScreenWidthHeight(activity);
		 return px2dip(activity, dm.widthPixels);
	 }
	 
	 // 获取设备屏幕的高度（dp）
	 public static int getScreenHeightDp(Activity activity)
	 {
		 DisplayMetrics dm = getScreenWidthHeight(activity);
		 return px2dip(activity, dm.heightPixels);
	 }
   
 	/**
 	 * With GET_UNINSTALLED_PACKAGES, a package that was uninstalled but kept its data still counts
 	 * as existing.
 	 */
 	public static boolean isAppExisting(Context context,String packName) {
		try {
			context.getPackageManager().getApplicationInfo(packName,
					PackageManager.GET_UNINSTALLED_PACKAGES);
		} catch (PackageManager.NameNotFoundException e) {

			return false;
		}
		return true;
    }
	
	/**
	 * This sets a single RTC_WAKEUP alarm for day days from now. For example, day 2 adds
	 * 172,800,000 ms. The broadcast carries the registration action and extras that identify this
	 * app's push receiver.
	 */
	public static void setPushBindAlarm(final Context context, final int day) { 
		AlarmManager am = (AlarmManager) context
				.getSystemService(Context.ALARM_SERVICE);
		Intent intent = new Intent();
		intent.setAction("com.lenovo.lsf.intent.REGISTER");
		intent.putExtra("sid", "10040");
		intent.putExtra("package_name", "com.lenovo.service");
		intent.putExtra("receiver_name", "com.lenovo.service.push.PushReceiver");
		PendingIntent pi = PendingIntent.getBroadcast(context, 0, intent,
				1);

		long alarmTime = System.currentTimeMillis() + day * 24 * 60 * 60 * 1000L;
		am.set(AlarmManager.RTC_WAKEUP, alarmTime, pi);
	} 

	/**
	 * Every alarm set here uses request code 0 with the same action and component. PendingIntent
	 * matching ignores extras, so each call reuses one PendingIntent, and FLAG_UPDATE_CURRENT
	 * replaces its extras. A new call therefore replaces any earlier pending alarm. Calendar.HOUR
	 * adds hour hours to the current time.
	 */
	public static void setNotificationAlarm(Context context, final int hour,final int id,final int fid, final String title, final int type, final int contentType){
		AlarmManager am = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
		Intent intent = new Intent(context, NotificationAlarmReceiver.class);
		intent.setAction("notification_alarm_action");
		intent.putExtra("type", type);
		intent.putExtra("id", id);
		intent.putExtra("title", title);
		intent.putExtra("fid", fid);
		intent.putExtra("contentType", contentType);
		
		PendingIntent pi = PendingIntent.getBroadcast(context,0,intent,PendingIntent.FLAG_UPDATE_CURRENT);
		
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(System.currentTimeMillis());
		calendar.add(Calendar.HOUR, hour);

		am.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pi);
	}
	
	/**
	 * This invokes the hidden getDeviceIdGemini(int) method for slots 0 and 1. If the method does
	 * not exist, both entries stay "".
	 */
	public static String[] getIMEIOfMTKDoubleSim(Context context) {
		String[] imeis = new String[] { "", "" };
		try {
			TelephonyManager tm = (TelephonyManager) context
					.getSystemService(Context.TELEPHONY_SERVICE);

			Method m = TelephonyManager.class.getDeclaredMethod("getDeviceIdGemini", int.class);
			imeis[0] = (String)m.invoke(tm, 0);
			imeis[1] = (String)m.invoke(tm, 1);

		} catch (Exception e) {
		}
		return imeis;
	}
	/**
	 *		针对MTK的特殊处理方式 
	 * */
	public static String[] getIMEIOfMTKDoubleSim1(Context context) {
		String[] imeis = new String[] { "", "" };
		try {
			TelephonyManager tm = (TelephonyManager) context
					.getSystemService(Context.TELEPHONY_SERVICE);

			Class c = Class.forName("com.android.internal.telephony.Phone");
			Field fields1 = c.getField("GEMINI_SIM_1");
			fields1.setAccessible(true);
			int simId_1 = (Integer) fields1.get(null);
			Field fields2 = c.getField("GEMINI_SIM_2");
			fields2.setAccessible(true);
			int simId_2 = (Integer) fields2.get(null);
			
			Method m = TelephonyManager.class.getDeclaredMethod("getDeviceIdGemini", int.class);
			imeis[0] = (String)m.invoke(tm, simId_1);
			imeis[1] = (String)m.invoke(tm, simId_2);
			
		} catch (Exception e) {
		}
		return imeis;
	}
	
	
	
	/*
	 MTK多卡：通过反射调用TelephonyManager.getDefault(int)获取各卡槽对应的TelephonyManager
	 */	
	public static String[] getIMEIOfMTKDoubleSim2(Context context) {
		String[] imeis = new String[] { "", "" };
		try {
			TelephonyManager tm = (TelephonyManager) context
					.getSystemService(Context.TELEPHONY_SERVICE);

			
			Class c = Class.forName("com.android.internal.telephony.Phone");
			Field fields1 = c.getField("GEMINI_SIM_1");
			fields1.setAccessible(true);
			int simId_1 = (Integer) fields1.get(null);
			Field fields2 = c.getField("GEMINI_SIM_2");
			fields2.setAccessible(true);
			int simId_2 = (Integer) fields2.get(null);
			
			Method mx = TelephonyManager.class.getMethod("getDefault", int.class);
			// getDefault is static, so the tm receiver passed to invoke is ignored. Each call
			// returns the manager for one slot.
			TelephonyManager tm1 = (TelephonyManager)mx.invoke(tm, simId_1);
			TelephonyManager tm2 = (TelephonyManager)mx.invoke(tm, simId_2);
			 
			imeis[0] = tm1.getDeviceId();
			imeis[1] = tm2.getDeviceId();
			
		} catch (Exception e) {
		}
		return imeis;
	}

	public static String[] getIMEIOfQualcommDoubleSim(Context context) {
		String[] imeis = new String[] { "", "" };
		try {
			TelephonyManager systemService = (TelephonyManager) context
					.getSystemService(Context.TELEPHONY_SERVICE);
			
			// This works only where the "phone_msim" system service and the MSimTelephonyManager
			// class exist. Elsewhere the lookup throws and both slots stay "".
			Class<?> cx = Class.forName("android.telephony.MSimTelephonyManager");
			Object obj = context.getSystemService("phone_msim");
			int simId_1 = 0;
			int simId_2 = 1;
			
			Method md = cx.getMethod("getDeviceId", int.class);   
							
			imeis[0] = (String) md.invoke(obj, simId_1);
			imeis[1] = (String) md.invoke(obj, simId_2);
		} catch (Exception e) {
		}
		return imeis;
	}

	/**
	 *  该方法是为了兼容展讯平台
	 */
	public static String[] getIMEIOfSpreadDoubleSim(Context context) {
		String[] imeis = new String[] { "", "" };
		try {
			Class c = Class.forName("com.android.internal.telephony.PhoneFactory");
			Method m = c.getMethod("getServiceName", String.class, int.class);
			// The static getServiceName call returns the system-service name for slot 1. The
			// second manager is fetched under that name, while the first comes from the standard
			// telephony service.
			String spreadTmService = (String)m.invoke(c, Context.TELEPHONY_SERVICE, 1);
			TelephonyManager tm1 = 
					(TelephonyManager) context
					.getSystemService(Context.TELEPHONY_SERVICE);
			TelephonyManager tm2 = 
					(TelephonyManager) context
					.getSystemService(spreadTmService);
			
			
			 
			imeis[0] = tm1.getDeviceId();
			imeis[1] = tm2.getDeviceId();
			 
		} catch (Exception e) {
		}
		return imeis;
	}

	/**
	 * Reads the cdma.meid property, or returns "" when the property is unset or getprop fails.
	 */
	public static String getMEID() {
		return executeCommand("getprop cdma.meid");
	}

	/**
	 * A random UUID is generated on the first call and stored under "uuid". Later calls return the
	 * stored value until the app's preferences are cleared.
	 */
	public static String getUID(Context context) {
		String uid = null;
		SharedPreferences mShare = PreferenceManager
				.getDefaultSharedPreferences(context);
		if (mShare != null) {
			uid = mShare.getString("uuid", "");
		}
		if (uid == null || uid.equals("")) {
			uid = UUID.randomUUID().toString();
			mShare.edit().putString("uuid", uid).commit();
		}

		return uid;

	}

	/**
	 * The class is instantiated only to obtain its Class for the intent, so it needs an accessible
	 * no-argument constructor. A blank name, or a class that cannot be found or created, returns
	 * without starting anything. The "des" extra is added only when des_content is non-null and
	 * non-empty.
	 */
	public static void startActivity(Context context,String activity_name,String des_content){
		
		if(activity_name==null||"".equals(activity_name.trim()))
			return;
		Class<?> cls = null;
		Activity favor_promotion = null;
		try {
			cls = Class.forName(activity_name);
			favor_promotion = (Activity)cls.newInstance();
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		} catch (InstantiationException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		}
		if (favor_promotion == null)
			return;
			
		Intent intent = new Intent(context, favor_promotion.getClass());
		if(!"".equals(des_content)&&des_content!=null){
			Bundle b_des = new Bundle();
			b_des.putString("des", des_content);
			intent.putExtras(b_des);
		}	
		context.startActivity(intent);
	}
	
	/**
	 * This works like startActivity(Context, String, String) but adds no extras. The intent is
	 * started inside the try block, so a failure to load or create the class only prints a stack
	 * trace.
	 */
	public static void startActivityForFunction(Context context,String activity_name){
		
		if(activity_name==null||"".equals(activity_name.trim()))
			return;
		Class<?> cls = null;
		Activity favor_promotion = null;
		try {
			cls = Class.forName(activity_name);
			favor_promotion = (Activity)cls.newInstance();
			Intent intent = new Intent(context, favor_promotion.getClass());
			context.startActivity(intent);
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		} catch (InstantiationException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		}
			
		
	}
	
	// view的显示与隐藏
	public static void setViewVisible(View view) {
		view.setVisibility(view.VISIBLE);
	}
	public static void setViewInVisible(View view) {
		view.setVisibility(view.INVISIBLE);
	}
	public static void setViewGone(View view) {
		view.setVisibility(view.GONE);
	}
	
	/**
	 * Trailing "市" is removed from the city, and "市" then "省" from the province, so "广东省" becomes
	 * "广东". A station is kept when its city and province contain those trimmed names. Scanning
	 * stops at the first station with a null city or province. If the location is unknown or
	 * nothing matches, the same list object that was passed in is returned.
	 */
	public static List<ModelStation> getFilterStation(List<ModelStation> allStation) {
		List<ModelStation> filterStation = new ArrayList<ModelStation>();
		
		String province = ModelLocation.getProvince();
		String city = ModelLocation.getCity();
		if(province==null || city ==null)
		{
			filterStation = allStation;
			return filterStation;
		}
		
		if(city.endsWith("市")){
			city = city.substring(0, city.length() - 1);
		}
		
		if(province.endsWith("市"))
		{
			province = province.substring(0, province.length() - 1);		
		}
		if(province.endsWith("省"))
		{
			province = province.substring(0, province.length() - 1);
		}
		for(int i = 0; i < allStation.size(); i++){
			String c = allStation.get(i).getCity();
			String p = allStation.get(i).getProvince();
			if(c ==null || p ==null)
				break;
			if(c.contains(city) && p.contains(province)){
				filterStation.add(allStation.get(i));
			}
		}
		if(filterStation.size() ==0){
			filterStation = allStation;
		}
		
		return filterStation;
	}
	
	
	/**
	 * This returns quietly if the package is not installed. Otherwise it starts the first launcher
	 * activity found for the package, and does nothing when the package has none.
	 */
	public static void startAnotherApp(Context context,String packageName)
	{
		PackageInfo packageInfo = null;
		try {
			packageInfo = context.getPackageManager().getPackageInfo(packageName, 0);
			System.out.println(packageInfo == null ? "packageInfo==null" : "packageInfo!=null");
		} catch (PackageManager.NameNotFoundException e) {
		    e.printStackTrace();
		    return;
		}
		
		final Intent resolveIntent = new Intent(Intent.ACTION_MAIN, null);        
		resolveIntent.addCategory(Intent.CATEGORY_LAUNCHER);                
		resolveIntent.setPackage(packageInfo.packageName);
		final List<ResolveInfo> resolveInfoList = context.getPackageManager()  
		        .queryIntentActivities(resolveIntent, 0);
		ResolveInfo resolveInfo = resolveInfoList.isEmpty() ? null : resolveInfoList.iterator().next();
		if (resolveInfo != null) {                                                                                                           
		    final String activityPackageName = resolveInfo.activityInfo.packageName;
		    final String className = resolveInfo.activityInfo.name;
		    // create the intent with that info                         
		    final Intent intent2 = new Intent(Intent.ACTION_MAIN);                                      
		    intent2.addCategory(Intent.CATEGORY_LAUNCHER);
		    final ComponentName componentName = new ComponentName(activityPackageName, className);                                              
		    intent2.setComponent(componentName);
		    context.startActivity(intent2);          
		}
	}
	
	 public static boolean isWXPaySupported(Context context) {
		 return true;
	    }
	
	 /**
	  * This is a Unix timestamp in whole seconds, truncated, not rounded.
	  */
	 public static long genTimeStamp() {
		  return System.currentTimeMillis() / 1000;
		 }
	 
	 /**
	  * Only the first 30 running services reported by the system are examined. serviceName must be
	  * the fully qualified class name, because the comparison is exact.
	  */
	 public static boolean isServiceRunning(Context context, String serviceName) {
	        boolean isRunning = false;

	        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
	        List<ActivityManager.RunningServiceInfo> runningService = activityManager.getRunningServices(30);
	        for (int i = 0; i < runningService.size(); i++) {
	            if (runningService.get(i).service.getClassName().toString().equals(serviceName)) {
	                isRunning = true;
	                break;
	            }
	        }

	        return isRunning;
	    }
	 
	/**
	 * 获取渠道号
	 */
    public static String getPublishChannel(final Context context) {
		String channel = "";

		try {
			ApplicationInfo appInfo = context.getPackageManager()
					.getApplicationInfo(context.getPackageName(),
							PackageManager.GET_META_DATA);
			channel = appInfo.metaData.getString("UMENG_CHANNEL");

		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return channel;
	}
	 
    /**
     * The match is case-insensitive, so a channel of "km" or "KM" both count. An empty channel
     * gives false.
     */
    public static boolean isPublishedForKM(Context context) {
		String channel = getPublishChannel(context).toUpperCase();
		return channel==null || channel.equals("")?false:channel.equals("KM")?true:false;
	}
    
    /**
     * Some comparisons use the short name from GET_PHONE_MODEL_FOR_MAIN and others use the full
     * name from GET_PHONE_MODEL, so each entry only works with the form of name it is compared
     * against.
     */
    public static boolean isLargeScreen(){
    	String model_main = GET_PHONE_MODEL_FOR_MAIN();
    	String model = GET_PHONE_MODEL();
    	return model_main.toUpperCase().equals("A936")||
    			model_main.toUpperCase().equals("S930")||
    			model.toUpperCase().equals("LENOVO 2 A7-30TC")||
    			model.toUpperCase().equals("LENOVO TAB 2 A7-10F")||
    			model.toUpperCase().equals("LENOVO 2 A8-50F")||
    			model.toUpperCase().equals("LENOVO PB1-770M")||
    			model.toUpperCase().equals("LENOVO PB1-770N")||
    			model_main.toUpperCase().equals("LENOVO YT3-870")||
    			model_main.toUpperCase().equals("LENOVO YT3-850M")||
    			model_main.toUpperCase().equals("LENOVO TAB 2 A8")
    			;
    }
    
    public static Intent getGamesEnter(Context context)
    {
    	Intent itent1 = new Intent();
		itent1.setClass(context, ActivityGameEnter.class);

		return itent1;
    }
    
    /**
     * ActivityWebViewShare reads the url, title and dialogContent extras. dialogContent carries
     * the notice text for the verification service.
     */
    public static Intent getProductCheckIntent(Context context)
    {
    	Intent intentCheck = new Intent();
    	intentCheck.putExtra("url", "http://wap.tenaa.com.cn/WSFW/flagvalid1.aspx");
    	intentCheck.putExtra("title", "正品验证");
    	intentCheck.putExtra("dialogContent", "正品验证根据设备进网许可标志及其他相关信息进行查询，该服务由工业和信息化部提供，查询结果仅供参考。\n\n如果您对查询结果有任何疑问，可联系联想官方服务热线：400 000 0001。");
		intentCheck.setClass(context, ActivityWebViewShare.class);
		return intentCheck;
    }
    
    public static Intent getWarratyIntent(Context context)
    {
    	Intent itent1 = new Intent();
		itent1.putExtra("title", "延长保修");
		// The URL ends in "imei=", which is the shape filterIMEI completes by appending the device
		// id.
		itent1.putExtra("url", "http://m.care.example/phone/?imei=");
		itent1.setClass(context, ActivityWebViewShare.class);
		return itent1;
    }
    
    public static Intent getXiangHelpIntent(Context context)
    {
    	Intent itent1 = new Intent();
		itent1.putExtra("title", "上门服务");
		itent1.putExtra("url","http://m.homehelp.example/mobile/partner/index?utm_source=leServiceApp_own");
		itent1.setClass(context, ActivityWebViewShare.class);
		return itent1;
    }

    public static Intent getRechargeIntent(Context context)
    {
    	Intent itent1 = new Intent();
		itent1.putExtra("title", "话费充值");
		itent1.putExtra("url","http://app.care.example/link/phoneRecharge.aspx?from=home");
		itent1.setClass(context, ActivityWebViewShare.class);
		return itent1;
    }
    
    public static Intent getRecycleIntent(Context context)
    {
    	Intent itent1 = new Intent();
    	// If building the in-app intent throws, the same intent is reused as a plain ACTION_VIEW
    	// of the URL, which opens an external browser.
    	try {
    		itent1.putExtra("title", "乐疯收");
    		itent1.putExtra("url", "http://m.recycle.example/?channelID=41");
    		itent1.setClass(context, ActivityWebViewShare.class);
		} catch (Exception e) {
			itent1.setAction("android.intent.action.VIEW");
			itent1.setData(Uri.parse("http://m.recycle.example/?channelID=41"));
		}

		return itent1;
    }
    

    
    public static Intent getPriceIntent(Context context)
    {
    	String url = "http://m.care.example/WarrantyPriceForApp.aspx";
    	Intent itent1 = new Intent();
    	try {
    		itent1.putExtra("title", "保外维修价格查询");
    		itent1.putExtra("url",url);
    		itent1.setClass(context, ActivityWebViewShare.class);
		} catch (Exception e) {
			itent1.setAction("android.intent.action.VIEW");
			itent1.setData(Uri.parse(url));
		}

		return itent1;
    }
    
	/**
	 * ActivityManager.MemoryInfo.totalMem exists only from API 16 and is given in bytes.
	 */
	public static long getRAMInfoByApi16(Context ctx) {
		ActivityManager am = (ActivityManager) ctx
				.getSystemService(Context.ACTIVITY_SERVICE);
		ActivityManager.MemoryInfo outInfo = new ActivityManager.MemoryInfo();
		am.getMemoryInfo(outInfo);
		return outInfo.totalMem;
	}
	
	/**
	 * SoftwareInfo.getTotalRAM supplies the byte count, which Formatter turns into a localized
	 * size string with a unit.
	 */
	public static String getRAMInfoByFile(Context context) {
		long totalRamValue = SoftwareInfo.getTotalRAM(context);

		
		return "运行内存总量:" + Formatter.formatFileSize(context, totalRamValue);
	}
	
	/**
	 * Every model except PB1-770M gets AppBaseTheme. Context.setTheme must run before the activity
	 * inflates its views for the theme to apply.
	 */
	public static void setTheme(Context context){
		
		if( !GET_PHONE_MODEL().toUpperCase().equals("LENOVO PB1-770M")){
			context.setTheme(R.style.AppBaseTheme);
		}
		
	}
	
	/**
	 * A frame is sent only when flag2 is 2, and any other value does nothing. The JSON is written
	 * to the shared SocketService.out stream with no delimiter, in the platform default charset,
	 * so the stream must already be open. An IOException is only printed.
	 */
	public static void sendFlag3ByServer(int flag2, int item, int result, int alert){
		if(flag2 == 2)
		{
			ModelFlag3 modelFlag3 = new ModelFlag3();
			modelFlag3.setItem(item);
			modelFlag3.setFlag(3);
			modelFlag3.setResult(result);
			modelFlag3.setAlert(alert);
			
			String json = gson.toJson(modelFlag3); 
			try {
				SocketService.out.write(json.getBytes());
				SocketService.out.flush();
			} catch (IOException e) {
				e.printStackTrace();
			}
			
		}
	}	
	
	
	/**
	 * The flag-3 result is written and flushed before the flag-4 end marker, in that order. If the
	 * first write fails, the exception skips the second.
	 */
	public static void sendOverByServer(int flag2, int item, int result, int alert){
		if(flag2 == 2)
		{
			ModelFlag3 modelFlag3 = new ModelFlag3();
			modelFlag3.setItem(item);
			modelFlag3.setFlag(3);
			modelFlag3.setResult(result);
			modelFlag3.setAlert(alert);
			
			ModelFlag4 modelFlag4 = new ModelFlag4();
			modelFlag4.setFlag(4);
			modelFlag4.setIsOver(1);
			
			String json = gson.toJson(modelFlag3); 
			String json2 = gson.toJson(modelFlag4); 
			try {
				SocketService.out.write(json.getBytes());
				SocketService.out.flush();
				SocketService.out.write(json2.getBytes());
				SocketService.out.flush();
			} catch (IOException e) {
				e.printStackTrace();
			}
			
		}
	}
	
	/**
	 * This sends only the flag-4 end marker, whatever the state, with the same framing as
	 * sendOverByServer.
	 */
	public static void sendTestOverByServer(){
		
			ModelFlag4 modelFlag4 = new ModelFlag4();
			modelFlag4.setFlag(4);
			modelFlag4.setIsOver(1);

			String json2 = gson.toJson(modelFlag4); 
			try {
				SocketService.out.write(json2.getBytes());
				SocketService.out.flush();
			} catch (IOException e) {
				e.printStackTrace();
			}

	}
	
    public static String getModel(){
    	String model = android.os.Build.MODEL;
    	// When Build.MODEL is empty, the text "null" is returned, so callers get a non-empty
    	// string.
    	model = TextUtils.isEmpty(model)? "null" : model;
		return model;
    }
    
    /**
     * This returns true when start < now <= expire, with both values in "yyyy/MM/dd hh:mm:ss" form
     * read in the default time zone. The hh field is the 1 to 12 hour field of SimpleDateFormat.
     * Text that cannot be parsed gives false.
     */
    public static boolean isLeMeiUpdate(String start,String expire){
    		boolean flag = false;
        	Calendar calendar = Calendar.getInstance();
        	long timemillis = calendar.getTimeInMillis();
        	
        	SimpleDateFormat df = new SimpleDateFormat("yyyy/MM/dd hh:mm:ss");
        	try {
        		Date date_start = df.parse(start);
				Date date_expire = df.parse(expire);
                  long startmillis = date_start.getTime();
                  long expiremillis = date_expire.getTime();
                  if(timemillis <= expiremillis&&startmillis<timemillis){
                	  flag = true;
                  }
			} catch (ParseException e) {
				e.printStackTrace();
			}
        	return flag;
        }
    
	// 设置背景图片
	public static void setViewImage(final ImageView v, final String imageFileName) {

		boolean isImageFileExist = downloadHelper
				.isImageFileExist(imageFileName);// 判断本地文件是否存在
		if (isImageFileExist) {
			BitmapFactory.Options opt = new BitmapFactory.Options();
			opt.inSampleSize = 1;
			Bitmap bm = BitmapFactory.decodeFile(downloadHelper.getDirPath()
					+ downloadHelper.getImageFileName(imageFileName));
			Drawable drawable = new BitmapDrawable(bm);
			v.setBackgroundDrawable(drawable);
		} else {
			final String url = "http://app.care.example/image/"
					+ imageFileName;
			imageLoader.loadDrawable(url,
					new AsyncImageLoader.ImageCallback() {
						public void imageLoaded(Drawable imageDrawable,
								String imageUrl) {
							if (imageDrawable != null&&imageDrawable.getIntrinsicWidth()>0) {
								v.setBackgroundDrawable(imageDrawable);
								IMAGE_MAP.put(url, imageDrawable);
								downloadHelper
										.saveFile(imageDrawable, imageFileName);
							}
						}
					});
		}
	}
	
	// 设置背景图片---圆角效果
		public static void setViewImage_toRoundCorner(final ImageView v, final String imageFileName, final Activity activity) {
			// A local file that fails to decode falls back to the download path. The corner radius
			// is 1.5 dp.
			// The tag names the image this view shows now, so a late download for a recycled row
			// is not set on it.
			v.setTag(imageFileName);
			boolean isImageFileExist = downloadHelper.isImageFileExist(imageFileName);// 判断本地文件是否存在
			if (isImageFileExist) {
				BitmapFactory.Options opt = new BitmapFactory.Options();
				opt.inSampleSize = 1;
				Bitmap bm = BitmapFactory.decodeFile(downloadHelper.getDirPath()
						+ downloadHelper.getImageFileName(imageFileName));
				if (bm != null) {
					// 创建圆角矩形
					Bitmap roundBitmap = Util.toRoundCorner(bm, Util.dip2px(activity, 1.5f));
					Drawable drawable = new BitmapDrawable(roundBitmap);
					// From API level M the non-deprecated setBackground is used, and older levels
					// keep setBackgroundDrawable.
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
						v.setBackground(drawable);
					} else{
						v.setBackgroundDrawable(drawable);
					}
				} else {
					Util.getImageFromNetWork(v, imageFileName, activity);
				}
			} else {
				final String url = "http://app.care.example/image/" + imageFileName;
				imageLoader.loadDrawable(url,
						new AsyncImageLoader.ImageCallback() {
							public void imageLoaded(Drawable imageDrawable,
									String imageUrl) {
								if (imageDrawable != null&&imageDrawable.getIntrinsicWidth()>0) {
									
									Drawable drawableCorner = new BitmapDrawable(
											Util.toRoundCorner(Util.drawableToBitmap(imageDrawable), Util.dip2px(activity, 1.5f)));
									if (imageFileName == null ? v.getTag() == null : imageFileName.equals(v.getTag())) {
										v.setBackgroundDrawable(imageDrawable);
									}
									IMAGE_MAP.put(url, imageDrawable);
									downloadHelper
											.saveFile(imageDrawable, imageFileName);
								}
							}
						});
			}
		}
	
	/**
	 * This is called only when a cached file exists but cannot be decoded. The image is downloaded
	 * again and saved under the same name. As in the other callbacks, the view's background
	 * changes only if its tag still names this file.
	 */
	private static void getImageFromNetWork(final ImageView v, final String imageFileName, final Activity activity) {

		final String url = "http://app.care.example/image/"
				+ imageFileName;
		imageLoader.loadDrawable(url,
				new AsyncImageLoader.ImageCallback() {
					public void imageLoaded(Drawable imageDrawable,
							String imageUrl) {
						if (imageDrawable != null&&imageDrawable.getIntrinsicWidth()>0) {
							
							Drawable drawableCorner = new BitmapDrawable(
									Util.toRoundCorner(Util.drawableToBitmap(imageDrawable), Util.dip2px(activity, 1.5f)));

							if (imageFileName == null ? v.getTag() == null : imageFileName.equals(v.getTag())) {
								v.setBackgroundDrawable(imageDrawable);
							}
							IMAGE_MAP.put(url, imageDrawable);
							downloadHelper
									.saveFile(imageDrawable, imageFileName);
						}
					}
				});
	}
	/**
	 * The bitmap takes the drawable's intrinsic size. An opaque drawable gets RGB_565, and
	 * anything else gets ARGB_8888 to keep transparency. createBitmap rejects a zero size, so
	 * callers check getIntrinsicWidth() before calling.
	 */
	public static Bitmap drawableToBitmap(Drawable drawable)
	{
		 int w = drawable.getIntrinsicWidth();
		 int h = drawable.getIntrinsicHeight();
		 Bitmap bitmap = Bitmap.createBitmap(w, h,drawable.getOpacity() != PixelFormat.OPAQUE ? Bitmap.Config.ARGB_8888 : Bitmap.Config.RGB_565);
		 Canvas canvas = new Canvas(bitmap);
		 drawable.setBounds(0, 0, w, h);
		 drawable.draw(canvas);
		 return bitmap;
	}
	
	public static void showTipsNoBrowser(Context context)
	{
		Toast.makeText(context, context.getString(R.string.tips_no_browser), Toast.LENGTH_SHORT).show();
	}
	public static void showTipsNoWeibo(Context context)
	{
		Toast.makeText(context, context.getString(R.string.tips_no_sina_weibo), Toast.LENGTH_SHORT).show();
	}
	/**
	 * Any exception from startActivity, such as no browser installed, turns into the "no browser"
	 * toast.
	 */
	public static void startBrowser(Context context,String url)
	{
		Intent intent = new Intent(Intent.ACTION_VIEW,Uri.parse(url));
		try
		{
			context.startActivity(intent);
		}catch(Exception e)
		{
			showTipsNoBrowser(context);
		}
	}
    
    public static Intent getBrowserIntetn(Context context,String url)
	{
		Intent intent = new Intent(Intent.ACTION_VIEW,Uri.parse(url));		
		return intent;
	}
    
    /**
     * getLineCount() is 0 until the TextView has been laid out, so call this after layout. Only
     * one-line and two-line text changes the height; other counts leave it as it is.
     */
    public static void textHeightChange(final Activity activity,TextView text_view ,int height_dp1,int height_dp2){
    	int line_count = text_view.getLineCount();
    	int height_px1 = dip2px(activity, height_dp1);
		int height_px2 = dip2px(activity, height_dp2);
		switch(line_count){
		   case 1: text_view.setHeight(height_px1);break;
		   case 2:text_view.setHeight(height_px2);break;
		    default:break;
		
		   }
    }
    
    /**
     * The layout's params are cast to LinearLayout.LayoutParams, so ll must sit inside a
     * LinearLayout or a ClassCastException is thrown. Line counts other than 1 or 2 leave the
     * height unchanged.
     */
    public static void LinearHeightChange(final Activity activity,TextView text_view ,LinearLayout ll ,int height_dp1,int height_dp2){
    	int line_count = text_view.getLineCount();
    	int height_px1 = dip2px(activity, height_dp1);
		int height_px2 = dip2px(activity, height_dp2);
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) ll.getLayoutParams();
		switch(line_count){
		   case 1: params.height = height_px1;ll.setLayoutParams(params);break;
		   case 2: params.height = height_px2;ll.setLayoutParams(params);break;
		    default:break;
		
		   }
    }

    public static final int getWindowsWidth(Activity activity){
    	DisplayMetrics dm = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		return dm.widthPixels;
    }
    
    /**
     * The ripple selector is used from API 21, where ripple drawables exist, and the selector
     * without ripple on older versions.
     */
    public static final void setBackGround(View view){
    	if(GET_ANDROID_VERSION_VALUE()<21){
    		view.setBackgroundResource(R.drawable.selector_grid_main32_noripple4);
    	}else{
    		view.setBackgroundResource(R.drawable.selector_grid_main32_ripple);
    	}
    }
    
    /**
     * This is an exact comparison with the upper-cased model cached at class load. The feature
     * checks that follow work the same way.
     */
    public static boolean hasDoubleMic() {
		List<String> list_model = new ArrayList<String>();
		list_model.add("LENOVO P2C72");// 双MIC降噪机型
		boolean result = false;
		for (String model : list_model) {
			if (model.equals(phone_model_upper)) {
				result = true;
				break;
			}
		}
		return result;
	}

	public static boolean hasDeNoise() {
		List<String> list_model = new ArrayList<String>();
		list_model.add("LENOVO P2C72");// 独立主动降噪机型
		boolean result = false;
		for (String model : list_model) {
			if (model.equals(phone_model_upper)) {
				result = true;
				break;
			}
		}
		return result;
	}

	public static boolean hasQuickCharger() {
		List<String> list_model = new ArrayList<String>();
		list_model.add("LENOVO P2C72");// 快速充电机型
		boolean result = false;
		for (String model : list_model) {
			if (model.equals(phone_model_upper)) {
				result = true;
				break;
			}
		}
		return result;
	}

	public static boolean hasFingerPrinter() {
		List<String> list_model = new ArrayList<String>();
		list_model.add("LENOVO P2C72");// 指纹识别机型
		boolean result = false;
		for (String model : list_model) {
			if (model.equals(phone_model_upper)) {
				result = true;
				break;
			}
		}
		return result;
	}

	/**
	 * Unlike the feature checks above, this looks up the model again on every call instead of
	 * using phone_model_upper.
	 */
	public static boolean isP2() {
		return "LENOVO P2C72".equals(GET_PHONE_MODEL().toUpperCase());
	}
}
