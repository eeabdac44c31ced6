/*
 * Builds and posts one notification from the extras of the received broadcast: title, message,
 * grouping, expanded text, sound and the id to post under. NotificationUtils makes sure the app's
 * channel exists before anything is posted. Tapping the notification opens SplashActivity and
 * removes the notification.
 */
package com.norsalor.wallet;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives the alarm that MainActivity.scheduleNotification sets and posts its notification on
 * the app's channel.
 */
public class MyNotificationPublisher extends BroadcastReceiver {
    /**
     * Extra keys the sender fills. Posting again with the same NOTIFICATION_ID replaces the
     * earlier notification instead of adding one.
     */
    public static final String NOTIFICATION_ID = "notification_id";
    public static final String KEY_EXPAND = "key_expand";
    public static final String KEY_MULTIPLE = "key_multiple";
    public static final String KEY_SOUND = "key_sound";
    public static final String KEY_MESSAGE = "key_message";
    public static final String KEY_TITLE = "key_title";

    @Override
    public void onReceive(Context context, Intent intent) {
        NotificationManager notificationManager = NotificationUtils.createNotificationChannel(context);
        String title = intent.getStringExtra(KEY_TITLE);
        String message = intent.getStringExtra(KEY_MESSAGE);

        Intent open = new Intent(context, SplashActivity.class);
        // Request code 0 and the same SplashActivity intent mean every notification shares one
        // PendingIntent.
        PendingIntent contentIntent = PendingIntent.getActivity(context, 0, open, PendingIntent.FLAG_IMMUTABLE);

        // The channel id is the app name, the same id NotificationUtils registers, so the
        // notification lands on that channel.
        Notification.Builder builder = new Notification.Builder(context, context.getString(R.string.app_name))
                .setSmallIcon(android.R.drawable.ic_dialog_info)
                .setContentTitle(title)
                .setContentText(message)
                .setContentIntent(contentIntent)
                .setAutoCancel(true);
        if (intent.getBooleanExtra(KEY_MULTIPLE, false)) {
            builder.setGroup(context.getString(R.string.app_name));
        }
        if (intent.getBooleanExtra(KEY_EXPAND, false)) {
            builder.setStyle(new Notification.BigTextStyle().bigText(message));
        }
        // Sound stays on when the extra is absent because the default is true, so only an explicit
        // false silences it.
        if (!intent.getBooleanExtra(KEY_SOUND, true)) {
            builder.setSilent(true);
        }
        // Without the extra the id falls back to 0, so such notifications replace each other.
        notificationManager.notify(intent.getIntExtra(NOTIFICATION_ID, 0), builder.build());
    }
}
