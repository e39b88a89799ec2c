/*
 * Opens Android's screen-capture consent as soon as it is created, passes the outcome to
 * ScreenViewPermissionMgr and then closes itself.
 */
package com.raldanor.sublib.screen;

import android.app.Activity;
import android.content.Intent;
import android.media.projection.MediaProjectionManager;
import android.os.Bundle;

/**
 * Asks Android's screen-capture consent and hands its result to ScreenViewPermissionMgr.
 */
public class ScreenViewPermissionActivity extends Activity {

    private static final int REQUEST_MEDIA_PROJECTION = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MediaProjectionManager manager = (MediaProjectionManager) getSystemService(MEDIA_PROJECTION_SERVICE);
        startActivityForResult(manager.createScreenCaptureIntent(), REQUEST_MEDIA_PROJECTION);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The request code is not checked, so every result is passed on, a cancel with null data
        // included; the manager keeps the data only when RESULT_OK and notifies either way.
        ScreenViewPermissionMgr.getInstance(this).onMediaProjectionResult(resultCode == RESULT_OK, data);
        finish();
    }
}
