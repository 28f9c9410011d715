/*
 * Runs as an IntentService that unpacks and copies the dictionary database on a worker thread,
 * then checks its integrity. onHandleIntent reacts only to the ACTION_START_UNZIP action and calls
 * DictionaryDatabase.unzipAndCopy with this service as the ProgressListener, so progress arrives
 * through publishProgress. After the copy it runs an SQLite integrity check and sends a final
 * status. publishProgress updates a single progress notification with id 1 and broadcasts
 * progress, status and message on the STATUS action. The notification manager and builder are
 * created on first use and kept in fields for later calls.
 */
package com.sylerel.medical.app.data.unzip;

import logging.ErrorLogger;

import compat.NotificationChannels;

import database.DictionaryDatabase;

import listeners.ProgressListener;

import reporting.CrashReporter;

import status.DatabaseStatus;

import android.app.IntentService;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteException;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;

import androidx.core.app.NotificationCompat;
import androidx.core.app.TaskStackBuilder;

import com.sylerel.medical.app.R;
import com.sylerel.medical.app.ui.splashscreen.FirstPrepare;

public class UnzipAndCopyDatabaseService extends IntentService implements ProgressListener {
    public NotificationManager notificationManager = null;
    public NotificationCompat.Builder notificationBuilder = null;
    public static final int INITIAL_STATUS = 0;
    public UnzipAndCopyDatabaseService() {
        super("UnzipAndCopyDatabaseService");
    }

    /**
     * Notify UI about status of Unzip process
     */
    public void publishProgress(int progress, int processStatus,  String message) {
        // statuses 2 (done) and 3 (error) do not open a notification when none was shown yet
        if (notificationManager != null || (processStatus != 2 && processStatus != 3)) {
            // On Android O and later, the channel is created before the first notify, because
            // notifications posted there need a channel.
            if (notificationManager == null) {
                notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    String name = getString(R.string.notification_status_title);
                    String description = getString(R.string.notification_status_description);
                    NotificationChannel channel = NotificationChannels.create(name);
                    channel.setDescription(description);
                    notificationManager.createNotificationChannel(channel);
                }
            }
            // The builder is built once and reused; later calls only change the progress and the
            // text.
            if (notificationBuilder == null) {
                Bitmap largeIcon = BitmapFactory.decodeResource(getResources(), R.drawable.ic_notification_large);
                notificationBuilder = new NotificationCompat.Builder(this, NotificationChannels.UPDATE_CHANNEL_ID)
                        .setContentTitle(getString(R.string.check_update_download))
                        .setContentText(getString(R.string.check_update_download_progress))
                        .setSmallIcon(R.drawable.ic_notification)
                        .setLargeIcon(largeIcon);
                Intent notificationIntent = new Intent(this, FirstPrepare.class);
                TaskStackBuilder stackBuilder = TaskStackBuilder.create(this);
                stackBuilder.addParentStack(FirstPrepare.class);
                stackBuilder.addNextIntent(notificationIntent);

                PendingIntent pendingIntent;
                // From Q onward the pending intent is requested as immutable. Below Q it uses
                // FLAG_UPDATE_CURRENT, so an existing pending intent for request code 0 is
                // updated.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                    pendingIntent = stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT);
                } else {
                    pendingIntent = stackBuilder.getPendingIntent(0, PendingIntent.FLAG_IMMUTABLE);
                }
                notificationBuilder.setContentIntent(pendingIntent);
            }
            // Progress is measured out of 100, so 45 shows a bar 45% full.
            notificationBuilder.setProgress(100, progress, false);
            switch (processStatus) {
                case 0:
                case 1:
                    notificationManager.notify(1, notificationBuilder.build());
                    break;
                // Any status other than 0 or 1 replaces the text and removes the bar (max 0).
                // Reusing id 1 makes it replace the progress notification.
                default:
                    notificationBuilder.setContentText(getString(R.string.check_update_download_internet)).setProgress(0, 0, false);
                    notificationManager.notify(1, notificationBuilder.build());
                    break;
            }
        }

        // This broadcast is sent on every call, including when the notification step is skipped.
        Intent localIntent = new Intent("com.sylerel.medical.app.data.unzip.action.STATUS");
        localIntent.putExtra("progress", progress);
        localIntent.putExtra("process_status", processStatus);
        localIntent.putExtra("message", message);
        sendBroadcast(localIntent);
    }

    @Override
    public void onHandleIntent(Intent intent) {
        if (intent != null) {

            final String action = intent.getAction();
            if ("com.sylerel.medical.app.data.unzip.action.ACTION_START_UNZIP".equals(action)) {
                // Error starts empty, so the concatenation below stays empty only when both the
                // copy and the check succeed.
                String error = "";
                DictionaryDatabase dictionaryDatabase = DictionaryDatabase.getInstance(getBaseContext());
                try {
                    dictionaryDatabase.unzipAndCopy(this);
                } catch (Exception e) {
                    error = e.getLocalizedMessage();
                }
                // The database is closed before the integrity check, which opens its own
                // connection through the same singleton.
                dictionaryDatabase.close();

                error += isDatabaseCorrupted();

                if (error.isEmpty())
                    DatabaseStatus.markReady();
                else
                    CrashReporter.getInstance().log("Database Corruption - ", error);

                // The final report sends status 2 with an empty message on success, or status 3
                // with the collected error text otherwise; progress is fixed at 100.
                publishProgress(100, error.isEmpty() ? 2 : 3, error);
            }
        }
    }

    /**
     * Returns a message rather than a boolean. It is empty when the integrity check passes, and
     * the corrupted-data string when the check fails or when opening or checking throws
     * SQLiteException.
     */
    private String isDatabaseCorrupted() {
        boolean dbState;
        DictionaryDatabase database;
        try {
            database = DictionaryDatabase.getInstance(getBaseContext());
            database.open();
            dbState = database.db.isDatabaseIntegrityOk();
            database.close();
        } catch (SQLiteException se) {
            ErrorLogger.log(se, "Database Corruption");
            DictionaryDatabase.getInstance(getBaseContext()).close();
            return getResources().getString(R.string.check_data_is_corrupted);
        }
        try {
            database.close();
        } catch (SQLiteException se) {
            ErrorLogger.log(se, "Database Corruption");
        }
        if(!dbState) {
            return getResources().getString(R.string.check_data_is_corrupted);
        }
        return "";
    }
}
