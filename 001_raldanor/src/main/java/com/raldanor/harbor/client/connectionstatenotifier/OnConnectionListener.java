package com.raldanor.harbor.client.connectionstatenotifier;

/**
 * Receives connection changes, including the current state on registration.
 */
public interface OnConnectionListener {

    void onConnectionChanged(ConnectionStates state);

    enum ConnectionStates {
        DISCONNECTED,
        CONNECTING,
        CONNECTED
    }
}
