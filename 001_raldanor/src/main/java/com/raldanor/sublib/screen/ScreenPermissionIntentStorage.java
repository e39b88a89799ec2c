package com.raldanor.sublib.screen;

import android.content.Intent;

/**
 * Keeps the granted result of the screen-capture consent while the app runs; MediaProjection
 * needs it to capture the screen.
 */
public class ScreenPermissionIntentStorage {

    private volatile Intent intent;

    public Intent getIntent() {
        return intent;
    }

    public void setIntent(Intent intent) {
        this.intent = intent;
    }
}
