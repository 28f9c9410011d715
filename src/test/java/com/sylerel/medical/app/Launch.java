/*
 * Drives one app start end to end under Robolectric and prints what a user would see: the status
 * broadcasts and the posted notifications. It has no assertions; its output is meant for reading.
 */
package com.sylerel.medical.app;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.sylerel.medical.app.ui.splashscreen.FirstPrepare;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the app with Robolectric standing for Android: launches FirstPrepare, runs the service it
 * asked for as the host would, and prints the STATUS broadcasts and the posted notification.
 * Run with `mvn -q test -Dtest=Launch`.
 */
@RunWith(RobolectricTestRunner.class)
public class Launch {
    @Test
    public void start() {
        Application app = RuntimeEnvironment.getApplication();
        Robolectric.buildActivity(FirstPrepare.class).setup();
        Intent intent = shadowOf(app).getNextStartedService();
        // Null when the database was already marked ready in this process, in which case nothing
        // is copied.
        if (intent != null) {
            ServiceHost.run(intent);
        }
        // Extras absent from a broadcast print as -1 or null, so any gap stands out.
        for (Intent status : shadowOf(app).getBroadcastIntents()) {
            System.out.println(status.getAction() + ": progress=" + status.getIntExtra("progress", -1)
                    + " process_status=" + status.getIntExtra("process_status", -1)
                    + " message=\"" + status.getStringExtra("message") + "\"");
        }
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Only notifications still posted show; each prints its title and text.
        for (Notification notification : shadowOf(manager).getAllNotifications()) {
            System.out.println("notification: " + notification.extras.getCharSequence(Notification.EXTRA_TITLE)
                    + " - " + notification.extras.getCharSequence(Notification.EXTRA_TEXT));
        }
    }
}
