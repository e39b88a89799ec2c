package com.raldanor.harbor.client.connectionstatenotifier;

/**
 * Gets combined state: connected while harbor or FireBase is connected.
 */
public interface OnServerConnectionListener extends OnConnectionListener {}
