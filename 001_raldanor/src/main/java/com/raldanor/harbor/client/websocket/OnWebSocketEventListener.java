package com.raldanor.harbor.client.websocket;

import com.raldanor.harbor.HRPCProto;

/**
 * Events of the harbor websocket, called on its network thread.
 */
public interface OnWebSocketEventListener {

    /**
     * The websocket handshake has completed.
     */
    void onOpen();

    void onMessage(HRPCProto.Message message);

    /**
     * The connection closed, or could not be made.
     */
    void onClose();
}
