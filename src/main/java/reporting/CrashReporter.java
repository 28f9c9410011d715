/*
 * One eagerly created instance joins a key and message with a space and writes them as one error
 * log line.
 */
package reporting;

import android.util.Log;

/**
 * The app's own error report: writes each report to the log.
 */
public class CrashReporter {
    private static final String TAG = "CrashReporter";
    private static final CrashReporter INSTANCE = new CrashReporter();

    public static CrashReporter getInstance() {
        return INSTANCE;
    }

    public void log(String key, String message) {
        Log.e(TAG, key + " " + message);
    }
}
