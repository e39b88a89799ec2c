package com.raldanor.ui.main;

import com.raldanor.service.BackgroundService;

/**
 * Told when MainActivity binds or loses the BackgroundService; the service is null when UNBOUND.
 */
public interface OnServiceStateListener {
    void serviceStateChanged(ServiceState state, BackgroundService service);
}
