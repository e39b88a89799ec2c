package com.raldanor.harbor.client.handlers;

import android.content.Context;

import com.raldanor.harbor.HRPCProto;
import com.raldanor.harbor.client.websocket.MyWebSocketClientNetty;
import com.raldanor.harbor.interfaces.OnAdminAuthListener;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Asks harbor to check a remote admin's auth request. Each request has an id, and harbor's
 * REMOTEAUTH reply with that id reaches the listener of that request.
 */
public class RemoteAuthService implements HarborMessageHandler {

    private final Map<Integer, OnAdminAuthListener> pending = new ConcurrentHashMap<>();
    private final AtomicInteger nextId = new AtomicInteger();
    private volatile MyWebSocketClientNetty client;

    public RemoteAuthService(Context context) {
    }

    public void setWebsocketClient(MyWebSocketClientNetty client) {
        this.client = client;
    }

    public void remoteAuthRequest(String authRequest, OnAdminAuthListener listener) {
        int id = nextId.incrementAndGet();
        pending.put(id, listener);
        HRPCProto.RemoteAuth request = HRPCProto.RemoteAuth.newBuilder()
                .setId(id)
                .setRequest(authRequest)
                .build();
        client.writeAndFlush(HRPCProto.Message.newBuilder()
                .setType(HRPCProto.Message.Type.REMOTEAUTH)
                .setRemoteAuth(request)
                .build());
    }

    @Override
    public void onMessage(HRPCProto.Message message) {
        HRPCProto.RemoteAuth reply = message.getRemoteAuth();
        OnAdminAuthListener listener = pending.remove(reply.getId());
        if (listener == null) {
            return;
        }
        if (reply.getSuccess()) {
            listener.onAuthSucess();
        } else {
            listener.onAuthFailed();
        }
    }

    /**
     * No reply comes once the connection has closed, so the requests still waiting fail.
     */
    @Override
    public void onClosed() {
        for (Integer id : pending.keySet()) {
            OnAdminAuthListener listener = pending.remove(id);
            if (listener != null) {
                listener.onAuthFailed();
            }
        }
    }
}
