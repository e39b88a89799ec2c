package com.raldanor.sublib.control;

import android.content.Context;

import com.raldanor.WebkeyApplication;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Process-wide singleton holding whether this device may be controlled remotely. Not granted
 * until the control provider (Knox on Samsung devices) answers yes.
 */
public class ControlPermissionMgr {
    private static final String LOGTAG = "ControlPermissionMgr";

    private static ControlPermissionMgr instance = null;

    private final CopyOnWriteArrayList<OnControlPermissionListener> listeners = new CopyOnWriteArrayList<>();
    private volatile boolean granted = false;

    private ControlPermissionMgr() {
    }

    public static synchronized ControlPermissionMgr getInstance(Context context) {
        if (instance == null) {
            instance = new ControlPermissionMgr();
        }
        return instance;
    }

    public boolean permissionIsGranted() {
        return granted;
    }

    /**
     * Keeps the provider's answer and tells every listener, whether or not it changed.
     */
    public void setPermissionGranted(boolean granted) {
        WebkeyApplication.log(LOGTAG, "control permission granted: " + granted);
        this.granted = granted;
        for (OnControlPermissionListener listener : listeners) {
            listener.controlPermissionChanged();
        }
    }

    public void registerControlPermissionListener(OnControlPermissionListener l) {
        listeners.add(l);
    }

    public void unregisterControlPermissionListener(OnControlPermissionListener l) {
        listeners.remove(l);
    }
}
