/*
 * An immutable holder for the harbor host, port and TLS flag, which MyWebSocketClientNetty reads
 * to build its URI and pipeline. The context argument is not kept.
 */
package com.raldanor.harbor.client;

import android.content.Context;

/**
 * Where the harbor websocket connects to.
 */
public class ConnectionArguments {
    private final String host;
    private final int port;
    private final boolean secure;

    public ConnectionArguments(Context context, String host, int port, boolean secure) {
        this.host = host;
        this.port = port;
        this.secure = secure;
    }

    public String getHost() {
        return host;
    }

    public int getPort() {
        return port;
    }

    public boolean isSecure() {
        return secure;
    }
}
