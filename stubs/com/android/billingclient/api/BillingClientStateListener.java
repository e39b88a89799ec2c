package com.android.billingclient.api;

/**
 * Stand-in for the Play billing library's connection listener, not the real service.
 */
public interface BillingClientStateListener {

    void onBillingSetupFinished(int responseCode);

    void onBillingServiceDisconnected();
}
