/*
 * Runs the app's home screen: it builds the menu grid, service shortcuts and an ad pager, then
 * asks for network consent through a popup on first window focus before any network work starts.
 * Once consent is given or already stored, LoadingHomePageData registers for push, fetches home
 * data in the background and merges it into homePageData. The merged data is saved to the local
 * database and drives the update prompt, the announcement notification, the push marker and a
 * location lookup. An accepted update is downloaded on a worker thread. Progress reaches the
 * notification through handler messages and the shared volatile counters fileSize,
 * downLoadFileSize and isStopDownload.
 */
package com.lenovo.service;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.lenovo.service.ad.AdManager;
import com.lenovo.service.ad.DownloadHelper;
import com.lenovo.service.adapter.RecommendMenuAdapter;
import com.lenovo.service.app.LeServiceApplication;
import com.lenovo.service.data.AsyncImageLoader;
import com.lenovo.service.data.Constants;
import com.lenovo.service.data.DataFactory;
import com.lenovo.service.data.DatabaseProvider;
import com.lenovo.service.data.IDataProvider;
import com.lenovo.service.data.LoadingChat;
import com.lenovo.service.data.LocationUtil;
import com.lenovo.service.data.Util;
import com.lenovo.service.exception.SocketNotConnectException;
import com.lenovo.service.model.ModelAd;
import com.lenovo.service.model.ModelEvaluation;
import com.lenovo.service.model.ModelHomePageData;
import com.lenovo.service.model.ModelHomePic;
import com.lenovo.service.push.NetworkStateService;
import com.lenovo.service.view.CustomToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * 首页<br>
 * 判断新版本等
 * 
 */
@SuppressLint("NewApi")
public class Main extends BaseActivity implements View.OnClickListener {

	/**
	 * Preference key that the first back press handled while no popup is showing sets to false; it
	 * defaults to true until then.
	 */
	public static final String PREF_FIRST_TIME = "firstTime";
	/**
	 * Preference key for the announcement id sent with the home data request; it defaults to 0
	 * when unset.
	 */
	public static final String ANNOUNCE_READ_ID = "announceID";

	/**
	 * When this preference is true, the back key skips the follow-us dialog and goes straight to
	 * the double-press exit.
	 */
	public static final String PREF_HIT_WEIXIN = "hitWeixin";
	/**
	 * Counts how often the follow-us dialog has been shown; the dialog appears only while the
	 * count is below 2.
	 */
	public static final String PREF_SHOW_WEIXIN_HINT = "hintWeixin";

	// 为了兼容2.2(level 8),必须添加的变量
	public static final int FLAG_INCLUDE_STOPPED_PACKAGES = 32;

	// 退出程序时提示再按一次退出后使用
	private long mExitTime;

	// 程序更新后使用下面两个变量
	private volatile int downLoadFileSize;
	/**
	 * Content length of the update response. It is set by the download thread and read by the
	 * progress poller and updateDownloadProgress; zero or negative means the size is unknown.
	 */
	private volatile int fileSize;

	/**
	 * These three shortcuts are handled by this activity's onClick, which acts only when the
	 * network check passes; they are disabled while the consent popup is up.
	 */
	private ImageView recharge, recycle, warranty;
	
	/**
	 * Ad pager driven by adManager; it is disabled together with the other views while the consent
	 * popup is showing.
	 */
	private ViewPager viewPage;

	// More app推荐
	private GridView gv_func;

	// 下载线程退出标记变量
	public static volatile boolean isStopDownload;

	/**
	 * Consent popup; while it is showing, onBackPressed does nothing at all.
	 */
	private PopupWindow pop;

	// 图片下载帮助类
	private DownloadHelper downloadHelper;
	/**
	 * Created in initView, shown there and again when views are re-enabled, scrolled on first
	 * focus, and stopped in onStop.
	 */
	private AdManager adManager;

	private LinearLayout menuTest, menuService;// 尊享检测、专享服务
	private ImageView menuJhw, menuBBS;// 乐质检、乐论坛图标
	private TextView moreRecommendApp;// 更多应用按钮

	private ImageButton menu_push;// 右上角乐推送按钮

	// 判断用户是否已经点击所有框框
	private SharedPreferences prefs;

	/**
	 * Built when the user accepts an update and then refreshed in place by updateDownloadProgress
	 * under the same notification id.
	 */
	private Notification versionDownloadNotification;
	/**
	 * Reopens this activity with the stopDownload extra; it is reused on every progress refresh.
	 */
	private PendingIntent contentIntent;
	/**
	 * Cancelled, if set, on the main thread just before the installer starts.
	 */
	private ProgressDialog progressBar;

	/**
	 * Holds the ad list set in initView; LoadingHomePageData later copies only the non-null parts
	 * of freshly fetched data into it.
	 */
	private ModelHomePageData homePageData;

	/**
	 * Used by setViewImage only when no cached image file exists for the requested name.
	 */
	private AsyncImageLoader imageLoader = new AsyncImageLoader();

	private LinearLayout root_main;

	/**
	 * Snapshot of the "all" consent preference, taken each time the consent dialog or popup is
	 * requested.
	 */
	private boolean useNetwork;

	/**
	 * Local database: it supplies the starting ad list in initView and is rewritten by
	 * updateDatabase after each successful fetch.
	 */
	private DatabaseProvider dp;

	@Override
	public void onCreate(Bundle savedInstanceState)// 主界面初始化
	{
		// Window features must be requested before any content view is set, so this call comes
		// before setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);

		// 判断屏幕尺寸，对于大屏的设备使用1920*1200尺寸的屏幕背景
		if (Util.isLargeScreen()) {
			// Large screens get a separate layout; both layouts must define the same view ids that
			// initView looks up.
			setContentView(R.layout.main1_a936);
		} else {
			setContentView(R.layout.main1);
		}

		prefs = PreferenceManager.getDefaultSharedPreferences(this);
		
		// initView reads the stored ad list through dp, so dp must be created first.
		dp = new DatabaseProvider(this);
		
		initView();

		// 判断当前语言
		String loc = Locale.getDefault().getCountry();
		// Any country other than CN gets a language-support hint. TW and HK get a
		// traditional-script button label, and every other country gets "OK".
		if (!loc.equals("CN")) {
			String curLan = "OK";
			if (loc.equals("TW") || loc.equals("HK")) {
				curLan = "確定";
			}
			Util.getDialogByApiLevel(this)
					.setMessage(getString(R.string.language_support_hint))
					.setPositiveButton(curLan,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									// do nothing
								}
							}).show();
		}
		
		setClearParameter(R.id.root_main, null, null);
	}
	
	/**
	 * Starts NetworkStateService only when the publish channel, upper-cased, is "KM" and the
	 * service is not already running by class name. It is called each time consent is confirmed or
	 * found already stored.
	 */
	private void runNetworkStateService() {
		if (Util.getPublishChannel(this).toUpperCase().equals("KM") && !Util.isServiceRunning(this, "com.lenovo.service.push.NetworkStateService")) {
			Intent i = new Intent(this, NetworkStateService.class);
			this.startService(i);
		}
	}
	
	private void registerPushService() {
		// The stored expiry is in milliseconds, and one day (86,400,000 ms) is subtracted so
		// binding renews a day early. For example, a stored 1,000,000,000,000 triggers
		// registration from 999,913,600,000 on. The default "0" gives -86,400,000, so a missing
		// value always registers. A non-numeric value throws, and the caller's background task
		// then returns that message and skips the UI update.
		long pushExpire = Long.parseLong(prefs.getString("pushExpire", "0")) - 24*3600*1000L;//过期前一天重新绑定
		boolean haveToRegister = (System.currentTimeMillis() >= pushExpire);

		if (haveToRegister) {
			Intent intent = new Intent();
			intent.setAction("com.lenovo.lsf.intent.REGISTER");
			intent.putExtra("sid", "10040");
			intent.putExtra("package_name", "com.lenovo.service");
			intent.putExtra("receiver_name", "com.lenovo.service.push.PushReceiver");
			// The flag value 32 is the platform's include-stopped-packages flag, defined locally
			// so the broadcast still reaches a receiver that has never run.
			intent.addFlags(FLAG_INCLUDE_STOPPED_PACKAGES);// 2.2(8)也能收到广播
			sendBroadcast(intent);
			Log.e("le service", "bind push");

			// Schedules the next bind check through Util right after the broadcast is sent.
			Util.setPushBindAlarm(this, 31);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onStop() {
		// adManager is created in initView during onCreate, so it exists by the time the activity
		// stops.
		adManager.stop();
		super.onStop();
	}

	/**
	 * 控件初始化
	 */
	private void initView() {
		homePageData = new ModelHomePageData();
		// 显示第一个启动广告
		List<ModelAd> adList = dp.getAdList();
		// With no stored ads, one default ad is built in memory so the pager always has at least
		// one page.
		if (adList==null || adList.size() <= 0) {
		  adList = new ArrayList<ModelAd>();
		  ModelAd ad = new ModelAd();
		  ad.setTitle("茄子快传使用指南");
		  ad.setType(AdManager.DEFAULT_AD_TYPE);
		  ad.setId(AdManager.DEFAUL_AD_ID);
		  ad.setUrl("http://bbs.forum.example/forum.php?mod=viewthread&tid=177645&extra=page%3D2&hmsr=%E4%B9%90%E6%9C%8D%E5%8A%A1App%20-%20%E8%8C%84%E5%AD%90%E5%BF%AB%E4%BC%A0%E4%BD%BF%E7%94%A8%E6%8C%87%E5%8D%97&hmmd=&hmpl=&hmkw=&hmci=");
		  ad.setUrlOpenType(AdManager.DEFAULT_AD_URL_OPEN_TYPE);
		  ad.setImage("");
		  SimpleDateFormat formatter = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
		  // The expiry is the current time plus a fixed millisecond offset, formatted as
		  // yyyy/MM/dd HH:mm:ss before being stored on the ad.
		  Date curDate = new Date(System.currentTimeMillis() + 1471228928L);
		  String expireTime = formatter.format(curDate);
		  ad.setExpireTime(expireTime);
		  adList.add(ad);
		}
		homePageData.setAdList(adList);

		root_main = (LinearLayout) findViewById(R.id.root_main);
		viewPage = (ViewPager) findViewById(R.id.vp_ad);

		TextView tv_model = (TextView) findViewById(R.id.tv_main_model);
		tv_model.setText(Util.GET_PHONE_MODEL_FOR_MAIN());

		gv_func = (GridView) findViewById(R.id.gv_recommend_menu);
		// Initial grid adapter; showUnreadPushNumber later replaces it with a new adapter whose
		// first item carries the unread mark.
		RecommendMenuAdapter adapter = new RecommendMenuAdapter(this);
		gv_func.setAdapter(adapter);

		menuTest = (LinearLayout) findViewById(R.id.menu_test);
		menuService = (LinearLayout) findViewById(R.id.menu_service);
		moreRecommendApp = (TextView) findViewById(R.id.tv_more_recommend_app);
		menuJhw = (ImageView) findViewById(R.id.menu_jhw);
		if (Util.hasChat()) {
			menuJhw.setBackgroundResource(R.drawable.menu_lzj);
		}
		menuBBS = (ImageView) findViewById(R.id.menu_bbs);
		// The five menu views share menu_Listener, while the three service images below go through
		// this activity's onClick instead.
		menuTest.setOnClickListener(menu_Listener);
		menuService.setOnClickListener(menu_Listener);
		menuJhw.setOnClickListener(menu_Listener);
		menuBBS.setOnClickListener(menu_Listener);
		moreRecommendApp.setOnClickListener(menu_Listener);

		recharge = (ImageView) findViewById(R.id.phone_recharge);
		recycle = (ImageView) findViewById(R.id.phone_recycle);
		warranty = (ImageView) findViewById(R.id.warranty);
		warranty.setOnClickListener(this);
		recharge.setOnClickListener(this);
		recycle.setOnClickListener(this);

		DisplayMetrics metrics = Util.getScreenWidthHeight(this);
		float density = metrics.density;
		int densityDpi = metrics.densityDpi;
		int heightPixels = metrics.heightPixels;
		int widthPixels = metrics.widthPixels;
		float ydpi = metrics.ydpi;
		float xdpi = metrics.xdpi;

		downloadHelper = new DownloadHelper();
		
		// AdManager receives the same list object held in homePageData, and it is shown at once;
		// the scroll starts only at first window focus.
		adManager = new AdManager(this, viewPage, homePageData.getAdList());
		adManager.show();

	}

	private void showAlertDialog(final String func) {
	    // Shows nothing when the "all" consent is already stored. Otherwise it builds the dialog
	    // form of the consent prompt, which writes the same preferences as showPopWindow.
	    useNetwork = prefs.getBoolean("all", false);
	    if (!useNetwork) {
			// 弹出对话框提示用户是否使用网络，如勾选不再提示以后不在提示
			final LinearLayout alertLayout = (LinearLayout) getLayoutInflater()
					.inflate(R.layout.network_alert_dialog, null);

			TextView tv_alert = (TextView) alertLayout
					.findViewById(R.id.net_alert_content);
			TextView tv_check = (TextView) alertLayout
					.findViewById(R.id.alert_not_to_show_txt);
			if (Util.GET_PHONE_MODEL().equals("Lenovo A616")) {
				// A text color of -1 is opaque white as an ARGB int; it is used for one device
				// model and for pre-14 builders.
				tv_alert.setTextColor(-1);
				tv_check.setTextColor(-1);
			}
			Util.GET_PHONE_MODEL();
			tv_alert.setText(getString(R.string.network_all_alert_other));

			AlertDialog.Builder builder;
			// API 14 and later use the themed builder constructor. Older builders use the default
			// look and force white text.
			if (Build.VERSION.SDK_INT >= 14) {
				builder = new AlertDialog.Builder(this, R.style.dialog);
			} else {
				builder = new AlertDialog.Builder(this);
				tv_alert.setTextColor(-1);
				tv_check.setTextColor(-1);
			}

			LinearLayout title = (LinearLayout) getLayoutInflater().inflate(
					R.layout.main_textview_alert, null);
			builder.setCustomTitle(title);
			builder.setView(alertLayout);

			builder.setPositiveButton("同意并继续",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							CheckBox cbClearAlert = (CheckBox) alertLayout
									.findViewById(R.id.cb_clear_alert);
							// With "do not show again" ticked, the func key and "all_first" become
							// true and "t" false; without it, only "t" becomes true.
							// LoadingHomePageData later reads "t" and "all_first" to decide on a
							// location lookup.
							if (cbClearAlert.isChecked()) {
								prefs.edit().putBoolean(func, true).commit();
								prefs.edit().putBoolean("all_first", true).commit();
								prefs.edit().putBoolean("t", false).commit();
							} else {
								prefs.edit().putBoolean("t", true).commit();
							}
							new LoadingHomePageData(Main.this).execute();
							// 启动网络状态监控服务
							runNetworkStateService();
						}
					});
			builder.setNegativeButton("退出", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					// Quitting stores false for func, so the prompt returns next time; the
					// activity finishes only when func is "all".
					prefs.edit().putBoolean(func, false).commit();// 点击退出不再提示例外，每次都弹出对话框
					if (func.equals("all"))
						finish();
				}
			});
			// Not cancelable, so the user must press one of the two buttons.
			builder.setCancelable(false);
			AlertDialog alertDialog = builder.create();
			alertDialog.show();

			// The dialog window exists only after show(), so the fixed 600x500 pixel size has to
			// be applied afterwards.
			alertDialog.getWindow().setLayout(600, 500);
		}
	}

	/**
	 * 显示新系统公告提示
	 * 
	 * @param number
	 */
	private void showNewAnnounceNotification(int number) {
		// Posts a notification that opens ActivityUserAnnounce and shows the number of new
		// announcements; DEFAULT_ALL turns on the default sound, vibration and lights.
		NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

		Notification notification = new Notification();
		notification.icon = R.drawable.msg_icon;
		notification.tickerText = "有新的用户公告！";
		notification.defaults = Notification.DEFAULT_ALL;

		Intent intent = new Intent("android.intent.action.MAIN");
		intent.setClass(this, ActivityUserAnnounce.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// FLAG_UPDATE_CURRENT keeps one pending intent for request code 0 and replaces its extras
		// on each post.
		PendingIntent contentIntent = PendingIntent.getActivity(this, 0,
				intent, PendingIntent.FLAG_UPDATE_CURRENT);

		notification.setLatestEventInfo(this, "乐服务用户公告提示", "有" + number
				+ "个新的用户公告，点击查看", contentIntent);

		try {
			// Looks up the framework's internal "icon" view id by reflection and puts the app icon
			// into the content view; any failure is printed and the notification is still posted.
			Field field = Class.forName("com.android.internal.R$id").getField(
					"icon");
			field.setAccessible(true);
			int id_icon = field.getInt(null);

			if (notification.contentView != null) {
				notification.contentView.setImageViewResource(id_icon,
						R.drawable.icon);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		// A fixed id makes each new announcement notification replace the previous one.
		notificationManager.notify(Constants.NOTIFICATION_ID_NEW_ANNOUNCE, notification);
	}

	/**
	 * 显示更新下载提示
	 */
	private void showNewVersionDownloadNotification(String versionName) {
		NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

		versionDownloadNotification = new Notification(R.drawable.msg_icon,
				"乐服务版本更新(" + versionName + ") ", System.currentTimeMillis());
		// FLAG_ONLY_ALERT_ONCE stops the frequent progress re-posts from alerting again.
		versionDownloadNotification.flags |= Notification.FLAG_ONLY_ALERT_ONCE;

		Intent intent = new Intent("android.intent.action.MAIN");
		intent.setClass(this, this.getClass());

		Bundle bundle = new Bundle();
		// Tapping the notification reopens Main with stopDownload=true; the first focus of that
		// instance turns it into message 3, which stops the download.
		bundle.putBoolean("stopDownload", true);
		intent.putExtras(bundle);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

		contentIntent = PendingIntent.getActivity(this, 0, intent,
				PendingIntent.FLAG_UPDATE_CURRENT);
		// Starts at 0%, and updateDownloadProgress rewrites this text as bytes arrive.
		versionDownloadNotification.setLatestEventInfo(this, "乐服务版本更新",
				"已下载" + 0 + "%", contentIntent);

		try {
			Field field = Class.forName("com.android.internal.R$id").getField(
					"icon");
			field.setAccessible(true);
			int id_icon = field.getInt(null);

			if (versionDownloadNotification.contentView != null) {
				versionDownloadNotification.contentView.setImageViewResource(
						id_icon, R.drawable.icon);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		notificationManager.notify(Constants.NOTIFICATION_ID_NEW_VERSION_DOWNLOAD, versionDownloadNotification);
	}

	private void ShowApkUpdateAlert() {
		// The do-while(false) block lets break leave early when there is no home data or no latest
		// version.
		do {
			if (homePageData == null
					|| (homePageData != null && homePageData
							.getLastestApkVersion() == null)) {
				break;
			}

			// Prompts when the installed version code is below the latest one and the activity is
			// not finishing. On the "km" channel the gap must also be at least 14. For example,
			// with latest 120 and installed 110, other channels prompt, but "km" needs installed ≤
			// 106, so it stays silent.
			if (Util.getVersionCode(this) < homePageData
					.getLastestApkVersion().getVersionCode() && 
					!isFinishing() && 
					(!Util.getPublishChannel(this).equals("km") || (Util.getVersionCode(this) <= homePageData
							.getLastestApkVersion().getVersionCode() - 14))) {// 当km版落后14个以上大版本才弹出更新提示
				// The file size line is added only when the size string is non-null and non-empty.
				String msg = "更新内容：\n" + homePageData.getLastestApkVersion().getMsg().trim();
				if (homePageData.getLastestApkVersion().getFileSize()!=null && !homePageData.getLastestApkVersion().getFileSize().equals(""))
					msg += "\n\n文件大小："+homePageData.getLastestApkVersion().getFileSize()+"\n\n";
				msg += "（建议在无线网络环境下下载）";
				Util.getDialogByApiLevel(Main.this)
						.setTitle(
								"发现新的版本（"
										+ homePageData.getLastestApkVersion()
												.getVersionName() + "）")
						.setMessage(msg)
						.setPositiveButton("下载",
								new DialogInterface.OnClickListener() {
									public void onClick(
											DialogInterface dialog,
											int which) {
										// Starts the download thread first and then builds the
										// notification that the progress updates rewrite.
										downFile(homePageData
												.getLastestApkVersion().getLink());
										showNewVersionDownloadNotification(homePageData
												.getLastestApkVersion().getVersionName());
									}
								})
						.setNegativeButton("取消",
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int which) {
									}
								}).show();
			}
		} while (false);
	}

	/**
	 * 更新下载通知进度条
	 */
	public void updateDownloadProgress() {
		// Integer percentage; the multiply is done in long so large files cannot overflow int. For
		// example, 30,000,000 of 40,000,000 bytes gives 3,000,000,000 / 40,000,000 = 75. An
		// unknown size (≤ 0) shows 0.
		int rate = fileSize > 0 ? (int) ((long) downLoadFileSize * 100 / fileSize) : 0;
		versionDownloadNotification.setLatestEventInfo(this, "乐服务版本更新",
				"已下载" + rate + "%", contentIntent);
		NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		notificationManager.notify(Constants.NOTIFICATION_ID_NEW_VERSION_DOWNLOAD, versionDownloadNotification);
	}

	/**
	 * 处理下载时的消息队列
	 */
	private Handler handler = new Handler() {
		// This handler is created as a field while the activity is constructed on the main thread,
		// so its messages run there.
		public void handleMessage(Message msg) {
			if (!Thread.currentThread().isInterrupted()) {
				switch (msg.what) {
				// Message 0 arrives once the body stream is open. It starts a poller that
				// refreshes every 500 ms while the size is unknown or downLoadFileSize ≤ fileSize,
				// and until the stop flag is set. With fileSize 1000 and 1000 bytes written, 1000
				// ≤ 1000 keeps it polling until installUpdateApk or a failure sets the flag. It
				// then cancels the notification.
				case 0:
					new Thread() {
						public void run() {
							try {
								while ((fileSize <= 0 || downLoadFileSize <= fileSize) && !isStopDownload) {
									updateDownloadProgress();
									Thread.sleep(500);
								}

								NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
								notificationManager.cancel(Constants.NOTIFICATION_ID_NEW_VERSION_DOWNLOAD);

							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}.start();
					updateDownloadProgress();
					break;
				case 1:
					updateDownloadProgress();
					break;
				case 2:
					updateDownloadProgress();
					break;
				// Message 3 raises the shared stop flag, which both the read loop and the poller
				// check.
				case 3: // 停止下载实现方法
					isStopDownload = true;
					break;
				case -1:
					// Message -1 shows the "error" string from the message bundle as a toast.
					String error = msg.getData().getString("error");
					CustomToast.makeText(Main.this, error, Toast.LENGTH_SHORT)
							.show();
					break;
				}

			}
			super.handleMessage(msg);
		}

	};

	/**
	 * 发送消息队列
	 * 
	 * @param flag
	 */
	private void sendMsg(int flag) {
		// Wraps a flag in a Message and queues it for the main-thread handler.
		Message msg = new Message();
		msg.what = flag;
		handler.sendMessage(msg);
	}

	void downFile(final String url) {
		// Clears the stop flag left by an earlier run and marks the application as updating until
		// install or failure resets it.
		isStopDownload = false;
		((LeServiceApplication) getApplicationContext()).setUpdating(true);
		new Thread() {
			public void run() {
				HttpClient client = new DefaultHttpClient();
				HttpGet get = new HttpGet(url);
				HttpResponse response;
				InputStream is = null;
				FileOutputStream fileOutputStream = null;
				try {
					response = client.execute(get);
					HttpEntity entity = response.getEntity();
					// The long content length is cast to int; an unknown length is negative, and
					// the loop then runs until the stream ends.
					fileSize = (int) entity.getContentLength();
					is = entity.getContent();
					if (is != null) {
						// With external storage available, the file goes to its root as
						// LeService.apk; otherwise it goes to the app's private files.
						if (Util.getSDcardPath() != null) {
							File file = new File(
									Environment.getExternalStorageDirectory(),
									"LeService.apk");
							fileOutputStream = new FileOutputStream(file);
						} else {
							// 如果SDCARD不可用,存入手机内存
							fileOutputStream = openFileOutput("LeService.apk",
									Context.MODE_WORLD_READABLE);
						}
						byte[] buf = new byte[1024];
						int ch;
						int count = 0;
						// Reset before message 0 so the poller's first reading starts from zero.
						downLoadFileSize = 0;
						sendMsg(0);
						// Stops at end of stream, on the stop flag, or once a known size is
						// reached. For example, with fileSize 2500 the reads of 1024, 1024 and 452
						// reach 2500, and 2500 < 2500 fails.
						while ((ch = is.read(buf)) != -1 && !isStopDownload
								&& (fileSize <= 0 || downLoadFileSize < fileSize)) {
							fileOutputStream.write(buf, 0, ch);
							count += ch;
							downLoadFileSize += ch;
						}
						sendMsg(2);
					}
					fileOutputStream.flush();
					if (fileOutputStream != null) {
						fileOutputStream.close();
					}

					// Runs even after a stop, but installUpdateApk itself does nothing once the
					// stop flag is set.
					installUpdateApk();
				} catch (ClientProtocolException e) {
					e.printStackTrace();
					// Protocol and I/O failures take the same path: stop the poller, clear the
					// updating state and report the failure.
					notifyDownloadFailed();
				} catch (IOException e) {
					e.printStackTrace();
					notifyDownloadFailed();
				} finally {
					// Closes both streams whatever the outcome, printing any close error.
					if (is != null) {
						try {
							is.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
					if (fileOutputStream != null) {
						try {
							fileOutputStream.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}
			}
		}.start();

	}


	/**
	 * Sets the stop flag on the worker thread so the poller ends. The application state,
	 * notification and toast are then handled on the main thread.
	 */
	private void notifyDownloadFailed() {
		isStopDownload = true;
		handler.post(new Runnable() {
			public void run() {
				((LeServiceApplication) getApplicationContext()).setUpdating(false);
				NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
				notificationManager.cancel(Constants.NOTIFICATION_ID_NEW_VERSION_DOWNLOAD);
				CustomToast.makeText(Main.this, "下载失败", Toast.LENGTH_SHORT).show();
			}
		});
	}

	/**
	 * 安装下载完毕的APK
	 */
	private void installUpdateApk() {
		// Only runs while the stop flag is still clear. Setting the flag first ends the poller and
		// makes any repeat call do nothing.
		if (!isStopDownload) {
			isStopDownload = true;
			handler.post(new Runnable() {

				public void run() {
					if (progressBar != null) {
						progressBar.cancel();
					}
					((LeServiceApplication) getApplicationContext())
							.setUpdating(false);
					Intent intent = new Intent();
					// 执行动作
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					intent.setAction(Intent.ACTION_VIEW);
					// 执行的设置
					if (Util.getSDcardPath() != null) {
						// Makes the external copy readable by others (604) before it is handed to
						// the installer through a file URI.
						String[] args1 = {
								"chmod",
								"604",
								Util.getSDcardPath().getAbsolutePath()
										+ "/LeService.apk" };
						Util.exec(args1);
						intent.setDataAndType(Uri.fromFile(new File(Util
								.getSDcardPath().getAbsolutePath()
								+ "/LeService.apk")),
								"application/vnd.android.package-archive");
					} else {
						// The private directory gets 705 and the file 604 so the installer can
						// open the hard-coded path in the app's own data directory.
						String[] args1 = { "chmod", "705",
								"/data/data/com.lenovo.service/files/" };
						Util.exec(args1);
						String[] args2 = { "chmod", "604",
								"/data/data/com.lenovo.service/files/LeService.apk" };
						Util.exec(args2);
						intent.setDataAndType(Uri
								.fromFile(new File(
										"/data/data/com.lenovo.service/files/LeService.apk")),
								"application/vnd.android.package-archive");
					}
					// 执行
					startActivity(intent);
				}
			});
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// SDK 5 以下没有 onBackPressed 回调，在此转发返回键
		if (event.getRepeatCount() == 0 && Build.VERSION.SDK_INT < 5) {
			// Only the first press of a key is handled here, so held-key repeats are not treated
			// as back presses.
			switch (keyCode) {
			case KeyEvent.KEYCODE_BACK:
				onBackPressed();
				return false;
			default:
			}
		}
		// Other keys, and all keys on newer platforms, use the default handling, which calls
		// onBackPressed itself.
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onBackPressed() {

		// The follow dialog appears while the stored count is below 2 and the follow option was
		// never hit. Counts 0 and 1 show it and store 1 and 2; from then on the double-press exit
		// applies.
		int showWeixinHitCount = prefs.getInt(PREF_SHOW_WEIXIN_HINT, 0);
		boolean showWeixinHint = showWeixinHitCount < 2; 
		boolean hitWeixin = prefs.getBoolean(PREF_HIT_WEIXIN, false); 

		if (pop != null && pop.isShowing()) {
			// 提示层显示中，不响应返回键
		} else {
			if (showWeixinHint && (!hitWeixin)) {
				Util.getDialogByApiLevel(this)
						.setTitle("微信客服“乐粉家”公众号上线啦")
						.setMessage("关注“乐粉家”公众号，就可以联系在线工程师帮你解决问题哦。\n\n快来关注我们吧！")
						.setPositiveButton("关注微信",
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int which) {
										Intent intentWeixin = new Intent();
										intentWeixin.setClass(Main.this,
												ActivityWeixin.class);
										startActivity(intentWeixin);
								}
								})
						.setNegativeButton("退出",
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int which) {
										prefs.edit()
										.putBoolean("t", false).commit();
										finish();
									}
								})
						.setOnCancelListener(
								new DialogInterface.OnCancelListener() {

									@Override
									public void onCancel(DialogInterface dialog) {
										prefs.edit()
										.putBoolean("t", false).commit();
										finish();
									}

								}).setCancelable(true).show()
						// 点击对话框外不响应
						.setCanceledOnTouchOutside(false);
				// The count is stored as soon as the dialog is shown, whatever the user then
				// chooses.
				prefs.edit().putInt(PREF_SHOW_WEIXIN_HINT, showWeixinHitCount+1).commit();

			} else {
				// Consider double tap exit
				if ((System.currentTimeMillis() - mExitTime) > 2000) {
					Toast.makeText(this, "再按一次退出乐服务", Toast.LENGTH_SHORT).show();
					mExitTime = System.currentTimeMillis();
				} else {
					// Each exit path writes "t" as false before finishing.
					prefs.edit().putBoolean("t", false).commit();
					finish();
				}
			}

			// The first-time flag is cleared on the first back press handled while no popup is
			// showing.
			if (prefs.getBoolean(PREF_FIRST_TIME, true)) {
				prefs.edit().putBoolean(PREF_FIRST_TIME, false).commit();
			}
		}
	}

	// 显示未读推送消息数目
	private void showUnreadPushNumber(int unreadNumber) {
		try {
			// A new adapter is built either way, and only its first item's mark changes with the
			// unread count; a NullPointerException is printed and leaves the old adapter.
			if (unreadNumber > 0) {
				RecommendMenuAdapter adapter = new RecommendMenuAdapter(this);
				adapter.getMenuList().get(0).setMarked(true);
				gv_func.setAdapter(adapter);
			} else {
				RecommendMenuAdapter adapter = new RecommendMenuAdapter(this);
				adapter.getMenuList().get(0).setMarked(false);
				gv_func.setAdapter(adapter);
			}
		} catch (NullPointerException e) {
			e.printStackTrace();
		}
	}

	private void showHomePic() {
	}

	// 设置各个控件的背景
	public void setViewImage(final ImageView v, final String imageFileName) {
		// A cached file is decoded at full size (inSampleSize 1). Otherwise the image is fetched
		// by file name, and a drawable with positive width is set and also stored in
		// Util.IMAGE_MAP and on disk, so the next call uses the file.
		if (downloadHelper.isImageFileExist(imageFileName)) {
			BitmapFactory.Options option = new BitmapFactory.Options();
			option.inSampleSize = 1;

			Bitmap bm = BitmapFactory.decodeFile(downloadHelper.getDirPath()
					+ downloadHelper.getImageFileName(imageFileName), option);
			BitmapDrawable bitmapDrawable = new BitmapDrawable(bm);
			v.setBackgroundDrawable(bitmapDrawable);
		} else {
			String url = "http://images.service.example/image/" + imageFileName;
			imageLoader.loadDrawable(url,
					new AsyncImageLoader.ImageCallback() {
						public void imageLoaded(Drawable imageDrawable,
								String imageUrl) {
							if (imageDrawable != null
									&& imageDrawable.getIntrinsicWidth() > 0) {
								v.setBackgroundDrawable(imageDrawable);
								Util.IMAGE_MAP.put(imageFileName, imageDrawable);
								downloadHelper
										.saveFile(imageDrawable, imageFileName);
							}
						}
					});
		}
	}

	// 各控件点击事件处理Listener
	private View.OnClickListener menu_Listener = new View.OnClickListener() {
		public void onClick(View v) {
			Intent intentTest, intentService, intentApp;
			switch (v.getId()) {
			case R.id.menu_jhw:
				// Every branch needs a network. With chat installed, a non-Wi-Fi connection gets a
				// prompt to continue (LoadingChat), open Wi-Fi settings or cancel, and Wi-Fi runs
				// LoadingChat directly. Without chat, the product-check intent opens.
				if (Util.CheckNetwork(Main.this)) {
					if (Util.hasChat()) {// 已安装“乐专家”
						// 判断网络状态，非wifi接入时弹出对话框进行选择
						if (!Util.isWifiConnected(Main.this)) {

							Util.getDialogByApiLevel(Main.this)
									.setTitle("提示")
									.setMessage(
											"乐专家对网络要求较高，建议您使用WLAN网络访问！")
									.setPositiveButton(
											"继续访问",
											new DialogInterface.OnClickListener() {
												public void onClick(
														DialogInterface dialog,
														int which) {
													new LoadingChat(Main.this)
															.execute();
												}
											})
									.setNeutralButton(
											"网络设置",
											new DialogInterface.OnClickListener() {
												public void onClick(
														DialogInterface dialog,
														int which) {
													Intent intent = new Intent(
															android.provider.Settings.ACTION_WIFI_SETTINGS);
																   
													startActivity(intent); // 直接跳转到系统设置wifi界面
												}
											})
									.setNegativeButton(
											"取消",
											new DialogInterface.OnClickListener() {
												public void onClick(
														DialogInterface dialog,
														int which) {
													// do nothing
												}
											}).show();

						} else
							new LoadingChat(Main.this).execute();
					} else {// 未安装“乐专家”打开“乐智检”
						intentService = Util.getProductCheckIntent(Main.this);
						startActivity(intentService);
					}
				}
				break;
			// 打开论坛页面
			case R.id.menu_bbs:
				// Opens the forum address in an external viewer, only when the network check
				// passes.
				if (Util.CheckNetwork(Main.this)) {
					Uri bbsURL = Uri.parse("http://m.vendor.example");
					Intent bbsIntent = new Intent(
							"android.intent.action.VIEW", bbsURL);
					startActivity(bbsIntent);
				}
				break;
			case R.id.tv_more_recommend_app:
				if (Util.CheckNetwork(Main.this)) {
					intentApp = new Intent();
					intentApp.setClass(Main.this,
							ActivityAccHot.class);
					startActivity(intentApp);
				}
				break;
			// The test and service centers open without a network check, unlike the entries above.
			case R.id.menu_test:
				intentTest = new Intent();
				intentTest.setClass(Main.this,
						ActivityTestCenter.class);
				startActivity(intentTest);
				break;
			case R.id.menu_service:
				intentService = new Intent();
				intentService.setClass(Main.this,
						ActivityServiceCenter.class);
				startActivity(intentService);
				break;
			default:
				break;
			}
		}
	};

	@Override
	public void onClick(View v) {
		// 获取网络状态
		if (Util.CheckNetwork(this)) {
			switch (v.getId()) {
			case R.id.warranty: // 启动查保修intent
				startActivity(Util.getWarratyIntent(this));
				break;

			case R.id.phone_recharge: // 启动话费充值intent
				startActivity(Util.getRechargeIntent(this));
				break;

			case R.id.phone_recycle: // 启动废物回收intent
				startActivity(Util.getRecycleIntent(this));
				break;
			}
		}
	}

	private void showDialog() {
		String model;
		// One specific tablet model name is replaced by a shorter form; any other model is passed
		// on unchanged with the device IMEI.
		if ("Lenovo TAB 2 A7-10F".equals(Util.GET_PHONE_MODEL())) {
			model = "Tab2A7-10F";
		} else {
			model = Util.GET_PHONE_MODEL();
		}
		Util.showAlertDialog(this, model,
				Util.getIMEIFromAndroid(this));
	}

	// 弹出PopWindow详细框框
	private void showPopWindow(final String func) {
	    // Popup form of the consent prompt, used at first focus. It shows nothing when the "all"
	    // consent is already stored.
	    useNetwork = prefs.getBoolean("all", false);
		if (!useNetwork) {
			// 弹出对话框提示用户是否使用网络，如勾选不再提示以后不在提示
			LayoutInflater inflater = LayoutInflater.from(this);

			// Inflating against root_main without attaching keeps the layout parameters from XML.
			View view = inflater.inflate(R.layout.main_popwindow, root_main,
					false);

			// 创建一个 PopuWindow 对象
			pop = new PopupWindow(view, LayoutParams.WRAP_CONTENT,
					LayoutParams.WRAP_CONTENT, false);
			TextView quit = (TextView) view.findViewById(R.id.quit);
			TextView agree = (TextView) view.findViewById(R.id.agree);
			final CheckBox cbClearAlert = (CheckBox) view.findViewById(R.id.cb_clear_alert);

			// The popup is neither focusable nor dismissed by outside touches, so only its two
			// buttons close it.
			pop.setOutsideTouchable(false);
			pop.setFocusable(false);

			// The window is dimmed to 0.6 alpha and the main views are disabled while the popup is
			// up; agree restores 1.0 alpha and re-enables them.
			final WindowManager.LayoutParams lp = getWindow().getAttributes();
			lp.alpha = 0.6f;
			getWindow().setAttributes(lp);

			setMainViewEnable(false);

			quit.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					if (pop.isShowing()) {
						pop.dismiss();
					}
					// Quit stores false for func and finishes only when func is "all".
					prefs.edit().putBoolean(func, false).commit();// 点击退出不再提示例外，每次都弹出对话框
					if (func.equals("all"))
						finish();
				}
			});

			agree.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					pop.dismiss();
					lp.alpha = 1.0f;
					getWindow().setAttributes(lp);
					if (cbClearAlert.isChecked()) {
						prefs.edit().putBoolean(func, true).commit();
						// Same preference writes as the dialog version, so LoadingHomePageData's
						// location check behaves the same whichever prompt was used.
						prefs.edit().putBoolean("all_first", true).commit();//第一次全部权限同意时或者从false变为true为真
						prefs.edit().putBoolean("t", false).commit();
					} else {
						prefs.edit().putBoolean("t", true).commit();
					}
					setMainViewEnable(true);
					new LoadingHomePageData(Main.this).execute();
					// 启动网络状态监控服务
					runNetworkStateService();
				}
			});

			// Showing a popup needs an attached window token, which is why this runs from the
			// first focus change rather than from onCreate.
			pop.showAtLocation(root_main, Gravity.CENTER, 0, 0);
		}
	}

	/**
	 * Makes the startup flow below run only on this instance's first focus gain.
	 */
	private boolean hasAlreadyFocus = false;

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		if (!hasAlreadyFocus) {
			hasAlreadyFocus = true;
			if (!prefs.getBoolean("all", false))
				showPopWindow("all");
			else {
				// With consent already stored, "all_first" is cleared, so on later launches only
				// "t" can trigger a location lookup.
				prefs.edit().putBoolean("all_first", false).commit();//一旦true（也就是全部同意并退出），下次不再走这个流程
				new LoadingHomePageData(Main.this).execute();
				// 启动网络状态监控服务
				runNetworkStateService();
			}
			adManager.scroll();

			Bundle bundle = getIntent().getExtras();
			if (bundle != null) {
				// Set by the download notification's intent: message 3 stops the download, and the
				// notification is removed.
				boolean isStopVersionDownload = bundle.getBoolean("stopDownload");
				if (isStopVersionDownload) {
					sendMsg(3);
					// 取消更新通知提示
					NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
					notificationManager.cancel(Constants.NOTIFICATION_ID_NEW_VERSION_DOWNLOAD);
				}
			}
		}
	}
	
	/**
	 * Enables or disables all main views together; enabling also shows the ads again.
	 */
	private void setMainViewEnable(boolean isEnable) {
		viewPage.setEnabled(isEnable);
		gv_func.setEnabled(isEnable);
		menuTest.setEnabled(isEnable);
		menuService.setEnabled(isEnable);
		moreRecommendApp.setEnabled(isEnable);
		menuJhw.setEnabled(isEnable);
		menuBBS.setEnabled(isEnable);
		recharge.setEnabled(isEnable);
		recycle.setEnabled(isEnable);
		warranty.setEnabled(isEnable);
		if (isEnable) adManager.show();
	}

	/**
	 * Fetches home data off the main thread and returns an exception's message as the error; on
	 * any error, onPostExecute changes nothing.
	 */
	private class LoadingHomePageData extends
			AsyncTask<String, Void, String> {

		/**
		 * The provider is taken from the DataFactory singleton when the task is constructed.
		 */
		private IDataProvider provider = DataFactory.getInstance()
				.getDataProvider();
		
		private ModelHomePageData newHomePageData;

		private Context context;

		public LoadingHomePageData(Context context) {
			this.context = context;
		}

		@Override
		protected String doInBackground(String... params) {
			try {
				// 绑定推送服务
				registerPushService();
				int readId = prefs.getInt(ANNOUNCE_READ_ID, 0);
				newHomePageData = provider.getHomePageData(Main.this, String.valueOf(readId));
				return null;
			} catch (Exception e) {
				return e.getMessage();
			}
		}

		@Override
		protected void onPostExecute(String err) {
			if (err == null) {
				// Only non-null parts overwrite the existing data, so the default ad survives an
				// empty reply; the announcement and push counts are always copied.
				if (!isFinishing() && homePageData!=null) {
					if (newHomePageData != null) {
    					if (newHomePageData.getRecommendApp1() != null)
    						homePageData.setRecommendApp1(newHomePageData.getRecommendApp1());
    					if (newHomePageData.getRecommendApp2() != null)
    						homePageData.setRecommendApp2(newHomePageData.getRecommendApp2());
    					if (newHomePageData.getEvaluation1() != null)
    						homePageData.setEvaluation1(newHomePageData.getEvaluation1());
    					if (newHomePageData.getEvaluation2() != null)
    						homePageData.setEvaluation2(newHomePageData.getEvaluation2());
    					if (newHomePageData.getLastestApkVersion() != null)
    						homePageData.setLastestApkVersion(newHomePageData.getLastestApkVersion());
    					if (newHomePageData.getAdList() != null)
    						homePageData.setAdList(newHomePageData.getAdList());
    					homePageData.setNewAnnounceNumber(newHomePageData.getNewAnnounceNumber());
    					homePageData.setNewPushNumber(newHomePageData.getNewPushNumber());
					}
					
					// Persists the merged data first, then uses it for the update prompt, the push
					// marker, the announcement notification and the ad pager.
					updateDatabase();

					ShowApkUpdateAlert();

					showHomePic();

					showUnreadPushNumber(homePageData.getNewPushNumber());

					if (homePageData.getNewAnnounceNumber() > 0)
						showNewAnnounceNotification(homePageData
								.getNewAnnounceNumber());
			
					adManager.setAdList(homePageData.getAdList());
					
					// do GPS locate if the GPS option is selected
					if (prefs.getBoolean("t", false)) {
						LocationUtil locationUtil = new LocationUtil(
								Main.this);
						locationUtil.locateCurrentCity();
					} 
					else if (prefs.getBoolean("all", false) && prefs.getBoolean("all_first", false)) {//首次全部同意后把GPS开关同时置为true
						LocationUtil locationUtil = new LocationUtil(
								Main.this);
						locationUtil.locateCurrentCity();
					}
				}
			}
		}
	}
	
	/**
	 * Constructing the task shows the progress dialog at once. The background step reports the hit
	 * and prints any failure, and onPostExecute always opens the evaluation URL afterwards.
	 */
	private class LoadingEvaluationPage extends AsyncTask<String, Void, String> {
		private ModelEvaluation eva;
		
		public LoadingEvaluationPage(ModelEvaluation eva) {
			this.eva = eva;
			showProgressDialog("提示", "正在拼命加载...");
		}
		
		@Override
		protected String doInBackground(String... params) {
			try {
				DataFactory.getInstance().getDataProvider().hitEvaluation(Main.this, eva.getId(), eva.getTitle());
			} catch (SocketNotConnectException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}
		
		protected void onPostExecute(String err) {
			dismissProgressDialog();
			Uri u = Uri.parse(eva.getUrl());
            Intent it = new Intent(Intent.ACTION_VIEW, u);
            startActivity(it);
		}
	}
	
	/**
	 * Home apps are re-added with type 1 and an empty URL, and evaluations with type 2 and their
	 * URL. Stored ads are replaced only when the new list is non-empty, so an empty list keeps the
	 * old ones.
	 */
	private void updateDatabase() {
		dp.deleteHomeApp();
		if (homePageData.getRecommendApp1()!=null) {
			dp.addHomePic(new ModelHomePic(homePageData.getRecommendApp1().getId(), 1, homePageData.getRecommendApp1().getTitle(), "", homePageData.getRecommendApp1().getImage()));
		}
		if (homePageData.getRecommendApp2()!=null) {
			dp.addHomePic(new ModelHomePic(homePageData.getRecommendApp2().getId(), 1, homePageData.getRecommendApp2().getTitle(), "", homePageData.getRecommendApp2().getImage()));
		}
		
		dp.deleteHomeEvaluation();
		if (homePageData.getEvaluation1()!=null) {
			dp.addHomePic(new ModelHomePic(homePageData.getEvaluation1().getId(), 2, homePageData.getEvaluation1().getTitle(), homePageData.getEvaluation1().getUrl(), homePageData.getEvaluation1().getImage()));
		}
		if (homePageData.getEvaluation2()!=null) {
			dp.addHomePic(new ModelHomePic(homePageData.getEvaluation2().getId(), 2, homePageData.getEvaluation2().getTitle(), homePageData.getEvaluation2().getUrl(), homePageData.getEvaluation2().getImage()));
		}
		
		if (homePageData.getAdList()!=null && homePageData.getAdList().size()>0) {
			dp.deleteAd();
			for (ModelAd ad:homePageData.getAdList()) {
				dp.addAd(ad);
			}
		}
	}

}
