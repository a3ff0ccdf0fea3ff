/* Stand-in for the Lenovo SUS (software update) SDK: a version query answers from versions.properties
 * beside this file (-Dsus.versions=FILE for another): the newer version, if the package has one, as
 * URL-encoded JSON fields, else "" (also when there is no such file); a download goes to SUSDownload/
 * on external storage, an install opens the package installer. Events reach the listener on the main thread. */
package com.lenovo.lps.sus;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Properties;

import org.json.JSONException;
import org.json.JSONObject;

public class SUS {
	private static final Handler handler = new Handler(Looper.getMainLooper());
	private static SUSListener listener;
	private static boolean started;

	public static boolean isVersionUpdateStarted() {
		return started;
	}

	/** The stand-in shows no prompts of its own. */
	public static void setAllPromptDisableFlag(boolean flag) {
	}

	public static void setSUSListener(SUSListener susListener) {
		listener = susListener;
	}

	public static void AsyncQueryLatestVersionByPackageName(Context context,
			String packageName, int versionCode, Object param) {
		started = true;
		String answer = "";
		try {
			Properties versions = new Properties();
			Reader in = new InputStreamReader(new FileInputStream(System.getProperty("sus.versions",
					"stubs/java/com/lenovo/lps/sus/versions.properties")), "UTF-8");
			versions.load(in);
			in.close();
			String[] v = versions.getProperty(packageName, "0").split(",", 5);
			if (Integer.parseInt(v[0]) > versionCode) {
				String[] fields = {"RES", "SUCCESS", "PackageId", packageName, "VerCode", v[0], "VerName", v[1],
						"Size", v[2], "FileName", v[3], "DownloadURL", "http://app.service.example/apk/" + v[3],
						"UpdateDesc", v[4], "ChannelKey", "", "CustKey", "", "ForceUpdate", "0"};
				JSONObject o = new JSONObject();
				for (int i = 0; i < fields.length; i += 2)
					o.put(fields[i], URLEncoder.encode(fields[i + 1], "UTF-8"));
				answer = o.toString();
			}
		} catch (IOException | JSONException e) {
			// no versions file: no newer version
		}
		post(EventType.SUS_QUERY_RESP, answer, null, true);
	}

	public static void downloadApp(Context context, final String url,
			final String fileName, final Long size, String appName,
			Object param, String packageName) {
		started = true;
		post(EventType.SUS_DOWNLOADSTART, null, null, false);
		new Thread() {
			public void run() {
				try {
					File dir = new File(Environment.getExternalStorageDirectory(), "SUSDownload");
					dir.mkdirs();
					InputStream in = new URL(url).openStream();
					OutputStream out = new FileOutputStream(new File(dir, fileName));
					byte[] buf = new byte[8192];
					long done = 0;
					int n, rate = -1;
					while ((n = in.read(buf)) > 0) {
						out.write(buf, 0, n);
						done += n;
						if (size > 0 && done * 100 / size != rate) {
							rate = (int) (done * 100 / size);
							Bundle bundle = new Bundle();
							bundle.putInt("rate", rate);
							bundle.putLong("filesize", size);
							bundle.putLong("downloadsize", done);
							post(EventType.SUS_DOWNLOADPROGRESS, null, bundle, false);
						}
					}
					out.close();
					in.close();
					post(EventType.SUS_DOWNLOADCOMPLETE, null, null, true);
				} catch (IOException e) {
					started = false;
				}
			}
		}.start();
	}

	public static void installApp(Context context, String path) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(new File(path)),
				"application/vnd.android.package-archive");
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	/** Ends the update session: answers still pending are dropped. */
	public static void finish() {
		started = false;
		listener = null;
	}

	private static void post(final EventType type, final String msg,
			final Object param, final boolean last) {
		handler.post(new Runnable() {
			public void run() {
				if (last)
					started = false;
				if (listener != null)
					listener.onUpdateNotification(type, msg, param);
			}
		});
	}
}
