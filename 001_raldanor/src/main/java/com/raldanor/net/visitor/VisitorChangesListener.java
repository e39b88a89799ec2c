package com.raldanor.net.visitor;

/**
 * Told when a visitor arrives and when the last one has left.
 */
public interface VisitorChangesListener {
    void onNewVisitor(String visitorAddress, BrowserInfo browserInfo);

    void onLeftLastVisitor();
}
