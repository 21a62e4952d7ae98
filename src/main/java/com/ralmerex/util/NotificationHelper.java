/*
 * Keeps one shared helper that posts a single notification under the fixed id 1. Each show
 * therefore replaces the previous notification instead of stacking a new one. Tapping the
 * notification broadcasts an action to NotificationClickReceiver. cancel works only after show has
 * stored the NotificationManager.
 */
package com.ralmerex.util;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.example.online.NotificationClickReceiver;
import com.example.online.R;

public class NotificationHelper {
	private NotificationManager notificationManager;
	private static NotificationHelper instance;
	private final int notificationId = 1;

	private NotificationHelper() {
	}

	public static NotificationHelper getInstance() {
		if (instance == null)
			instance = new NotificationHelper();
		return instance;
	}

	public void show(Context ctx, String content) {
		notificationManager = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
		long when = System.currentTimeMillis();
		Intent intent = new Intent(ctx, NotificationClickReceiver.class).setAction("czy.ACTION_CHAT");
		// Request code 0 with FLAG_UPDATE_CURRENT makes every show reuse the same PendingIntent,
		// updating its extras rather than creating another.
		PendingIntent pi = PendingIntent.getBroadcast(ctx, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		Notification noti = new android.support.v4.app.NotificationCompat.Builder(ctx).setSmallIcon(R.drawable.share_icon).setContentTitle("客服消息提醒").setContentText(content)
				.setTicker("你有新消息了").setContentIntent(pi).setWhen(when).build();
		// Plain assignment replaces any flags the builder set with auto-cancel only, so the
		// notification disappears when tapped.
		noti.flags = Notification.FLAG_AUTO_CANCEL;
		noti.defaults = Notification.DEFAULT_ALL;
		notificationManager.notify(notificationId, noti);
	}

	/**
	 * Before any show call the manager field is null, and nothing is cancelled.
	 */
	public void cancel() {
		if (notificationManager != null)
			notificationManager.cancel(notificationId);

	}
}
