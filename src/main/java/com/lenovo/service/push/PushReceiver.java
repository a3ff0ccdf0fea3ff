package com.lenovo.service.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.util.Log;

import com.lenovo.service.data.DataFactory;
import com.lenovo.service.data.JSONHelper;
import com.lenovo.service.data.Util;
import com.lenovo.service.model.ModelPushInfo;

/**
 * Named as receiver_name in every push registration. The push service answers a registration
 * with "ticket" and "expire" (ms): the expiry goes to pref pushExpire, read before re-registering,
 * and the ticket to the server. A message ("message", {"data":[{id,fid,title,type,contentType}]})
 * is posted as a notification through NotificationAlarmReceiver.
 */
public class PushReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(final Context context, Intent intent) {
		final String ticket = intent.getStringExtra("ticket");
		if (ticket != null) {
			final String expire = intent.getStringExtra("expire");
			PreferenceManager.getDefaultSharedPreferences(context).edit().putString("pushExpire", expire).commit();
			new Thread() {
				@Override
				public void run() {
					try {
						DataFactory.getInstance().getDataProvider().updatePushTicketV3(context, ticket, expire, null);
					} catch (Exception e) {
						Log.e("PushReceiver", "ticket not sent: " + e);
					}
				}
			}.start();
			return;
		}
		ModelPushInfo push = JSONHelper.parsePushNotification(intent.getStringExtra("message"));
		if (push != null) {
			Util.setNotificationAlarm(context, 0, push.getId(), push.getFid(), push.getTitle(), push.getType(),
					push.getContentType());
		}
	}
}
