package com.raldanor.net.visitor;

import com.raldanor.WebkeyApplication;
import com.raldanor.harbor.Visitor;
import com.raldanor.harbor.client.HarborClient;
import com.raldanor.harbor.client.HarborMessage;
import com.raldanor.harbor.interfaces.VisitorFactory;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * Tracks the visitors on the LAN websocket and through harbor, and tells the listeners about
 * arrivals and when the last one has left. Visitors come and go on network threads.
 */
public class VisitorManager implements VisitorFactory {

    private static final String LOGTAG = "VisitorManager";

    private final Map<Object, String> visitors = new HashMap<>();
    private final Set<VisitorChangesListener> listeners = new CopyOnWriteArraySet<>();

    public void addVisitorChangesListener(VisitorChangesListener listener) {
        listeners.add(listener);
    }

    public void removeVisitorChangesListener(VisitorChangesListener listener) {
        listeners.remove(listener);
    }

    /**
     * Registers a visitor under its own key (its connection).
     */
    public void addVisitor(Object key, String address, BrowserInfo browserInfo) {
        synchronized (visitors) {
            visitors.put(key, address);
        }
        WebkeyApplication.log(LOGTAG, "New visitor: " + address);
        for (VisitorChangesListener listener : listeners) {
            listener.onNewVisitor(address, browserInfo);
        }
    }

    /**
     * Removes a visitor; the listeners hear when it was the last one.
     */
    public void removeVisitor(Object key) {
        boolean leftLast;
        synchronized (visitors) {
            leftLast = visitors.remove(key) != null && visitors.isEmpty();
        }
        if (leftLast) {
            for (VisitorChangesListener listener : listeners) {
                listener.onLeftLastVisitor();
            }
        }
    }

    /**
     * A harbor visitor, known by its peer id; its browser is unknown.
     */
    @Override
    public Visitor getPeer(String peerId, HarborClient relayConnection) {
        Visitor visitor = new Visitor() {
            @Override
            public void onMessage(HarborMessage message) {
                // No remote-control protocol is spoken here.
                WebkeyApplication.log(LOGTAG, "Transport message from " + message.getPeerId());
            }

            @Override
            public void close() {
                removeVisitor(this);
            }
        };
        addVisitor(visitor, peerId, new BrowserInfo(null));
        return visitor;
    }
}
