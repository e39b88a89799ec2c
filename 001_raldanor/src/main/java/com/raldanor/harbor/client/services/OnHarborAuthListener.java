package com.raldanor.harbor.client.services;

/**
 * Told whether harbor accepted this device's auth request.
 */
public interface OnHarborAuthListener {
    void onAuthResult(boolean isSuccess);
}
