package com.raldanor;

import android.app.Application;

import com.raldanor.wlog.WLog;

/**
 * The application: holds what the whole app shares, and logs through WLog.
 */
public class WebkeyApplication extends Application {

    public static void log(String tag, String msg) {
        WLog.d(tag, msg);
    }

    public static void logE(String tag, String msg, Throwable e) {
        WLog.e(tag, msg, e);
    }
}
