/*
 * Stand-in for the analytics service, not the real service: it records the events it is given.
 */
package com.raldanor.analytics;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Analytics events of the app, kept in order.
 */
public class GoogleAnalytics {

    private final List<String> events = Collections.synchronizedList(new ArrayList<>());

    public void GrantRootPermission() {
        events.add("GrantRootPermission");
    }

    public void GrantMediaProjectionPermission() {
        events.add("GrantMediaProjectionPermission");
    }

    /**
     * The events recorded so far.
     */
    public List<String> getEvents() {
        return new ArrayList<>(events);
    }
}
