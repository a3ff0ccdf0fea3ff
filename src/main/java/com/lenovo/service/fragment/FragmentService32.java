/*
 * Builds and runs the service home screen. It inflates a layout chosen by orientation, fills two
 * icon grids and five shortcut views whose clicks open activities, browsers, mail or chat, and
 * passes an ad list to AdManager3; that list comes from the database or, when none is stored, a
 * built-in fallback. The host activity later passes in its own tab and button views through
 * showfs32PopWindow or showfs32PopWindow32. On the first such call the fragment either shows a
 * network-consent prompt or starts LoadingHomePageData3, which fetches fresh home data in the
 * background, merges it into homePageData, rewrites stored ads and refreshes the unread dot and ad
 * pager. A separate update path (LoadingApkVersion, ShowApkUpdateAlert, downFile,
 * installUpdateApk) streams a newer build on a worker thread; that thread reports to the Handler
 * by message code and stops when the volatile isStopDownload flag is set.
 */
package com.lenovo.service.fragment;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapFactory.Options;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.support.v4.view.ViewPager;
import android.text.format.DateUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.WindowManager.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.lenovo.lps.sus.SUS;
import com.lenovo.service.ActivityAbout3;
import com.lenovo.service.ActivityHotline;
import com.lenovo.service.ActivityPushRepairSurvey;
import com.lenovo.service.ActivityUseInstruct;
import com.lenovo.service.ActivityWebViewShare;
import com.lenovo.service.ActivityWeixin;
import com.lenovo.service.BaseFragment;
import com.lenovo.service.Main32;
import com.lenovo.service.R;
import com.lenovo.service.ad.AdManager3;
import com.lenovo.service.ad.DownloadHelper;
import com.lenovo.service.adapter.AdapterMain32Grid;
import com.lenovo.service.adapter.AdapterMain32GridFirst;
import com.lenovo.service.app.LeServiceApplication;
import com.lenovo.service.data.AsyncImageLoader;
import com.lenovo.service.data.AsyncImageLoader.ImageCallback;
import com.lenovo.service.data.ChatUtility;
import com.lenovo.service.data.Constants;
import com.lenovo.service.data.DataFactory;
import com.lenovo.service.data.DatabaseProvider;
import com.lenovo.service.data.IDataProvider;
import com.lenovo.service.data.LocationUtil;
import com.lenovo.service.data.Util;
import com.lenovo.service.exception.AbortRequestException;
import com.lenovo.service.model.ModelAd;
import com.lenovo.service.model.ModelApkVersion;
import com.lenovo.service.model.ModelHomePageData3;
import com.lenovo.service.model.ModelLeMei;
import com.lenovo.service.model.ModelMain32Grid;
import com.lenovo.service.push.NetworkStateService;
import com.lenovo.service.view.CustomToast;
import com.lenovo.service.view.DialogForTowButton;
import com.lenovo.service.view.NotificationLFW;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * Implements OnClickListener itself so the five shortcut views registered in initView share one
 * dispatch method, onClick, keyed by view id.
 */
public class FragmentService32 extends BaseFragment implements OnClickListener {
	/**
	 * Holds 32, the same value as Intent.FLAG_INCLUDE_STOPPED_PACKAGES; registerPushService uses
	 * the Intent constant directly rather than this field.
	 */
	public static final int											FLAG_INCLUDE_STOPPED_PACKAGES	= 32;
	private View													mMainView;
	private Main32													activity;

	private GridView												gridView, gridView_first;
	private ArrayList<ModelMain32Grid>								list_first, list;

	private LinearLayout											useinstruct_img_ll, wechat_img_ll,
			fee_img_ll, online_img_ll;

	private TextView												tv_online;
	private ImageView												img_online;
	private ImageView												recycle_img;
	private LinearLayout											root_main;
	private ViewPager												viewPage;
	private SharedPreferences										prefs;
	/**
	 * Preference key that onBackPressed switches from its default true to false the first time
	 * back is handled outside the popup.
	 */
	public static final String										PREF_FIRST_TIME				= "firstTime";
	/**
	 * Volatile because the download worker thread reads it in its copy loop while the main thread
	 * sets it, through message 3 or installUpdateApk; without it the loop might never see the stop
	 * request.
	 */
	public volatile boolean											isStopDownload;
	/**
	 * Receives messages from the download thread and from showfs32PopWindow on the main looper, so
	 * toasts and dialogs are touched only on the UI thread; codes without a case, such as the 0
	 * sent before copying starts, fall through to the superclass.
	 */
	private Handler													handler						= new Handler() {
																	@Override
																	public void handleMessage(
																			Message msg) {
																		if (!Thread
																				.currentThread()
																				.isInterrupted()) {
																			switch (msg.what) {
																			// Code -1 is posted by onDownloadFailed with the
																			// text to show under the "error" bundle key.
																			case -1:
																				String error = msg
																						.getData()
																						.getString("error");
																				CustomToast.makeText(
																						activity,
																						error,
																						Toast.LENGTH_SHORT)
																						.show();
																				break;
																			// Codes 1 and 2 both route to
																			// updateDownloadProgress; downFile sends 2 once the
																			// copy loop ends.
																			case 1:
																				updateDownloadProgress();
																				break;
																			case 2:
																				updateDownloadProgress();
																				break;
																			// Code 3 comes from showfs32PopWindow when the
																			// launching intent carries stopDownload; setting the
																			// flag makes the copy loop in downFile exit on its
																			// next check.
																			case 3:
																				isStopDownload = true;
																				break;
																			// Code 5 dismisses the progress dialog reached
																			// through fragmentCS, the reference to this fragment
																			// set in onCreate.
																			case 5:
																				fragmentCS
																						.getProgressDialog()
																						.dismiss();
																				break;
																			}
																		}
																		super.handleMessage(msg);
																	}
																};

	private AdManager3												adManager;
	private ImageView												faq_button;
	private RadioButton												tab1;
	private RadioButton												tab2;
	private RadioButton												tab3;
	private ImageView												leMei_img;
	private TextView												leMei_text;

	public int														pushNumber;

	private long													mExitTime;
	private LinearLayout											online, mail, hotline, wechat, useInstruct;

	private PopupWindow												pop;
	private TextView												text_mail, text_hotline, text_wechat,
			text_weibo;
	private LinearLayout											ll_horizon, slidmenu_button_ll,
			weibo_img_ll;

	/**
	 * Set to this in onCreate so the anonymous Handler can reach the fragment's progress dialog in
	 * case 5.
	 */
	private FragmentService32										fragmentCS;

	/**
	 * Byte counters shared with the download thread; fileSize is -1 when the server gives no
	 * length, which the copy loop treats as unbounded.
	 */
	private int														downLoadFileSize;
	private int														fileSize;
	private ModelApkVersion											apkVersion;

	private DownloadHelper											downloadHelper;

	private DatabaseProvider										dp;
	private ModelLeMei												dp_lemei;

	private ImageView												image_dot;

	private RadioGroup												tabItems;
	private NotificationLFW											versionDownloadNotification,
			useInstructNotification;
	private PendingIntent											contentIntent;

	/**
	 * Cached copy of the "all" consent preference, refreshed each time a consent prompt method
	 * runs.
	 */
	private boolean													useNetwork;
	private AlertDialog												builder;

	private TextView												online_text;
	private ModelHomePageData3										homePageData;

	/**
	 * The hint key counts how many times the WeChat prompt has been built on back press; the hit
	 * key, once true, skips that prompt in favour of the double-press exit.
	 */
	public static final String										PREF_SHOW_WEIXIN_HINT		= "hintWeixin";
	public static final String										PREF_HIT_WEIXIN				= "hitWeixin";

	private AsyncImageLoader										imageLoader					= new AsyncImageLoader();
	private AlertDialog												permision_dialog;
	private ModelHomePageData3										newHomePageData;
	private ProgressDialog											progressBar;

	/**
	 * Makes the body of showfs32PopWindow and showfs32PopWindow32 run at most once per fragment
	 * instance, so the consent prompt and home-data load are not repeated on later focus changes.
	 */
	private boolean hasAlreadyFocus = false;

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The cast requires the host activity to be Main32; showPopWindow and showPopWindow32 call
		// its init3Configuration method after consent.
		activity = (Main32) getActivity();
		fragmentCS = this;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Log.i("FragmentCustomerService",
				"FragmentCustomerService__onCreateView");

		// Picks a separate landscape layout; both layouts must contain every id that initView
		// looks up, or a later call on the missing view throws.
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			mMainView = inflater.inflate(R.layout.fragment_service32_land,
					container, false);
		} else {
			mMainView = inflater.inflate(R.layout.fragment_service_t,
					container, false);
		}

		// prefs and dp must exist before initView, because initView calls initData, which reads
		// stored ads from dp.
		prefs = PreferenceManager.getDefaultSharedPreferences(activity);
		dp = new DatabaseProvider(activity);
		initView(mMainView);
		return mMainView;
	}

	@Override
	public void onStart() {
		Log.i("FragmentCustomerService",
				"FragmentCustomerService__onStart");
		super.onStart();
	}

	@Override
	public void onResume() {
		super.onResume();
		Util.SendTrack(activity, "enter_FragmentCustomerService",
				Util.GET_PHONE_MODEL());
		Log.i("FragmentCustomerService",
				"FragmentCustomerService__onResume");
	}

	@Override
	public void onPause() {
		super.onPause();

	}

	private ScrollView	scroll;

	private void initView(View view) {
		scroll = (ScrollView) mMainView.findViewById(R.id.scroll);

		gridView = (GridView) mMainView
				.findViewById(R.id.frag_ser32_grid);
		gridView_first = (GridView) mMainView
				.findViewById(R.id.grid_frag_ser_first);

		useinstruct_img_ll = (LinearLayout) mMainView
				.findViewById(R.id.frag_ser32_useinstruct);
		wechat_img_ll = (LinearLayout) mMainView
				.findViewById(R.id.frag_ser32_wechat);
		fee_img_ll = (LinearLayout) mMainView
				.findViewById(R.id.frag_ser32_fee);
		online_img_ll = (LinearLayout) mMainView
				.findViewById(R.id.frag_ser32_online);

		img_online = (ImageView) mMainView
				.findViewById(R.id.img_frag_ser32_online);
		tv_online = (TextView) mMainView
				.findViewById(R.id.tv_frag_ser32_online);
		recycle_img = (ImageView) mMainView
				.findViewById(R.id.frag_ser32_price);

		root_main = (LinearLayout) mMainView
				.findViewById(R.id.root_main);

		/***************** KEY point ViewPager to show ad *****************/
		viewPage = (ViewPager) mMainView.findViewById(R.id.vp_ad);

		// All five shortcut views send clicks to this fragment's onClick, which dispatches on
		// their ids.
		useinstruct_img_ll.setOnClickListener(this);
		wechat_img_ll.setOnClickListener(this);
		fee_img_ll.setOnClickListener(this);
		online_img_ll.setOnClickListener(this);
		recycle_img.setOnClickListener(this);

		// Below API 21 a non-ripple selector is applied to each shortcut; from 21 on a different
		// background selector is used.
		if (Util.GET_ANDROID_VERSION_VALUE() < 21) {
			useinstruct_img_ll
					.setBackgroundResource(R.drawable.selector_item_hardware_test4);
			wechat_img_ll
					.setBackgroundResource(R.drawable.selector_item_hardware_test4);
			fee_img_ll
					.setBackgroundResource(R.drawable.selector_item_hardware_test4);
			online_img_ll
					.setBackgroundResource(R.drawable.selector_item_hardware_test4);
		} else {
			useinstruct_img_ll
					.setBackgroundResource(R.drawable.selector_hardware_item_background);
			wechat_img_ll
					.setBackgroundResource(R.drawable.selector_hardware_item_background);
			fee_img_ll
					.setBackgroundResource(R.drawable.selector_hardware_item_background);
			online_img_ll
					.setBackgroundResource(R.drawable.selector_hardware_item_background);
		}

		// Runs after every view above has been found, because initData attaches adapters to both
		// grids and hands viewPage to AdManager3.
		initData();

		// Makes the root layout focusable and gives it the initial focus, so it starts on the
		// container and not on a child view.
		root_main.setFocusable(true);
		root_main.setFocusableInTouchMode(true);
		root_main.requestFocus();
	}

	public void onConfigurationChanged1(Configuration newConfig) {

	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	/***
	 * to show grid and ad infoermation
	 */
	private void initData() {
		// The first grid always has these six fixed tiles; it gets an adapter but no click
		// listener here.
		list_first = new ArrayList<ModelMain32Grid>();
		list_first.add(new ModelMain32Grid(
				R.drawable.drawable_test, "硬件检测"));
		list_first.add(new ModelMain32Grid(
				R.drawable.drawable_policy, "保修政策"));
		list_first.add(new ModelMain32Grid(
				R.drawable.drawable_warranty, "延长保修"));
		list_first.add(new ModelMain32Grid(R.drawable.drawable_station,
				"服务网点"));
		list_first.add(new ModelMain32Grid(R.drawable.drawable_mailrepair,
				"寄修服务"));
		list_first.add(new ModelMain32Grid(R.drawable.drawable_repairprogress,
				"维修进度"));
		gridView_first.setAdapter(new AdapterMain32GridFirst(
				list_first, activity));

		list = new ArrayList<ModelMain32Grid>();

		list.add(new ModelMain32Grid(R.drawable.drawable_club,
				"乐粉社区"));
		list.add(new ModelMain32Grid(
				R.drawable.drawable_check_product, "正品验证"));
		list.add(new ModelMain32Grid(R.drawable.drawable_help_home,
				"上门服务"));
		list.add(new ModelMain32Grid(R.drawable.drawable_mail,
				"客服邮箱"));
		list.add(new ModelMain32Grid(R.drawable.drawable_hotline,
				"服务热线"));
		list.add(new ModelMain32Grid(R.drawable.frag_ser32_about,
				"关于"));
		// For builds where Util.isPublishedForKM is true, a survey tile and two entries with
		// resource id 0 and empty text are appended, giving 9 entries instead of 6. The id-0
		// entries match no case in the click switch, so tapping them does nothing.
		if (Util.isPublishedForKM(activity)) {
		 list.add(new ModelMain32Grid(R.drawable.frag_ser32_survey,
		 "维修调研"));
			list.add(new ModelMain32Grid(0, ""));
			list.add(new ModelMain32Grid(0, ""));
		} 

		gridView.setAdapter(new AdapterMain32Grid(list,
				activity));
		// resolve the grid selector change the background
		if (Util.GET_ANDROID_VERSION_VALUE() < 21) {
			// Applied only below API 21, alongside the pre-21 shortcut backgrounds above.
			gridView.setSelector(R.drawable.selector_grid_main32_noripple4);
		}
		gridView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {

				// Each tile's drawable id doubles as its action key: the switch compares the
				// clicked model's resource id against drawable constants, so changing an icon in
				// the list also means changing the matching case.
				final ModelMain32Grid model = list.get(arg2);
				switch (model.getResid()) {
				case R.drawable.drawable_check_product:
					// Like most cases here, the action goes ahead only when
					// Util.showDialogForTowButton returns true for the no-network dialog strings.
					if (Util.showDialogForTowButton(
							activity,
							activity.getString(
									R.string.dialog_no_network_title).toString(),
							activity.getString(
									R.string.dialog_no_network_content)
									.toString(),
							activity.getString(
									R.string.dialog_no_network_agree)
									.toString(),
							activity.getString(
									R.string.dialog_no_network_quit).toString())) {
						Util.SendTrack(activity, "enter_productcheck",
								Util.GET_PHONE_MODEL());
						startActivity(Util.getProductCheckIntent(activity));
					}
					break;
				case R.drawable.drawable_club:
					if (Util.showDialogForTowButton(
							activity,
							getString(R.string.dialog_no_network_title)
									.toString(),
							getString(R.string.dialog_no_network_content)
									.toString(),
							getString(R.string.dialog_no_network_agree)
									.toString(),
							getString(R.string.dialog_no_network_quit)
									.toString())) {
						Util.SendTrack(activity, "enter_bbs",
								Util.GET_PHONE_MODEL());
						// Any exception from starting the browser, not only a missing handler, is
						// turned into the no-browser tip.
						Uri bbsURL = Uri
								.parse("http://club.example/community.html");
						Intent bbsIntent = new Intent(Intent.ACTION_VIEW,
								bbsURL);
						try {
							startActivity(bbsIntent);
						} catch (Exception e) {
							Util.showTipsNoBrowser(activity);
						}
					}
					break;
				case R.drawable.drawable_help_home:
					// Unlike the other tiles, this track event is sent before the network dialog,
					// so it is recorded even if the user goes no further.
					Util.SendTrack(activity, "enter_help",
							Util.GET_PHONE_MODEL());
					if (Util.showDialogForTowButton(
							activity,
							activity.getString(
									R.string.dialog_no_network_title).toString(),
							activity.getString(
									R.string.dialog_no_network_content)
									.toString(),
							activity.getString(
									R.string.dialog_no_network_agree)
									.toString(),
							activity.getString(
									R.string.dialog_no_network_quit).toString())) {
						startActivity(Util.getXiangHelpIntent(
								activity));
					}
					break;
				case R.drawable.drawable_hotline:
					Intent intentHotline = new Intent();
					intentHotline.setClass(activity, ActivityHotline.class);
					startActivity(intentHotline);
					break;
				case R.drawable.drawable_mail:
					if (Util.showDialogForTowButton(
							activity,
							activity.getString(
									R.string.dialog_no_network_title).toString(),
							activity.getString(
									R.string.dialog_no_network_content)
									.toString(),
							activity.getString(
									R.string.dialog_no_network_agree)
									.toString(),
							activity.getString(
									R.string.dialog_no_network_quit).toString())) {
						Util.SendTrack(activity, "enter_mail",
								Util.GET_PHONE_MODEL());
						// Local variable that shadows the AlertDialog field of the same name; the
						// dialog comes from DialogForTowButton and its buttons are wired below.
						DialogForTowButton builder = new DialogForTowButton(
								activity);
						final AlertDialog dialog_1 = builder.getDialog();
						// Not cancelable, so the dialog closes only through one of its two
						// buttons, each of which dismisses it itself.
						dialog_1.setCancelable(false);
						builder.setTitle("温馨提示")
								.setMessage(
										"请在邮件中填写详细的问题描述、手机型号及您的有效联系方式，以便我们迅速有效的给您回复！");
						builder.setPositiveButton("填写邮件",
								new OnClickListener() {
									@Override
									public void onClick(View view) {
										// startActivity throws ActivityNotFoundException when no
										// app handles ACTION_SENDTO with a mailto URI; the catch
										// shows a one-button alert with the address instead.
										try {
											dialog_1.dismiss();
											Intent mail = new Intent(
													Intent.ACTION_SENDTO);
											mail.setData(Uri
													.parse("mailto:service@mail.example"));
											mail.putExtra(
													android.content.Intent.EXTRA_TEXT,
													"问题描述：\n\n手机型号：\n\n联系电话：\n\n");
											startActivity(mail);
										} catch (ActivityNotFoundException e) {
											Util.showAlertDialogForOneButton(
													activity,
													"提示",
													"无法调用您设备上的邮箱程序，你可以使用其他方法发送邮件至：service@mail.example",
													"确定");
										}
									}
								});

						builder.setNegativeButton("取消", new OnClickListener() {
							@Override
							public void onClick(View arg0) {
								dialog_1.dismiss();
							}
						});
					}
					break;
				case R.drawable.drawable_update:
					Util.SendTrack(activity, "enter_checkversion",
							Util.GET_PHONE_MODEL());
					if (Util.showDialogForTowButton(
							activity,
							activity.getString(
									R.string.dialog_no_network_title).toString(),
							activity.getString(
									R.string.dialog_no_network_content)
									.toString(),
							activity.getString(
									R.string.dialog_no_network_agree)
									.toString(),
							activity.getString(
									R.string.dialog_no_network_quit).toString())) {
						Util.updateBackgroud(activity, true);
					}
					break;
				case R.drawable.frag_ser32_about:
					Util.SendTrack(activity, "enter_about",
							Util.GET_PHONE_MODEL());
					Intent intentAbout = new Intent();
					intentAbout.setClass(activity, ActivityAbout3.class);
					startActivity(intentAbout);
					break;
				case R.drawable.frag_ser32_game:
					if (Util.showDialogForNetwork(activity)) {
						Util.SendTrack(activity, "enter_game",
								Util.GET_PHONE_MODEL());
						startActivity(Util.getGamesEnter(activity));
					}
					break;
				case R.drawable.frag_ser32_survey:
					Util.SendTrack(activity, "enter_survey",
							Util.GET_PHONE_MODEL());
					if (Util.showDialogForTowButton(
							activity,
							activity.getString(
									R.string.dialog_no_network_title).toString(),
							activity.getString(
									R.string.dialog_no_network_content)
									.toString(),
							activity.getString(
									R.string.dialog_no_network_agree)
									.toString(),
							activity.getString(
									R.string.dialog_no_network_quit).toString())) {
						Intent intentSurvey = new Intent();
						intentSurvey.setClass(activity,
								ActivityPushRepairSurvey.class);
						startActivity(intentSurvey);
					}
					break;
				}
			}
		});

		// homePageData stays the merge target for the whole fragment life: LoadingHomePageData3
		// copies non-null parts of each fresh response into it.
		homePageData = new ModelHomePageData3();
		// fall back to a built-in ad when none is stored
		List<ModelAd> adList = dp.getAdList();
		 // Null and empty stored lists are treated alike, replaced by one built-in ad so the pager
		 // always has an entry to show.
		 if(adList==null||adList.size()<=0)
		 {
		 adList = new ArrayList<ModelAd>();
		 ModelAd ad = new ModelAd();
		 ad.setTitle("茄子快传使用指南");
		 ad.setType(AdManager3.DEFAULT_AD_TYPE);
		 ad.setId(AdManager3.DEFAUL_AD_ID);
		 ad.setUrl("http://bbs.example/forum.php?mod=viewthread&tid=177645&extra=page%3D2&hmsr=%E4%B9%90%E6%9C%8D%E5%8A%A1App%20-%20%E8%8C%84%E5%AD%90%E5%BF%AB%E4%BC%A0%E4%BD%BF%E7%94%A8%E6%8C%87%E5%8D%97&hmmd=&hmpl=&hmkw=&hmci=");
		 ad.setUrlOpenType(AdManager3.DEFAULT_AD_URL_OPEN_TYPE);
		 ad.setImage("");
		 SimpleDateFormat formatter = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
		 // The built-in ad's expire time is the current time plus a fixed millisecond offset,
		 // formatted with the pattern above.
		 Date curDate = new Date(System.currentTimeMillis() + 1471228928);
		 String expireTime = formatter.format(curDate);
		 ad.setExpireTime(expireTime);
		 adList.add(ad);
		 }
		 // Whichever list was chosen, stored or built-in, becomes the ad list that AdManager3
		 // receives on the next line.
		 homePageData.setAdList(adList);

		downloadHelper = new DownloadHelper();

		// AdManager3 gets the ViewPager and the current ad list; show starts it here, onStop stops
		// it, and setMainViewEnable(true) and LoadingHomePageData3 later restart it or replace its
		// list.
		adManager = new AdManager3(mMainView, activity, viewPage,
				homePageData.getAdList(), homePageData.getLeMei());
		adManager.show();

	}

	/** Other method */
	/**
	 * convert a value in the given unit to px
	 */
	public float getRawSize(int unit, float value) {
		// Converts through the current display metrics; for example unit COMPLEX_UNIT_DIP with
		// value 16 on a density of 2.0 gives 32.0 px.
		Resources res = this.getResources();
		return TypedValue.applyDimension(unit, value, res.getDisplayMetrics());
	}

	private void runNetworkStateService() {
		// Starts NetworkStateService only for builds where isPublishedForKM is true, and only when
		// Util.isServiceRunning finds no running service under that class name, so repeated calls
		// do not issue duplicate starts.
		if (Util.isPublishedForKM(activity)) {
			if (!Util.isServiceRunning(activity, "com.lenovo.service.push.NetworkStateService")) {
				Intent i = new Intent(activity, NetworkStateService.class);
				activity.startService(i);
			}
		}
	}

	private void registerPushService() {
		// The stored expiry is a millisecond string, default "0". Registration fires from one day
		// before it onward: with "1000000000000" it fires once now reaches 999913600000, and with
		// no value the result is negative, so it always fires.
		long pushExpire = Long.parseLong(prefs.getString("pushExpire", "0"))
				- DateUtils.DAY_IN_MILLIS;
		boolean haveToRegister = false;
		if (System.currentTimeMillis() >= pushExpire) {
			haveToRegister = true;
		}

		if (haveToRegister) {
			Intent intent = new Intent();
			intent.setAction("com.lenovo.lsf.intent.REGISTER");
			intent.putExtra("sid", "10040");
			intent.putExtra("package_name", "com.lenovo.service");
			intent.putExtra("receiver_name",
					"com.lenovo.service.push.PushReceiver");
			// Lets the register broadcast reach receivers in packages that are in the stopped
			// state.
			intent.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
			activity.sendBroadcast(intent);
			Log.e("lenovo service","bind push");
			// Registration is followed by scheduling the bind alarm through Util.setPushBindAlarm.
			Util.setPushBindAlarm(activity, 31);
		}
	}

	private void ShowApkUpdateAlert() {
		// Shows the offer only when a version was loaded and its code exceeds the installed one.
		// Otherwise, including when apkVersion is null, it shows the already-latest alert.
		if (apkVersion != null
				&& Util.getVersionCode(activity) < apkVersion.getVersionCode()) {
			if (Util.getVersionCode(activity) < apkVersion.getVersionCode()) {

				// For builds where isPublishedForKM is true, the offer is withheld until 15 days
				// (1,296,000,000 ms) after the stored "app_first_comein_time"; other builds show
				// it at once.
				if (!Util.isPublishedForKM(activity)
						|| System.currentTimeMillis()
								- PreferenceManager.getDefaultSharedPreferences(
										activity).getLong(
										"app_first_comein_time", 0) >= DateUtils.DAY_IN_MILLIS * 15) {
					// The message is the trimmed change text, plus a file-size paragraph only when
					// the size string is non-null and non-empty, then a fixed Wi-Fi advice line.
					String msg = "更新内容：\n" + apkVersion.getMsg().trim();
					if ((apkVersion.getFileSize() != null)
							&& (!apkVersion.getFileSize().equals(""))) {
						msg += "\n\n文件大小：" + apkVersion.getFileSize() + "\n\n";
					}

					msg += "（建议在无线网络环境下下载）";

					AlertDialog.Builder builder = Util
							.getDialogByApiLevel(activity);
					builder.setTitle("发现新的版本（" + apkVersion.getVersionName() + "）")
							.setMessage(msg)
							.setPositiveButton("下载", new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
											downFile(apkVersion
													.getLink());
											showNewVersionDownloadNotification(apkVersion
													.getVersionName());
										}
									})
							.setNegativeButton("取消", new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {

										}
									}).show();
				}

			}
		} else {
			// Reached when no version was loaded or the server's version code is not higher than
			// the installed one.
			Util.showAlertDialog(activity, "版本更新", "您使用的是最新的乐服务版本！");
		}
	}

	private void showNewVersionDownloadNotification(String versionName) {
	}

	public void updateDownloadProgress() {
	}

	/**
	 * Posts a bare message code to the Handler; safe to call from the download thread because the
	 * Handler runs its cases on the main looper.
	 */
	private void sendMsg(int flag) {
		Message msg = new Message();
		msg.what = flag;
		handler.sendMessage(msg);
	}

	/**
	 * Clears the application-wide updating flag set by downFile, then routes the error text
	 * through Handler code -1 so the toast is shown on the main thread.
	 */
	private void onDownloadFailed() {
		((LeServiceApplication) activity.getApplicationContext())
				.setUpdating(false);
		Message msg = new Message();
		msg.what = -1;
		Bundle data = new Bundle();
		data.putString("error", "下载失败，请稍后重试");
		msg.setData(data);
		handler.sendMessage(msg);
	}

	void downFile(final String url) {
		// Resets the stop flag before the thread starts; otherwise a stop from an earlier
		// download, or from installUpdateApk, would end the new loop at once.
		isStopDownload = false;
		((LeServiceApplication) activity.getApplicationContext())
				.setUpdating(true);
		new Thread() {
			@Override
			public void run() {
				// Runs entirely on a new worker thread with its own HttpClient, whose connection
				// manager is shut down in finally.
				HttpClient client = new DefaultHttpClient();
				HttpGet get = new HttpGet(url);
				HttpResponse response;
				FileOutputStream fileOutputStream = null;

				try {
					response = client.execute(get);
					HttpEntity entity = response.getEntity();
					// HttpEntity.getContentLength returns -1 when the length is unknown, and that
					// negative value disables the size bound in the copy loop.
					fileSize = (int) entity.getContentLength();

					InputStream is = entity.getContent();

					if (is != null) {
						// When Util.getSDcardPath returns a path, the file goes to the root of
						// external storage; otherwise it is written as an app-private file.
						// installUpdateApk must build the same path to find it.
						if (Util.getSDcardPath() != null) {
							File file = new File(
									Environment.getExternalStorageDirectory(),
									"LeService.apk");
							fileOutputStream = new FileOutputStream(file);
						} else {
							// MODE_PRIVATE
							int mode = Context.MODE_PRIVATE;
							// The private fallback uses MODE_PRIVATE, which is why
							// installUpdateApk widens permissions with chmod before handing the
							// file to the installer.
							fileOutputStream = activity.openFileOutput(
									"LeService.apk", mode);
						}
						byte[] buf = new byte[1024];
						int ch = -1;
						int count = 0;
						downLoadFileSize = 0;
						// Code 0 has no case in the Handler, so this message only reaches the
						// superclass handler.
						sendMsg(0);
						// Copies in 1024-byte chunks until end of stream, a stop request, or the
						// known size is reached. For fileSize 2500 the reads total 1024, 2048,
						// then 2500, and the size check ends the loop.
						while ((ch = is.read(buf)) != -1 && !isStopDownload
								&& (fileSize < 0 || downLoadFileSize < fileSize)) {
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

					// Reached after the loop ends for any reason, including a stop request;
					// installUpdateApk then checks the stop flag again itself.
					installUpdateApk();
				} catch (ClientProtocolException e) {
					e.printStackTrace();
					onDownloadFailed();
				} catch (IOException e) {
					e.printStackTrace();
					onDownloadFailed();
				} finally {
					if (fileOutputStream != null) {
						try {
							fileOutputStream.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
					// Always runs, releasing the client's connections whether the copy finished,
					// stopped or failed.
					client.getConnectionManager().shutdown();
				}
			}
		}.start();
	}

	private void installUpdateApk() {
		// Runs once per download: the flag is set at once, so a second call, or a stop request
		// that arrived first, skips the install step.
		if (!isStopDownload) {
			isStopDownload = true;
			// Posted to the main-thread Handler because this method is called from the download
			// thread, while dialogs and startActivity need the UI thread.
			handler.post(new Runnable() {
				@Override
				public void run() {
					if (progressBar != null) {
						progressBar.cancel();
					}
					((LeServiceApplication) activity.getApplicationContext())
							.setUpdating(false);
					Intent intent = new Intent();
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					intent.setAction(Intent.ACTION_VIEW);
					// The path here mirrors the one chosen in downFile; chmod 604 makes the file
					// readable by other apps, such as the package installer.
					if (Util.getSDcardPath() != null) {
						String args[] = { "chmod", "604",
								Util.getSDcardPath().getAbsolutePath()
										+ "/LeService.apk" };
						Util.exec(args);
						intent.setDataAndType(Uri.fromFile(new File(
								Util.getSDcardPath().getAbsolutePath()
										+ "/LeService.apk")),
								"application/vnd.android.package-archive");
					} else {
						// For the private-storage copy both the files directory (705) and the file
						// (604) are opened up, so the installer can reach the file.
						String args1[] = { "chmod", "705",
								"/data/data/com.lenovo.service/files/" };
						Util.exec(args1);
						String args2[] = {
								"chmod",
								"604",
								"/data/data/com.lenovo.service/files/LeService.apk" };
						Util.exec(args2);
						intent.setDataAndType(
								Uri.fromFile(new File(
										"/data/data/com.lenovo.service/files/LeService.apk")),
								"application/vnd.android.package-archive");
					}
					// The installer opens only if the downloaded archive has this app's package
					// name and signatures; otherwise the method returns and the file is left in
					// place.
					if (!hasSameSignature(intent.getData().getPath())) {
						return;
					}
					startActivity(intent);
				}
			});
		}
	}

	private boolean hasSameSignature(String apkPath) {
		try {
			// Reads signatures from the downloaded archive and from the installed package through
			// the same PackageManager.
			PackageManager pm = activity.getPackageManager();
			PackageInfo archive = pm.getPackageArchiveInfo(apkPath,
					PackageManager.GET_SIGNATURES);
			PackageInfo installed = pm.getPackageInfo(
					activity.getPackageName(), PackageManager.GET_SIGNATURES);
			// A missing archive, an archive with no signatures, or an installed package without
			// signatures all count as a mismatch.
			if (archive == null || archive.signatures == null
					|| archive.signatures.length == 0
					|| installed.signatures == null) {
				return false;
			}
			// Arrays.equals needs the same number of signatures in the same order, each equal, as
			// well as an identical package name.
			return activity.getPackageName().equals(archive.packageName)
					&& Arrays.equals(archive.signatures, installed.signatures);
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	/** Public method */
	public void onBackPressed() {
		// The number of times the WeChat prompt has already been built; the default is 0.
		int showWeixinHitCount = prefs.getInt(PREF_SHOW_WEIXIN_HINT, 0);
		// While the consent popup from showPopWindow is showing, back presses are ignored.
		if (pop != null && pop.isShowing()) {

		} else {
			if ((showWeixinHitCount >= 2)
					|| (prefs.getBoolean(PREF_HIT_WEIXIN, false))) {
				// Double-press exit with a 1400 ms window. A press at 10000 ms shows the toast and
				// stores 10000; a press at 11000 (1000 ms later) exits, while one at 11500 (1500
				// ms later) shows the toast again.
				if ((System.currentTimeMillis() - mExitTime) > 1400) {
					Toast.makeText(activity, "再按一次退出乐服务", Toast.LENGTH_SHORT)
							.show();
					mExitTime = System.currentTimeMillis();
				} else {
					SUS.finish();
					prefs.edit().putBoolean("t", false).commit();
					activity.finish();
				}
			} else {
				// Built on the first two back presses, counted across sessions through the
				// preference, unless the hit-WeChat preference is already true; its buttons open
				// the WeChat screen or exit.
				DialogForTowButton builder = new DialogForTowButton(activity);
				final AlertDialog dialog_1 = builder.getDialog();
				// Cancelable but not on an outside touch, so the back key cancels it, and the
				// cancel listener below exits the app just like the exit button.
				dialog_1.setCancelable(true);
				builder.setTitle("微信客服“乐粉家”公众号上线啦")
						.setMessage(
								"关注“乐粉家”公众号，就可以联系在线工程师帮你解决问题哦。\n\n快来关注我们吧！");
				builder.setPositiveButton("关注微信", new OnClickListener() {
					@Override
					public void onClick(View view) {
						dialog_1.dismiss();
						Intent intentWeixin = new Intent();
						intentWeixin.setClass(activity, ActivityWeixin.class);
						startActivity(intentWeixin);
					}
				});
				builder.setNegativeButton("退出", new OnClickListener() {
					@Override
					public void onClick(View view) {
						dialog_1.dismiss();

						SUS.finish();
						prefs.edit().putBoolean("t", false).commit();
						activity.finish();
					}
				});

				dialog_1.setOnCancelListener(new OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						SUS.finish();
						prefs.edit().putBoolean("t", false).commit();
						activity.finish();
					}
				});

				dialog_1.setCanceledOnTouchOutside(false);
				// The counter goes up each time the prompt is built, so after two prompts back
				// presses fall through to the double-press exit path.
				prefs.edit().putInt(PREF_SHOW_WEIXIN_HINT, showWeixinHitCount + 1)
						.commit();
			}
			// Runs after either branch, so the first back press outside the popup always clears
			// the first-time flag.
			if (prefs.getBoolean(PREF_FIRST_TIME, true)) {
				prefs.edit().putBoolean(PREF_FIRST_TIME, false).commit();
			}
		}
	}

	public void setViewImageLeMei(final ImageView v,
			final String imageFileName, final String greeting) {
		// Has three paths: an empty file name shows only the stored greeting, a file already on
		// disk is decoded from the download directory, and anything else is fetched asynchronously
		// from the image URL.
		if ((imageFileName == null) || "".equals(imageFileName)) {
			leMei_text.setText((dp_lemei.getGreeting()));
			return;
		}

		// The disk path uses the stored greeting and ignores the greeting argument, which is used
		// only after a network load.
		if (downloadHelper.isImageFileExist(imageFileName)) {
			Options options = new Options();
			options.inSampleSize = 1;
			Bitmap bm = BitmapFactory.decodeFile(downloadHelper.getDirPath()
					+ downloadHelper.getImageFileName(imageFileName));

			BitmapDrawable bitmapDrawable = new BitmapDrawable(bm);
			v.setBackgroundDrawable(bitmapDrawable);

			leMei_text.setText((dp_lemei.getGreeting()));
			return;
		}

		// The file name is appended to the fixed image base URL; the same URL becomes the
		// memory-cache key below.
		final String url = "http://app.example/image/"
				+ imageFileName;

		//load ad image
		imageLoader.loadDrawable(url, new ImageCallback() {
				// Only a non-null drawable with a positive intrinsic width is applied, so failed
				// or empty loads leave the view unchanged.
				@Override
				public void imageLoaded(Drawable imageDrawable, String imageUrl) {
					if ((imageDrawable != null)
							&& (imageDrawable.getIntrinsicWidth() > 0)) {
						v.setBackgroundDrawable(imageDrawable);
						if ((greeting != null) && !"".equals(greeting)) {
							leMei_text.setText(greeting);
						}

						// A successful load is put in Util.IMAGE_MAP under its URL and written to
						// disk through downloadHelper, so later calls take the disk path.
						Util.IMAGE_MAP.put(url, imageDrawable);
						downloadHelper.saveFile(imageDrawable,
								imageFileName);
					}

				}
			});
	}

	private void updateDatabase() {
		// Home apps are always deleted, but stored ads are replaced only when the merged list is
		// non-empty, so an empty response keeps the previous ads.
		dp.deleteHomeApp();
		if ((homePageData.getAdList() != null)
				&& (homePageData.getAdList().size() > 0)) {
			dp.deleteAd();
			for (ModelAd ad : homePageData.getAdList()) {
				dp.addAd(ad);
			}
		}
	}

	@Override
	public void onStop() {
		// Stops the ad pager before the superclass call; show is called again when
		// setMainViewEnable(true) runs.
		adManager.stop();

		super.onStop();
	}

	@Override
	public void onClick(View view) {
		// Shared handler for the five shortcut views registered in initView; other ids are
		// ignored.
		switch (view.getId()) {
		case R.id.frag_ser32_useinstruct:
			if (Util.showDialogForTowButton(
					activity,
					activity.getString(R.string.dialog_no_network_title)
							.toString(),
					activity.getString(R.string.dialog_no_network_content)
							.toString(),
					activity.getString(R.string.dialog_no_network_agree)
							.toString(),
					activity.getString(R.string.dialog_no_network_quit)
							.toString())) {
				Intent intentUse = new Intent();
				intentUse.setClass(activity, ActivityUseInstruct.class);
				startActivity(intentUse);
			}
			break;
		case R.id.frag_ser32_wechat:
			// Starts the WeChat screen directly, with no network dialog, unlike the online and
			// use-instruct shortcuts.
			Intent intentWeixin = new Intent();
			intentWeixin.setClass(activity, ActivityWeixin.class);
			activity.startActivity(intentWeixin);
			break;
		case R.id.frag_ser32_online:
			if (Util.showDialogForTowButton(
					activity,
					activity.getString(R.string.dialog_no_network_title)
							.toString(),
					activity.getString(R.string.dialog_no_network_content)
							.toString(),
					activity.getString(R.string.dialog_no_network_agree)
							.toString(),
					activity.getString(R.string.dialog_no_network_quit)
							.toString())) {
				Util.SendTrack(activity, "enter_chat", Util.GET_PHONE_MODEL());
				// After the network dialog passes, a new ChatUtility is created and initialised on
				// each tap.
				new ChatUtility(activity).init();
			}
			break;

		case R.id.frag_ser32_fee:
			// The recharge page is opened in the app's own web view activity, passing the URL and
			// title as extras.
			Intent intent = new Intent();
			intent.putExtra("url", "http://cart.example/charge/index.jhtm?tab=0&from=serviceapp");
			intent.putExtra("title","话费流量充值");
			intent.setClass(activity, ActivityWebViewShare.class);
			startActivity(intent);
			break;
		case R.id.frag_ser32_price:
			if (Util.showDialogForTowButton(
					activity,
					activity.getString(R.string.dialog_no_network_title)
							.toString(),
					activity.getString(R.string.dialog_no_network_content)
							.toString(),
					activity.getString(R.string.dialog_no_network_agree)
							.toString(),
					activity.getString(R.string.dialog_no_network_quit)
							.toString())) {
				Util.SendTrack(activity, "enter_recycle",
						Util.GET_PHONE_MODEL());
				try {
					startActivity(Util.getPriceIntent(activity));
				} catch (Exception e) {
					Util.showTipsNoBrowser(activity);
				}
			}
			break;
		}
	}

	private void updateLeMeiImg() {
		// Applies a new image only when the fresh data's object differs from dp_lemei by equals,
		// and only when it is non-null.
		ModelLeMei leMei = newHomePageData.getLeMei();
		if (!dp_lemei.equals(leMei)) { // image changed
			if (leMei != null) {
				setViewImageLeMei(leMei_img, leMei.getImage(),
						leMei.getGreeting());
			}
		}
	}

	private void showPopWindow32(final String func) {
		// A dialog-based version of showPopWindow with the same consent logic; it does nothing
		// once the "all" preference is true.
		useNetwork = prefs.getBoolean("all", false);
		if (!useNetwork) {
			LayoutInflater inflater = LayoutInflater.from(activity);
			View view = inflater.inflate(R.layout.main32_permision_tips,
					root_main, false);

			AlertDialog.Builder builder = Util.getDialogByApiLevel(activity);

			permision_dialog = builder.create();
			permision_dialog.setView(view);
			// The dialog is shown through a posted Runnable, so the buttons below are wired before
			// it appears.
			handler.post(new Runnable() {
				@Override
				public void run() {
					permision_dialog.show();
				}
			});

			TextView quit = (TextView) view.findViewById(R.id.quit);
			TextView agree = (TextView) view.findViewById(R.id.agree);
			final CheckBox cbClearAlert = (CheckBox) view
					.findViewById(R.id.cb_clear_alert);

			// Disables the screen behind the prompt; the tab and button fields must already be set
			// by showfs32PopWindow32, which calls this method after assigning them.
			setMainViewEnable(false);
			// Quitting stores false for the key and, when the key is "all", finishes the activity.
			// This dialog variant neither dismisses the dialog nor re-enables the screen.
			quit.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					prefs.edit().putBoolean(func, false).commit();
					if (func.equals("all")) {
						activity.finish();
					}
				}
			});
			agree.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (permision_dialog.isShowing()) {
						permision_dialog.dismiss();
					}

					// A checked box stores consent for good ("all" true, all_first true, "t"
					// false); an unchecked box grants this session only ("t" true, the key and
					// all_first false), so the prompt returns on the next launch.
					if (cbClearAlert.isChecked()) {
						prefs.edit().putBoolean(func, true).commit();
						prefs.edit().putBoolean("all_first", true).commit();
						prefs.edit().putBoolean("t", false).commit();
					} else {
						prefs.edit().putBoolean("t", true).commit();
						prefs.edit().putBoolean(func, false).commit();
						prefs.edit().putBoolean("all_first", false).commit();
					}
					// On agree the steps are the same in both variants: configure the host
					// activity, re-enable the screen and restart ads, load home data, then start
					// the network-state service.
					activity.init3Configuration();
					setMainViewEnable(true);
					new LoadingHomePageData3(activity).execute();
					runNetworkStateService();
				}
			});

		}
	}

	private void showPopWindow(final String func) {

		useNetwork = prefs.getBoolean("all", false);
		if (!useNetwork) {
			LayoutInflater inflater = LayoutInflater.from(activity);
			View view = inflater.inflate(R.layout.main32_permision_tips,
					root_main, false);
			// A non-focusable popup sized to its content; setFocusable(true) is applied only after
			// it is shown and wired.
			pop = new PopupWindow(view, LayoutParams.WRAP_CONTENT,
					LayoutParams.WRAP_CONTENT, false);
			TextView quit = (TextView) view.findViewById(R.id.quit);
			TextView agree = (TextView) view.findViewById(R.id.agree);
			final CheckBox cbClearAlert = (CheckBox) view
					.findViewById(R.id.cb_clear_alert);
			pop.setOutsideTouchable(false);
			pop.setFocusable(false);
			// Dims the whole window to 0.7 alpha while the popup shows; the agree handler restores
			// 1.0 through the same LayoutParams object.
			final LayoutParams lp = activity.getWindow().getAttributes();
			lp.alpha = 0.7f;
			activity.getWindow().setAttributes(lp);

			setMainViewEnable(false);

			pop.showAtLocation(root_main, Gravity.CENTER, 0, 0);
			quit.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (pop.isShowing()) {
						pop.dismiss();
					}
					prefs.edit().putBoolean(func, false).commit();
					if (func.equals("all")) {
						activity.finish();
					}
				}
			});
			agree.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Dismisses the popup and restores full window alpha before saving preferences
					// and starting the load.
					pop.dismiss();
					lp.alpha = 1.0f;
					activity.getWindow().setAttributes(lp);
					if (cbClearAlert.isChecked()) {
						prefs.edit().putBoolean(func, true).commit();
						prefs.edit().putBoolean("all_first", true).commit();
						prefs.edit().putBoolean("t", false).commit();
					} else {
						prefs.edit().putBoolean("t", true).commit();
						prefs.edit().putBoolean(func, false).commit();
						prefs.edit().putBoolean("all_first", false).commit();
					}
					activity.init3Configuration();
					setMainViewEnable(true);
					new LoadingHomePageData3(activity).execute();
					runNetworkStateService();
				}
			});

			pop.setFocusable(true);
		}
	}

	private void showNewGuideNotification(int number) {
		// Builds the use-instruct notification with the count in its text; for example 3 gives a
		// "有3个…" line. Any exception is only logged.
		try {
			Intent intent = new Intent(Intent.ACTION_MAIN);
			intent.setClass(activity, ActivityUseInstruct.class);
			useInstructNotification = new NotificationLFW();
			useInstructNotification.setNotificationLFW(activity, intent,
					R.drawable.msg_icon, R.drawable.icon_notify, "有新的使用指导！",
					"乐服务使用指导提示 ", "有" + number + "个新的使用指导，点击查看", null, 1,
					Intent.FLAG_ACTIVITY_NEW_TASK);
		} catch (Exception e) {
			Log.e("FragmentService32", e.getMessage());
		}
	}

	public void showUnreadPushNumber(int unreadNumber) {
		if (image_dot != null) {
			// The dot is shown for any positive count and hidden for zero or negative; nothing
			// happens until the host passes image_dot in.
			if (unreadNumber > 0) {
				image_dot.setVisibility(View.VISIBLE);
			} else {
				image_dot.setVisibility(View.GONE);
			}
		}
	}

	private void setMainViewEnable(final boolean isEnable) {
		// Needs faq_button, the three tabs, adManager and scroll to be set, so it must run after
		// showfs32PopWindow or showfs32PopWindow32 has stored the host views.
		faq_button.setEnabled(isEnable);
		tab1.setEnabled(isEnable);
		tab2.setEnabled(isEnable);
		tab3.setEnabled(isEnable);
		// block scrolling while disabled
		scroll.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View arg0, MotionEvent arg1) {
				// Returning true consumes every touch, which blocks scrolling while disabled; a
				// new listener is installed on each call and returns false when enabled.
				return !isEnable;
			}
		});
		viewPage.setEnabled(isEnable);
		gridView_first.setEnabled(isEnable);
		gridView.setEnabled(isEnable);
		useinstruct_img_ll.setEnabled(isEnable);
		wechat_img_ll.setEnabled(isEnable);
		fee_img_ll.setEnabled(isEnable);
		online_img_ll.setEnabled(isEnable);
		recycle_img.setEnabled(isEnable);
		// Re-enabling restarts the ad pager, which also follows onStop's stop on the agree path.
		if (isEnable) {
			adManager.show();
		}
	}

	public void showfs32PopWindow(ImageView faq_button, RadioButton tab1,
			RadioButton tab2, RadioButton tab3, ImageView image_dot) {

		// Stores the host activity's views first, because the consent prompt and setMainViewEnable
		// use them straight away.
		this.faq_button = faq_button;
		this.tab1 = tab1;
		this.tab2 = tab2;
		this.tab3 = tab3;
		this.image_dot = image_dot;
		
		// First call only. It marks "app_first_comein" false, then either shows the consent popup
		// (no lasting consent) or loads home data and starts the network service directly.
		if (!hasAlreadyFocus) {
			hasAlreadyFocus = true;
			prefs.edit().putBoolean("app_first_comein", false).commit();
			if (!prefs.getBoolean("all", false)) {
				showPopWindow("all");
			} else {
				prefs.edit().putBoolean("all_first", false).commit();
				new LoadingHomePageData3(activity).execute();
				runNetworkStateService();
			}
			adManager.scroll();
			// When the activity was launched with a true "stopDownload" extra, message 3 stops any
			// running download and the new-version download notification is cancelled.
			Bundle bundle = activity.getIntent().getExtras();
			if (bundle != null) {
				boolean isStopVersionDownload = bundle
						.getBoolean("stopDownload");
				if (isStopVersionDownload) {
					sendMsg(3);
					((NotificationManager) activity
							.getSystemService(Context.NOTIFICATION_SERVICE))
							.cancel(Constants.NOTIFICATION_ID_NEW_VERSION_DOWNLOAD);
				}

			}
		}
	}


	public void showfs32PopWindow32(ImageView faq_button, RadioButton tab1,
			RadioButton tab2, RadioButton tab3, ImageView image_dot) {

		// Same flow as showfs32PopWindow, but the consent prompt is the AlertDialog from
		// showPopWindow32 instead of a PopupWindow.
		this.faq_button = faq_button;
		this.tab1 = tab1;
		this.tab2 = tab2;
		this.tab3 = tab3;
		this.image_dot = image_dot;

		if (!hasAlreadyFocus) {
			hasAlreadyFocus = true;
			prefs.edit().putBoolean("app_first_comein", false).commit();

			if (!prefs.getBoolean("all", false)) {
				showPopWindow32("all");
			} else {
				prefs.edit().putBoolean("all_first", false).commit();
				new LoadingHomePageData3(activity).execute();
				runNetworkStateService();
			}

			adManager.scroll();
			Bundle bundle = activity.getIntent().getExtras();
			if (bundle != null) {
				boolean isStopVersionDownload = bundle
						.getBoolean("stopDownload");
				if (isStopVersionDownload) {
					sendMsg(3);
					((NotificationManager) activity
							.getSystemService(Context.NOTIFICATION_SERVICE))
							.cancel(Constants.NOTIFICATION_ID_NEW_VERSION_DOWNLOAD);
				}

			}
		}
	}

	public int getPushNumber() {
		return pushNumber;
	}

	private void textSizeAdjust() {
		// Posted so the line count is read after leMei_text has been laid out, since getLineCount
		// reports 0 before layout.
		leMei_text.post(new Runnable() {

			@Override
			public void run() {
				Log.i("leMei_text.getLineCount()", ""
						+ leMei_text.getLineCount());
				// Text that wraps to two or more lines is set to 18 sp.
				if (leMei_text.getLineCount() >= 2) {
					leMei_text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
				}

			}
		});

	}

	private void checkUpdate() {
		// The version check starts only when the no-network dialog helper returns true.
		if (Util.showDialogForTowButton(
				activity,
				activity.getString(R.string.dialog_no_network_title),
				activity.getString(R.string.dialog_no_network_content),
				activity.getString(R.string.dialog_no_network_agree),
				activity.getString(R.string.dialog_no_network_quit))) {
			new LoadingApkVersion(activity).execute();
		}
	}

	private class LoadingApkVersion extends AsyncTask<String, Void, String> {
		/**
		 * Runs the version request in the background; the constructor runs on the calling thread
		 * and shows the progress dialog before execute.
		 */
		private ProgressDialog dialog;
		private IDataProvider provider;
		private Context context;
		private boolean isCancel;

		public LoadingApkVersion(Context context) {
			super();
			provider = DataFactory.getInstance().getDataProvider();
			this.context = context;
			isCancel = false;
			// Cancelling the dialog only sets isCancel; the request keeps running, and its result
			// is ignored in onPostExecute.
			showProgressDialog(null, "正在检查版本，请稍候！");
			getProgressDialog().setCancelable(true);
			getProgressDialog().setCanceledOnTouchOutside(false);
			getProgressDialog().setOnCancelListener(new OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					isCancel = true;
				}
			});
		}

		@Override
		protected String doInBackground(String... params) {
			// The result is null on success, "abort" on AbortRequestException, and the exception
			// message on any other failure; only null leads to the update alert.
			String s = "abort";
			try {
				apkVersion = provider.getApkVersion(activity);
				s = null;
			} catch (AbortRequestException e) {
				// aborted request: result stays "abort"
			} catch (Exception e) {
				Util.SendTrack(context, "apk_update", e.getMessage());
				s = e.getMessage();
			}
			return s;
		}

		@Override
		protected void onPostExecute(String err) {
			// The progress dialog is dismissed on every outcome; the alert also needs that the
			// user did not cancel it.
			getProgressDialog().dismiss();
			if ((err == null) && !isCancel) {
				ShowApkUpdateAlert();
			}
		}
	}

	private class LoadingHomePageData3 extends AsyncTask<String, Void, String> {
		private IDataProvider provider;
		private Context context;

		public LoadingHomePageData3(Context context) {
			super();
			provider = DataFactory.getInstance().getDataProvider();
			this.context = context;
		}

		@Override
		protected String doInBackground(String... params) {
			// A null result means success; any exception's message becomes the error string
			// checked in onPostExecute.
			String s = null;
			try {
				// Push registration runs on this background thread before the home-data request.
				registerPushService();
				String guidReadID = String.valueOf(prefs.getInt("guidID", 0));
				String pushReadID = prefs.getString("my_message_read_id", "0");
				// Sends the read push id and the guide id joined by one space; for example "12"
				// and 3 give "12 3".
				pushReadID += " " + guidReadID;
				
				newHomePageData = provider.getHomePageDataV3(activity,
						pushReadID);
			} catch (Exception e) {
				s = e.getMessage();
			}
			return s;

		}

		@Override
		protected void onPostExecute(String err) {
			// Merges only when the fetch succeeded, the activity is not finishing and homePageData
			// exists.
			if ((err == null) && !activity.isFinishing() && (homePageData != null)) {

				// Version, ads and LeMei are copied only when non-null, so missing parts keep
				// earlier values; push and guide counts are always copied.
				if (newHomePageData != null) {
					if (newHomePageData.getLastestApkVersion() != null) {
						homePageData.setLastestApkVersion(newHomePageData
								.getLastestApkVersion());
						apkVersion = homePageData.getLastestApkVersion();
					}

					if (newHomePageData.getAdList() != null) {
						homePageData.setAdList(newHomePageData.getAdList());
					}

					if (newHomePageData.getLeMei() != null) {
						homePageData.setLeMei(newHomePageData.getLeMei());
					}

					// set up push info
					homePageData.setNewPushNumber(newHomePageData
							.getNewPushNumber());

					// set up user guide info
					homePageData.setNewGuideNumber(newHomePageData
							.getNewGuideNumber());
				}
				// Runs even when newHomePageData was null, rewriting stored ads from whatever
				// homePageData holds.
				updateDatabase();
				pushNumber = homePageData.getNewPushNumber();
				showUnreadPushNumber(pushNumber);


				// A positive new-guide count posts the use-instruct notification with that number.
				if (homePageData.getNewGuideNumber() > 0) { // 新的使用指导
					showNewGuideNotification(homePageData.getNewGuideNumber());
				}

				// Hands the merged ad list to the pager, replacing the stored or built-in list set
				// up in initData.
				adManager.setAdList(homePageData.getAdList());


				LocationUtil locationUtil = new LocationUtil(activity);
				locationUtil.locateCurrentCity();
			}
			// Called on every outcome, success or failure, after the merge block.
			Util.updateBackgroud(activity, false);
		}
	}

}
