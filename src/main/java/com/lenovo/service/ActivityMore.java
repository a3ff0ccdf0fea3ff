/*
 * Hosts a menu screen whose buttons open the settings and about screens, dial a hotline, open
 * network-backed lists and run a self-update. The network features pass through showAlertDialog,
 * which asks before using non-Wi-Fi data unless a stored preference already allows it. The update
 * path runs LoadingApkVersion, which fetches a ModelApkVersion into the shared apkVersion field,
 * and ShowApkUpdateAlert then compares that version code with the installed one. downFile streams
 * the package on a worker thread and posts progress messages to handler, and installUpdateApk
 * checks the package signature before it launches the system installer. The fields fileSize and
 * downLoadFileSize are written by the download thread and read by handler.
 */
package com.lenovo.service;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lenovo.service.data.DataFactory;
import com.lenovo.service.data.IDataProvider;
import com.lenovo.service.data.Util;
import com.lenovo.service.model.ModelApkVersion;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class ActivityMore extends Activity {

	private ImageButton btnBack;

	/**
	 * Preference keys that match the func names passed to showAlertDialog; a stored true under a
	 * key skips the mobile-data prompt for that feature.
	 */
	public final static String USE_NETWORK_ACC = "acc";
	public final static String USE_NETWORK_UPDATE = "update";

	private ImageButton menuSp, menuAcc, menuUpdate, menuHotline, menuAbout, menuSetting;

	private SharedPreferences prefs;

	private ProgressDialog progressBar;

	/**
	 * Null until a version fetch assigns it on the LoadingApkVersion background thread; it is read
	 * afterwards on the UI thread by ShowApkUpdateAlert and installUpdateApk.
	 */
	private ModelApkVersion apkVersion;

	/**
	 * Total bytes reported by the server, with the content length cast to int and -1 when it is
	 * unknown. It is written by the download thread and read by handler to set the bar's maximum.
	 */
	private int fileSize;
	private int downLoadFileSize;

	/**
	 * Spinner shown while a version check runs; the LoadingApkVersion constructor creates it, so
	 * each task must be built on the UI thread.
	 */
	private ProgressDialog progressDialog;

	/**
	 * Routes each menu button by view id. The sp and acc entries need a passing network check
	 * before showAlertDialog, while update handles Wi-Fi itself in checkUpdate.
	 */
	View.OnClickListener menuListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.menu_setting:
				Intent intentSetting = new Intent();
				intentSetting.setClass(ActivityMore.this, ActivityQuickSetting.class);
				startActivity(intentSetting);
				break;
			case R.id.menu_hotline:
				callHotline();
				break;
			case R.id.menu_sp:
				if (Util.CheckNetwork(ActivityMore.this)) {
					showAlertDialog("sp");
				}
				break;
			case R.id.menu_acc:
				if (Util.CheckNetwork(ActivityMore.this)) {
					showAlertDialog("acc");
				}

				break;
			case R.id.menu_update:
				checkUpdate();
				break;
			case R.id.menu_about:
				Intent intentAbout = new Intent();
				intentAbout.setClass(ActivityMore.this, ActivityAbout.class);
				startActivity(intentAbout);
				break;
			default:
				break;
			}

		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Must come before setContentView, because requesting a window feature after content is
		// added throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.more);
		btnBack = (ImageButton) findViewById(R.id.more_btn_back);
		btnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		prefs = PreferenceManager.getDefaultSharedPreferences(this);
		menuAcc = (ImageButton) findViewById(R.id.menu_acc);
		menuSp = (ImageButton) findViewById(R.id.menu_sp);
		menuHotline = (ImageButton) findViewById(R.id.menu_hotline);
		menuUpdate = (ImageButton) findViewById(R.id.menu_update);
		menuAbout = (ImageButton) findViewById(R.id.menu_about);
		menuSetting = (ImageButton) findViewById(R.id.menu_setting);

		menuAcc.setOnClickListener(menuListener);
		menuSp.setOnClickListener(menuListener);
		menuHotline.setOnClickListener(menuListener);
		menuUpdate.setOnClickListener(menuListener);
		menuAbout.setOnClickListener(menuListener);
		menuSetting.setOnClickListener(menuListener);
	}

	/**
	 * Scales icon to the platform app-icon size and draws countNumber over it in bold red 20px
	 * text near the top right. For example, with a 48px icon size the text starts at x=30 on
	 * baseline y=25.
	 */
	private Bitmap generatorAnnounceCountIcon(Bitmap icon, int countNumber) {

		int iconSize = (int) this.getResources().getDimension(android.R.dimen.app_icon_size);

		Bitmap contactIcon = Bitmap.createBitmap(iconSize, iconSize, Bitmap.Config.ARGB_8888);

		Canvas canvas = new Canvas(contactIcon);

		Paint iconPaint = new Paint();

		iconPaint.setDither(true);

		iconPaint.setFilterBitmap(true);

		Rect src = new Rect(0, 0, icon.getWidth(), icon.getHeight());

		Rect dst = new Rect(0, 0, iconSize, iconSize);

		canvas.drawBitmap(icon, src, dst, iconPaint);

		Paint countPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DEV_KERN_TEXT_FLAG);

		countPaint.setColor(Color.RED);
		countPaint.setTextSize(20f);
		countPaint.setTypeface(Typeface.DEFAULT_BOLD);

		canvas.drawText(String.valueOf(countNumber), iconSize - 18, 25, countPaint);
		return contactIcon;
	}

	/**
	 * Logs a tracking event with the phone model, then opens the dialer with the hotline number
	 * filled in; ACTION_DIAL does not place the call itself.
	 */
	private void callHotline() {
		Util.SendTrack(getApplicationContext(), "hotline", Util.GET_PHONE_MODEL());
		Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + Util.getHotline()));
		startActivity(intent);
	}

	/**
	 * Opens the screen for func (sp, station or acc), or for update starts a version check
	 * instead. Non-Wi-Fi use counts as allowed when any of the keys all, t or func is true;
	 * otherwise, off Wi-Fi, a dialog asks first. Example: func acc, empty prefs, mobile data: the
	 * dialog shows, and confirming with the box ticked stores acc=true, so later taps skip the
	 * dialog.
	 */
	private void showAlertDialog(final String func) {
		final Intent intent = new Intent();
		boolean useNetwork = prefs.getBoolean("all", false) || prefs.getBoolean(func, false)
				|| prefs.getBoolean("t", false);

		// For update no branch matches and intent has no target, which is harmless because the
		// update path returns before startActivity.
		if (func.equals("sp"))
			intent.setClass(ActivityMore.this, ActivityServicePolicyDetail.class);
		else if (func.equals("station"))
			intent.setClass(ActivityMore.this, ActivityStation.class);
		else if (func.equals("acc"))
			intent.setClass(ActivityMore.this, ActivityAccList.class);

		if (!useNetwork && !Util.isWifiConnected(ActivityMore.this)) {

			final LinearLayout alertLayout = (LinearLayout) getLayoutInflater().inflate(R.layout.network_alert_dialog,
					null);
			TextView tv_alert = (TextView) alertLayout.findViewById(R.id.net_alert_content);

			String phoneModel = Util.GET_PHONE_MODEL();

			// Two specific model strings get a different warning text; the comparison ignores case
			// and surrounding spaces.
			if (phoneModel.toUpperCase().trim().equals("LENOVO A68E")
					|| phoneModel.toUpperCase().trim().equals("LENOVO A390E")) {
				tv_alert.setText(getString(R.string.network_all_alert_e));
			} else {
				tv_alert.setText(getString(R.string.network_all_alert_other));
			}

			new AlertDialog.Builder(ActivityMore.this).setTitle(getString(R.string.network_alert_title))
					.setView(alertLayout).setPositiveButton("确定", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Ticking the box records consent for this func only; if it is left
							// unticked nothing is stored, so the prompt returns next time.
							CheckBox cbClearAlert = (CheckBox) alertLayout.findViewById(R.id.cb_clear_alert);
							if (cbClearAlert.isChecked()) {
								prefs.edit().putBoolean(func, true).commit();
							}
							if (func.equals("update")) {// 如果检查版本更新
								new LoadingApkVersion(ActivityMore.this).execute();
								return;
							}
							startActivity(intent);
						}
					}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Cancel writes false for func, so the prompt keeps appearing for this
							// feature.
							prefs.edit().putBoolean(func, false).commit();
						}
					}).show();
		} else {
			if (func.equals("update")) {// 如果检查版本更新
				new LoadingApkVersion(ActivityMore.this).execute();
				return;
			}
			startActivity(intent);
		}
	}

	/**
	 * On Wi-Fi the version check starts at once, and any other connection goes through the consent
	 * prompt under the update key. When Util.CheckNetwork returns false, nothing further happens
	 * here.
	 */
	private void checkUpdate() {
		if (Util.CheckNetwork(this)) {
			if (Util.isWifiConnected(ActivityMore.this)) {
				new LoadingApkVersion(ActivityMore.this).execute();
			} else {
				showAlertDialog(USE_NETWORK_UPDATE);
			}
		}
	}

	/**
	 * Runs on the UI thread from onPostExecute. It offers an update only when the fetched version
	 * code is above the installed one; otherwise, including when apkVersion is null, it reports
	 * that the app is current. Example: installed 5 and server 6 shows the prompt, while server 5
	 * shows the up-to-date message.
	 */
	private void ShowApkUpdateAlert() {
		if (apkVersion != null && Util.getVersionCode(this) < apkVersion.getVersionCode()) {
			if (Util.getVersionCode(this) < apkVersion.getVersionCode()) {
				new AlertDialog.Builder(this).setTitle("检测到新的乐服务版本").setMessage(apkVersion.getMsg())
						.setPositiveButton("更新", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// The version pref is written only after a package passed the
								// signature check in installUpdateApk, so a match means that
								// version was already downloaded and the existing file is reused
								// without downloading again.
								if (prefs.getInt("version", 0) == apkVersion.getVersionCode()) {
									installUpdateApk();
								} else {
									// progressBar is created here and shown by downFile, which
									// expects it to be non-null.
									progressBar = new ProgressDialog(ActivityMore.this);
									progressBar.setTitle("正在下载");
									progressBar.setMessage("请稍候...");
									progressBar.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
									downFile(apkVersion.getLink());
								}
							}
						}).setNegativeButton("暂不更新", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
							}
						}).show();
			}

		} else {
			Util.showAlertDialog(this, "更新乐服务", "您使用的是最新的乐服务版本！");
		}
	}

	/**
	 * Codes used: 0 marks the download start, 1 a progress step and 2 the end; handler also
	 * handles -1 with error text in the message bundle.
	 */
	private void sendMsg(int flag) {
		Message msg = new Message();
		msg.what = flag;
		handler.sendMessage(msg);
	}

	/**
	 * Shows progressBar on the UI thread, then downloads url on a new thread. The body goes to
	 * LeService.apk on external storage when Util.getSDcardPath() is non-null and to the app's
	 * private files otherwise; installUpdateApk picks the same location by the same test. Progress
	 * is reported through sendMsg because the worker thread must not touch views.
	 */
	void downFile(final String url) {
		progressBar.show();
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
					fileSize = (int) entity.getContentLength();
					is = entity.getContent();
					if (is != null) {

						if (Util.getSDcardPath() != null) {
							File file = new File(android.os.Environment.getExternalStorageDirectory(),
									"LeService.apk");
							fileOutputStream = new FileOutputStream(file);
						} else {
							fileOutputStream = openFileOutput("LeService.apk", MODE_WORLD_READABLE);
						}

						byte[] buf = new byte[1024];
						int ch = -1;
						int count = 0;
						downLoadFileSize = 0;
						// Sent after downLoadFileSize is reset, so handler sets the bar's maximum
						// from fileSize before any progress step.
						sendMsg(0);
						// Reads up to 1024 bytes per pass and posts a progress message each time,
						// so a 1 MiB body sends at least 1024 messages.
						while ((ch = is.read(buf)) != -1) {
							fileOutputStream.write(buf, 0, ch);
							count += ch;

							downLoadFileSize = downLoadFileSize + ch;
							sendMsg(1);

						}
						sendMsg(2);
					}
					// Closed before installUpdateApk so the whole file is on disk when it is
					// checked; the second close in finally has no effect on an already closed
					// FileOutputStream.
					if (fileOutputStream != null) {
						fileOutputStream.flush();
						fileOutputStream.close();
					}
					// installUpdateApk posts its work to the UI thread, so calling it from this
					// worker is fine.
					installUpdateApk();
				} catch (ClientProtocolException e) {
					e.printStackTrace();
					showDownloadError();
				} catch (IOException e) {
					e.printStackTrace();
					showDownloadError();
				} finally {
					if (fileOutputStream != null) {
						try {
							fileOutputStream.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
					if (is != null) {
						try {
							is.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}

			}
		}.start();
	}

	/**
	 * Posted to the UI thread because the caller is the download thread; it closes the bar and
	 * shows a failure toast.
	 */
	private void showDownloadError() {
		handler.post(new Runnable() {
			public void run() {
				if (progressBar != null) {
					progressBar.cancel();
				}
				Toast.makeText(ActivityMore.this, "下载失败，请稍后重试", Toast.LENGTH_LONG).show();
			}
		});
	}

	/**
	 * Created on the UI thread, so messages from sendMsg run there. The shared size fields are
	 * read when a message is handled, not when it is sent, so the bar can jump past values.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			if (!Thread.currentThread().isInterrupted()) {
				switch (msg.what) {
				case 1:
					progressBar.setProgress(downLoadFileSize);
					break;
				case 0:
					progressBar.setMax(fileSize);
					progressBar.setProgress(downLoadFileSize);
					break;
				case -1:
					String error = msg.getData().getString("error");
					Toast.makeText(ActivityMore.this, error, Toast.LENGTH_LONG).show();
					break;
				}
			}
			super.handleMessage(msg);
		}
	};

	/**
	 * Posted to the UI thread. Resolves the path downFile wrote and stops unless
	 * hasMatchingSignature accepts the file. It then records the version code so a later update
	 * tap reuses the file, widens file permissions with chmod so the installer can read it, and
	 * starts ACTION_VIEW with the package MIME type. apkVersion must already be set.
	 */
	private void installUpdateApk() {
		handler.post(new Runnable() {
			public void run() {
				if (progressBar != null) {
					progressBar.cancel();
				}

				File apkFile = Util.getSDcardPath() != null
						? new File(Util.getSDcardPath().getAbsolutePath() + "/LeService.apk")
						: new File("/data/data/com.lenovo.service/files/LeService.apk");
				if (!hasMatchingSignature(apkFile)) {
					Toast.makeText(ActivityMore.this, "更新文件无效，请重新下载", Toast.LENGTH_LONG).show();
					return;
				}

				prefs.edit().putInt("version", apkVersion.getVersionCode()).commit();
				Intent intent = new Intent();
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.setAction(Intent.ACTION_VIEW);
				if (Util.getSDcardPath() != null) {
					String[] args1 = { "chmod", "604", Util.getSDcardPath().getAbsolutePath() + "/LeService.apk" };
					Util.exec(args1);
					intent.setDataAndType(
							Uri.fromFile(new File(Util.getSDcardPath().getAbsolutePath() + "/LeService.apk")),
							"application/vnd.android.package-archive");
				} else {
					// Private-storage case: others need execute permission on the files directory
					// before the installer can reach the file inside it.
					String[] args1 = { "chmod", "705", "/data/data/com.lenovo.service/files/" };
					Util.exec(args1);
					String[] args2 = { "chmod", "604", "/data/data/com.lenovo.service/files/LeService.apk" };
					Util.exec(args2);
					intent.setDataAndType(
							Uri.fromFile(new File("/data/data/com.lenovo.service/files/LeService.apk")),
							"application/vnd.android.package-archive");
				}

				startActivity(intent);
			}
		});

	}

	/**
	 * Accepts the archive only if it parses, carries at least one signature, declares this app's
	 * package name and has a signature array equal, in order, to the installed app's. Any failure,
	 * including the installed package not being found, returns false.
	 */
	private boolean hasMatchingSignature(File apk) {
		PackageManager pm = getPackageManager();
		PackageInfo archive = pm.getPackageArchiveInfo(apk.getAbsolutePath(), PackageManager.GET_SIGNATURES);
		if (archive == null || archive.signatures == null || archive.signatures.length == 0
				|| !getPackageName().equals(archive.packageName)) {
			return false;
		}
		try {
			PackageInfo installed = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
			return Arrays.equals(installed.signatures, archive.signatures);
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	/**
	 * Fetches the server version into apkVersion in the background. Cancelling the spinner asks
	 * the provider to abort its request.
	 */
	private class LoadingApkVersion extends AsyncTask<String, Void, String> {

		private Context context;

		private IDataProvider provider = DataFactory.getInstance().getDataProvider();

		public LoadingApkVersion(Context context) {
			this.context = context;

			progressDialog = ProgressDialog.show(ActivityMore.this, null, "正在检查版本，请稍候！", true);
			progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				public void onCancel(DialogInterface dialog) {
					provider.abortRequest();
				}
			});
		}

		@Override
		protected String doInBackground(String... params) {
			String error = null;
			try {
				// Any exception is tracked and returned as text, so a null return means success.
				apkVersion = provider.getApkVersion(ActivityMore.this);
			} catch (Exception e) {
				Util.SendTrack(context, "apk_update", e.getMessage());
				error = e.getMessage() != null ? e.getMessage() : e.toString();
			}
			return error;
		}

		protected void onPostExecute(String err) {
			// If the activity is finishing, it returns without touching dialogs or showing
			// results.
			if (!isFinishing()) {
				progressDialog.dismiss();
			} else {
				return;
			}
			if (err != null) {
				Toast.makeText(ActivityMore.this, "检查更新失败，请稍后重试", Toast.LENGTH_LONG).show();
				return;
			}
			ShowApkUpdateAlert();
		}
	}

}
