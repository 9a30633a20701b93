/*
 * Consumes a purchase known only by its token once a billing client is ready. onClientReady sends
 * an asynchronous consume request, and onBillingResult reports a failed result with its response
 * code and debug message.
 */
package com.fenlerel.registration2;

import androidx.annotation.NonNull;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.ConsumeParams;
import com.fenlerel.android.ui.Debug;


public final class PurchaseConsumer implements GooglePlayInAppManager.BillingSetupCallback {

    /**
     * May be null when constructed; it is checked only when onClientReady runs.
     */
    public final String purchaseToken;

    public PurchaseConsumer(String purchaseToken) {
        this.purchaseToken = purchaseToken;
    }

    @Override
    public final void onBillingResult(BillingResult result) {
        Debug.reportAssrtMessage("ConsumePurchase of purchaseToken " + purchaseToken + " failed with " + BillingResponse.Companion.fromResult(result) + " reason:" + result.getDebugMessage());
    }

    @Override
    public final void onClientReady(@NonNull BillingClient clientForBilling) {

        if (purchaseToken != null) {
            ConsumeParams params = ConsumeParams.newBuilder().setPurchaseToken(purchaseToken).build();

            // A failed consume is reported like a failed setup.
            clientForBilling.consumeAsync(params, (result, token) -> {
                // Only non-OK codes are reported, so a successful consume produces no further
                // call.
                if (result.getResponseCode() != BillingClient.BillingResponseCode.OK)
                    onBillingResult(result);
            });

        } else {
            // Thrown inside onClientReady, before any consume request is made.
            throw new IllegalArgumentException("Purchase token must be set");
        }
    }
}
