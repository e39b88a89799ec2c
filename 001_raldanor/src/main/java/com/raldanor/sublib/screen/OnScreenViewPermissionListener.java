package com.raldanor.sublib.screen;

/**
 * Told when a screen view permission request ends, with the method asked: "root" or
 * "media_projection".
 */
public interface OnScreenViewPermissionListener {
    void screenViewPermissionChanged(String method);
}
