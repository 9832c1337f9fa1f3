/*
 * Turns an alarm broadcast into a notification whose title, text and ticker come from the intent's
 * extras, and whose tap opens the activity class named in the extras.
 */
package com.norrerio.googleplayergameservice;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.norrerio.rts2dex.R;

/**
 * Receives the alarm set by MainActivity.ScheduleNotification and posts its notification.
 * Tapping the notification opens the activity named by the "contextClassName" extra.
 */
public class AlarmManagerReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		// The class name is resolved in the receiving context's package, and request code 0 with
		// FLAG_UPDATE_CURRENT makes every notification for the same target share one
		// PendingIntent.
		Intent openIntent = new Intent().setClassName(context, intent.getStringExtra("contextClassName"));
		PendingIntent contentIntent = PendingIntent.getActivity(context, 0, openIntent, PendingIntent.FLAG_UPDATE_CURRENT);

		// setAutoCancel removes the notification once it is tapped.
		Notification notification = new Notification.Builder(context)
				.setSmallIcon(R.drawable.icon)
				.setContentTitle(intent.getStringExtra("title"))
				.setContentText(intent.getStringExtra("subtitle"))
				.setTicker(intent.getStringExtra("tickerText"))
				.setContentIntent(contentIntent)
				.setAutoCancel(true)
				.build();

		NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		// Each alarm gets its own notification.
		nm.notify((int) System.currentTimeMillis(), notification);
	}
}
