package com.raldanor.harbor.client;

/**
 * Told when the Firebase presence connection comes up or goes down.
 */
public interface FirebaseConnectionListener {
    void onFBConnected();

    void onFBDisconnected();
}
