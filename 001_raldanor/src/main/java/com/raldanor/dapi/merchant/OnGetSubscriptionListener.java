package com.raldanor.dapi.merchant;

/**
 * Called on the main thread with the result of ApiService.getSubscription.
 */
public interface OnGetSubscriptionListener {

    void onSuccess(Subscription subscription);

    /**
     * The server replied with an error.
     */
    void onError(String error);

    /**
     * The request failed on the device: no connection or an unreadable reply.
     */
    void onInternalError(String error);
}
