package com.raldanor.harbor;

import com.raldanor.harbor.client.HarborMessage;

/**
 * A browser that reached this device through harbor, made by a VisitorFactory for its peer id.
 */
public interface Visitor {

    /**
     * A TRANSPORT message from this visitor's peer.
     */
    void onMessage(HarborMessage message);

    /**
     * The peer left, or the harbor link closed.
     */
    void close();
}
