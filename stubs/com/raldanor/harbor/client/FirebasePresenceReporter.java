package com.raldanor.harbor.client;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the Firebase presence of this device, not the real service: Firebase is not served
 * here, so the presence is kept in memory. Going online or offline reaches the connection
 * listeners, and a listener added is told the current state, as Firebase does.
 */
public class FirebasePresenceReporter {

    private final List<FirebaseConnectionListener> listeners = new CopyOnWriteArrayList<>();
    // null while this device has no registration
    private volatile Boolean online;

    public void setOnline() {
        online = true;
        for (FirebaseConnectionListener listener : listeners) {
            listener.onFBConnected();
        }
    }

    public void setOffline() {
        if (online != null) {
            online = false;
        }
        for (FirebaseConnectionListener listener : listeners) {
            listener.onFBDisconnected();
        }
    }

    public void addConnectionListener(FirebaseConnectionListener listener) {
        listeners.add(listener);
        if (Boolean.TRUE.equals(online)) {
            listener.onFBConnected();
        } else {
            listener.onFBDisconnected();
        }
    }

    public void removeConnectionListeners() {
        listeners.clear();
    }

    public void deleteRegistration() {
        online = null;
    }
}
