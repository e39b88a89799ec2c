package com.raldanor.harbor.client.connectionstatenotifier;

import com.raldanor.WebkeyApplication;

import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Tracks two states: the harbor link itself, and a combined server state that counts as connected
 * while either harbor or FireBase is connected.
 */
@SuppressWarnings({"unchecked", "WeakerAccess"})
public class ConnectionStateNotifier {

    private static final String LOGTAG = "ConnStateNotifier";

    // Insertion-ordered, so listeners are called in registration order and a listener added twice
    // is kept once.
    private Set<OnConnectionListener> harborListeners = new LinkedHashSet<>();
    private Set<OnConnectionListener> serverListeners = new LinkedHashSet<>();
    private OnConnectionListener.ConnectionStates lastHarborNotification =
            OnConnectionListener.ConnectionStates.DISCONNECTED;
    private OnConnectionListener.ConnectionStates lastServerNotification =
            OnConnectionListener.ConnectionStates.DISCONNECTED;
    private boolean lastHarborConnState = false;
    private boolean lastFBConnState = false;
    private final Object listenerLock = new Object();

    public void addServerConnectionListener(OnServerConnectionListener listener) {
        synchronized (listenerLock) {
            if (!serverListeners.contains(listener)) {
                // A new listener first gets the last known state, so it does not wait for the next
                // change. This call runs while the lock is held.
                listener.onConnectionChanged(lastServerNotification);
                serverListeners.add(listener);
            }
        }
    }

    public void removeServerConnectionListener(OnServerConnectionListener listener) {
        synchronized (listenerLock) {
            serverListeners.remove(listener);
        }
    }

    public void addHarborConnectionListener(OnHarborConnectionListener listener) {
        synchronized (listenerLock) {
            if (!harborListeners.contains(listener)) {
                listener.onConnectionChanged(lastHarborNotification);
                harborListeners.add(listener);
            }
        }
    }

    public void removeHarborConnectionListener(OnHarborConnectionListener listener) {
        synchronized (listenerLock) {
            harborListeners.remove(listener);
        }
    }

    public void notifyHarborConnected() {
        WebkeyApplication.log(LOGTAG, "notify about harbor connection");
        lastHarborConnState = true;
        // Server listeners hear this only if FireBase is down, because otherwise the server
        // already counts as connected. They are notified before harbor listeners.
        if (!lastFBConnState)
            notifyServerConnected();
        notifyOnlyHarborConnected();
    }

    public void notifyHarborDisconnected() {
        WebkeyApplication.log(LOGTAG, "notify about harbor disconnection");
        lastHarborConnState = false;
        // While FireBase is still connected the server stays connected, so server listeners are
        // not told.
        if (!lastFBConnState)
            notifyServerDisconnected();
        notifyOnlyHarborDisconnected();
    }

    public void notifyHarborConnecting() {
        WebkeyApplication.log(LOGTAG, "notify about harbor pending connection");
        notifyOnlyHarborConnecting();
        notifyServerConnecting();
    }

    public void notifyFireBaseConnected() {
        WebkeyApplication.log(LOGTAG, "notify about fb connection");
        lastFBConnState = true;
        if (!lastHarborConnState)
            notifyServerConnected();
    }

    public void notifyFireBaseDisconnected() {
        WebkeyApplication.log(LOGTAG, "notify about fb disconnection");
        lastFBConnState = false;
        // Likewise, if harbor is still up, losing FireBase leaves the server state unchanged.
        if (!lastHarborConnState)
            notifyServerDisconnected();
    }

    private void notifyOnlyHarborConnected() {
        notifyHarborListeners(OnConnectionListener.ConnectionStates.CONNECTED);
    }

    private void notifyOnlyHarborDisconnected() {
        notifyHarborListeners(OnConnectionListener.ConnectionStates.DISCONNECTED);
    }

    private void notifyOnlyHarborConnecting() {
        notifyHarborListeners(OnConnectionListener.ConnectionStates.CONNECTING);
    }

    // Callbacks run while listenerLock is held. A listener that adds or removes listeners from
    // inside its callback changes the set during iteration and causes
    // ConcurrentModificationException.
    private void notifyHarborListeners(OnConnectionListener.ConnectionStates lastHarborNotification) {
        synchronized (listenerLock) {
            this.lastHarborNotification = lastHarborNotification;
            for (OnConnectionListener listener : harborListeners) {
                listener.onConnectionChanged(lastHarborNotification);
            }
        }
    }

    private void notifyServerConnected() {
        notifyServerListeners(OnConnectionListener.ConnectionStates.CONNECTED);
    }

    private void notifyServerDisconnected() {
        notifyServerListeners(OnConnectionListener.ConnectionStates.DISCONNECTED);
    }

    private void notifyServerConnecting() {
        notifyServerListeners(OnConnectionListener.ConnectionStates.CONNECTING);
    }

    private void notifyServerListeners(OnConnectionListener.ConnectionStates lastServerNotification) {
        synchronized (listenerLock) {
            this.lastServerNotification = lastServerNotification;
            for (OnConnectionListener listener : serverListeners) {
                listener.onConnectionChanged(lastServerNotification);
            }
        }
    }
}
