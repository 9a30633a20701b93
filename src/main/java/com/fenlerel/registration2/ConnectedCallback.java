/*
 * Bridges the billing-client connection step to product loading. Once a BillingClient is ready, it
 * fetches products for the stored price request and reports to the stored purchase-flow listener.
 * A connection failure is instead translated into the app's integer error code.
 */
package com.fenlerel.registration2;

import androidx.annotation.NonNull;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;

public final class ConnectedCallback implements GooglePlayInAppPurchases.BillingClientCallback {
    public final InAppPurchaseApi.SubscriptionPriceRequest promoParams;
    public final InAppPurchaseApi.PurchaseFlowListener callback;

    public ConnectedCallback(InAppPurchaseApi.SubscriptionPriceRequest subscriptionPriceRequest, InAppPurchaseApi.PurchaseFlowListener purchaseFlowListener) {
        this.promoParams = subscriptionPriceRequest;
        this.callback = purchaseFlowListener;
    }

    @Override
    public void onFailure(BillingResult result) {
        // The listener may be null, in which case the mapped error code is dropped.
        int mapResponseCode = GooglePlayInAppPurchases.mapResponseCode(result);
        InAppPurchaseApi.PurchaseFlowListener purchaseFlowListener = this.callback;
        if (purchaseFlowListener != null) {
            purchaseFlowListener.onError(mapResponseCode);
        }
    }

    @Override
    public void onReady(@NonNull BillingClient billingClient) {
        GooglePlayInAppPurchases.fetchProducts(billingClient, this.promoParams, this.callback);
    }
}
