package com.raldanor.net.localserver;

import com.raldanor.net.visitor.VisitorManager;

import fi.iki.elonen.NanoWSD;

public class WsServer extends NanoWSD {

    private final VisitorManager mVisitorManager;

    public WsServer(int port, VisitorManager visitorManager) {
        super(port);
        this.mVisitorManager = visitorManager;
    }

    /**
     * Each handshake gets its own LocalWsConnection, and all of them share one VisitorManager.
     */
    @Override
    public WebSocket openWebSocket(IHTTPSession handshake) {
        return new LocalWsConnection(handshake, mVisitorManager);
    }
}
