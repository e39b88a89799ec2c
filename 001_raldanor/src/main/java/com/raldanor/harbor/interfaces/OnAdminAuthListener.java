package com.raldanor.harbor.interfaces;

/**
 * Callbacks that report whether an admin authentication attempt succeeded or failed.
 */
public interface OnAdminAuthListener {
    void onAuthSucess();
    void onAuthFailed();
}
