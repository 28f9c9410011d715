/*
 * Writes a message and its throwable's stack trace at error level.
 */
package logging;

import android.util.Log;

public class ErrorLogger {
    private static final String TAG = "ErrorLogger";

    public static void log(Throwable throwable, String text) {
        Log.e(TAG, text, throwable);
    }
}
