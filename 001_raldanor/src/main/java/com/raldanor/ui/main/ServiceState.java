package com.raldanor.ui.main;

/**
 * Whether MainActivity holds a binding to the BackgroundService.
 */
public enum ServiceState {
    BOUND,
    UNBOUND
}
