package com.raldanor.harbor.interfaces;

import com.raldanor.harbor.Visitor;
import com.raldanor.harbor.client.HarborClient;

/**
 * Creates the Visitor for a peer id, tied to its relay connection.
 */
public interface VisitorFactory {
    public Visitor getPeer(String peerId, HarborClient relayConnection);
}
