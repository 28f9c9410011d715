/*
 * Checks the unzip service's broadcasts, notification and ready flag for a successful copy, a
 * failed copy and an unknown action. It also checks how publishProgress alone maps each status
 * onto the notification.
 */
package com.sylerel.medical.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.sylerel.medical.app.data.unzip.UnzipAndCopyDatabaseService;
import com.sylerel.medical.app.ui.splashscreen.FirstPrepare;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import status.DatabaseStatus;

@RunWith(RobolectricTestRunner.class)
public class UnzipAndCopyDatabaseServiceTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final NotificationManager notificationManager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

    @Before
    public void newProcess() throws ReflectiveOperationException {
        ServiceHost.resetDatabaseStatus();
    }

    /**
     * Every broadcast of the service uses the STATUS action, so the last one holds the final
     * status.
     */
    private Intent lastStatus() {
        List<Intent> broadcasts = shadowOf(app).getBroadcastIntents();
        Intent last = broadcasts.get(broadcasts.size() - 1);
        assertEquals("com.sylerel.medical.app.data.unzip.action.STATUS", last.getAction());
        return last;
    }

    @Test
    public void startIntentPreparesTheDatabase() {
        ServiceHost.run(ServiceHost.start(app, ServiceHost.START_UNZIP));

        assertTrue(app.getDatabasePath("dictionary.db").isFile());
        // The service marks the database ready after a successful copy.
        assertTrue(DatabaseStatus.isReady());
        List<Intent> broadcasts = shadowOf(app).getBroadcastIntents();
        // Status 0 comes first, before any copying.
        assertEquals(0, broadcasts.get(0).getIntExtra("process_status", -1));
        // The one before last is the 100 percent step, since the done broadcast follows it.
        Intent copied = broadcasts.get(broadcasts.size() - 2);
        assertEquals(1, copied.getIntExtra("process_status", -1));
        assertEquals(100, copied.getIntExtra("progress", -1));
        assertEquals(2, lastStatus().getIntExtra("process_status", -1));
        assertEquals("", lastStatus().getStringExtra("message"));
        // The notification is posted under id 1 on the low-importance update channel, whose
        // registration is checked too.
        Notification notification = shadowOf(notificationManager).getNotification(1);
        assertEquals("com.dictionary.dinosaurs.history.museum.dinosaursnames.update", notification.getChannelId());
        assertNotNull(notificationManager.getNotificationChannel(notification.getChannelId()));
        assertEquals(app.getString(R.string.check_update_download), notification.extras.getCharSequence(Notification.EXTRA_TITLE));
        assertNotNull(notification.getLargeIcon());
        // Tapping the notification leads back to FirstPrepare.
        Intent[] tapped = shadowOf(notification.contentIntent).getSavedIntents();
        assertEquals(FirstPrepare.class.getName(), tapped[tapped.length - 1].getComponent().getClassName());
    }

    @Test
    public void failedCopyEndsWithStatus3() {
        // A directory at the database path makes opening the output file fail, which forces the
        // failure path.
        assertTrue(app.getDatabasePath("dictionary.db").mkdirs());

        ServiceHost.run(ServiceHost.start(app, ServiceHost.START_UNZIP));

        assertEquals(3, lastStatus().getIntExtra("process_status", -1));
        assertTrue(lastStatus().getStringExtra("message").contains(app.getString(R.string.check_data_is_corrupted)));
        // A failed copy leaves the flag false, so the next launch tries again.
        assertFalse(DatabaseStatus.isReady());
        Notification notification = shadowOf(notificationManager).getNotification(1);
        assertEquals(app.getString(R.string.check_update_download_internet), notification.extras.getCharSequence(Notification.EXTRA_TEXT));
        // A progress max of 0 shows the failure notification without a bar.
        assertEquals(0, notification.extras.getInt(Notification.EXTRA_PROGRESS_MAX));
    }

    @Test
    public void otherActionDoesNothing() {
        ServiceHost.run(ServiceHost.start(app, "other"));

        // An unknown action sends no broadcast and posts no notification.
        assertTrue(shadowOf(app).getBroadcastIntents().isEmpty());
        assertTrue(shadowOf(notificationManager).getAllNotifications().isEmpty());
    }

    @Test
    public void progressShowsABarAndAnEndAloneShowsNothing() {
        // Built without an intent, so publishProgress is called directly, with no copy running.
        UnzipAndCopyDatabaseService service = Robolectric.buildService(UnzipAndCopyDatabaseService.class).create().get();

        service.publishProgress(100, 2, "");
        service.publishProgress(100, 3, "failed");
        // Statuses 2 and 3 on their own are broadcast but post nothing.
        assertTrue(shadowOf(notificationManager).getAllNotifications().isEmpty());
        assertEquals(2, shadowOf(app).getBroadcastIntents().size());

        // Status 1 posts a bar out of 100 at the given percentage.
        service.publishProgress(40, 1, "");
        Notification notification = shadowOf(notificationManager).getNotification(1);
        assertEquals(100, notification.extras.getInt(Notification.EXTRA_PROGRESS_MAX));
        assertEquals(40, notification.extras.getInt(Notification.EXTRA_PROGRESS));
    }
}
