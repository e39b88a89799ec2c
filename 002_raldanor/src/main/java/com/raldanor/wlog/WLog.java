/*
 * Sends each log call to Android's Log under a combined tag and, while remote logging is on, also
 * formats the line and queues it on an AsyncLoggingWorker. All state is static and shared by every
 * caller. The methods that change the worker or the flag are synchronized, but the logging methods
 * read the flag and the worker without locking. The worker gets the device ID only when it is
 * built, so configureRemoteLogging must run before enableRemoteLogging; later configuration does
 * not reach a worker that already exists.
 */
package com.raldanor.wlog;

import android.util.Log;

import java.io.IOException;

public class WLog {

    // Logs locally and, when enabled, also queues lines for the remote logging worker

    private enum Level {
        DEBUG,
        INFO,
        WARN,
        ERROR,
    }

    // Private static
    private static AsyncLoggingWorker loggingWorker = null;
    private static int vCode = 0;
    private static String deviceID = "unknown";
    private static boolean useRemoteLogging = false;
    private static String mainTag = "Webkey";
    /**
     * DEBUG has the lowest ordinal, so isNotEnabled returns false for every level and no call is
     * filtered out.
     */
    private static final Level THRESHOLD = Level.DEBUG;

    /**
     * Sets the prefix used by getFullTag; with the default, a classTag of "Net" gives
     * "Webkey-Net".
     */
    public static void setMainTag(String tag) {
        WLog.mainTag = tag;
    }

    public synchronized static void configureRemoteLogging(String _deviceID, int versionCode) {
        deviceID = _deviceID;
        vCode = versionCode;
    }

    /**
     * Closing any existing worker first means repeated calls do not leave an old worker running.
     */
    public synchronized static void enableRemoteLogging() throws IOException {
        if (loggingWorker != null) {
            loggingWorker.close();
        }

        loggingWorker = new AsyncLoggingWorker(deviceID);
        useRemoteLogging = true;
    }

    /**
     * The flag is cleared before the worker is closed, so logging calls that read it afterwards
     * stop queueing lines.
     */
    public synchronized static void disableRemoteLogging() {
        useRemoteLogging = false;
        if (loggingWorker != null) {
            loggingWorker.close();
            loggingWorker = null;
        }
    }

    /**
     * Reads the flag without the class lock, so it may briefly disagree with a concurrent enable
     * or disable.
     */
    public static boolean isRemoteLoggingEnabled() {
        return useRemoteLogging;
    }

    public static void d(String classTag, String message) {
        if (isNotEnabled(Level.DEBUG)) return;
        String tag = getFullTag(classTag);
        if (useRemoteLogging) {
            sendLog(Level.DEBUG, tag, message);
        }
        Log.d(tag, message);
    }

    public static void i(String classTag, String message) {
        if (isNotEnabled(Level.INFO)) return;
        String tag = getFullTag(classTag);
        if (useRemoteLogging) {
            sendLog(Level.INFO, tag, message);
        }
        Log.i(tag, message);
    }

    public static void w(String classTag, String message) {
        if (isNotEnabled(Level.WARN)) return;
        String tag = getFullTag(classTag);
        if (useRemoteLogging) {
            sendLog(Level.WARN, tag, message);
        }
        Log.w(tag, message);
    }

    public static void e(String classTag, String message) {
        if (isNotEnabled(Level.ERROR)) return;
        String tag = getFullTag(classTag);
        if (useRemoteLogging) {
            sendLog(Level.ERROR, tag, message);
        }
        Log.e(tag, message);
    }

    public static void e(String classTag, String string, Throwable throwable) {
        if (isNotEnabled(Level.ERROR)) return;
        String tag = getFullTag(classTag);
        if (useRemoteLogging) {
            // The remote queue takes only text, so the stack trace is appended to the message
            // after a newline.
            String stacktrace = Log.getStackTraceString(throwable);
            sendLog(Level.ERROR, tag, string + "\n" + stacktrace);
        }
        Log.e(tag, string, throwable);
    }

    private static String getFullTag(String subTag) {
        return WLog.mainTag + "-" + subTag;
    }

    /**
     * Formats "(vCode) L/tag: message"; for example, vCode 42, INFO, tag "Webkey-Net" and message
     * "up" give "(42) I/Webkey-Net: up".
     */
    private static void sendLog(Level level, String tag, String message) {
        StringBuilder msg = new StringBuilder();
        msg.append("(");
        msg.append(vCode);
        msg.append(") ");
        switch (level) {
            case INFO:
                msg.append("I/");
                break;
            case WARN:
                msg.append("W/");
                break;
            case DEBUG:
                msg.append("D/");
                break;
            case ERROR:
                msg.append("E/");
                break;
        }
        msg.append(tag);
        msg.append(": ");
        msg.append(message);

        // disableRemoteLogging may have cleared the worker since useRemoteLogging was read; the
        // line is then dropped.
        AsyncLoggingWorker worker = loggingWorker;
        if (worker != null) {
            worker.addLineToQueue(msg.toString());
        }
    }

    /**
     * Levels are compared by declaration order, so any level declared before THRESHOLD is skipped.
     */
    private static boolean isNotEnabled(Level level) {
        return level.ordinal() < THRESHOLD.ordinal();
    }
}
