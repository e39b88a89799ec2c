package com.raldanor.wlog;

import android.util.Log;

import java.io.IOException;

/**
 * Utility class assisting in android logging.
 */
@SuppressWarnings("unused")
public class WLog {
    /**
     * Messages below this level are dropped; with DEBUG, every level passes.
     */
    private static final Level THRESHOLD = Level.DEBUG;
    private static String mainTag = "Webkey";
    private static AsyncLoggingWorker loggingWorker;
    private static boolean useRemoteLogging;
    private static String deviceID = "unknown";
    private static int vCode;

    /**
     * Sets main log tag. For example if tag = "Webkey" and class postfix = "Launch", tag will be
     * "Webkey-Launch".
     */
    public static void setMainTag(final String tag) {
        mainTag = tag;
    }

    /**
     * Configures remote logging. The device ID is handed to the logging worker and the version
     * code is prefixed to each log line sent to server. Original logs are not affected.
     */
    synchronized public static void configureRemoteLogging(String deviceID, int vCode) {
        // The device ID reaches a worker only on the next enableRemoteLogging call; vCode applies
        // to the next sent line.
        WLog.deviceID = deviceID;
        WLog.vCode = vCode;
    }

    /**
     * Starts sending logs to the remote logging server, closing any previous worker first.
     */
    synchronized public static void enableRemoteLogging() throws IOException {
        // The old worker is closed first so only one worker is ever kept.
        if (loggingWorker != null) {
            loggingWorker.close();
        }
        loggingWorker = new AsyncLoggingWorker(deviceID);
        useRemoteLogging = true;
    }

    /**
     * Stops remote logging and closes the worker
     */
    synchronized public static void disableRemoteLogging() {
        useRemoteLogging = false;
        if (loggingWorker != null) {
            loggingWorker.close();
            loggingWorker = null;
        }
    }

    /**
     * Is remote logging enabled?
     */
    public static boolean isRemoteLoggingEnabled() {
        return useRemoteLogging;
    }

    /**
     * Logs debug line
     */
    public static void d(String tag, String msg) {
        if (isNotEnabled(Level.DEBUG)) return;
        // The full tag is used for both the local and the remote line, e.g. "Launch" becomes
        // "Webkey-Launch".
        tag = getFullTag(tag);
        if (useRemoteLogging) {
            sendLog(Level.DEBUG, tag, msg);
        }
        // The line is always written locally, whether or not remote logging is on.
        Log.d(tag, msg);
    }

    /**
     * Logs info line
     */
    public static void i(String tag, String msg) {
        if (isNotEnabled(Level.INFO)) return;
        tag = getFullTag(tag);
        if (useRemoteLogging) {
            sendLog(Level.INFO, tag, msg);
        }
        Log.i(tag, msg);
    }

    /**
     * Logs warning message
     */
    public static void w(String tag, String msg) {
        if (isNotEnabled(Level.WARN)) return;
        tag = getFullTag(tag);
        if (useRemoteLogging) {
            sendLog(Level.WARN, tag, msg);
        }
        Log.w(tag, msg);
    }

    /**
     * Logs error line
     */
    public static void e(String tag, String msg) {
        if (isNotEnabled(Level.ERROR)) return;
        tag = getFullTag(tag);
        if (useRemoteLogging) {
            sendLog(Level.ERROR, tag, msg);
        }
        Log.e(tag, msg);
    }

    /**
     * Logs error line
     */
    public static void e(String tag, String msg, Throwable throwable) {
        if (isNotEnabled(Level.ERROR)) return;
        tag = getFullTag(tag);
        if (useRemoteLogging) {
            // The remote line carries the stack trace as text after a newline, because only
            // strings are queued.
            String stackTraceString = Log.getStackTraceString(throwable);
            sendLog(Level.ERROR, tag, msg + "\n" + stackTraceString);
        }
        Log.e(tag, msg, throwable);
    }

    private static String getFullTag(String tag) {
        return mainTag + "-" + tag;
    }

    /**
     * Sends logged line to logging server. Format of the sent line is:
     *
     * (vCode) L/tag: message
     *
     * Where L is a single character representing log level.
     */
    private static void sendLog(final Level level, final String tag, final String message) {
        final StringBuilder logMsg = new StringBuilder();
        // With vCode 12, level WARN, tag "Webkey-Net" and message "timeout", the sent line is
        // "(12) W/Webkey-Net: timeout".
        logMsg.append("(").append(vCode).append(") ");
        switch (level) {
            case DEBUG:
                logMsg.append("D/");
                break;
            case INFO:
                logMsg.append("I/");
                break;
            case WARN:
                logMsg.append("W/");
                break;
            case ERROR:
                logMsg.append("E/");
                break;
        }
        logMsg.append(tag).append(": ").append(message);
        // disableRemoteLogging may have cleared the worker since useRemoteLogging was read; the
        // line is then dropped.
        AsyncLoggingWorker worker = loggingWorker;
        if (worker != null) {
            worker.addLineToQueue(logMsg.toString());
        }
    }

    private static boolean isNotEnabled(Level messageLevel) {
        // Depends on the enum declaration order; reordering the Level constants changes which
        // messages pass.
        return messageLevel.ordinal() < THRESHOLD.ordinal();
    }

    private enum Level { DEBUG, INFO, WARN, ERROR }
}
