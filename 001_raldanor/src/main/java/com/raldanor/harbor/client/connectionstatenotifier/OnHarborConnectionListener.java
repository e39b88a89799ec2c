package com.raldanor.harbor.client.connectionstatenotifier;

/**
 * Register through addHarborConnectionListener to get only harbor link states.
 */
public interface OnHarborConnectionListener extends OnConnectionListener {}
