/*
 * Acknowledges one Play purchase once a billing client is ready. onClientReady builds acknowledge
 * params from the purchase token and hands the purchase to a CallbackAdapter, which receives the
 * asynchronous result. onBillingResult turns a failed result into an assertion report naming the
 * purchase and the described response.
 */
package com.fenlerel.registration2;

import androidx.annotation.NonNull;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.BillingClient;
import com.fenlerel.android.ui.Debug;

import org.json.JSONObject;

import app.adapters.CallbackAdapter;

public final class PurchaseAcknowledger implements GooglePlayInAppManager.BillingSetupCallback {

    /**
     * Kept for the object's lifetime; it supplies the token and is named in failure reports.
     */
    public final Purchase purchase;

    public PurchaseAcknowledger(Purchase purchase) {
        this.purchase = purchase;
    }

    @Override
    public final void onBillingResult(BillingResult result) {
        Debug.reportAssrtMessage("AcknowledgePurchase of " + purchase + " failed with " + BillingResponse.describe(result));
    }

    @Override
    public final void onClientReady(@NonNull BillingClient clientForBilling) {

        // The "token" key is read first. "purchaseToken" is used only when "token" is absent
        // (Purchase.getPurchaseToken()).
        String purchaseToken = purchase.getPurchaseToken();

        // With no token, onClientReady throws IllegalArgumentException and sends no acknowledge
        // request.
        if (purchaseToken != null) {
            AcknowledgePurchaseParams params = AcknowledgePurchaseParams.newBuilder().setPurchaseToken(purchaseToken).build();

            clientForBilling.acknowledgePurchase(params, new CallbackAdapter(purchase));

        } else {
            throw new IllegalArgumentException("Purchase token must be set");
        }
    }
}
