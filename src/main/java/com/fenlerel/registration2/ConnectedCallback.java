package com.fenlerel.registration2;

import androidx.annotation.NonNull;

import com.android.billingclient.api.c_2;
import com.android.billingclient.api.g_2;

/**
 * Connects the billing client to a product fetch for the given request, reporting results to the
 * flow listener.
 */
public final class ConnectedCallback implements GooglePlayInAppPurchases.BillingClientCallback {
    public final InAppPurchaseApi.SubscriptionPriceRequest promoParams;
    public final InAppPurchaseApi.PurchaseFlowListener callback;

    public ConnectedCallback(InAppPurchaseApi.SubscriptionPriceRequest subscriptionPriceRequest, InAppPurchaseApi.PurchaseFlowListener purchaseFlowListener) {
        this.promoParams = subscriptionPriceRequest;
        this.callback = purchaseFlowListener;
    }

    @Override
    public void onFailure(g_2 result) {
        int mapResponseCode = GooglePlayInAppPurchases.mapResponseCode(result);
        InAppPurchaseApi.PurchaseFlowListener purchaseFlowListener = this.callback;
        // The listener may be null; a connection failure is then dropped silently.
        if (purchaseFlowListener != null) {
            purchaseFlowListener.onError(mapResponseCode);
        }
    }

    @Override
    public void onReady(@NonNull c_2 billingClient) {
        GooglePlayInAppPurchases.fetchProducts(billingClient, this.promoParams, this.callback);
    }
}
