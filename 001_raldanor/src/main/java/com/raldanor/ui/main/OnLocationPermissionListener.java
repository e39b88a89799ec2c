package com.raldanor.ui.main;

/**
 * Told when the result of a location permission request arrives.
 */
public interface OnLocationPermissionListener {
    void locationPermissionChanged();
}
