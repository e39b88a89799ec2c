package com.raldanor.sublib.screen;

import android.content.Context;
import android.content.Intent;

import com.raldanor.WebkeyApplication;
import com.raldanor.sublib.Environment;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Process-wide singleton. The screen may be viewed through root on a rooted device, otherwise
 * through MediaProjection once the user consented.
 */
public class ScreenViewPermissionMgr {

    private static final String LOGTAG = "ScreenViewPermissionMgr";
    private static ScreenViewPermissionMgr instance;

    private final List<OnScreenViewPermissionListener> listeners = new CopyOnWriteArrayList<>();
    private ScreenPermissionIntentStorage storage;

    public static synchronized ScreenViewPermissionMgr getInstance(Context context) {
        if (instance == null) {
            instance = new ScreenViewPermissionMgr();
        }
        return instance;
    }

    public void registerScreenViewPermissionListener(OnScreenViewPermissionListener listener) {
        listeners.add(listener);
    }

    public void unregisterScreenViewPermissionListener(OnScreenViewPermissionListener listener) {
        listeners.remove(listener);
    }

    public boolean permissionIsGranted() {
        return Environment.isRooted() || WebkeyApplication.getScreenPermissionIntentStorage().getIntent() != null;
    }

    /**
     * On a rooted device the "root" method needs no consent. Otherwise the consent activity asks
     * and its granted result is kept in the storage. The device token is not needed for either.
     */
    public static void askPermission(Context context, ScreenPermissionIntentStorage storage, String deviceToken) {
        ScreenViewPermissionMgr mgr = getInstance(context);
        if (Environment.isRooted()) {
            mgr.notifyListeners("root");
            return;
        }
        mgr.storage = storage;
        WebkeyApplication.log(LOGTAG, "Ask media projection consent");
        context.startActivity(new Intent(context, ScreenViewPermissionActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    /**
     * The consent's result: a granted one is kept; the listeners hear either.
     */
    void onMediaProjectionResult(boolean granted, Intent data) {
        if (granted) {
            storage.setIntent(data);
        }
        notifyListeners("media_projection");
    }

    private void notifyListeners(String method) {
        for (OnScreenViewPermissionListener listener : listeners) {
            listener.screenViewPermissionChanged(method);
        }
    }
}
