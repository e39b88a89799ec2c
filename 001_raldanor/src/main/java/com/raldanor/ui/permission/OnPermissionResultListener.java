package com.raldanor.ui.permission;

/**
 * Told when the result of a permission request arrives.
 */
public interface OnPermissionResultListener {
    void permissionChanged();
}
