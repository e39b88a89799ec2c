/*
 * Drives MainActivity with a real BackgroundService in Robolectric: the run switch, LAN and harbor
 * visitors, and the location and screen-view indicators. bindService() creates the service and
 * passes its binder to the first recorded connection, which is when the activity sees the service.
 * ownLanServer() picks a free port and turns the LAN server on through the preferences the app
 * reads, before launch() builds the activity.
 */
package com.raldanor.ui.main;

import static android.Manifest.permission.ACCESS_FINE_LOCATION;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.raldanor.R;
import com.raldanor.WebkeyApplication;
import com.raldanor.harbor.HRPCProto;
import com.raldanor.harbor.settings.HarborServerSettings;
import com.raldanor.service.BackgroundService;
import com.raldanor.service.services.Settings;
import com.raldanor.stubs.harbor.HarborStandIn;
import com.raldanor.sublib.screen.ScreenViewPermissionActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.net.ServerSocket;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.WebSocket;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class MainScreenTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private ActivityController<MainActivity> activity;
    private ServiceController<BackgroundService> service;
    private HarborStandIn harbor;
    private int lanPort;

    @After
    public void tearDown() {
        activity.pause().stop().destroy();
        // Only tests that call bindService() or start HarborStandIn set these.
        if (service != null) {
            service.destroy();
        }
        if (harbor != null) {
            harbor.stop();
        }
    }

    @Test
    public void theRunSwitchStartsTheServiceAndStopsIt() throws Exception {
        ownLanServer();
        launch();
        ImageView run = find(R.id.btn_run);
        assertImage(R.drawable.switch_off, run);

        // Clicking sends the start intent and shows the loading image until the service is bound.
        run.performClick();
        // the first is the binding
        assertEquals("com.raldanor.intent.action.START_SERVICE", shadowOf(app).getAllStartedServices().get(1).getAction());
        assertImage(R.drawable.switch_loading, run);
        // Once bound, the switch shows on and the address list appears; its first entry ends with
        // the chosen LAN port.
        bindService();
        assertImage(R.drawable.switch_on, run);
        assertEquals(View.VISIBLE, find(R.id.device_addresses).getVisibility());
        ListView list = find(R.id.list_addresses);
        assertTrue(list.getCount() > 0);
        assertTrue(((String) list.getItemAtPosition(0)).endsWith(":" + lanPort));

        run.performClick();
        // The second click stops the service; idle() lets the switch and address list update.
        assertEquals(BackgroundService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        idle();
        assertImage(R.drawable.switch_off, run);
        assertEquals(View.GONE, find(R.id.device_addresses).getVisibility());
    }

    @Test
    public void lanAndHarborVisitorsShowUntilTheyLeave() throws Exception {
        ownLanServer();
        harbor = new HarborStandIn(0, WebkeyApplication.getDeviceToken());
        new HarborServerSettings(app).setHarborServerAddress("localhost:" + harbor.getListeningPort());
        launch();
        bindService();
        TextView visitor = find(R.id.visitor);

        // A real WebSocket client connects to the LAN server; the visitor line shows the browser
        // taken from this User-Agent, here "(Firefox)".
        WebSocket socket = HttpClient.newHttpClient().newWebSocketBuilder()
                .header("User-Agent", "Mozilla/5.0 Gecko/20100101 Firefox/128.0")
                .buildAsync(URI.create("ws://localhost:" + lanPort + "/"), new WebSocket.Listener() {})
                .get(5, TimeUnit.SECONDS);
        // Visitor changes come from the server's threads, so the test waits instead of idling
        // once.
        await(() -> visitor.getVisibility() == View.VISIBLE);
        assertTrue(visitor.getText().toString().endsWith("(Firefox)"));

        socket.sendClose(WebSocket.NORMAL_CLOSURE, "").get(5, TimeUnit.SECONDS);
        await(() -> visitor.getVisibility() == View.GONE);

        // The device info message is awaited first, so the harbor visitor is sent over a link the
        // device has already set up; a harbor visitor has no browser to show, hence "(unknown)".
        assertNotNull(harbor.received(HRPCProto.Message.Type.DEVICEINFOS));
        harbor.sendVisitor("peer-1", true);
        await(() -> visitor.getVisibility() == View.VISIBLE);
        assertEquals("Visitor: peer-1 (unknown)", visitor.getText().toString());
        harbor.sendVisitor("peer-1", false);
        await(() -> visitor.getVisibility() == View.GONE);
    }

    @Test
    public void theLocationIndicatorFollowsTheResult() {
        MainActivity main = launch();
        TextView indicator = find(R.id.gps_tracking_indicator);
        // The click asks for location with request code 1; the result is then delivered by hand, 0
        // for granted and -1 for denied as in PackageManager.
        indicator.performClick();
        assertEquals(1, shadowOf(main).getLastRequestedPermission().requestCode);

        shadowOf(app).grantPermissions(ACCESS_FINE_LOCATION);
        main.onRequestPermissionsResult(1, new String[] {ACCESS_FINE_LOCATION}, new int[] {0});
        assertIcon(R.drawable.circle_check, indicator);
        shadowOf(app).denyPermissions(ACCESS_FINE_LOCATION);
        main.onRequestPermissionsResult(1, new String[] {ACCESS_FINE_LOCATION}, new int[] {-1});
        assertIcon(R.drawable.circle_error, indicator);
    }

    @Test
    public void aScreenViewDenialShowsTheToast() {
        launch();
        screenViewConsent(Activity.RESULT_CANCELED);
        assertEquals(app.getString(R.string.toast_screen_view_permission_denied), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void afterAPauseTwoDenialsAndAGrantReachTheScreenIndicator() {
        launch();
        // Pausing and resuming first checks that the consent results still reach the indicator on
        // a resumed activity.
        activity.pause().resume();
        screenViewConsent(Activity.RESULT_CANCELED);
        screenViewConsent(Activity.RESULT_CANCELED); // while the first toast is kept
        screenViewConsent(Activity.RESULT_OK);
        assertIcon(R.drawable.circle_check, find(R.id.screen_view_indicator));
    }

    private void screenViewConsent(int result) {
        // Clicking the indicator starts ScreenViewPermissionActivity, which is built from that
        // intent; it in turn starts an activity for result, and the given result code is fed back
        // to it.
        find(R.id.screen_view_indicator).performClick();
        ActivityController<ScreenViewPermissionActivity> consent =
                Robolectric.buildActivity(ScreenViewPermissionActivity.class, shadowOf(app).getNextStartedActivity()).setup();
        ShadowActivity shadow = shadowOf(consent.get());
        shadow.receiveResult(shadow.getNextStartedActivityForResult().intent, result, new Intent());
        idle();
    }

    private void ownLanServer() throws Exception {
        // Binding port 0 yields a free port; the socket is closed again so the LAN server can bind
        // it.
        try (ServerSocket free = new ServerSocket(0)) {
            lanPort = free.getLocalPort();
        }
        // commit() writes at once, so the values are in place before the service reads them.
        app.getSharedPreferences("settings", 0).edit().putInt("lan_server_port", lanPort).commit();
        app.getSharedPreferences("features", 0).edit().putBoolean("lan_server", true).commit();
    }

    private MainActivity launch() {
        new Settings(app).setNewReg(false); // a registered device: no registration on top
        activity = Robolectric.buildActivity(MainActivity.class).setup();
        idle();
        return activity.get();
    }

    /** Delivers the binding as Android does once the started service is created. */
    private void bindService() {
        service = Robolectric.buildService(BackgroundService.class).create();
        // The first bound connection is the one MainActivity made at launch; giving it the
        // service's binder is what moves the run switch to on.
        shadowOf(app).getBoundServiceConnections().get(0)
                .onServiceConnected(new ComponentName(app, BackgroundService.class), service.get().onBind(null));
        idle();
    }

    private <T extends View> T find(int id) {
        return activity.get().findViewById(id);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void await(BooleanSupplier condition) throws InterruptedException {
        // Up to 500 rounds of 10 ms, about five seconds, idling the main looper each round so
        // posted view updates run; the final assert fails if the condition never held.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
            idle();
        }
        assertTrue(condition.getAsBoolean());
    }

    private static void assertImage(int drawable, ImageView button) {
        assertEquals(drawable, shadowOf(button.getDrawable()).getCreatedFromResId());
    }

    private static void assertIcon(int drawable, TextView view) {
        // The indicator icon is the first compound drawable, the one on the left.
        assertEquals(drawable, shadowOf(view.getCompoundDrawables()[0]).getCreatedFromResId());
    }
}
