/*
 * Keeps the stored LAN-server ownership in step with Play billing. sync opens the billing
 * connection, queries in-app purchases once setup succeeds, writes the answer into the
 * FeatureStore and then calls the observer. purchaseLanServer starts the buy flow. Its result
 * comes back through onPurchasesUpdated, which stores ownership and notifies the observer that the
 * latest sync saved, so one observer serves both paths.
 */
package com.raldanor.billing;

import android.app.Activity;
import android.content.Context;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClient.BillingResponse;
import com.android.billingclient.api.BillingClient.SkuType;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.raldanor.WebkeyApplication;

import java.util.List;
import java.util.Observer;

/**
 * Reads and buys the paid features through Play billing and keeps what is owned in the
 * FeatureStore.
 */
public class GoogleBilling implements PurchasesUpdatedListener {

    private static final String LOGTAG = "GoogleBilling";
    /**
     * Product id used both to launch the purchase flow and to recognise the feature among returned
     * purchases.
     */
    public static final String SKU_LAN_SERVER = "lan_server";

    private final FeatureStore featureStore;
    private final BillingClient billingClient;
    /**
     * Observer from the latest sync; onPurchasesUpdated calls it after storing a purchase.
     */
    private Observer syncCallback;

    public GoogleBilling(Context context, FeatureStore featureStore) {
        this.featureStore = featureStore;
        billingClient = BillingClient.newBuilder(context).setListener(this).build();
    }

    /**
     * Connects to billing, stores whether the LAN server is owned, then calls
     * callback.update(null, null). Without billing the stored value stays. A paid purchase calls
     * the same callback once it is stored.
     */
    public void sync(Observer callback) {
        syncCallback = callback;
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(int responseCode) {
                // Only a successful setup is followed by the purchase query. On failure the stored
                // ownership is left as it was, yet the callback below still runs.
                if (responseCode == BillingResponse.OK) {
                    Purchase.PurchasesResult result = billingClient.queryPurchases(SkuType.INAPP);
                    // A failed query also leaves the stored value untouched. An OK result whose
                    // list lacks the sku stores false.
                    if (result.getResponseCode() == BillingResponse.OK) {
                        featureStore.setLanServer(ownsLanServer(result.getPurchasesList()));
                    }
                } else {
                    WebkeyApplication.log(LOGTAG, "Billing setup failed: " + responseCode);
                }
                // Runs whether or not setup or the query succeeded, so the caller can re-read the
                // FeatureStore in every case.
                callback.update(null, null);
            }

            @Override
            public void onBillingServiceDisconnected() {
                // Only logged: nothing reconnects here, and the stored value stays as last
                // written.
                WebkeyApplication.log(LOGTAG, "Billing service disconnected");
            }
        });
    }

    public boolean isBillingServiceAvailable() {
        return billingClient.isReady();
    }

    /**
     * Opens the Play purchase flow; the result arrives in onPurchasesUpdated.
     */
    public void purchaseLanServer(Activity activity) {
        BillingFlowParams params = BillingFlowParams.newBuilder().setSku(SKU_LAN_SERVER).setType(SkuType.INAPP).build();
        int responseCode = billingClient.launchBillingFlow(activity, params);
        WebkeyApplication.log(LOGTAG, "Purchase flow: " + responseCode);
    }

    @Override
    public void onPurchasesUpdated(int responseCode, List<Purchase> purchases) {
        // Cancelled or failed flows, and OK results without the LAN server sku, change nothing and
        // notify no one. This path only ever sets ownership to true.
        if (responseCode == BillingResponse.OK && ownsLanServer(purchases)) {
            featureStore.setLanServer(true);
            syncCallback.update(null, null);
        }
    }

    /**
     * A linear scan. A null or empty list gives false, and any one purchase with the sku is
     * enough.
     */
    private static boolean ownsLanServer(List<Purchase> purchases) {
        if (purchases != null) {
            for (Purchase purchase : purchases) {
                if (SKU_LAN_SERVER.equals(purchase.getSku())) {
                    return true;
                }
            }
        }
        return false;
    }
}
