/*
 * Checks the push side of the main screen: a notification channel named after the app is created,
 * the stored device token is registered on the server for the member, and a notification scheduled
 * through the alarm manager is posted by MyNotificationPublisher when its broadcast is delivered.
 */
package com.norsalor.wallet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

public class PushTest extends WalletTestBase {

    @Test
    public void mainCreatesTheChannelAndRegistersTheStoredToken() throws Exception {
        // The token is stored before the main screen starts, since registration sends whatever
        // token is already saved.
        context.getSharedPreferences("MyPreferences", Context.MODE_PRIVATE).edit().putString("device_token", "token-42").commit();
        loggedInMain();
        NotificationManager notifications = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // The channel id is the app's name string, and the posted notification below uses the same
        // id.
        assertNotNull(notifications.getNotificationChannel(text(R.string.app_name)));
        // Any exception while reading the server's devices counts as not registered yet, so the
        // wait simply tries again.
        waitFor(() -> {
            try {
                return server.devices(EMAIL).length() > 0;
            } catch (Exception e) {
                return false;
            }
        });
        JSONArray devices = server.devices(EMAIL);
        // Exactly one device is registered for the e-mail, with the stored token and an unmuted
        // flag.
        assertEquals(1, devices.length());
        JSONObject device = devices.getJSONObject(0);
        assertEquals("token-42", device.getString("member_device_token"));
        assertEquals("2", device.getString("member_device_type_fk"));
        assertEquals("false", device.getString("member_device_mute"));
    }

    @Test
    public void aScheduledNotificationIsPostedWhenItsAlarmGoesOff() throws Exception {
        MainActivity main = loggedInMain();
        // The notification is scheduled 60,000 milliseconds, one minute, ahead.
        main.scheduleNotification(main, 60_000, "Kick-off soon", "The game starts in one hour");
        AlarmManager alarms = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        PendingIntent operation = shadowOf(alarms).getNextScheduledAlarm().operation;
        // The broadcast intent is taken from the pending intent of the next scheduled alarm rather
        // than waiting for the alarm to fire.
        Intent broadcast = shadowOf(operation).getSavedIntent();
        assertEquals(MyNotificationPublisher.class.getName(), broadcast.getComponent().getClassName());

        // onReceive is called directly with that intent to stand in for the alarm going off.
        new MyNotificationPublisher().onReceive(context, broadcast);
        NotificationManager notifications = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification posted = shadowOf(notifications).getAllNotifications().get(0);
        assertEquals("Kick-off soon", posted.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("The game starts in one hour", posted.extras.getString(Notification.EXTRA_TEXT));
        assertEquals(text(R.string.app_name), posted.getChannelId());
    }
}
