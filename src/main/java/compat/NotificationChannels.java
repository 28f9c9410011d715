/*
 * Builds the notification channel that the update progress notification is posted on;
 * NotificationChannel needs Android O or later.
 */
package compat;

import android.app.NotificationChannel;
import android.app.NotificationManager;

/**
 * Notification channels of the app (Android O and later).
 */
public class NotificationChannels {
    /**
     * The service's notification carries this channel ID, as the service test checks.
     */
    public static final String UPDATE_CHANNEL_ID = "com.dictionary.dinosaurs.history.museum.dinosaursnames.update";

    /**
     * The channel of the database update notification, at low importance so that progress makes no sound.
     */
    public static NotificationChannel create(String name) {
        return new NotificationChannel(UPDATE_CHANNEL_ID, name, NotificationManager.IMPORTANCE_LOW);
    }
}
