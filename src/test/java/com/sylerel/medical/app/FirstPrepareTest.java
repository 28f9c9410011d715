/*
 * Checks that launching FirstPrepare asks for the unzip service only while the database is not
 * ready.
 */
package com.sylerel.medical.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.sylerel.medical.app.data.unzip.UnzipAndCopyDatabaseService;
import com.sylerel.medical.app.ui.splashscreen.FirstPrepare;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import status.DatabaseStatus;

@RunWith(RobolectricTestRunner.class)
public class FirstPrepareTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void newProcess() throws ReflectiveOperationException {
        // The flag is static and outlives each test, so it is reset to look like a fresh process.
        ServiceHost.resetDatabaseStatus();
    }

    @Test
    public void launchAsksForTheUnzipService() {
        Robolectric.buildActivity(FirstPrepare.class).setup();
        // Robolectric records started services instead of running them, so the intent can be
        // inspected here.
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(ServiceHost.START_UNZIP, started.getAction());
        assertEquals(UnzipAndCopyDatabaseService.class.getName(), started.getComponent().getClassName());
    }

    @Test
    public void launchWithReadyDatabaseStartsNothing() {
        // Marking ready before launch must leave no service started.
        DatabaseStatus.markReady();
        Robolectric.buildActivity(FirstPrepare.class).setup();
        assertNull(shadowOf(app).getNextStartedService());
    }
}
