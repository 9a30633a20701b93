/*
 * Handles the answer to a query of owned purchases. A failed query ends with a code passed to
 * resultCallback. A successful one launches a billing flow using the activity, billing client,
 * price and callback held by the PriceUpdateCallback given at construction.
 */
package app.premium.config;

import androidx.annotation.NonNull;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.fenlerel.connect.common.api.Payments;
import com.fenlerel.registration2.GooglePlayInAppPurchases;
import com.fenlerel.registration2.InAppPurchaseApi;

import java.util.ArrayList;
import java.util.List;

/**
 * The owned subscriptions decide how a subscription is bought: with one already owned the flow
 * upgrades it to the new price, otherwise a plain purchase flow starts. A failed query reports
 * its mapped code.
 */
public final class ResultListener implements PurchasesResponseListener {
    public final InAppPurchaseApi.IntResultCallback resultCallback;
    public final PriceUpdateCallback purchase;

    public ResultListener(InAppPurchaseApi.IntResultCallback resultCallback, PriceUpdateCallback purchase) {
        this.resultCallback = resultCallback;
        this.purchase = purchase;
    }

    @Override
    public void onQueryPurchasesResponse(@NonNull BillingResult result, @NonNull List<Purchase> purchases) {
        // Zero is the billing library's OK response code; any other code is reported and no flow
        // is launched.
        if (result.getResponseCode() != 0) {
            resultCallback.onResult(GooglePlayInAppPurchases.mapResponseCode(result));
            return;
        }
        ArrayList<Payments.PaymentIn> owned = new ArrayList<>();
        ArrayList<Payments.PaymentIn> pending = new ArrayList<>();
        // checkItems sorts the returned purchases into the owned and pending lists.
        GooglePlayInAppPurchases.checkItems(purchases, owned, pending, null);
        if (owned.isEmpty()) {
            GooglePlayInAppPurchases.launchPurchaseFlow(purchase.activity, purchase.billingClient, purchase.price, purchase.callback);
        } else {
            // When several subscriptions are owned, only the first one in the list is upgraded.
            GooglePlayInAppPurchases.launchUpgradeFlow(purchase.activity, purchase.billingClient, purchase.price, purchase.callback, owned.get(0));
        }
    }
}
