/*
 * Launches MainActivity against HarborStandIn, whose subscription answer for token "ra-1" drives
 * the features fragment, and a billing client whose Play Store state each test sets. The tests
 * check the plan count, the device-limit and LAN-server indicators, the purchase button and
 * dialog, the dashboard link and the error toast. setUp stores the relay's address and the token
 * before launch(), because the subscription is requested as the activity starts.
 */
package com.raldanor.ui.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.android.billingclient.api.BillingClient;
import com.raldanor.R;
import com.raldanor.billing.GoogleBilling;
import com.raldanor.harbor.settings.HarborAuthSettings;
import com.raldanor.harbor.settings.HarborServerSettings;
import com.raldanor.stubs.harbor.HarborStandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowPausedLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class FragmentFeaturesTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private HarborStandIn harbor;
    private ActivityController<MainActivity> activity;

    @Before
    public void setUp() throws Exception {
        // No Play Store purchases by default; tests that need a bought LAN server change this
        // before launching.
        BillingClient.setPlayStore(false);
        harbor = new HarborStandIn(0);
        new HarborServerSettings(app).setHarborServerAddress("localhost:" + harbor.getListeningPort());
        // Only the token is set; HarborStandIn keys its subscriptions by this "ra-1".
        new HarborAuthSettings(app).setAuthResult(null, "ra-1");
    }

    @After
    public void tearDown() {
        activity.pause().stop().destroy();
        harbor.stop();
    }

    @Test
    public void showsThePlanAndTheUnpaidLanServerAndOpensPurchaseAndDashboard() throws Exception {
        harbor.setSubscription("ra-1", "pro", 5, "active");
        MainActivity main = launch();
        // The count 5 from the subscription is shown as "(5)"; an active pro plan lights the
        // device limit, while the LAN server, unbought, stays offline with its purchase button
        // shown.
        assertEquals("(5)", ((TextView) find(R.id.txt_feature_plan)).getText().toString());
        assertImage(R.drawable.indicator_online, R.id.feature_indicator_device_limit);
        assertImage(R.drawable.indicator_offline, R.id.feature_indicator_local_server);
        assertEquals(View.VISIBLE, find(R.id.feature_btn_open_purchase).getVisibility());

        find(R.id.feature_btn_open_purchase).performClick();
        idle();
        // The dialog is looked up by its fragment tag, which
        // theDialogSurvivesARecreateAndAPaidPurchaseShowsAtOnce also relies on.
        DialogFragment dialog = (DialogFragment) main.getSupportFragmentManager().findFragmentByTag("lanpurchasedialog");
        assertTrue(dialog instanceof DialogLanServerPurchase && dialog.getDialog().isShowing());

        find(R.id.open_dashboard).performClick();
        // The dashboard opens through a chooser; the browser intent it wraps points at the
        // dashboard address plus /plans.
        Intent chooser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent browser = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(main.getString(R.string.wk_dashboard_address) + "/plans", browser.getDataString());
    }

    @Test
    public void aFreePlanStaysInactiveEvenWhenActive() throws Exception {
        harbor.setSubscription("ra-1", "free", 1, "active");
        launch();
        assertImage(R.drawable.indicator_offline, R.id.feature_indicator_device_limit);
    }

    @Test
    public void anErrorReplyHidesTheProgressBarAndToasts() throws Exception {
        harbor.setApiError("down");
        launch();
        // launch() still requires the progress bar to hide, so the error path hides it too; the
        // toast text does not carry the error text "down".
        assertEquals("internal error", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void paidBillingHidesThePurchaseButton() throws Exception {
        BillingClient.setPlayStore(true, GoogleBilling.SKU_LAN_SERVER);
        harbor.setSubscription("ra-1", "pro", 5, "active");
        launch();
        assertEquals(View.GONE, find(R.id.feature_btn_open_purchase).getVisibility());
        assertImage(R.drawable.indicator_online, R.id.feature_indicator_local_server);
    }

    @Test
    public void theDialogSurvivesARecreateAndAPaidPurchaseShowsAtOnce() throws Exception {
        BillingClient.setPlayStore(true);
        launch();
        find(R.id.feature_btn_open_purchase).performClick();
        idle();
        // After the recreate, find() and the fragment lookup use the new activity; the LAN server
        // SKU is marked bought before the dialog's positive button is pressed, and the button and
        // indicator update without another launch.
        activity.recreate();
        idle();
        BillingClient.setPlayStore(true, GoogleBilling.SKU_LAN_SERVER);
        find(R.id.feature_btn_open_purchase).performClick();
        idle();
        DialogFragment dialog = (DialogFragment) activity.get().getSupportFragmentManager().findFragmentByTag("lanpurchasedialog");
        ((AlertDialog) dialog.getDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(View.GONE, find(R.id.feature_btn_open_purchase).getVisibility());
        assertImage(R.drawable.indicator_online, R.id.feature_indicator_local_server);
    }

    /** Launches MainActivity and waits for the subscription reply to hide the progress bar. */
    private MainActivity launch() {
        activity = Robolectric.buildActivity(MainActivity.class).setup();
        // The subscription reply arrives from another thread, so idling alone is not enough: poll
        // waits for the next posted message, up to the 10-second deadline, before idle runs it.
        ShadowPausedLooper looper = Shadow.extract(Looper.getMainLooper());
        long end = System.currentTimeMillis() + 10000;
        while (find(R.id.features_progress_bar).getVisibility() != View.GONE && System.currentTimeMillis() < end) {
            // Math.max keeps the wait at least 1 ms as the deadline nears.
            looper.poll(Math.max(1, end - System.currentTimeMillis()));
            looper.idle();
        }
        assertEquals(View.GONE, find(R.id.features_progress_bar).getVisibility());
        return activity.get();
    }

    private View find(int id) {
        return activity.get().findViewById(id);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void assertImage(int drawable, int id) {
        // Compares the resource id the shown drawable was created from, not the drawable itself.
        assertEquals(drawable, shadowOf(((ImageView) find(id)).getDrawable()).getCreatedFromResId());
    }
}
