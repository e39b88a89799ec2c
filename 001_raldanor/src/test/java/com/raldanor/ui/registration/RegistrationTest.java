/*
 * Drives RegistrationActivity through its two tour cards to the permissions screen, where the
 * service has been started and the new-registration flag is still set. Each switch follows the
 * permission or consent result fed back by hand, a samsung manufacturer shows the control switch,
 * and Done or a confirmed Skip clears the flag and finishes the activity.
 */
package com.raldanor.ui.registration;

import static android.Manifest.permission.ACCESS_FINE_LOCATION;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import androidx.appcompat.widget.SwitchCompat;

import com.raldanor.R;
import com.raldanor.WebkeyApplication;
import com.raldanor.service.services.Settings;
import com.raldanor.sublib.screen.ScreenViewPermissionActivity;
import com.raldanor.ui.main.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBuild;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class RegistrationTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The activity under test, set by launch() or the first test, which find() reads.
     */
    private RegistrationActivity activity;

    @Test
    public void aFirstStartRegistersAndDoneReturnsWithTheServiceStarted() {
        // Without a stored registration, the fresh application's MainActivity starts the
        // registration; the test builds it from that same intent.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Intent registration = shadowOf(main).getNextStartedActivity();
        assertEquals(RegistrationActivity.class.getName(), registration.getComponent().getClassName());
        activity = Robolectric.buildActivity(RegistrationActivity.class, registration).setup().get();
        showPermissions();
        List<Intent> started = shadowOf(app).getAllStartedServices(); // MainActivity's binding first
        assertEquals("com.raldanor.intent.action.START_SERVICE", started.get(started.size() - 1).getAction());
        // With the default manufacturer the control switch row stays hidden.
        assertEquals(View.GONE, find(R.id.control_container).getVisibility());

        // Request code 1 is location and 2 is storage; granting and then denying location shows
        // its switch follows the latest result.
        shadowOf(app).grantPermissions(ACCESS_FINE_LOCATION, WRITE_EXTERNAL_STORAGE);
        activity.onRequestPermissionsResult(1, new String[] {ACCESS_FINE_LOCATION}, new int[] {0});
        activity.onRequestPermissionsResult(2, new String[] {WRITE_EXTERNAL_STORAGE}, new int[] {0});
        assertTrue(isOn(R.id.gps_location_switch));
        assertTrue(isOn(R.id.storage_switch));
        shadowOf(app).denyPermissions(ACCESS_FINE_LOCATION);
        activity.onRequestPermissionsResult(1, new String[] {ACCESS_FINE_LOCATION}, new int[] {-1});
        assertFalse(isOn(R.id.gps_location_switch));

        // Done ends the registration even with location denied.
        find(R.id.button_done).performClick();
        assertRegistrationEnded();
    }

    @Test
    public void onSamsungKnoxRefusalLeavesTheControlSwitchOff() {
        ShadowBuild.setManufacturer("samsung");
        launch();
        assertEquals(View.VISIBLE, find(R.id.control_container).getVisibility());
        ((SwitchCompat) find(R.id.control_switch)).setChecked(true);
        find(R.id.control_switch_container).performClick();
        assertFalse(isOn(R.id.control_switch));
    }

    @Test
    public void confirmingTheSkipDialogEndsTheRegistration() {
        launch();
        find(R.id.button_skip).performClick();
        idle();
        // The skip asks for confirmation first; pressing its positive button ends the
        // registration.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertRegistrationEnded();
    }

    @Test
    public void twoDenialsLeaveTheScreenViewSwitchOffAndAGrantTurnsItOn() {
        launch();
        screenViewConsent(Activity.RESULT_CANCELED);
        screenViewConsent(Activity.RESULT_CANCELED); // while the first toast is kept
        assertFalse(isOn(R.id.screen_mirroring_switch));
        screenViewConsent(Activity.RESULT_OK);
        assertTrue(isOn(R.id.screen_mirroring_switch));
        // The grant also reports an analytics event by this name.
        assertTrue(WebkeyApplication.getGoogleAnalytics().getEvents().contains("GrantMediaProjectionPermission"));
    }

    private void screenViewConsent(int result) {
        find(R.id.screen_mirroring_switch_container).performClick();
        // The started intent builds the consent activity, which itself starts an activity for
        // result; the given result code is fed back to it.
        ShadowActivity consent = shadowOf(Robolectric.buildActivity(ScreenViewPermissionActivity.class,
                shadowOf(app).getNextStartedActivity()).setup().get());
        consent.receiveResult(consent.getNextStartedActivityForResult().intent, result, new Intent());
        idle();
    }

    private void launch() {
        activity = Robolectric.buildActivity(RegistrationActivity.class).setup().get();
        showPermissions();
    }

    /** The two tour cards, then the permissions screen. */
    private void showPermissions() {
        // Two clicks pass the tour cards; the Next button is hidden on the permissions screen.
        find(R.id.button_next).performClick();
        find(R.id.button_next).performClick();
        idle();
        assertEquals(View.GONE, find(R.id.button_next).getVisibility());
        // Reaching the permissions screen does not yet end the registration.
        assertTrue(new Settings(app).isNewReg());
    }

    private void assertRegistrationEnded() {
        // Idle first so work posted to the main looper runs before the checks.
        idle();
        assertFalse(new Settings(app).isNewReg());
        assertTrue(activity.isFinishing());
    }

    private boolean isOn(int id) {
        return ((SwitchCompat) find(id)).isChecked();
    }

    private View find(int id) {
        return activity.findViewById(id);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
