package com.raldanor.sublib.device;

import android.content.Context;
import android.os.Build;

/**
 * Tells how this device can be controlled.
 */
public class DeviceFactory {

    /**
     * Samsung devices are controlled through Knox.
     */
    public static boolean isUsingSamsungKnoxForControl(Context context) {
        return "samsung".equalsIgnoreCase(Build.MANUFACTURER);
    }
}
