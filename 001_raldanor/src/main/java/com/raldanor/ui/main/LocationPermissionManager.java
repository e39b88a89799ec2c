package com.raldanor.ui.main;

import android.app.Activity;
import android.content.Context;

import com.raldanor.ui.permission.PermissionManager;

/**
 * The location (GPS) permission of PermissionManager, for a screen whose context is an activity.
 */
public class LocationPermissionManager {

    private final Context context;

    public LocationPermissionManager(Context context) {
        this.context = context;
    }

    /**
     * Asks for the permission unless it is already decided; the result reaches the activity.
     */
    public void checkPermission() {
        PermissionManager.getInstance(context).checkPermission((Activity) context, PermissionManager.Permission.GPS_PERMISSION);
    }

    public boolean permissionIsGranted() {
        return PermissionManager.getInstance(context).permissionIsGranted(PermissionManager.Permission.GPS_PERMISSION);
    }
}
