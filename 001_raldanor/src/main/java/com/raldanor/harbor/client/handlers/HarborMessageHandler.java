package com.raldanor.harbor.client.handlers;

import com.raldanor.harbor.HRPCProto;

/**
 * Receives each harbor message, then onClosed when the connection ends.
 */
public interface HarborMessageHandler {

    void onMessage(HRPCProto.Message message);

    void onClosed();
}
