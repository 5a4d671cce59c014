/*
 * Shows one system notification per call with lights, sound and vibration, using the app icon and
 * the given title and message. The single shared instance keeps a counter, so each call gets a new
 * notification id. Tapping a notification sends the ACTION_PUSH_GOT broadcast, and MqttReceiver
 * picks the screen to open.
 */
package com.valvozo.wentianji.mqtt;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.support.v4.app.NotificationCompat;

import com.valvozo.wentianji.R;
import com.valvozo.wentianji.receiver.MqttReceiver;

public class NotificationCreator {
	
	private static NotificationCreator instance = new NotificationCreator();
	
	public static NotificationCreator getInstance() {
		return instance;
	}
	
	/**
	 * Incremented before each notify, so the first notification gets id 1 and each later one a new
	 * id; they stack instead of replacing one another.
	 */
	private int notificationId = 0;
	@SuppressWarnings("deprecation")
	public void show(Context context, String title, String message) {
		String ns = Context.NOTIFICATION_SERVICE;
		NotificationManager mNotificationManager = 
				(NotificationManager) context.getSystemService(ns);
		CharSequence tickerText = context.getString(R.string.app_name);
		long when = System.currentTimeMillis();
		int defaultType = Notification.DEFAULT_LIGHTS;
		// The flags are combined with bitwise OR, so all three defaults apply together.
		defaultType |= Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE;
		NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
		builder.setDefaults(defaultType);
		builder.setContentText(message);
		builder.setContentTitle(title);
		builder.setWhen(when);
		builder.setSmallIcon(R.drawable.icon_launcher);
		builder.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.icon_launcher));
		builder.setTicker(tickerText);
		builder.setAutoCancel(true);
		// The tap sends a broadcast rather than opening an activity directly.
		Intent notificationIntent = new Intent();
		notificationIntent.setAction(MqttReceiver.ACTION_PUSH_GOT);
		PendingIntent contentIntent = PendingIntent.getBroadcast(context, 0, notificationIntent, 0);
		builder.setContentIntent(contentIntent);
		Notification n = builder.getNotification();
		notificationId++;
		mNotificationManager.notify(notificationId, n);
	}
}
