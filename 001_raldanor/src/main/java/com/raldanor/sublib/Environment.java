package com.raldanor.sublib;

import java.io.File;

/**
 * Facts about the device the app runs on.
 */
public class Environment {

    private static final String[] SU_PATHS = {
            "/system/bin/su", "/system/xbin/su", "/system/sbin/su", "/sbin/su", "/su/bin/su", "/vendor/bin/su"};

    /**
     * Whether an su binary sits on one of the usual paths.
     */
    public static boolean isRooted() {
        for (String path : SU_PATHS) {
            if (new File(path).exists()) {
                return true;
            }
        }
        return false;
    }
}
