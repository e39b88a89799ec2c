package com.raldanor.sublib.control;

/**
 * Told when the answer to a control permission request arrives.
 */
public interface OnControlPermissionListener {
    void controlPermissionChanged();
}
