/*
 * Stand-in for Samsung Knox licence activation (a device SDK and a licence server), not the real
 * service: every activation is refused.
 */
package com.raldanor.knox;

import android.app.Activity;

import com.raldanor.WebkeyApplication;
import com.raldanor.sublib.control.ControlPermissionMgr;

/**
 * Asks Knox to activate remote control of this device.
 */
public class KnoxPermissionMgr {
    private static final String LOGTAG = "KnoxPermissionMgr";

    /**
     * The licence is refused, so the control permission stays not granted; its listeners hear it.
     */
    public static void checkPermission(Activity activity) {
        WebkeyApplication.log(LOGTAG, "Knox licence activation refused");
        ControlPermissionMgr.getInstance(activity).setPermissionGranted(false);
    }
}
