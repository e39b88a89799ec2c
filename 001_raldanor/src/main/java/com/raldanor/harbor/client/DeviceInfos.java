/*
 * Collects device and app details so MessageBuilder can put them into a DEVICEINFOS message. The
 * Build values are read when the object is constructed.
 */
package com.raldanor.harbor.client;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import com.raldanor.WebkeyApplication;

/**
 * This device's model, brand, Android version and API level, and the app's version.
 */
public class DeviceInfos {
    private static final String LOGTAG = "DeviceInfos";

    private final String model = Build.MODEL;
    private final String brand = Build.BRAND;
    private final String androidVersion = Build.VERSION.RELEASE;
    private final int androidApi = Build.VERSION.SDK_INT;
    /**
     * Starts empty and stays so if the lookup below fails, so a failure gives an empty string
     * rather than null.
     */
    private String appVersion = "";

    public DeviceInfos(Context context) {
        try {
            // Flag 0 asks for no extra package details; only versionName is used.
            appVersion = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            WebkeyApplication.logE(LOGTAG, "Own package not found", e);
        }
    }

    public String getModel() {
        return model;
    }

    public String getBrand() {
        return brand;
    }

    public String getAndroidVersion() {
        return androidVersion;
    }

    public int getAndroidApi() {
        return androidApi;
    }

    public String getAppVersion() {
        return appVersion;
    }
}
