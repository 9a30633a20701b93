/*
 * Adapts a purchase-flow listener to a single integer result callback. Loaded prices report 0,
 * errors pass their own code through, and connection and retry events are ignored. A null result
 * callback silently drops both outcomes.
 */
package com.fenlerel.registration2;

public final class ListenerCallback implements InAppPurchaseApi.PurchaseFlowListener {
    public final InAppPurchaseApi.IntResultCallback listener;

    @Override
    public void onConnected() {
    }

    @Override
    public void onError(int errorCode) {
        InAppPurchaseApi.IntResultCallback intResultCallback = this.listener;
        if (intResultCallback != null) {
            intResultCallback.onResult(errorCode);
        }
    }

    @Override
    public void onPricesLoaded(InAppPurchaseApi.PriceCatalog priceCatalog) {
        InAppPurchaseApi.IntResultCallback intResultCallback = this.listener;
        if (intResultCallback != null) {
            intResultCallback.onResult(0);
        }
    }

    @Override
    public void onRetry(long delay) {
    }

    public ListenerCallback(InAppPurchaseApi.IntResultCallback intResultCallback) {
        this.listener = intResultCallback;
    }
}
