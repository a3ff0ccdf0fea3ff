/*
 * Reacts to update-service events for the app. After a version query it parses the JSON reply and,
 * if a newer build is offered, shows a two-button dialog whose download button starts the
 * download. Later events drive a download notification and, when the download completes, install
 * the file. The filename field links these steps: it is set while parsing the query reply and read
 * when the download completes, so a completion event relies on an earlier query that supplied a
 * name. The isClickOnPage flag decides whether an up-to-date message is shown when nothing newer
 * is offered.
 */
package com.lenovo.service.data;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.lenovo.lps.sus.EventType;
import com.lenovo.lps.sus.SUS;
import com.lenovo.lps.sus.SUSListener;
import com.lenovo.service.view.DialogForTowButton;

import java.io.File;
import java.io.IOException;
import java.math.BigDecimal;
import java.net.URLDecoder;

import org.json.JSONException;
import org.json.JSONObject;

class SusUpdateListener implements SUSListener {
	private final Context context;
	private final boolean isClickOnPage;
	/**
	 * Name of the update package: decoded from the query reply, passed to the download call, then
	 * turned into a full path under the SUSDownload folder once the download completes.
	 */
	String filename;

	/**
	 * 
	 * @param context
	 * @param isClickOnPage
	 *            是否点击启动的升级
	 */
	SusUpdateListener(Context context, boolean isClickOnPage) {
		this.context = context;
		this.isClickOnPage = isClickOnPage;

	}

	@Override
	public void onUpdateNotification(EventType eventType, String errorMsg,
			Object reserveParam) {
		switch (eventType) {
		case SUS_DOWNLOADCOMPLETE:
			Util.versionDownloadNotification.cancle(Constants.NOTIFICATION_ID_NEW_VERSION_DOWNLOAD);
			// Builds the install path from the stored name under the SUSDownload folder on
			// external storage, then hands that path to the installer.
			filename = Util.getSDPath() + "/SUSDownload/" + filename;
			SUS.installApp(context, filename);

			break;
		case SUS_DOWNLOADPROGRESS:
			if (reserveParam != null) {
				Bundle bundle = (Bundle) reserveParam;

				int rate = bundle.getInt("rate");
				long fileSize = bundle.getLong("filesize");
				long downLoadSize = bundle.getLong("downloadsize");
				// Only the rate percentage is forwarded to the download progress notification.
				Util.updateDownloadProgress(context, rate);
			}
			break;
		case SUS_DOWNLOADSTART:
			Util.showNewVersionDownloadNotification(context);
			break;
		case SUS_QUERY_RESP:

			// The progress dialog shown while querying is closed first, whatever the outcome.
			if (Util.progressDialog != null) {
				Util.progressDialog.dismiss();
			}
			// An empty reply means no update is offered; the up-to-date message appears only when
			// the user started the check, so background checks stay silent.
			if (errorMsg == null || errorMsg.length() <= 0) {
				if (isClickOnPage)
					Util.showAlertDialogForOneButton(context, "版本更新", "您使用的是最新的乐服务版本！", "确定");
				return;
			}
			try {
				JSONObject object = new JSONObject(errorMsg);

				// getString throws JSONException for any missing key, and the catch below absorbs
				// it, so a malformed reply or an absent field ends handling with no dialog.
				String RES = object.getString("RES");

				// if success, then resolve data
				if ("SUCCESS".equals(RES)) {

					String ChannelKey = object.getString("ChannelKey");

					if (ChannelKey != null && ChannelKey.length() > 0) {
						ChannelKey = URLDecoder.decode(ChannelKey);
					}

					String VerCode = object.getString("VerCode");
					if (VerCode != null && VerCode.length() > 0) {
						VerCode = URLDecoder.decode(VerCode);
					}

					String VerName = object.getString("VerName");
					if (VerName != null && VerName.length() > 0) {
						VerName = URLDecoder.decode(VerName);
					} else {
						VerName = null;
					}

					String DownloadURL = object.getString("DownloadURL");
					if (DownloadURL != null && DownloadURL.length() > 0) {
						DownloadURL = URLDecoder.decode(DownloadURL);
					} else {
						DownloadURL = null;
					}

					String Size = object.getString("Size");
					if (Size != null && Size.length() > 0) {
						Size = URLDecoder.decode(Size);
					} else {
						Size = null;
					}

					// Size is a byte count; dividing by 1048576 to two decimals, rounded down,
					// gives megabytes. For example, 2621440 bytes gives 2.5 and 1000000 bytes
					// gives 0.95.
					BigDecimal fileSize = new BigDecimal(Size != null ? Long.valueOf(Size) : 0L);
					BigDecimal unitM = new BigDecimal(1024 * 1024);
					float result = fileSize.divide(unitM, 2,
							BigDecimal.ROUND_DOWN).floatValue();

					String UpdDesc = object.getString("UpdateDesc");

					if (UpdDesc != null && UpdDesc.length() > 0) {
						UpdDesc = URLDecoder.decode(UpdDesc);
					} else {
						UpdDesc = null;
					}

					filename = object.getString("FileName");
					if (filename != null && filename.length() > 0) {
						filename = URLDecoder.decode(filename);
					} else {
						filename = null;
					}
					// A name whose canonical path falls outside the download folder is dropped,
					// and the update dialog is skipped entirely.
					if (filename != null && !isWithinDownloadDir(filename)) {
						filename = null;
						break;
					}
					String CustKey = object.getString("CustKey");
					if (CustKey != null && CustKey.length() > 0) {
						CustKey = URLDecoder.decode(CustKey);
					}
					String ForceUpdate = object.getString("ForceUpdate");
					if (ForceUpdate != null && ForceUpdate.length() > 0) {
						ForceUpdate = URLDecoder.decode(ForceUpdate);
					}
					String PackageName = object.getString("PackageId");
					if (PackageName != null && PackageName.length() > 0) {
						PackageName = URLDecoder.decode(PackageName);
					} else {
						PackageName = null;
					}
					String msg = "";
					msg = "更新内容：" + "\n" + (UpdDesc != null ? UpdDesc.trim() : "");
					if (Size != null && !"".equals(Size))
						msg += "\n\n文件大小：" + result + "MB\n" + "\n";

					msg += "（建议在无线网络环境下下载）";
					final String downloadURL = DownloadURL;
					final String fileSize2 = Size;
					final String packageName = PackageName;
					DialogForTowButton dl = new DialogForTowButton(context);
					final AlertDialog dialog = dl.getDialog();
					// Not cancelable, so the dialog closes only through one of its two buttons.
					dialog.setCancelable(false);
					dl.setTitle("发现新的版本（" + VerName + "）").setMessage(msg);

					dl.setPositiveButton("下载", new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							dialog.dismiss();
							// Reads the filename field at click time, so the download uses the
							// name that passed the folder check.
							SUS.downloadApp(context, downloadURL, filename,
									Long.valueOf(fileSize2), "com.lenovo.service",
									null, packageName);
						}
					});
					dl.setNegativeButton("取消", new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							dialog.dismiss();
						}
					});

				} else {
					if (isClickOnPage)
						Util.showAlertDialogForOneButton(context, "版本更新",
								"您使用的是最新的乐服务版本！", "确定");
				}

			} catch (JSONException e) {

			}

			break;
		default:
			break;
		}
	}

	/**
	 * Resolves both the folder and the name relative to it to canonical paths, so ".." segments
	 * and symlinks are followed. It accepts only targets strictly inside the folder: "a.apk"
	 * passes, but "../a.apk" fails, and so does the folder itself, because the prefix includes the
	 * trailing separator. Any I/O error counts as outside.
	 */
	private static boolean isWithinDownloadDir(String name) {
		try {
			File base = new File(Util.getSDPath() + "/SUSDownload")
					.getCanonicalFile();
			File target = new File(base, name).getCanonicalFile();
			return target.getPath().startsWith(
					base.getPath() + File.separator);
		} catch (IOException e) {
			return false;
		}
	}
}
