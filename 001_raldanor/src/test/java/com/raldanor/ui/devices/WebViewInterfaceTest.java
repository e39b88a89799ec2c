/*
 * Checks that the token stored as the second argument of HarborAuthSettings.setAuthResult is the
 * one WebViewInterface.getRAToken returns, so both read the same stored value.
 */
package com.raldanor.ui.devices;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.raldanor.harbor.settings.HarborAuthSettings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class WebViewInterfaceTest {

    @Test
    public void getRATokenReturnsTheKeptToken() {
        Application app = RuntimeEnvironment.getApplication();
        new HarborAuthSettings(app).setAuthResult("https://localhost/device1", "ra-7");
        assertEquals("ra-7", new WebViewInterface(app).getRAToken());
    }
}
