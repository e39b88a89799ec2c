package com.raldanor.net.visitor;

/**
 * The browser a visitor uses, named from its User-Agent.
 */
public class BrowserInfo {

    /**
     * User-Agent tokens and their browsers, most specific first: Edge and Opera also name Chrome,
     * and Chrome also names Safari.
     */
    private static final String[][] BROWSERS = {
            {"Edg/", "Edge"}, {"OPR/", "Opera"}, {"Firefox/", "Firefox"}, {"Chrome/", "Chrome"}, {"Safari/", "Safari"}};

    private final String name;

    /**
     * A null User-Agent, as a harbor visitor has, gives "unknown".
     */
    public BrowserInfo(String userAgent) {
        String found = "unknown";
        if (userAgent != null) {
            for (String[] browser : BROWSERS) {
                if (userAgent.contains(browser[0])) {
                    found = browser[1];
                    break;
                }
            }
        }
        name = found;
    }

    public String getName() {
        return name;
    }
}
