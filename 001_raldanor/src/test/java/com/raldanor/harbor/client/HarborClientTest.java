/*
 * Runs HarborClient against HarborStandIn, a local relay on a free port, and reads its state
 * changes and callback results from blocking queues. connect() stores the relay's address, gives
 * the client a visitor factory whose visitors echo each message back through the relay and log
 * their closing, and consumes the first two harbor states. Tests then take further entries with
 * next(), which fails after 20 seconds instead of hanging.
 */
package com.raldanor.harbor.client;

import static com.raldanor.harbor.client.connectionstatenotifier.OnConnectionListener.ConnectionStates.CONNECTED;
import static com.raldanor.harbor.client.connectionstatenotifier.OnConnectionListener.ConnectionStates.CONNECTING;
import static com.raldanor.harbor.client.connectionstatenotifier.OnConnectionListener.ConnectionStates.DISCONNECTED;
import static java.util.concurrent.TimeUnit.SECONDS;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Build;

import com.raldanor.WebkeyApplication;
import com.raldanor.harbor.HRPCProto;
import com.raldanor.harbor.Visitor;
import com.raldanor.harbor.client.connectionstatenotifier.ConnectionStateNotifier;
import com.raldanor.harbor.client.connectionstatenotifier.OnConnectionListener.ConnectionStates;
import com.raldanor.harbor.interfaces.OnAdminAuthListener;
import com.raldanor.harbor.settings.HarborAuthSettings;
import com.raldanor.harbor.settings.HarborServerSettings;
import com.raldanor.stubs.harbor.HarborStandIn;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.ConscryptMode;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class HarborClientTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private final BlockingQueue<ConnectionStates> harborStates = new LinkedBlockingQueue<>();
    private final BlockingQueue<ConnectionStates> serverStates = new LinkedBlockingQueue<>();
    private final BlockingQueue<String> got = new LinkedBlockingQueue<>();
    private HarborStandIn harbor;
    private HarborClient client;

    private void connect(String acceptedToken) throws Exception {
        // Port 0 lets HarborStandIn pick a free port; the token is the one it accepts, so passing
        // a different one makes it refuse the device.
        harbor = new HarborStandIn(0, acceptedToken);
        new HarborServerSettings(context).setHarborServerAddress("localhost:" + harbor.getListeningPort());
        // Each visitor sends every message it gets straight back, which is how the transport check
        // in linksTheDeviceToHarbor sees its bytes again.
        client = new HarborClient(context, (peerId, relay) -> new Visitor() {
            public void onMessage(HarborMessage message) {
                relay.transportMessage(message);
            }

            public void close() {
                got.add("closed " + peerId);
            }
        });
        client.addHarborConnectionListener(harborStates::add);
        client.addServerConnectionLister(serverStates::add);
        client.connect();
        // The harbor queue begins with DISCONNECTED and then CONNECTING; both are taken here so
        // each test starts at the next change.
        assertEquals(DISCONNECTED, next(harborStates));
        assertEquals(CONNECTING, next(harborStates));
    }

    private static <T> T next(BlockingQueue<T> queue) throws InterruptedException {
        // poll returns null on timeout, so a missing state shows up as a failed assertEquals.
        return queue.poll(20, SECONDS);
    }

    @After
    public void stop() {
        // theServerCountsAsConnectedWhileHarborOrFirebaseIs never calls connect(), leaving harbor
        // and client null.
        if (harbor != null) {
            client.disconnect();
            harbor.stop();
        }
    }

    @Test
    public void linksTheDeviceToHarbor() throws Exception {
        connect(WebkeyApplication.getDeviceToken());
        client.addPlaybookHandler(got::add);
        assertEquals(CONNECTED, next(harborStates));
        assertTrue(client.isConnected());
        // HarborStandIn records what the client sent; the auth request carries the device token
        // and the device info carries the model.
        assertEquals(WebkeyApplication.getDeviceToken(),
                harbor.received(HRPCProto.Message.Type.AUTH).getAuthRequest().getToken());
        assertEquals(Build.MODEL, harbor.received(HRPCProto.Message.Type.DEVICEINFOS).getDeviceInfos().getModel());
        assertTrue(new HarborAuthSettings(context).getNickAddress().startsWith("https://localhost:"));

        // The region is checked only after the later playbook has reached the handler; the stored
        // port stays HarborStandIn's listening port.
        harbor.sendSettings(HRPCProto.Settings.newBuilder().setAmazonRegion("eu-west-1").build());
        harbor.sendConfiguration(HRPCProto.Configuration.Type.PLAYBOOK, "playbook");
        assertEquals("playbook", next(got));
        HarborServerSettings settings = new HarborServerSettings(context);
        assertEquals("eu-west-1", settings.getAmazonRegion());
        assertEquals(harbor.getListeningPort(), settings.getHarborServerPort());

        // Opening visitor "peer" before sending data lets the factory build the echoing visitor
        // that returns the bytes as a TRANSPORT message.
        harbor.sendVisitor("peer", true);
        harbor.sendTransport("peer", new byte[]{1, 2});
        HRPCProto.Transport echo = harbor.received(HRPCProto.Message.Type.TRANSPORT).getTransport();
        assertEquals("peer", echo.getPeerId());
        assertArrayEquals(new byte[]{1, 2}, echo.getData().toByteArray());

        client.sendFacts("facts");
        assertEquals("facts", harbor.received(HRPCProto.Message.Type.FACTS).getFacts());

        // Disconnecting also closes the open visitor, which logs "closed peer".
        client.disconnect();
        assertEquals(DISCONNECTED, next(harborStates));
        assertEquals("closed peer", next(got));
        assertFalse(client.isConnected());
    }

    @Test
    public void aRejectedTokenTearsDownTheLink() throws Exception {
        // connect() has already taken DISCONNECTED and CONNECTING from the harbor queue, while the
        // server queue still holds its changes from the start; after the refusal the stored
        // registration is cleared.
        connect("another device");
        // the harbor state, and the combined state for harbor and Firebase
        assertEquals(DISCONNECTED, next(harborStates));
        assertEquals(DISCONNECTED, next(harborStates));
        assertEquals(DISCONNECTED, next(serverStates));
        assertEquals(CONNECTING, next(serverStates));
        assertEquals(DISCONNECTED, next(serverStates));
        assertEquals(DISCONNECTED, next(serverStates));
        assertFalse(new HarborAuthSettings(context).isRegisteredToHarbor());
    }

    @Test
    public void theServerCountsAsConnectedWhileHarborOrFirebaseIs() {
        // Five notifications give four entries: the starting DISCONNECTED, CONNECTED when harbor
        // links, nothing while Firebase joins or harbor leaves with the other still up,
        // DISCONNECTED when Firebase leaves too, and CONNECTED when it returns.
        ConnectionStateNotifier notifier = new ConnectionStateNotifier();
        List<ConnectionStates> states = new ArrayList<>();
        notifier.addServerConnectionListener(states::add);
        notifier.notifyHarborConnected();
        notifier.notifyFireBaseConnected();
        notifier.notifyHarborDisconnected();
        notifier.notifyFireBaseDisconnected();
        notifier.notifyFireBaseConnected();
        assertEquals(Arrays.asList(DISCONNECTED, CONNECTED, DISCONNECTED, CONNECTED), states);
    }

    @Test
    public void eachRemoteAuthReplyReachesItsListenerAndOnlyPlaybooksArePassedOn() throws Exception {
        connect(WebkeyApplication.getDeviceToken());
        client.addPlaybookHandler(got::add);
        assertEquals(CONNECTED, next(harborStates));
        // Both requests go out before any reply, and HarborStandIn answers guest first, so each
        // listener must be found by the request id, not by order.
        client.sendRemoteAuthRequestToHarbor("admin", listener("admin"));
        client.sendRemoteAuthRequestToHarbor("guest", listener("guest"));
        int adminId = harbor.received(HRPCProto.Message.Type.REMOTEAUTH).getRemoteAuth().getId();
        int guestId = harbor.received(HRPCProto.Message.Type.REMOTEAUTH).getRemoteAuth().getId();
        harbor.sendRemoteAuth(guestId, false);
        harbor.sendRemoteAuth(adminId, true);
        assertEquals("guest failed", next(got));
        assertEquals("admin passed", next(got));

        // A NONE configuration must not reach the playbook handler; otherwise next(got) would
        // return "not a playbook".
        harbor.sendConfiguration(HRPCProto.Configuration.Type.NONE, "not a playbook");
        harbor.sendConfiguration(HRPCProto.Configuration.Type.PLAYBOOK, "playbook");
        assertEquals("playbook", next(got));
    }

    /**
     * Records each auth outcome as the name plus passed or failed, so the tests can tell the two
     * listeners apart.
     */
    private OnAdminAuthListener listener(String name) {
        return new OnAdminAuthListener() {
            public void onAuthSucess() {
                got.add(name + " passed");
            }

            public void onAuthFailed() {
                got.add(name + " failed");
            }
        };
    }
}
