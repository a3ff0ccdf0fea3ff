/*
 * Shows the about screen: the app version, a two-row list that either checks for an update or
 * opens feedback, and two hidden gestures. A long press on back shows the IMEI, and on the "km"
 * channel a double tap on the icon queries activation records. The update check runs
 * LoadingApkVersion in the background, stores the result in apkVersion, and ShowApkUpdateAlert
 * offers a download when the server's version code is higher. Accepting starts downFile on its own
 * thread while a handler-started thread refreshes a progress notification. The threads share
 * isStopDownload, downLoadFileSize and fileSize, and a download ends in installUpdateApk or
 * onDownloadFailed.
 */
package com.lenovo.service;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.lenovo.service.adapter.AboutListAdapter;
import com.lenovo.service.app.LeServiceApplication;
import com.lenovo.service.data.Constants;
import com.lenovo.service.data.DataFactory;
import com.lenovo.service.data.IDataProvider;
import com.lenovo.service.data.Util;
import com.lenovo.service.exception.AbortRequestException;
import com.lenovo.service.model.ModelApkVersion;
import com.lenovo.service.view.CustomToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

@SuppressLint("NewApi")
public class ActivityAbout extends BaseActivity {
	private ImageButton btnBack;
	/**
	 * Icon tap state: lastClickTime stays zero until the first tap, and clickCount counts the taps
	 * recorded since the last query.
	 */
	public long lastClickTime;
	public int clickCount;
	public SharedPreferences prefs;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about);

		prefs = PreferenceManager.getDefaultSharedPreferences(this);

		if (Util.getPublishChannel(this).equals("km")) {
			ImageView aboutIcon = (ImageView) findViewById(R.id.about_icon);
			aboutIcon.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// The first tap raises clickCount to 1, so the second tap always runs the
					// activation query, whatever the gap. Both fields are then reset so the next
					// pair starts from zero.
					if (clickCount >= 1) {
						new CheckingIsActivate(ActivityAbout.this).execute();
						clickCount = 0;
						lastClickTime = 0;
					} else {
						long currentTime = System.currentTimeMillis();
						if (lastClickTime == 0) {
							clickCount++;
							lastClickTime = currentTime;
						} else if (currentTime - lastClickTime < 1000) {
							clickCount++;
							lastClickTime = currentTime;
						}
					}
				}
			});
		}

		btnBack = (ImageButton) findViewById(R.id.about_btn_back);
		btnBack.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				ActivityAbout.this.finish();
			}
		});
		// Returning true consumes the long press, so the ordinary click that finishes the activity
		// does not also fire.
		btnBack.setOnLongClickListener(new OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				Util.showAlertDialog(ActivityAbout.this, "IMEI", Util.getIMEI(ActivityAbout.this));
				return true;
			}
		});

		TextView tv_version = (TextView) findViewById(R.id.tv_version);
		tv_version.setText(getAppVersion());

		TextView tv_copy = (TextView) findViewById(R.id.copyright);
		tv_copy.setText("示例公司  版权所有\nCopyright©2011-2015 Example Co. All Rights Reserved");

		ListView list = (ListView) findViewById(R.id.about_list);
		list.setAdapter(new AboutListAdapter(this));
		list.setOnItemClickListener(new OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Positions follow the rows of AboutListAdapter; any other position does nothing.
				switch (position) {
				case 0:
					// check update
					checkUpdate();
					break;
				case 1:
					// feedback
					startActivity(new Intent(getApplicationContext(), ActivityAdviceFeedBack.class));
					break;

				}
			}

		});

		setClearParameter(R.id.root_about, null, null);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		if (intent != null && intent.getBooleanExtra("stopDownload", false)) {
			sendMsg(3);
		}
	}

	/**
	 * The version request starts only when Util.CheckNetwork returns true.
	 */
	private void checkUpdate() {
		if (Util.CheckNetwork(this)) {
			new LoadingApkVersion(this).execute();
		}
	}

	/**
	 * Written by LoadingApkVersion on its background thread and read by ShowApkUpdateAlert once
	 * onPostExecute runs on the main thread.
	 */
	private ModelApkVersion apkVersion;

	private void ShowApkUpdateAlert() {
		// Example: installed code 12 and server code 13 give the download dialog. Equal codes or a
		// null apkVersion give the "latest version" dialog instead.
		if (apkVersion != null && Util.getVersionCode(this) < apkVersion.getVersionCode()) {
			if (Util.getVersionCode(this) < apkVersion.getVersionCode()) {
				String msg = "更新内容：\n" + apkVersion.getMsg().trim();
				// The size line is appended only when the server sent a non-empty size.
				if (apkVersion.getFileSize() != null && !apkVersion.getFileSize().equals("")) {
					msg += "\n\n文件大小：" + apkVersion.getFileSize() + "\n\n";
				}
				msg += "（建议在无线网络环境下下载）";

				AlertDialog.Builder alertDialog = Util.getDialogByApiLevel(this);
				alertDialog.setTitle("发现新的版本（" + apkVersion.getVersionName() + "）").setMessage(msg)
						.setPositiveButton("下载", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								// updateDownloadProgress needs the notification built by the next
								// call. Message 0 from the download thread is handled on the main
								// thread only after this click handler returns, so the
								// notification already exists by then.
								downFile(apkVersion.getLink());
								showNewVersionDownloadNotification(apkVersion.getVersionName());
							}
						}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
							}
						}).show();
			}
		} else {
			Util.showAlertDialog(this, "版本更新", "您使用的是最新的乐服务版本！");
		}
	}

	/**
	 * Both are kept so updateDownloadProgress can reissue the same notification, with the same tap
	 * action and only the percentage changed.
	 */
	private Notification versionDownloadNotification;
	private PendingIntent contentIntent;

	private void showNewVersionDownloadNotification(String versionName) {
		NotificationManager notificationManager = (NotificationManager) getSystemService(android.content.Context.NOTIFICATION_SERVICE);

		// 定义通知栏展现的内容信息
		versionDownloadNotification = new Notification(R.drawable.msg_icon_2, "乐服务版本更新(" + versionName + ") ",
				System.currentTimeMillis());
		versionDownloadNotification.defaults |= 8;

		// 定义通知栏点击后的动作
		Intent intent = new Intent(Intent.ACTION_MAIN);
		// Tapping the notification reopens this activity class with stopDownload set.
		// FLAG_UPDATE_CURRENT replaces the extras of any pending intent that already exists.
		intent.setClass(this, getClass());
		intent.putExtra("stopDownload", true);
		intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		contentIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		versionDownloadNotification.setLatestEventInfo(this, "乐服务版本更新", "已下载0%", contentIntent);

		// 通过反射取得系统图标的id，替换通知栏图标
		try {
			// Looks up the platform's internal icon view id by reflection and swaps in the app
			// icon. If the lookup fails or contentView is null, the default icon stays.
			Field field = Class.forName("com.android.internal.R$id").getField("icon");
			// 为私有变量设置访问权限
			field.setAccessible(true);
			int id_icon = field.getInt(null);
			if (versionDownloadNotification.contentView != null) {
				versionDownloadNotification.contentView.setImageViewResource(id_icon, R.drawable.icon);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		// 把Notification传递给NotificationManager，它将执行notify的动作
		notificationManager.notify(Constants.NOTIFICATION_ID_NEW_VERSION_DOWNLOAD, versionDownloadNotification);
	}

	public void updateDownloadProgress() {
		// Example: 512000 of 2048000 bytes gives 25. The long cast keeps downLoadFileSize * 100
		// from overflowing int on large files. A length of zero or below shows 0%.
		int rate = this.fileSize > 0 ? (int) ((long) this.downLoadFileSize * 100 / this.fileSize) : 0;
		// 进度条要计算到百分比
		versionDownloadNotification.setLatestEventInfo(this, "乐服务版本更新", "已下载" + rate + "%", contentIntent);
		NotificationManager mNotificationManager = (NotificationManager) this
				.getSystemService(android.content.Context.NOTIFICATION_SERVICE);

		mNotificationManager.notify(Constants.NOTIFICATION_ID_NEW_VERSION_DOWNLOAD, versionDownloadNotification);
	}

	private class LoadingApkVersion extends AsyncTask<String, Void, String> {
		private boolean isCancel;
		private Context context;
		/**
		 * Cancelling the dialog calls abortRequest from the main thread. doInBackground turns the
		 * resulting AbortRequestException into "abort".
		 */
		private IDataProvider provider = DataFactory.getInstance().getDataProvider();

		public LoadingApkVersion(Context context) {
			this.context = context;
			this.isCancel = false;
			// The dialog opens in the constructor, so the task must be created on the main thread.
			// Cancelling sets isCancel, which stops onPostExecute from showing any alert.
			showProgressDialog(null, "正在检查版本，请稍候！");
			getProgressDialog().setCancelable(true);
			getProgressDialog().setCanceledOnTouchOutside(false);
			getProgressDialog().setOnCancelListener(new OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					isCancel = true;
					provider.abortRequest();
				}
			});
		}

		@Override
		protected String doInBackground(String... params) {
			try {
				apkVersion = provider.getApkVersion(ActivityAbout.this);
			} catch (AbortRequestException e) {
				return "abort";
			} catch (Exception e) {
				// Failures are reported with the tag apk_update, and the message is returned.
				// onPostExecute shows the alert only when null comes back.
				Util.SendTrack(context, "apk_update", e.getMessage());
				return e.getMessage();
			}
			return null;
		}

		@Override
		protected void onPostExecute(String err) {
			dismissProgressDialog();
			if (err == null && !isCancel) {
				ShowApkUpdateAlert();
			}
		}
	}

	/**
	 * These fields are volatile because the download thread, the polling thread and the main
	 * thread all read or write them.
	 */
	public volatile boolean isStopDownload;

	private volatile int downLoadFileSize;
	private volatile int fileSize;

	void downFile(final String url) {
		// Clearing the flag first keeps an earlier stop from ending this download at once.
		// setUpdating(true) is cleared again in installUpdateApk or onDownloadFailed.
		isStopDownload = false;
		((LeServiceApplication) getApplicationContext()).setUpdating(true);
		new Thread() {
			public void run() {
				HttpClient client = new DefaultHttpClient();
				HttpGet get = new HttpGet(url);
				InputStream is = null;
				FileOutputStream fileOutputStream = null;
				try {
					HttpResponse response = client.execute(get);
					HttpEntity entity = response.getEntity();

					// An unknown length arrives as -1. The loop's size check then never applies,
					// and reading ends only at end of stream or on a stop.
					fileSize = (int) entity.getContentLength();

					is = entity.getContent();
					if (is != null) {

						// 文件保存位置
						if (Util.getSDcardPath() != null) {
							File file = new File(Environment.getExternalStorageDirectory(), "LeService.apk");
							fileOutputStream = new FileOutputStream(file);
						} else {
							fileOutputStream = ActivityAbout.this.openFileOutput("LeService.apk", Context.MODE_WORLD_READABLE);
						}
						byte[] buf = new byte[1024];
						int ch = -1;
						int count = 0;
						downLoadFileSize = 0;
						// Message 0 has the handler start the polling thread, and it is sent only
						// after downLoadFileSize has been reset.
						sendMsg(0);

						while (true) {
							ch = is.read(buf);
							// Every exit from the loop sends message 2: end of stream, a stop
							// request, or reaching the known length.
							if (ch == -1 || isStopDownload == true || (fileSize > 0 && downLoadFileSize >= fileSize)) {
								sendMsg(2);
								break;
							}

							fileOutputStream.write(buf, 0, ch);
							count += ch;
							downLoadFileSize += ch;
						}
					}
					fileOutputStream.flush();
					if (fileOutputStream != null) {
						fileOutputStream.close();
					}
					// This runs even after a stop request. installUpdateApk does nothing once
					// isStopDownload is already true.
					installUpdateApk();
				} catch (ClientProtocolException e) {
					e.printStackTrace();
					// Both failure kinds set the stop flag. The user-visible cleanup is then
					// posted to the main thread.
					onDownloadFailed();
				} catch (IOException e) {
					e.printStackTrace();
					onDownloadFailed();
				} finally {
					try {
						if (is != null) {
							is.close();
						}
					} catch (IOException e) {
					}
					try {
						if (fileOutputStream != null) {
							fileOutputStream.close();
						}
					} catch (IOException e) {
					}
				}
			}
		}.start();
	}

	/**
	 * The handler is created during field initialisation on the main thread, so handleMessage and
	 * posted runnables run there. Case -1 toasts the "error" string from the message bundle, 0
	 * starts polling, and 3 requests a stop.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			if (!Thread.currentThread().isInterrupted()) {
				switch (msg.what) {
				case -1:
					String error = msg.getData().getString("error");
					CustomToast.makeText(ActivityAbout.this, error, Toast.LENGTH_SHORT).show();
					break;
				case 0:
					new Thread() {
						public void run() {
							try {
								// Refreshes every 500 ms until the stop flag is set, then cancels
								// the notification. With fileSize at -1, the check 0 <= -1 fails
								// at once, so the notification is cancelled without any updates.
								while (downLoadFileSize <= fileSize && !isStopDownload) {
									updateDownloadProgress();
									Thread.sleep(500);
								}
								NotificationManager nm = (NotificationManager) getSystemService(android.content.Context.NOTIFICATION_SERVICE);
								nm.cancel(Constants.NOTIFICATION_ID_NEW_VERSION_DOWNLOAD);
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

	private void sendMsg(int flag) {
		Message msg = new Message();
		msg.what = flag;
		handler.sendMessage(msg);
	}

	private void onDownloadFailed() {
		// Setting the flag also ends the polling thread's loop.
		isStopDownload = true;
		handler.post(new Runnable() {
			public void run() {
				((LeServiceApplication) getApplicationContext()).setUpdating(false);
				((NotificationManager) getSystemService(android.content.Context.NOTIFICATION_SERVICE)).cancel(Constants.NOTIFICATION_ID_NEW_VERSION_DOWNLOAD);
				CustomToast.makeText(ActivityAbout.this, "下载失败，请稍后重试", Toast.LENGTH_SHORT).show();
			}
		});
	}

	private void installUpdateApk() {
		// This check-then-set means the installer is launched only if no stop has happened. After
		// a stop from the notification or a failure, nothing is installed.
		if (isStopDownload == false) {
			isStopDownload = true;
			handler.post(new Runnable() {
				public void run() {
					((LeServiceApplication) getApplicationContext()).setUpdating(false);
					Intent intent = new Intent();
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					intent.setAction(Intent.ACTION_VIEW);
					// sd卡路径 或手机内部路径
					if (Util.getSDcardPath() != null) {
						// The file mode is changed through Util.exec before the installer intent
						// is built. The private-storage branch also changes the mode of the files
						// directory.
						String command[] = { "chmod", "604", Util.getSDcardPath().getAbsolutePath() + "/LeService.apk" };
						Util.exec(command);
						intent.setDataAndType(Uri.fromFile(new File(Util.getSDcardPath().getAbsolutePath() + "/LeService.apk")), "application/vnd.android.package-archive");
					} else {
						String command[] = { "chmod", "705", "/data/data/com.lenovo.service/files/" };
						Util.exec(command);

						String command2[] = { "chmod", "604", "/data/data/com.lenovo.service/files/LeService.apk" };
						Util.exec(command2);
						intent.setDataAndType(Uri.fromFile(new File("/data/data/com.lenovo.service/files/LeService.apk")), "application/vnd.android.package-archive");
					}
					startActivity(intent);
				}
			});
		}
	}

	/**
	 * Follows the same dialog, cancel and abort pattern as LoadingApkVersion, but fetches
	 * getActivateMsg and shows it in a dialog.
	 */
	private class CheckingIsActivate extends AsyncTask<String, Void, String> {
		private boolean isCancel;
		private Context context;
		private IDataProvider provider = DataFactory.getInstance().getDataProvider();
		private String activateMsg;

		public CheckingIsActivate(Context context) {
			this.context = context;
			this.isCancel = false;
			showProgressDialog(null, "正在查询激活记录，请稍候！");
			getProgressDialog().setCancelable(true);
			getProgressDialog().setCanceledOnTouchOutside(false);
			getProgressDialog().setOnCancelListener(new OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					isCancel = true;
					provider.abortRequest();
				}
			});
		}

		@Override
		protected String doInBackground(String... params) {
			try {
				activateMsg = provider.getActivateMsg(ActivityAbout.this);
			} catch (AbortRequestException e) {
				return "abort";
			} catch (Exception e) {
				Util.SendTrack(context, "apk_update", e.getMessage());
				return e.getMessage();
			}
			return null;
		}

		@Override
		protected void onPostExecute(String err) {
			dismissProgressDialog();
			if (err == null && !isCancel) {
				Util.showAlertDialog(ActivityAbout.this, "激活查询结果", activateMsg);
			}
		}
	}

	/**
	 * Returns the versionName of the package named here, or an empty string if the package lookup
	 * throws NameNotFoundException.
	 */
	public String getAppVersion() {
		String version = "";
		try {
			PackageInfo pinfo = getPackageManager().getPackageInfo("com.lenovo.service", PackageManager.GET_CONFIGURATIONS);
			Log.e("version name", pinfo.versionName);
			version = pinfo.versionName;

		} catch (PackageManager.NameNotFoundException e) {
		}
		return version;

	}

}
