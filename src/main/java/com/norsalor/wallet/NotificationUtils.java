/*
 * Registers the app's single notification channel, using the app name as its id, name and
 * description, and returns the NotificationManager to post with. Registering an id that already
 * exists does not add a second channel, so callers may run this before every notification.
 */
package com.norsalor.wallet;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;

/**
 * The app's notification channel, named after the app, which MyNotificationPublisher posts on.
 */
public class NotificationUtils {

    public static NotificationManager createNotificationChannel(Context context) {
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        String channelId = context.getString(R.string.app_name);
        NotificationChannel channel = new NotificationChannel(channelId, channelId, NotificationManager.IMPORTANCE_DEFAULT);
        channel.setDescription(channelId);
        notificationManager.createNotificationChannel(channel);
        return notificationManager;
    }
}
