/*
 * Wraps Android runtime-permission handling for the two permissions modelled by the Permission
 * enum. Each constant holds its request code, manifest name, last checked status and a list of
 * listeners. The manager is a process-wide singleton bound to the context of its first getInstance
 * call. Every status query first re-reads the system permission state. checkPermission asks the
 * user only when a plain request could still change the outcome. notifyListeners maps a request
 * code, such as one received with a permission result, back to its constant and calls each
 * registered listener.
 */
package com.raldanor.ui.permission;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.util.SparseArray;

import androidx.core.app.ActivityCompat;
import androidx.core.content.PermissionChecker;

import java.util.concurrent.CopyOnWriteArrayList;

public class PermissionManager {

    private final Context context;
    /**
     * Created on the first getInstance call; later calls ignore their context argument and return
     * this same instance.
     */
    private static PermissionManager permissionManager = null;

    private PermissionManager(Context context) {
        this.context = context;
    }

    public static PermissionManager getInstance(Context context) {
        if (permissionManager == null) {
            permissionManager = new PermissionManager(context);
        }
        return permissionManager;
    }

    private void refreshPermission(Permission permission) {
        // The result is stored on the enum constant, so it is shared by every caller that uses
        // that constant.
        permission.value = PermissionChecker.checkSelfPermission(context, permission.manifestID);
    }

    private boolean shouldAskPermission(Permission permission) {
        refreshPermission(permission);
        // Requests only on a plain denial. Already granted needs nothing, and a denial by app-op
        // is not something a request dialog is used for here.
        return permission.value != PermissionChecker.PERMISSION_DENIED_APP_OP
                && permission.value != PermissionChecker.PERMISSION_GRANTED;
    }

    private void requestPermission(Activity activity, Permission permission) {
        // The request code travels with the request so the result can be routed back through
        // getByRequestCode.
        ActivityCompat.requestPermissions(activity, new String[] {permission.manifestID}, permission.requestCode);
    }

    public boolean permissionIsGranted(Permission permission) {
        refreshPermission(permission);
        return permission.value == PermissionChecker.PERMISSION_GRANTED;
    }

    public void registerPermissionListener(Permission p, OnPermissionResultListener l) {
        p.registerPermissionListener(l);
    }

    public void unregisterPermissionListener(Permission p, OnPermissionResultListener l) {
        p.unregisterPermissionListener(l);
    }

    public void checkPermission(Activity activity, Permission permission) {
        if (shouldAskPermission(permission)) {
            requestPermission(activity, permission);
        }
    }

    public void notifyListeners(int requestCode) {
        Permission.getByRequestCode(requestCode).notifyListeners();
    }

    public enum Permission {
        GPS_PERMISSION(1, Manifest.permission.ACCESS_FINE_LOCATION),
        STORAGE_PERMISSION(2, Manifest.permission.WRITE_EXTERNAL_STORAGE);

        /**
         * Iteration works on a snapshot, so a listener may unregister itself during
         * notifyListeners without a ConcurrentModificationException.
         */
        private CopyOnWriteArrayList<OnPermissionResultListener> onPermissionResultListeners = new CopyOnWriteArrayList<>();
        private static final SparseArray<Permission> BY_REQUEST_CODE;
        private final int requestCode;
        private final String manifestID;
        /**
         * Last result of checkSelfPermission; every reader in the manager refreshes it first.
         */
        private int value;

        static {
            // Runs after all constants are constructed, so values() is complete. It maps code 1 to
            // GPS_PERMISSION and code 2 to STORAGE_PERMISSION.
            final Permission[] values = Permission.values();
            BY_REQUEST_CODE = new SparseArray<>();
            for (Permission value : values) {
                BY_REQUEST_CODE.put(value.requestCode, value);
            }
        }

        Permission(int requestCode, String manifestID) {
            this.requestCode = requestCode;
            this.manifestID = manifestID;
        }

        private synchronized void registerPermissionListener(OnPermissionResultListener l) {
            onPermissionResultListeners.add(l);
        }

        private synchronized void unregisterPermissionListener(OnPermissionResultListener l) {
            onPermissionResultListeners.remove(l);
        }

        private static Permission getByRequestCode(int requestCode) {
            return BY_REQUEST_CODE.get(requestCode);
        }

        private synchronized void notifyListeners() {
            for (OnPermissionResultListener listener : onPermissionResultListeners) {
                listener.permissionChanged();
            }
        }
    }
}
