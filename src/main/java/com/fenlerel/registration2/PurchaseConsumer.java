package com.fenlerel.registration2;

import androidx.annotation.NonNull;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.c;
import com.fenlerel.android.ui.Debug;

import billing.ConsumeRequest;
import app.support.SupportHelper;

/**
 * Billing setup callback that consumes the purchase identified by the token passed in, once the
 * client is ready.
 */
public final class PurchaseConsumer implements GooglePlayInAppManager.BillingSetupCallback {

    public final String purchaseToken;

    public PurchaseConsumer(String purchaseToken) {
        this.purchaseToken = purchaseToken;
    }

    @Override
    public final void onBillingResult(BillingResult result) {
        Debug.reportAssrtMessage("ConsumePurchase of purchaseToken " + purchaseToken + " failed with " + BillingResponse.Companion.fromResult(result) + " reason:" + result.getDebugMessage());
    }

    @Override
    public final void onClientReady(@NonNull c clientForBilling) {

        // A null token throws IllegalArgumentException and no consume request is sent.
        if (purchaseToken != null) {
            ConsumeRequest params = new ConsumeRequest();
            params.purchaseToken = purchaseToken;

            clientForBilling.b(new SupportHelper(19), params);

        } else {
            throw new IllegalArgumentException("Purchase token must be set");
        }
    }
}
