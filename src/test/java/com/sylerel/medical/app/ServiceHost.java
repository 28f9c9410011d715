/*
 * Test helper that runs the unzip service the way Android would, and resets the static ready flag
 * between tests.
 */
package com.sylerel.medical.app;

import android.content.Context;
import android.content.Intent;

import com.sylerel.medical.app.data.unzip.UnzipAndCopyDatabaseService;

import java.lang.reflect.Field;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;

import status.DatabaseStatus;

/**
 * Does the host's part that Robolectric leaves to the test: runs a started IntentService intent.
 */
final class ServiceHost {
    /**
     * Must equal the action FirstPrepare sets, which FirstPrepareTest checks.
     */
    static final String START_UNZIP = "com.sylerel.medical.app.data.unzip.action.ACTION_START_UNZIP";

    /** An intent that starts UnzipAndCopyDatabaseService with the given action. */
    static Intent start(Context context, String action) {
        return new Intent(context, UnzipAndCopyDatabaseService.class).setAction(action);
    }

    /** Creates the service, hands the intent to onHandleIntent as its worker would, then destroys it. */
    static void run(Intent intent) {
        // The intent is also given to buildService, so the service sees it as its start intent.
        ServiceController<UnzipAndCopyDatabaseService> controller = Robolectric.buildService(UnzipAndCopyDatabaseService.class, intent).create();
        // Runs on the test thread, so all broadcasts and notifications exist when run returns.
        controller.get().onHandleIntent(intent);
        controller.destroy();
    }

    /** A new process starts with the database not ready; static fields outlive a Robolectric test. */
    static void resetDatabaseStatus() throws ReflectiveOperationException {
        Field ready = DatabaseStatus.class.getDeclaredField("ready");
        ready.setAccessible(true);
        // The target is null because the field is static.
        ready.setBoolean(null, false);
    }
}
