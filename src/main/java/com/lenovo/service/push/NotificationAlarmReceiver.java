package com.lenovo.service.push;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.lenovo.service.ActivityPushDetail3;
import com.lenovo.service.R;
import com.lenovo.service.view.NotificationLFW;

/**
 * Receives the alarm set by Util.setNotificationAlarm and posts the push message it names. A
 * tap opens the message (fetched by fid); Back there returns to the app's start.
 */
public class NotificationAlarmReceiver extends BroadcastReceiver {
	private static final int NOTIFICATION_ID = 3;

	@Override
	public void onReceive(Context context, Intent intent) {
		String title = intent.getStringExtra("title");
		Intent detail = new Intent(context, ActivityPushDetail3.class);
		detail.putExtra("id", intent.getIntExtra("id", 0));
		detail.putExtra("fid", intent.getIntExtra("fid", 0));
		detail.putExtra("type", intent.getIntExtra("type", -1));
		detail.putExtra("title", title);
		detail.putExtra("backToLaunch", true);
		detail.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		new NotificationLFW().setNotificationLFW(context, detail, R.drawable.msg_icon,
				R.drawable.icon_notify, title, context.getString(R.string.app_name), title, null,
				NOTIFICATION_ID, PendingIntent.FLAG_UPDATE_CURRENT);
	}
}
