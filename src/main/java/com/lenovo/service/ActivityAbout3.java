package com.lenovo.service;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.lenovo.service.adapter.GuideAdapter;
import com.lenovo.service.app.LeServiceApplication;
import com.lenovo.service.data.Constants;
import com.lenovo.service.data.DataFactory;
import com.lenovo.service.data.IDataProvider;
import com.lenovo.service.data.Util;
import com.lenovo.service.exception.AbortRequestException;
import com.lenovo.service.model.ModelApkVersion;
import com.lenovo.service.model.ModelGuide;
import com.lenovo.service.view.CustomToast;
import com.lenovo.service.view.NotificationLFW;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

@SuppressLint("NewApi")
public class ActivityAbout3 extends BaseActivity {

	private GuideAdapter adapter;
	private ImageButton btnBack;
	private ModelApkVersion apkVersion;
	private List<ModelGuide> list;
	private Activity activity;
	public SharedPreferences prefs;
	/**
	 * Tap state for the icon handler below; both fields are reset to 0 each time the activation
	 * query is started.
	 */
	public int clickCount;
	public long lastClickTime;

	/**
	 * Dispatches on the id of the tapped ModelGuide, not its position, so reordering the list
	 * built in onCreate needs no change here; ids with no case do nothing.
	 */
	AdapterView.OnItemClickListener listener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
			switch (list.get(position).getId()) {
			case Constants.ABOUT_MENU_OPEN_SOURCE:
				Intent it = new Intent(activity, ActivityWebViewShare.class);
				it.putExtra("title", getString(R.string.tv_about_opensource));
				it.putExtra("url", "file:///android_asset/license.html");
				startActivity(it);
				break;
			case Constants.ABOUT_MENU_UPGRADE:
				// Sends a tracking event, then hands off to Util.updateBackgroud only when the
				// two-button dialog helper returns true.
				Util.SendTrack(activity, "enter_checkversion", Util.GET_PHONE_MODEL());
				if (Util.showDialogForTowButton(activity, activity.getString(R.string.dialog_no_network_title), activity.getString(R.string.dialog_no_network_content),
						activity.getString(R.string.dialog_no_network_agree), activity.getString(R.string.dialog_no_network_quit))) {
					Util.updateBackgroud(activity, true);
				}
				break;
			default:
				break;
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Must come before setContentView, because the platform rejects window features requested
		// after content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sliding_menu_about);
		activity = this;
		prefs = PreferenceManager.getDefaultSharedPreferences(this);
		// The icon gets a click handler, and so the activation query, only when
		// Util.isPublishedForKM returns true.
		if (Util.isPublishedForKM(this)) {
			ImageView about_icon = (ImageView) findViewById(R.id.about_icon);
			about_icon.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Traced: the first tap finds clickCount 0 and lastClickTime 0, so it sets the
					// count to 1 and records the time; the next tap, however late, finds
					// clickCount 1, starts CheckingIsActivate and resets both fields.
					if (clickCount >= 1) {
						new CheckingIsActivate(ActivityAbout3.this).execute();
						clickCount = 0;
						lastClickTime = 0;
					} else {
						long currentTime = System.currentTimeMillis();
						if (lastClickTime == 0) {
							clickCount++;
							lastClickTime = currentTime;
						} else if ((currentTime - lastClickTime) < 1000) {
							clickCount++;
							lastClickTime = currentTime;
						}
					}
				}
			});
		}

		btnBack = (ImageButton) findViewById(R.id.btn_back);
		btnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		btnBack.setOnLongClickListener(new View.OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {
				// Returns true, so the long press is consumed and no click follows.
				Util.showAlertDialog(ActivityAbout3.this, "IMEI", Util.getIMEI(ActivityAbout3.this));
				return true;
			}
		});

		ListView list_menu_about = (ListView) findViewById(R.id.list_menu_about);
		list_menu_about.setOnItemClickListener(listener);

		// Titles are literal strings, and the upgrade entry is added first, so it is shown at the
		// top.
		list = new ArrayList<ModelGuide>();

		ModelGuide menuItem = new ModelGuide();
		menuItem.setId(Constants.ABOUT_MENU_UPGRADE);
		menuItem.setTitle("版本更新");
		list.add(menuItem);

		menuItem = new ModelGuide();
		menuItem.setId(Constants.ABOUT_MENU_OPEN_SOURCE);
		menuItem.setTitle("开放源代码许可");
		list.add(menuItem);

		adapter = new GuideAdapter(list, activity);
		list_menu_about.setAdapter(adapter);

		TextView tv_version = (TextView) findViewById(R.id.tv_version);
		// Shows the version name, or an empty string when the package lookup fails.
		tv_version.setText(getAppVersion());

		TextView copyright = (TextView) findViewById(R.id.copyright);
		copyright.setText("联想公司  版权所有\nCopyright©2011-2016 Lenovo. All Rights Reserved");
		setClearParameter(R.id.root_about, null, null);
	}

	/**
	 * Reached when the download notification is tapped while this activity is on top, because its
	 * intent uses FLAG_ACTIVITY_SINGLE_TOP. Message 3 sets isStopDownload on the main thread, so
	 * the download loop quits at its next read and installUpdateApk then does nothing.
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		if (intent != null && intent.getBooleanExtra("stopDownload", false)) {
			sendMsg(3);
		}
	}

	@SuppressWarnings("unused")
	private void checkUpdate() {
		if (Util.showDialogForTowButton(activity, activity.getString(R.string.dialog_no_network_title), activity.getString(R.string.dialog_no_network_content),
				activity.getString(R.string.dialog_no_network_agree), activity.getString(R.string.dialog_no_network_quit))) {
			new LoadingApkVersion(this).execute();
		}
	}

	/**
	 * A null apkVersion is treated as being current. Example: installed code 40 and server code 41
	 * build the changelog dialog, adding the size line only when the server gave a non-empty size;
	 * codes 41 and 41 show the up-to-date alert.
	 */
	private void ShowApkUpdateAlert() {
		if (apkVersion == null || Util.getVersionCode(this) >= apkVersion.getVersionCode()) {
			Util.showAlertDialog(this, "版本更新", "您使用的是最新的乐服务版本！");
		} else {
			if (Util.getVersionCode(this) < apkVersion.getVersionCode()) {
				String msg = "更新内容：\n" + apkVersion.getMsg().trim();
				if (apkVersion.getFileSize() != null && !apkVersion.getFileSize().equals("")) {
					msg += "\n\n文件大小：" + apkVersion.getFileSize() + "\n\n";
				}
				msg += "（建议在无线网络环境下下载）";
				AlertDialog.Builder builder = Util.getDialogByApiLevel(this);
				builder.setTitle("发现新的版本（" + apkVersion.getVersionName() + "）").setMessage(msg).setPositiveButton("下载", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// downFile runs first, but the polling thread it triggers is started by
						// message 0 on this same main thread, which cannot be handled until this
						// click returns, so versionDownloadNotification is already set when the
						// poller reads it.
						downFile(apkVersion.getLink());
						showNewVersionDownloadNotification(apkVersion.getVersionName());
					}
				});
				builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				}).show();
			}
		}
	}

	private NotificationLFW versionDownloadNotification;

	/**
	 * Builds a notification whose tap reopens this activity class with stopDownload set, which
	 * onNewIntent turns into a stop request; the text starts at 0%.
	 */
	private void showNewVersionDownloadNotification(String versionName) {
		Intent intent = new Intent(Intent.ACTION_MAIN);
		intent.setClass(this, this.getClass());
		intent.putExtra("stopDownload", true);
		intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);

		versionDownloadNotification = new NotificationLFW();
		versionDownloadNotification.setNotificationLFW(this, intent, R.drawable.msg_icon, R.drawable.icon_notify, "乐服务版本更新(" + versionName + ") ", "乐服务版本更新", "已下载" + 0 + "%", null,
				Constants.NOTIFICATION_ID_NEW_VERSION_DOWNLOAD, PendingIntent.FLAG_UPDATE_CURRENT);

	}

	/**
	 * Runs on the polling thread. The long cast keeps bytes times 100 from overflowing int:
	 * 30,000,000 bytes times 100 is 3,000,000,000, past Integer.MAX_VALUE. Example: 512,000 of
	 * 2,048,000 bytes gives 25. A fileSize of zero or below shows 0%.
	 */
	public void updateDownloadProgress() {
		int rate = fileSize > 0 ? (int) ((long) downLoadFileSize * 100 / fileSize) : 0;
		versionDownloadNotification.updateNotification("已下载" + rate + "%", Constants.NOTIFICATION_ID_NEW_VERSION_DOWNLOAD);
	}

	/**
	 * Lets worker threads pass message codes to handler, which processes them on the main thread.
	 */
	private void sendMsg(int flag) {
		Message msg = new Message();
		msg.what = flag;
		handler.sendMessage(msg);
	}

	/**
	 * Written by the download thread and read by the polling thread; volatile makes each write
	 * visible to the reader.
	 */
	private volatile int downLoadFileSize;
	private PendingIntent contentIntent;
	private volatile int fileSize;
	/**
	 * Set by a stop request, a failure or the start of installation, and read by the download
	 * loop, the poller and installUpdateApk.
	 */
	public volatile boolean isStopDownload;

	/**
	 * Marks the application as updating, then streams the response body on a new thread to
	 * LeService.apk, on external storage when Util.getSDcardPath is non-null and in private app
	 * storage otherwise. After the loop, whether it ended normally or by a stop request,
	 * installUpdateApk is called, and it acts only if no stop was requested; I/O errors go to
	 * onDownloadFailed instead.
	 */
	void downFile(final String url) {
		isStopDownload = false;
		((LeServiceApplication) this.getApplicationContext()).setUpdating(true);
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

					// getContentLength is negative when the server gives no length; the stop check
					// and the percentage then ignore the size.
					fileSize = (int) entity.getContentLength();
					is = entity.getContent();
					if (is != null) {
						int sum = 0;
						if (Util.getSDcardPath() != null) {
							File file = new File(Environment.getExternalStorageDirectory(), "LeService.apk");
							fileOutputStream = new FileOutputStream(file);
						} else {
							fileOutputStream = openFileOutput("LeService.apk", Context.MODE_PRIVATE);
						}
						byte[] buf = new byte[1024];
						int ch = -1;
						downLoadFileSize = 0;
						sendMsg(0);// 开通一个线程更新进度条
						while (true) {
							ch = is.read(buf);
							// Stops on end of stream, on a stop request, or once the bytes written
							// reach the reported length, when one is reported. The check runs before
							// the write, so a chunk read after that point is dropped.
							if (ch == -1 || isStopDownload || (fileSize > 0 && downLoadFileSize >= fileSize)) {
								sendMsg(2);
								break;
							}
							fileOutputStream.write(buf, 0, ch);
							sum += ch;
							downLoadFileSize += ch;
						}
					}
					// Closed here so the file is complete before installUpdateApk reads it; the
					// finally block also covers the paths where an exception skips this step.
					if (fileOutputStream != null) {
						fileOutputStream.flush();
						fileOutputStream.close();
					}
					installUpdateApk();
				} catch (ClientProtocolException e) {
					e.printStackTrace();
					onDownloadFailed();
				} catch (IOException e) {
					e.printStackTrace();
					onDownloadFailed();
				} finally {
					try {
						if (fileOutputStream != null) {
							fileOutputStream.close();
						}
					} catch (IOException e) {
						e.printStackTrace();
					}
					try {
						if (is != null) {
							is.close();
						}
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			} // end run
		}.start();
	}

	/**
	 * Sets the stop flag so the polling thread exits, then on the main thread clears the updating
	 * state and removes the notification if one was shown.
	 */
	private void onDownloadFailed() {
		isStopDownload = true;
		handler.post(new Runnable() {
			@Override
			public void run() {
				((LeServiceApplication) getApplicationContext()).setUpdating(false);
				if (versionDownloadNotification != null) {
					versionDownloadNotification.cancle(Constants.NOTIFICATION_ID_NEW_VERSION_DOWNLOAD);
				}
			}
		});
	}

	/**
	 * Checking and setting the flag makes installation run at most once per download and never
	 * after a stop request; setting it also ends the polling loop, which then cancels the progress
	 * notification.
	 */
	private void installUpdateApk() {
		if (!isStopDownload) {
			isStopDownload = true;
			handler.post(new Runnable() {
				@Override
				public void run() {
					((LeServiceApplication) getApplicationContext()).setUpdating(false);

					Intent intent = new Intent();
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					intent.setAction(Intent.ACTION_VIEW);
					File apkFile;
					if (Util.getSDcardPath() != null) {
						// The chmod calls through Util.exec give other users read access to the
						// file, and on the private path access to its directory too, so the
						// installer, running as another app, can open it.
						Util.exec(new String[] { "chmod", "604", Util.getSDcardPath().getAbsolutePath() + "/LeService.apk" });
						apkFile = new File(Util.getSDcardPath().getAbsolutePath() + "/LeService.apk");
					} else {
						Util.exec(new String[] { "chmod", "705", "/data/data/com.lenovo.service/files/" });
						Util.exec(new String[] { "chmod", "604", "/data/data/com.lenovo.service/files/LeService.apk" });
						apkFile = new File("/data/data/com.lenovo.service/files/LeService.apk");
					}
					// Nothing is launched when the signature check fails.
					if (!isSignedLikeThisApp(apkFile)) {
						return;
					}
					intent.setDataAndType(Uri.fromFile(apkFile), "application/vnd.android.package-archive");
					startActivity(intent);
				}
			});
		}
	}

	/**
	 * Returns true only when the archive parses, carries at least one signature, has this app's
	 * package name, and its signature set equals the installed one; comparing sets ignores order.
	 */
	private boolean isSignedLikeThisApp(File apk) {
		PackageManager pm = getPackageManager();
		PackageInfo archive = pm.getPackageArchiveInfo(apk.getAbsolutePath(), PackageManager.GET_SIGNATURES);
		if (archive == null || archive.signatures == null || archive.signatures.length == 0 || !getPackageName().equals(archive.packageName)) {
			return false;
		}
		try {
			PackageInfo installed = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
			if (installed.signatures == null) {
				return false;
			}
			return new HashSet<Signature>(Arrays.asList(installed.signatures)).equals(new HashSet<Signature>(Arrays.asList(archive.signatures)));
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	/**
	 * Created as a field, so it binds to the looper of the thread constructing the activity, the
	 * main thread; message -1 shows the error text stored in the message's data.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			if (Thread.currentThread().isInterrupted()) {
			} else {
				switch (msg.what) {
				case -1:
					String error = msg.getData().getString("error");
					CustomToast.makeText(ActivityAbout3.this, error, Toast.LENGTH_SHORT).show();
					break;
				case 0:
					// Message 0 starts the poller: every 500 ms it rewrites the percentage until
					// the stop flag is set or the downloaded count passes fileSize, then cancels
					// the notification.
					new Thread() {
						@Override
						public void run() {
							try {
								while (downLoadFileSize <= fileSize && !isStopDownload) {
									updateDownloadProgress();
									Thread.sleep(500);// 每隔半秒种更新一次进度条
								}
								versionDownloadNotification.cancle(Constants.NOTIFICATION_ID_NEW_VERSION_DOWNLOAD);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}.start();

					break;
				case 3:
					isStopDownload = true;
					break;
				}
			}
			super.handleMessage(msg);
		}
	};

	/**
	 * Looks up the version name by a literal package name and returns an empty string if the
	 * lookup fails.
	 */
	public String getAppVersion() {
		String version = "";
		try {
			PackageInfo pinfo = getPackageManager().getPackageInfo("com.lenovo.service", PackageManager.GET_CONFIGURATIONS);
			Log.e("version name", pinfo.versionName);
			return pinfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
		}
		return version;
	}

	/**
	 * The constructor runs on the caller's thread and opens a cancellable progress dialog before
	 * execute; cancelling sets isCancel and aborts the provider request.
	 */
	private class LoadingApkVersion extends AsyncTask<String, Void, String> {
		private IDataProvider provider = DataFactory.getInstance().getDataProvider();
		private Context context;
		private boolean isCancel;

		public LoadingApkVersion(Context context) {
			this.context = context;
			this.isCancel = false;
			showProgressDialog(null, "正在检查版本，请稍候！");
			getProgressDialog().setCancelable(true);
			getProgressDialog().setCanceledOnTouchOutside(false);
			getProgressDialog().setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					isCancel = true;
					provider.abortRequest();
				}
			});
		}

		/**
		 * Returns null on success, "abort" when the request was aborted, or the exception message
		 * otherwise, which is also sent as a tracking event. apkVersion is written here in the
		 * background and read by ShowApkUpdateAlert after onPostExecute.
		 */
		@Override
		protected String doInBackground(String... params) {
			String result;
			try {
				apkVersion = provider.getApkVersion(ActivityAbout3.this);
				result = null;
			} catch (AbortRequestException e) {
				result = "abort";
			} catch (Exception e) {
				Util.SendTrack(context, "apk_update", e.getMessage());
				result = e.getMessage();
			}
			return result;
		}

		/**
		 * The alert appears only on success without a cancel; any other result just closes the
		 * dialog.
		 */
		@Override
		protected void onPostExecute(String err) {
			dismissProgressDialog();
			if (err == null && !isCancel) {
				ShowApkUpdateAlert();
			}
		}
	};

	/**
	 * Follows the same dialog, cancel and result conventions as LoadingApkVersion, but stores the
	 * server's activation message instead.
	 */
	private class CheckingIsActivate extends AsyncTask<String, Void, String> {
		private IDataProvider provider = DataFactory.getInstance().getDataProvider();

		private Context context;
		private boolean isCancel;
		private String activateMsg;

		public CheckingIsActivate(Context context) {
			this.context = context;
			this.isCancel = false;
			showProgressDialog(null, "正在查询激活记录，请稍候！");
			getProgressDialog().setCancelable(true);
			getProgressDialog().setCanceledOnTouchOutside(false);
			getProgressDialog().setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					isCancel = true;
					provider.abortRequest();
				}
			});
		}

		@Override
		protected String doInBackground(String... params) {
			String result;
			try {
				activateMsg = provider.getActivateMsg(ActivityAbout3.this);
				result = null;
			} catch (AbortRequestException e) {
				result = "abort";
			} catch (Exception e) {
				Util.SendTrack(context, "apk_update", e.getMessage());
				result = e.getMessage();
			}
			return result;
		}

		/**
		 * Shows the activation message only when the query succeeded and was not cancelled.
		 */
		@Override
		protected void onPostExecute(String err) {
			dismissProgressDialog();
			if (err == null && !isCancel) {
				Util.showAlertDialog(ActivityAbout3.this, "激活查询结果", activateMsg);
			}
		}
	}
}
