package com.raldanor;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import com.raldanor.analytics.GoogleAnalytics;
import com.raldanor.sublib.screen.ScreenPermissionIntentStorage;
import com.raldanor.wlog.WLog;

import java.util.UUID;

/**
 * The application: holds what the whole app shares, and logs through WLog.
 */
public class WebkeyApplication extends Application {

    private static final String PREFERENCE = "device";
    private static final String DEVICE_TOKEN = "device_token";
    private static final GoogleAnalytics googleAnalytics = new GoogleAnalytics();
    private static WebkeyApplication instance;
    private final ScreenPermissionIntentStorage screenPermissionIntentStorage = new ScreenPermissionIntentStorage();

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }

    public static void log(String tag, String msg) {
        WLog.d(tag, msg);
    }

    public static void logE(String tag, String msg, Throwable e) {
        WLog.e(tag, msg, e);
    }

    /**
     * The app's analytics, one for the whole process.
     */
    public static GoogleAnalytics getGoogleAnalytics() {
        return googleAnalytics;
    }

    /**
     * This device's token, made on the first call and kept in the preferences.
     */
    public static synchronized String getDeviceToken() {
        SharedPreferences preferences = instance.getSharedPreferences(PREFERENCE, Context.MODE_PRIVATE);
        String token = preferences.getString(DEVICE_TOKEN, null);
        if (token == null) {
            token = UUID.randomUUID().toString();
            preferences.edit().putString(DEVICE_TOKEN, token).apply();
        }
        return token;
    }

    /**
     * Where the granted screen-capture consent is kept while the app runs.
     */
    public static ScreenPermissionIntentStorage getScreenPermissionIntentStorage() {
        return instance.screenPermissionIntentStorage;
    }
}
