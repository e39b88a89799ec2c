package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Stand-in for the Play billing library and the Play store behind it, not the real service. It
 * answers unavailable and unpaid; only a test's own call to setPlayStore makes it available or a
 * product owned. Only the members the app calls.
 */
public class BillingClient {

    public static final class BillingResponse {
        public static final int OK = 0;
        public static final int USER_CANCELED = 1;
        public static final int BILLING_UNAVAILABLE = 3;
    }

    public static final class SkuType {
        public static final String INAPP = "inapp";
    }

    private static boolean available;
    private static final List<String> owned = new ArrayList<>();

    private final PurchasesUpdatedListener listener;
    private boolean ready;

    /**
     * For tests only: whether the store answers, and the products the account owns.
     */
    public static synchronized void setPlayStore(boolean serviceAvailable, String... ownedSkus) {
        available = serviceAvailable;
        owned.clear();
        owned.addAll(Arrays.asList(ownedSkus));
    }

    private BillingClient(PurchasesUpdatedListener listener) {
        this.listener = listener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public static final class Builder {
        private PurchasesUpdatedListener listener;

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public BillingClient build() {
            return new BillingClient(listener);
        }
    }

    public void startConnection(BillingClientStateListener stateListener) {
        synchronized (BillingClient.class) {
            ready = available;
        }
        stateListener.onBillingSetupFinished(ready ? BillingResponse.OK : BillingResponse.BILLING_UNAVAILABLE);
    }

    public boolean isReady() {
        return ready;
    }

    public Purchase.PurchasesResult queryPurchases(String skuType) {
        if (!ready) {
            return new Purchase.PurchasesResult(BillingResponse.BILLING_UNAVAILABLE, null);
        }
        List<Purchase> purchases = new ArrayList<>();
        synchronized (BillingClient.class) {
            for (String sku : owned) {
                purchases.add(new Purchase(sku));
            }
        }
        return new Purchase.PurchasesResult(BillingResponse.OK, purchases);
    }

    /**
     * Nobody pays in the stand-in: the flow ends as bought only for a product the test made owned,
     * otherwise as cancelled by the user.
     */
    public int launchBillingFlow(Activity activity, BillingFlowParams params) {
        if (!ready) {
            return BillingResponse.BILLING_UNAVAILABLE;
        }
        boolean paid;
        synchronized (BillingClient.class) {
            paid = owned.contains(params.getSku());
        }
        if (paid) {
            listener.onPurchasesUpdated(BillingResponse.OK, Arrays.asList(new Purchase(params.getSku())));
        } else {
            listener.onPurchasesUpdated(BillingResponse.USER_CANCELED, null);
        }
        return BillingResponse.OK;
    }
}
