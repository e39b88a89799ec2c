package com.raldanor.harbor.client;

/**
 * Receives each PLAYBOOK configuration that harbor sends. Handed in by HarborClient's caller.
 */
public interface PlaybookHandler {
    void onReceivedNewPlaybook(String playbook);
}
