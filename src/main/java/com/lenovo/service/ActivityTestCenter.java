/*
 * Shows the test center screen: two grids of menu items for hardware tests and software functions,
 * plus buttons for one-key testing, test reports and bottom-menu navigation. Each grid item is
 * identified by a drawable id, and the single menuClick listener switches on that id to start a
 * tester, open another activity or begin a system update. For the update item, the listener tries
 * one or more system update activities by intent action; if none can be started, it falls back to
 * LoadingFirmwareVersionTask. That task compares the local firmware version with the provider's
 * version and shows the result in a dialog.
 */
package com.lenovo.service;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lenovo.service.adapter.TestCenterMenuAdapter;
import com.lenovo.service.data.DataFactory;
import com.lenovo.service.data.IDataProvider;
import com.lenovo.service.data.Util;
import com.lenovo.service.exception.SocketNotConnectException;
import com.lenovo.service.model.ModelFirmwareVersion;
import com.lenovo.service.model.ModelTestMenu;
import com.lenovo.service.test.HardwareTester;
import com.lenovo.service.test.MicTester;
import com.lenovo.service.test.ReceiverTester;
import com.lenovo.service.test.SpeakerTester;
import com.lenovo.service.test.VibratorTester;

import java.util.ArrayList;
import java.util.List;

/**
 * Test center hub screen; the grids are filled in onCreate.
 */
public class ActivityTestCenter extends BaseActivity {

	private GridView gvHardware;

	private GridView gvSoftware;

	// for android 5 down
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// Below API level 5 the platform does not call onBackPressed, so the back key is routed to
		// it here.
		if (event.getRepeatCount() == 0 && Build.VERSION.SDK_INT < 5) {
			switch (keyCode) {
				case KeyEvent.KEYCODE_BACK :
					onBackPressed();
					return false;
				default :
					break;
			}
		}

		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onBackPressed() {
		this.finish();
	}

	/**
	 * 底部菜单按钮处理
	 */
	private OnClickListener menu_Listener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
				// Home and service both finish this screen before starting the target activity, so
				// it does not stay on the back stack.
				case R.id.menu_home : {
					finish();
					Intent intent = new Intent();
					intent.setClass(ActivityTestCenter.this, Main.class);
					startActivity(intent);
				}
					break;

				case R.id.menu_service : {
					finish();
					Intent intent = new Intent();
					intent.setClass(ActivityTestCenter.this,
							ActivityServiceCenter.class);
					startActivity(intent);
				}
					break;
			}
		}
	};

	/**
	 * 检测中心菜单点击事件处理
	 */
	private AdapterView.OnItemClickListener menuClick = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View v, int position,
				long id) {
			// Parses the cell's tag string as an integer and compares it with the drawable ids
			// passed to ModelTestMenu in onCreate; a tag that is not numeric throws
			// NumberFormatException.
			switch (Integer.parseInt(v.getTag().toString())) {
				case R.drawable.menu_firmware_pressed :
					// One specific model uses a single update action. startActivity throws when no
					// activity handles that action, and the catch then falls back to querying the
					// firmware version.
					if (Util.GET_PHONE_MODEL().equals("Lenovo A1600-d")) {
						try {
							Intent intent = new Intent(
									"com.aliyun.fota");
							startActivity(intent);
							Util.SendTrack(ActivityTestCenter.this, "OTA",
									Util.GET_PHONE_MODEL());
						} catch (Exception e) {
							new LoadingFirmwareVersionTask(
									ActivityTestCenter.this)
									.execute(new String[]{});
						}
					} else {
						// Other models try two update actions in turn; only when both fail does
						// the server version check run.
						try {
							Intent intent = new Intent(
									"com.lenovo.intent.LenovoOtaClient");
							startActivity(intent);
							Util.SendTrack(ActivityTestCenter.this, "OTA",
									Util.GET_PHONE_MODEL());
						} catch (Exception e) {
							try {
								Intent intent = new Intent(
										"com.mediatek.intent.GoogleOtaClient");
								startActivity(intent);
								Util.SendTrack(ActivityTestCenter.this, "OTA",
										Util.GET_PHONE_MODEL());
							} catch (Exception ex) {
								new LoadingFirmwareVersionTask(
										ActivityTestCenter.this)
										.execute(new String[]{});
							}
						}
					}
					break;

				// Each hardware case builds a fresh tester with this activity and 0, then starts
				// it at once.
				case R.drawable.menu_software_pressed :
					Intent intent = new Intent(ActivityTestCenter.this,
							ActivitySoftware.class);
					startActivity(intent);
					break;

				case R.drawable.menu_test_speaker_pressed : {
					HardwareTester hwt = new SpeakerTester(
							ActivityTestCenter.this, 0);
					hwt.start();
				}
					break;

				case R.drawable.menu_test_receiver_pressed : {
					HardwareTester hwt = new ReceiverTester(
							ActivityTestCenter.this, 0);
					hwt.start();
				}
					break;

				case R.drawable.menu_test_vibrator_pressed : {
					HardwareTester hwt = new VibratorTester(
							ActivityTestCenter.this, 0);
					hwt.start();
				}
					break;

				case R.drawable.menu_test_mic_pressed : {
					HardwareTester hwt = new MicTester(ActivityTestCenter.this, 0);
					hwt.start();
				}
					break;

				case R.drawable.menu_test_more_pressed : {
					Intent intent2 = new Intent(ActivityTestCenter.this,
							ActivityHardware.class);
					startActivity(intent2);
				}
					break;
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.test_center);

		gvHardware = (GridView) findViewById(R.id.gv_recommend_hardware_test);
		gvSoftware = (GridView) findViewById(R.id.gv_software_test_menu);

		List<ModelTestMenu> mtmhardwarelist = new ArrayList<ModelTestMenu>();
		mtmhardwarelist.add(new ModelTestMenu("喇叭",
				R.drawable.menu_test_speaker_pressed));
		// The hardware grid always has four items; the second is the receiver test when the device
		// has a receiver, otherwise the vibrator test.
		if (Util.hasReceiver(this)) {
			mtmhardwarelist.add(new ModelTestMenu("听筒",
					R.drawable.menu_test_receiver_pressed));
		} else {
			mtmhardwarelist.add(new ModelTestMenu("振动器",
					R.drawable.menu_test_vibrator_pressed));
		}
		mtmhardwarelist.add(new ModelTestMenu("话筒",
				R.drawable.menu_test_mic_pressed));
		mtmhardwarelist.add(new ModelTestMenu("更多",
				R.drawable.menu_test_more_pressed));
		gvHardware.setAdapter(new TestCenterMenuAdapter(this, mtmhardwarelist));

		List<ModelTestMenu> mtmsoftwarelist = new ArrayList<ModelTestMenu>();
		mtmsoftwarelist.add(new ModelTestMenu("性能检测",
				R.drawable.menu_software_pressed));
		mtmsoftwarelist.add(new ModelTestMenu("系统升级",
				R.drawable.menu_firmware_pressed));
		gvSoftware.setAdapter(new TestCenterMenuAdapter(this, mtmsoftwarelist));

		// Transparent selectors hide the grids' default highlight on tap.
		gvHardware.setSelector(new ColorDrawable(Color.TRANSPARENT));
		gvSoftware.setSelector(new ColorDrawable(Color.TRANSPARENT));

		gvHardware.setOnItemClickListener(menuClick);
		gvSoftware.setOnItemClickListener(menuClick);

		ImageButton btnBack = (ImageButton) findViewById(R.id.btn_back_test_center);
		btnBack.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		Button btnOneKeyTest = (Button) findViewById(R.id.btn_one_key_test);
		btnOneKeyTest.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(ActivityTestCenter.this,
						ActivityHardwareTestOneKey.class);
				startActivity(intent);
			}
		});

		ImageButton btnTestReport = (ImageButton) findViewById(R.id.btn_test_report);
		btnTestReport.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(ActivityTestCenter.this,
						ActivityTestReportList.class);
				startActivity(intent);
			}
		});

		LinearLayout menuHome = (LinearLayout) findViewById(R.id.menu_home);
		LinearLayout menuService = (LinearLayout) findViewById(R.id.menu_service);

		menuService.setOnClickListener(menu_Listener);
		menuHome.setOnClickListener(menu_Listener);

		setClearParameter(R.id.root_hardware_test, null, gvHardware);

	}

	/**
	 * 查询固件版本
	 * 
	 */
	private class LoadingFirmwareVersionTask
			extends AsyncTask<String, Void, String> {
		/**
		 * Written by doInBackground and read by onPostExecute; it stays null if the request threw.
		 */
		private ModelFirmwareVersion fv;
		private IDataProvider provider;

		private Context context;

		public LoadingFirmwareVersionTask(Context context) {
			provider = DataFactory.getInstance().getDataProvider();
			this.context = context;

			showProgressDialog(
					null,
					getResources().getString(
							R.string.firmware_version_loading_msg));
			// Cancelling the dialog aborts the provider request; unlike the station task, no flag
			// is set, so only the "abort request" message suppresses the toast.
			getProgressDialog().setOnCancelListener(
					new DialogInterface.OnCancelListener() {
						@Override
						public void onCancel(DialogInterface arg0) {
							provider.abortRequest();
						}
					});
		}

		@Override
		protected String doInBackground(String... params) {
			String err = "网络连接失败，请确认网络连接正常后重试！";
			try {
				String firmwareVersion = Util.GET_FIRMWARE_VERSION();
				// If the local firmware string, upper-cased, contains either marker, the server is
				// not queried and a sentinel string is returned.
				if (firmwareVersion.toUpperCase().contains("CHITA")
						|| firmwareVersion.toUpperCase().contains(
								"INNOVATION")) {
					err = "chita";
				} else {
					fv = provider.getFirmwareVersion(ActivityTestCenter.this);
					// The tracking event is sent only after the version lookup returns without
					// throwing.
					Util.SendTrack(this.context, "firmware",
							Util.GET_PHONE_MODEL());
					err = null;
				}
			} catch (SocketNotConnectException e) {
			} catch (Exception e) {
				if (e.getMessage() != null) {
					err = e.getMessage();
				}
			}
			return err;
		}

		@Override
		protected void onPostExecute(String err) {
			dismissProgressDialog();
			if (err != null) {
				// The sentinel produces an informational dialog instead of an error toast.
				if (err.equals("chita")) {
					Util
							.showAlertDialog(
									context,
									"检查固件版本",
									"您使用的是联想乐OS创新CHITA版本固件,有关此固件的相关信息"
											+ "请关注乐论坛!");
				} else if (!err.equals("abort request")) {
					Toast.makeText(context, err, Toast.LENGTH_LONG).show();
				}
			} else {

				LinearLayout layout = (LinearLayout) getLayoutInflater()
						.inflate(R.layout.firmware_version, null);

				String title = "";
				// A newer version is assumed whenever the server version differs from the local
				// one in any way, not only when it is greater.
				if (fv != null && !Util.GET_FIRMWARE_VERSION().equals(fv.getVersion())) {
					// 有新版本
					WebView webView = new WebView(context);
					// 设置背景为白色
					webView.setBackgroundColor(Color.WHITE);
					// 设置缩放
					webView.getSettings().setBuiltInZoomControls(false);
					// 设置支持JS加载
					webView.getSettings().setJavaScriptEnabled(true);
					webView.setLayoutParams(new ViewGroup.LayoutParams(
							ViewGroup.LayoutParams.FILL_PARENT,
							ViewGroup.LayoutParams.WRAP_CONTENT));
					layout.addView(webView);
					// Version and date are HTML-encoded before they are inserted into the markup.
					String info = "<font color='white'>"
							+ getString(R.string.firmware_version_update_msg)
							+ "<br><br>固件版本："
							+ TextUtils.htmlEncode(fv.getVersion())
							+ "</font><br><br>";

					if (!fv.getReleaseDate().equals("")) {
						info += "发布日期："
								+ TextUtils.htmlEncode(fv.getReleaseDate().split(" ")[0])
								+ "<br><br>";
					}

					if (!fv.getDescription().trim().equals("")) {
						// When a description is present, the whole info block is wrapped again in
						// a white font tag with the description appended.
						info = "<font color='white'>" + info + "固件说明:"
								+ fv.getDescription() + "<br></font>";
					}

					// Loads the HTML string directly with a placeholder base URL instead of
					// fetching a page.
					webView.loadDataWithBaseURL("fake://", info, "text/html",
							"utf-8", "about:blank");
					// 设置背景为透明
					webView.setBackgroundColor(Color.TRANSPARENT);
					title = getString(R.string.firmware_version_new_title);
				} else {
					// 没有新版本
					TextView tv_info = new TextView(context);
					tv_info
							.setText(getString(R.string.firmware_version_nonew_title));
					tv_info.setTextColor(Color.WHITE);
					layout.addView(tv_info);

					title = getString(R.string.firmware_version_nonew_msg);
				}

				// The empty handler leaves the default behavior, so the button simply dismisses
				// the dialog.
				new AlertDialog.Builder(ActivityTestCenter.this).setTitle(title)
						.setView(layout).setPositiveButton("确定",
								new DialogInterface.OnClickListener() {
									public void onClick(
											DialogInterface dialog,
											int whichButton) {

									}
								}).show();
			}
		}
	}

}
