/* Stand-in for the Lenovo push SDK and the push service on the device. register (also reached by the
 * broadcast com.lenovo.lsf.intent.REGISTER through RegisterReceiver) keeps sid -> receiver class in the shared
 * preferences "lsf_push", answers the receiver with a ticket valid for 31 days ("ticket", "expire" in
 * ms), then delivers, oldest first, each push card of the backend stand-in (GetPushListV3, asked with
 * the device id of com.lenovo.lsf.deviceinfo) that this device has not had yet: extra "message"
 * {"data":[{"id":card,"fid":first item,"title","contentType","link"}]}. */
package com.lenovo.lsf.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.text.format.DateUtils;
import android.util.Log;

import com.lenovo.lsf.deviceinfo.DeviceInfo;
import com.lenovo.lsf.deviceinfo.HttpUtil;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.UUID;

public class PushSDK {
	private static final String PREFS = "lsf_push";
	private static final String URL = "http://app.service.example/Service2.asmx/GetPushListV3";

	public static class RegisterReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			register(context, intent);
		}
	}

	public static void register(final Context context, Intent intent) {
		final String sid = intent.getStringExtra("sid");
		final String receiver = intent.getStringExtra("receiver_name");
		prefs(context).edit().putString(sid, receiver).commit();
		new Thread() {
			@Override
			public void run() {
				Intent to = new Intent().setClassName(context.getPackageName(), receiver);
				context.sendBroadcast(new Intent(to).putExtra("ticket", UUID.randomUUID().toString())
						.putExtra("expire", String.valueOf(System.currentTimeMillis() + 31 * DateUtils.DAY_IN_MILLIS)));
				deliver(context, sid, to);
			}
		}.start();
	}

	public static void unregister(Context context, Intent intent) {
		prefs(context).edit().remove(intent.getStringExtra("sid")).commit();
	}

	private static synchronized void deliver(Context context, String sid, Intent to) {
		try {
			String s = HttpUtil.httpPost(context, URL, "model=" + HttpUtil.encode(Build.MODEL) + "&imei="
					+ HttpUtil.encode(String.valueOf(DeviceInfo.getDeviceId(context))), null);
			s = s.substring(s.indexOf('>', s.indexOf("<string")) + 1, s.lastIndexOf("</string>"))
					.replace("lenovonewline", "br /").replace("lenovoless", "<").replace("lenovogreater", ">")
					.replace("lenovoand", "&").replace("lenovodash", ";");
			JSONArray cards = new JSONObject(s).getJSONArray("data");
			for (int i = cards.length() - 1; i >= 0; i--) {
				JSONObject card = cards.getJSONObject(i);
				int id = card.getInt("id");
				if (id <= prefs(context).getInt("last", 0) || !prefs(context).contains(sid))
					continue;
				JSONObject item = card.getJSONArray("content").getJSONObject(0);
				JSONObject m = new JSONObject().put("id", id).put("fid", item.getInt("id")).put("title", item.getString("title"))
						.put("contentType", item.optInt("contentType")).put("link", item.optString("link"));
				context.sendBroadcast(new Intent(to).putExtra("message", new JSONObject().put("data", new JSONArray().put(m)).toString()));
				prefs(context).edit().putInt("last", id).commit();
			}
		} catch (Exception e) {
			Log.e("PushSDK", "no delivery: " + e);
		}
	}

	private static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
	}
}
