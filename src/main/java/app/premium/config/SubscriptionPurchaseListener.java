package app.premium.config;

import app.accounts.PaymentLog;

import com.android.billingclient.api.c_2;
import com.android.billingclient.api.g_2;
import com.android.billingclient.api.k_2;
import com.fenlerel.monetization.tracking.PremiumTapped;
import com.fenlerel.registration2.GooglePlayInAppPurchases;
import com.fenlerel.registration2.InAppPurchaseApi;

import java.util.ArrayList;
import java.util.List;

/**
 * First step of the purchase check. It collects subscriptions, then starts the one-off query into
 * the same lists.
 */
public final class SubscriptionPurchaseListener implements k_2 {
    public final InAppPurchaseApi.IntResultCallback callback;
    public final ArrayList purchasedItems;
    public final ArrayList pendingItems;
    public final PremiumTapped premiumTapped;
    public final c_2 billingClient;

    public SubscriptionPurchaseListener(InAppPurchaseApi.IntResultCallback callback,
                                        ArrayList purchasedItems,
                                        ArrayList pendingItems,
                                        PremiumTapped premiumTapped,
                                        c_2 billingClient) {
        this.callback = callback;
        this.purchasedItems = purchasedItems;
        this.pendingItems = pendingItems;
        this.premiumTapped = premiumTapped;
        this.billingClient = billingClient;
    }

    @Override
    public void a(g_2 responseCode, List queryPurchases) {
        String logMsg = "GooglePlayInApp.checkItems: SUBSCRIPTIONS";
        PaymentLog.log(logMsg);

        // On failure it reports 6 and does not start the one-off query.
        if (responseCode.a != 0) {
            callback.onResult(6);
            return;
        }

        GooglePlayInAppPurchases.checkItems(queryPurchases, purchasedItems, pendingItems, premiumTapped);

        // The one-off listener gets the same lists and callback, so the final result for both
        // queries comes from it.
        billingClient.d("inapp",
                new OneOffPurchaseListener(callback, purchasedItems,
                        pendingItems,
                        premiumTapped
                ));
    }

}
