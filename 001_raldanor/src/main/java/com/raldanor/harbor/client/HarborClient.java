/*
 * Connects the device to a Harbor server over a WebSocket, authenticates once the socket opens,
 * and routes each incoming protobuf message to a handler chosen by its message type. connect()
 * builds a fresh socket client from the stored host, port and secure flag, and the socket's open
 * event starts authentication. The auth result then drives the connection-state notifications and
 * the Firebase presence. A Firebase reconnect triggers a socket reconnect, and a socket close
 * tears down every registered handler. All outgoing sends write through the current socket client,
 * so they rely on connect() having run.
 */
package com.raldanor.harbor.client;

import android.content.Context;

import com.raldanor.WebkeyApplication;
import com.raldanor.harbor.HRPCProto;
import com.raldanor.harbor.client.connectionstatenotifier.ConnectionStateNotifier;
import com.raldanor.harbor.client.connectionstatenotifier.OnHarborConnectionListener;
import com.raldanor.harbor.client.connectionstatenotifier.OnServerConnectionListener;
import com.raldanor.harbor.client.handlers.ConfigMsgHandler;
import com.raldanor.harbor.client.handlers.HarborMessageHandler;
import com.raldanor.harbor.client.handlers.RemoteAuthService;
import com.raldanor.harbor.client.handlers.SettingsHandler;
import com.raldanor.harbor.client.handlers.VisitorHandler;
import com.raldanor.harbor.client.services.HarborAuthService;
import com.raldanor.harbor.client.services.OnHarborAuthListener;
import com.raldanor.harbor.client.websocket.MyWebSocketClientNetty;
import com.raldanor.harbor.client.websocket.OnWebSocketEventListener;
import com.raldanor.harbor.interfaces.OnAdminAuthListener;
import com.raldanor.harbor.interfaces.VisitorFactory;
import com.raldanor.harbor.settings.HarborServerSettings;

import java.util.HashMap;
import java.util.Map;

/**
 * Harbor Client should be used in order to interact with Harbor
 */
public class HarborClient implements OnHarborAuthListener, FirebaseConnectionListener {
    private static final String LOGTAG = "HarborClient";
    private final ConnectionStateNotifier connectionStateNotifier = new ConnectionStateNotifier();

    /**
     * One handler per message type: VisitorHandler is registered for both VISITOR and TRANSPORT,
     * and CONFIGURATION appears only after addPlaybookHandler. Messages of any unmapped type are
     * ignored.
     */
    private final Map<HRPCProto.Message.Type, HarborMessageHandler> handlers = new HashMap<>();
    private final HarborAuthService harborAuthService;
    private final FirebasePresenceReporter firebasePresenceReporter;
    private final Context context;
    private MyWebSocketClientNetty webSocketClient;
    private final RemoteAuthService remoteAuthService;

    public HarborClient(Context context, VisitorFactory visitorFactory) {
        this.context = context;
        harborAuthService = new HarborAuthService(context);
        firebasePresenceReporter = new FirebasePresenceReporter();

        SettingsHandler settingsHandler = new SettingsHandler(context);
        VisitorHandler visitorHandler = new VisitorHandler(visitorFactory,this);
        remoteAuthService = new RemoteAuthService(context);

        // The auth service that sends the request in onOpen also receives the AUTHRESPONSE reply,
        // which reaches it through this map.
        handlers.put(HRPCProto.Message.Type.AUTHRESPONSE, harborAuthService);
        handlers.put(HRPCProto.Message.Type.REMOTEAUTH, remoteAuthService);
        handlers.put(HRPCProto.Message.Type.SETTINGS, settingsHandler);
        handlers.put(HRPCProto.Message.Type.VISITOR, visitorHandler);
        handlers.put(HRPCProto.Message.Type.TRANSPORT, visitorHandler);
    }

    /**
     * Builds a new client on each call. The listener reads the webSocketClient field when its
     * events fire, so it always uses the client most recently assigned here.
     */
    private void initializeWebSocketClient() {
        webSocketClient = new MyWebSocketClientNetty(context, getConnectionArguments(), new OnWebSocketEventListener() {
            @Override
            public void onOpen() {
                // Authentication starts only after the socket is open, and the remote auth service
                // is handed the client at the same point.
                harborAuthService.doAuth(webSocketClient, HarborClient.this);
                remoteAuthService.setWebsocketClient(webSocketClient);
            }

            @Override
            public void onMessage(HRPCProto.Message message) {
                onHarborMessage(message);
            }

            @Override
            public void onClose() {
                harborConnectionClosed();
            }
        });
    }

    @Override
    public void onAuthResult(boolean isSuccess) {
        // On success: report connected, push device info, mark presence online and start listening
        // to Firebase connection changes. On failure: drop the socket and the Firebase listeners,
        // go offline and report both Harbor and Firebase as disconnected.
        if (isSuccess) {
            connectionStateNotifier.notifyHarborConnected();

            updateDeviceInfo();
            firebasePresenceReporter.setOnline();
            firebasePresenceReporter.addConnectionListener(this);
        } else {
            webSocketClient.disconnect();
            firebasePresenceReporter.removeConnectionListeners();
            firebasePresenceReporter.setOffline();
            connectionStateNotifier.notifyHarborDisconnected();
            connectionStateNotifier.notifyFireBaseDisconnected();

        }
    }

    @Override
    public void onFBConnected() {
        // A restored Firebase connection also prompts the socket to reconnect before the state is
        // reported.
        webSocketClient.externalReconnectTrigger();
        connectionStateNotifier.notifyFireBaseConnected();
    }

    @Override
    public void onFBDisconnected() {
        connectionStateNotifier.notifyFireBaseDisconnected();
    }

    /**
     * Sends device details right after a successful auth, so the server gets them on every new
     * authenticated session.
     */
    private void updateDeviceInfo() {
        DeviceInfos deviceInfos = new DeviceInfos(context);

        HRPCProto.Message deviceInfosMessage = MessageBuilder.getDeviceInfosMessage(deviceInfos);
        webSocketClient.writeAndFlush(deviceInfosMessage);
    }

    private void onHarborMessage(HRPCProto.Message content) {
        final HRPCProto.Message.Type messageType = content.getType();

        // A type with no entry is skipped instead of failing on a null lookup.
        if(handlers.containsKey(messageType)) {
            handlers.get(messageType).onMessage(content);
        }
    }

    private void harborConnectionClosed() {
        WebkeyApplication.log(LOGTAG, "Connection closed");

        // Handlers are torn down before listeners hear of the disconnect, so they see a state
        // where handler cleanup is already done.
        callHandlersTeardown();
        connectionStateNotifier.notifyHarborDisconnected();
    }

    private void callHandlersTeardown(){
        for (HarborMessageHandler handler: handlers.values()) {
            // The null check guards against a handler map entry that holds a null value.
            if (handler != null) {
                handler.onClosed();
            }
        }
    }

    /**
     * Synchronized so that building the client and connecting it are not interleaved between
     * threads. Listeners are told "connecting" before the connect call starts.
     */
    public synchronized void connect() {
        initializeWebSocketClient();
        connectionStateNotifier.notifyHarborConnecting();
        webSocketClient.connect();
    }

    public void disconnect() {
        // The client is null until connect() has run at least once, while presence is set offline
        // in every case.
        if (webSocketClient != null) {
            webSocketClient.disconnect();
        }
        firebasePresenceReporter.setOffline();
    }

    private ConnectionArguments getConnectionArguments() {
        // Settings are read anew on each connect, so a changed host, port or secure flag takes
        // effect at the next connect().
        HarborServerSettings harborServerSettings = new HarborServerSettings(context);

        String harborServerHost = harborServerSettings.getHarborServerHost();
        int harborServerPort = harborServerSettings.getHarborServerPort();
        boolean isSecure = harborServerSettings.isSecure();

        return new ConnectionArguments(context, harborServerHost, harborServerPort, isSecure);
    }

    public void transportMessage(HarborMessage message) {
        HRPCProto.Message transportMessage = MessageBuilder.getTransportMessage(message);
        // Like sendFacts and sendPlaybookReport, this wraps the payload with MessageBuilder and
        // writes it straight to the current socket client.
        webSocketClient.writeAndFlush(transportMessage);
    }

    public void sendFacts(String factsPayload) {
        HRPCProto.Message factsMessage = MessageBuilder.getFactsMessage(factsPayload);
        webSocketClient.writeAndFlush(factsMessage);
    }

    public void sendPlaybookReport(String playbookPayload) {
        HRPCProto.Message playbookResultMessage = MessageBuilder.getPlaybookResultMessage(playbookPayload);
        webSocketClient.writeAndFlush(playbookResultMessage);
    }

    public void addHarborConnectionListener(OnHarborConnectionListener listener) {
        connectionStateNotifier.addHarborConnectionListener(listener);
    }

    public void removeHarborConnectionListener(OnHarborConnectionListener listener) {
        connectionStateNotifier.removeHarborConnectionListener(listener);
    }

    public void addServerConnectionLister(OnServerConnectionListener listener) {
        connectionStateNotifier.addServerConnectionListener(listener);
    }

    public void removeServerConnectionLister(OnServerConnectionListener listener) {
        connectionStateNotifier.removeServerConnectionListener(listener);
    }

    public boolean isConnected() {
        // The connected state comes from the auth service, so an open but unauthenticated socket
        // counts as not connected.
        return harborAuthService.isConnected();
    }

    public void sendRemoteAuthRequestToHarbor(String authRequest, OnAdminAuthListener authListener) {
        remoteAuthService.remoteAuthRequest(authRequest, authListener);
    }


    public void addPlaybookHandler(PlaybookHandler playbookHandler) {
        HarborMessageHandler configMsgHandler = new ConfigMsgHandler(playbookHandler);
        // A later call replaces the previous CONFIGURATION handler, since the map holds one
        // handler per type.
        handlers.put(HRPCProto.Message.Type.CONFIGURATION,configMsgHandler);
    }


    public void invalidateFirebaseID() {
        // Listeners are removed first, so this client stops reacting to Firebase connection
        // changes before it goes offline and deletes the registration.
        firebasePresenceReporter.removeConnectionListeners();
        firebasePresenceReporter.setOffline();
        firebasePresenceReporter.deleteRegistration();
    }
}
