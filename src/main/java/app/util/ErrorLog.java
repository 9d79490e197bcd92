package app.util;

import android.util.Log;

/**
 * Error-logging utility: writes to Android's log.
 */
public abstract class ErrorLog {

    private static final String TAG = "ixnolix";

    /** Logs an exception. */
    public static void logException(Throwable t) {
        Log.e(TAG, String.valueOf(t), t);
    }

    /** Logs an error message. */
    public static void logMessage(String s) {
        Log.w(TAG, s);
    }
}
