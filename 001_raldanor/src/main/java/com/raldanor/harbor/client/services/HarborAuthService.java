/*
 * Handles the AUTH exchange with harbor. doAuth stores the listener and sends the device token
 * from WebkeyApplication. When harbor's reply reaches onMessage, a success saves the nick address
 * and remote-admin token through HarborAuthSettings, the connected flag takes the result, and the
 * saved listener is told. onClosed clears the flag, so isConnected reflects the latest auth on the
 * current connection.
 */
package com.raldanor.harbor.client.services;

import android.content.Context;

import com.raldanor.WebkeyApplication;
import com.raldanor.harbor.HRPCProto;
import com.raldanor.harbor.client.handlers.HarborMessageHandler;
import com.raldanor.harbor.client.websocket.MyWebSocketClientNetty;
import com.raldanor.harbor.settings.HarborAuthSettings;

/**
 * Authenticates this device to harbor with its token, and keeps what a successful auth gives.
 */
public class HarborAuthService implements HarborMessageHandler {
    private static final String LOGTAG = "HarborAuthService";

    private final Context context;
    /**
     * Set by doAuth; onMessage reports to whichever listener the latest doAuth set.
     */
    private volatile OnHarborAuthListener authListener;
    private volatile boolean connected = false;

    public HarborAuthService(Context context) {
        this.context = context;
    }

    /**
     * Sends the auth request; harbor's AUTHRESPONSE reaches the listener.
     */
    public void doAuth(MyWebSocketClientNetty client, OnHarborAuthListener listener) {
        authListener = listener;
        HRPCProto.AuthRequest request = HRPCProto.AuthRequest.newBuilder()
                .setToken(WebkeyApplication.getDeviceToken())
                .build();
        client.writeAndFlush(HRPCProto.Message.newBuilder()
                .setType(HRPCProto.Message.Type.AUTH)
                .setAuthRequest(request)
                .build());
    }

    @Override
    public void onMessage(HRPCProto.Message message) {
        HRPCProto.AuthResponse response = message.getAuthResponse();
        WebkeyApplication.log(LOGTAG, "Auth result: " + response.getSuccess());
        if (response.getSuccess()) {
            // Credentials are written only on success; a failed auth keeps any nick address and
            // token stored earlier.
            new HarborAuthSettings(context).setAuthResult(response.getNickAddress(), response.getRaToken());
        }
        // Set after the credentials are committed, so a caller that sees isConnected true can
        // already read them.
        connected = response.getSuccess();
        authListener.onAuthResult(connected);
    }

    @Override
    public void onClosed() {
        connected = false;
    }

    /**
     * True from a successful auth until the connection closes.
     */
    public boolean isConnected() {
        return connected;
    }
}
