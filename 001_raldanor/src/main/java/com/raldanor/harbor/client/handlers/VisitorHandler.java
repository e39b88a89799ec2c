/*
 * Routes VISITOR and TRANSPORT messages from harbor to per-peer Visitor objects. An opening
 * VISITOR creates a visitor through the VisitorFactory, and a closing one removes it and closes
 * it. A TRANSPORT message is wrapped in a HarborMessage and passed to the visitor of its peer id.
 * onClosed empties the map, closing each visitor.
 */
package com.raldanor.harbor.client.handlers;

import com.raldanor.harbor.HRPCProto;
import com.raldanor.harbor.Visitor;
import com.raldanor.harbor.client.HarborClient;
import com.raldanor.harbor.client.HarborMessage;
import com.raldanor.harbor.interfaces.VisitorFactory;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Keeps a Visitor for each peer that VISITOR messages open, and hands it the TRANSPORT messages of
 * its peer.
 */
public class VisitorHandler implements HarborMessageHandler {

    private final Map<String, Visitor> visitors = new ConcurrentHashMap<>();
    private final VisitorFactory visitorFactory;
    /**
     * Passed to the factory for each new Visitor.
     */
    private final HarborClient harborClient;

    public VisitorHandler(VisitorFactory visitorFactory, HarborClient harborClient) {
        this.visitorFactory = visitorFactory;
        this.harborClient = harborClient;
    }

    @Override
    public void onMessage(HRPCProto.Message message) {
        // Any message type other than VISITOR is treated as TRANSPORT below.
        if (message.getType() == HRPCProto.Message.Type.VISITOR) {
            String peerId = message.getVisitor().getPeerId();
            if (message.getVisitor().getOpen()) {
                // computeIfAbsent means a repeated open for the same peer keeps the existing
                // visitor rather than building a second one.
                visitors.computeIfAbsent(peerId, id -> visitorFactory.getPeer(id, harborClient));
            } else {
                // A close for an unknown peer is ignored.
                Visitor visitor = visitors.remove(peerId);
                if (visitor != null) {
                    visitor.close();
                }
            }
            return;
        }

        HRPCProto.Transport transport = message.getTransport();
        // Data for a peer with no open visitor is dropped.
        Visitor visitor = visitors.get(transport.getPeerId());
        if (visitor != null) {
            visitor.onMessage(new HarborMessage(transport.getPeerId(), transport.getData().toByteArray()));
        }
    }

    /**
     * Closes every visitor. A second call finds none left.
     */
    @Override
    public void onClosed() {
        for (String peerId : visitors.keySet()) {
            // A null from remove means another close already took this visitor, so it is not
            // closed twice.
            Visitor visitor = visitors.remove(peerId);
            if (visitor != null) {
                visitor.close();
            }
        }
    }
}
