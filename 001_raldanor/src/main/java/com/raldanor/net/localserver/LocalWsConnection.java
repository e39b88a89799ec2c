/*
 * Ties one LAN websocket connection to the VisitorManager. Opening registers the connection object
 * as a visitor, with the remote IP and the browser named from the handshake, and closing removes
 * it under that same key. That shared key lets the manager tell when the last visitor has left.
 * Messages carry no protocol here and, like errors, are only logged, and pongs are ignored.
 */
package com.raldanor.net.localserver;

import com.raldanor.WebkeyApplication;
import com.raldanor.net.visitor.BrowserInfo;
import com.raldanor.net.visitor.VisitorManager;

import java.io.IOException;

import fi.iki.elonen.NanoHTTPD.IHTTPSession;
import fi.iki.elonen.NanoWSD;

/**
 * A browser on the LAN websocket: a visitor from its opening until its closing.
 */
public class LocalWsConnection extends NanoWSD.WebSocket {

    private static final String LOGTAG = "LocalWsConnection";
    private final VisitorManager visitorManager;

    public LocalWsConnection(IHTTPSession handshakeRequest, VisitorManager visitorManager) {
        super(handshakeRequest);
        this.visitorManager = visitorManager;
    }

    @Override
    protected void onOpen() {
        IHTTPSession handshake = getHandshakeRequest();
        // A handshake without a User-Agent header gives null from the map, which BrowserInfo turns
        // into "unknown".
        visitorManager.addVisitor(this, handshake.getRemoteIpAddress(), new BrowserInfo(handshake.getHeaders().get("user-agent")));
    }

    @Override
    protected void onClose(NanoWSD.WebSocketFrame.CloseCode code, String reason, boolean initiatedByRemote) {
        // The key is this same object, so the entry put by onOpen is the one removed, and the
        // listeners hear onLeftLastVisitor only if that emptied the map.
        visitorManager.removeVisitor(this);
    }

    @Override
    protected void onMessage(NanoWSD.WebSocketFrame message) {
        // No remote-control protocol is spoken here.
        WebkeyApplication.log(LOGTAG, "Message from a LAN visitor");
    }

    @Override
    protected void onPong(NanoWSD.WebSocketFrame pong) {
    }

    @Override
    protected void onException(IOException exception) {
        WebkeyApplication.logE(LOGTAG, "LAN websocket error", exception);
    }
}
