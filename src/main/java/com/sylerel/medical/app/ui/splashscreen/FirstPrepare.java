/*
 * Launcher activity that starts the database preparation service once per process, until the
 * service marks the database ready.
 */
package com.sylerel.medical.app.ui.splashscreen;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.sylerel.medical.app.data.unzip.UnzipAndCopyDatabaseService;

import status.DatabaseStatus;

/**
 * The launcher activity: asks UnzipAndCopyDatabaseService to prepare the database unless it is ready.
 */
public class FirstPrepare extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // DatabaseStatus is static, so after a successful copy a relaunch in the same process
        // starts nothing.
        if (!DatabaseStatus.isReady()) {
            Intent intent = new Intent(this, UnzipAndCopyDatabaseService.class);
            // The action must match the one the service handles; with any other action the service
            // does nothing.
            intent.setAction("com.sylerel.medical.app.data.unzip.action.ACTION_START_UNZIP");
            startService(intent);
        }
    }
}
