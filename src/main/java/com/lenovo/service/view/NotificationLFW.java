/*
 * Posts and later updates a status-bar notification built from resource IDs and text.
 * setNotificationLFW creates the manager and builder and posts under the given id, and cancle and
 * updateNotification reuse those fields, so they need that call to have happened first.
 */
package com.lenovo.service.view;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;

public class NotificationLFW {

	private NotificationManager manager;
	private Notification.Builder builder_notification;
	private Bitmap bitMap;
	private Notification notification;

	public void setNotificationLFW(Context context, Intent intent, int smallIcon, int largeIcon, String tickerText,
			String contentTitle, String contentText, String contentInfo, int id, int flags) {
		// Everything happens only on Marshmallow and later; on older releases nothing is posted
		// and the fields stay null.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
			builder_notification = new Notification.Builder(context);
			builder_notification.setContentInfo(contentInfo);
			builder_notification.setContentText(contentText);
			builder_notification.setContentTitle(contentTitle);
			builder_notification.setSmallIcon(smallIcon);// 这里要传入图片的资源ID
			// largeIcon is a drawable resource ID decoded into a bitmap, while smallIcon goes to
			// the builder as an ID.
			bitMap = BitmapFactory.decodeResource(context.getResources(), largeIcon);
			builder_notification.setLargeIcon(bitMap);
			builder_notification.setTicker(tickerText); // 显示在状态栏上的信息，只在刚开始创建的时候显示一下
			builder_notification.setAutoCancel(true);
			builder_notification.setWhen(System.currentTimeMillis());
			PendingIntent pendingIntent_enter_detail = PendingIntent.getActivity(context, 0, intent,
					Intent.FLAG_ACTIVITY_NEW_TASK);
			builder_notification.setContentIntent(pendingIntent_enter_detail);
			notification = builder_notification.build();
			manager.notify(id, notification);

		}
	}

	/**
	 * 得到状态栏的builder
	 */
	public Notification.Builder getNotificationBuilder() {
		return builder_notification;
	}

	/**
	 * 取消哪一条跟新信息,的取消对应的ID。
	 * 
	 * @param id
	 */
	public void cancle(int id) {
		manager.cancel(id);
	}

	/**
	 * @param contentText
	 *            跟新状态栏信息
	 */
	public void updateNotification(String contentText, int id) {
		// The same builder keeps every other field, so only the text changes; notifying with an
		// existing id replaces that notification instead of adding one.
		builder_notification.setContentText(contentText);
		notification = builder_notification.build();
		manager.notify(id, notification);
	}
}
