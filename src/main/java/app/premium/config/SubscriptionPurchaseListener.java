/*
 * Handles the store's subscription purchase list as the first stage of the purchase check. It
 * sorts the list into the shared purchased and pending lists, then queries one-off purchases.
 * Their OneOffPurchaseListener gets the same lists and callback and produces the final result. A
 * store error ends the chain with result 6 and no one-off query.
 */
package app.premium.config;

import app.accounts.PaymentLog;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.PurchasesResponseListener;
import com.fenlerel.monetization.tracking.PremiumTapped;
import com.fenlerel.registration2.GooglePlayInAppPurchases;
import com.fenlerel.registration2.InAppPurchaseApi;

import java.util.ArrayList;
import java.util.List;

import com.android.billingclient.api.Purchase;

public final class SubscriptionPurchaseListener implements PurchasesResponseListener {
    public final InAppPurchaseApi.IntResultCallback callback;
    public final ArrayList purchasedItems;
    public final ArrayList pendingItems;
    public final PremiumTapped premiumTapped;
    public final BillingClient billingClient;

    public SubscriptionPurchaseListener(InAppPurchaseApi.IntResultCallback callback,
                                        ArrayList purchasedItems,
                                        ArrayList pendingItems,
                                        PremiumTapped premiumTapped,
                                        BillingClient billingClient) {
        this.callback = callback;
        this.purchasedItems = purchasedItems;
        this.pendingItems = pendingItems;
        this.premiumTapped = premiumTapped;
        this.billingClient = billingClient;
    }

    @Override
    public void onQueryPurchasesResponse(BillingResult responseCode, List<Purchase> queryPurchases) {
        String logMsg = "GooglePlayInApp.checkItems: SUBSCRIPTIONS";
        PaymentLog.log(logMsg);

        if (responseCode.getResponseCode() != 0) {
            callback.onResult(6);
            return;
        }

        GooglePlayInAppPurchases.checkItems(queryPurchases, purchasedItems, pendingItems, premiumTapped);

        // The same lists are passed on, so subscriptions found here stay in purchasedItems while
        // one-offs are added and checked. The result code comes from the second listener.
        billingClient.queryPurchasesAsync("inapp",
                new OneOffPurchaseListener(callback, purchasedItems,
                        pendingItems,
                        premiumTapped
                ));
    }

}
