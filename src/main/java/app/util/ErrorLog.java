package app.util;

/**
 * Error-logging utility. Both methods currently do nothing.
 */
public abstract class ErrorLog {

    /** Logs an exception. */
    public static void logException(Throwable t) {
    }

    /** Logs an error message. */
    public static void logMessage(String s) {
    }
}
