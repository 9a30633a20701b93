package subscriptions;

import androidx.annotation.NonNull;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.fenlerel.connect.common.api.Payments;
import com.fenlerel.monetization.tracking.PremiumTapped;
import com.fenlerel.registration2.GooglePlayInAppPurchases;

import java.util.ArrayList;
import java.util.List;

import app.accounts.PaymentLog;
import app.premium.config.PrvPurchaseListener;

/**
 * After a purchase update: the owned subscriptions are added to the update's payments, then the
 * one-offs are checked (PrvPurchaseListener), which saves them all and finally runs the finish
 * step. A failed query finishes at once with what the update brought.
 */
public final class UpdatedSubscriptionsListener implements PurchasesResponseListener {
    public final Runnable onFinished;
    public final ArrayList<Payments.PaymentIn> payments;
    public final ArrayList<Payments.PaymentIn> allSubs;
    public final PremiumTapped premiumTapped;
    public final BillingClient billingClient;

    public UpdatedSubscriptionsListener(Runnable onFinished, ArrayList<Payments.PaymentIn> payments, ArrayList<Payments.PaymentIn> allSubs,
            PremiumTapped premiumTapped, BillingClient billingClient) {
        this.onFinished = onFinished;
        this.payments = payments;
        this.allSubs = allSubs;
        this.premiumTapped = premiumTapped;
        this.billingClient = billingClient;
    }

    @Override
    public void onQueryPurchasesResponse(@NonNull BillingResult result, @NonNull List<Purchase> purchases) {
        PaymentLog.log("GooglePlayInApp.handleResponsePrv -> checkItems: SUBSCRIPTIONS");
        if (result.getResponseCode() != 0) {
            onFinished.run();
            return;
        }
        GooglePlayInAppPurchases.checkItems(purchases, payments, allSubs, premiumTapped);
        billingClient.queryPurchasesAsync(BillingClient.SkuType.INAPP,
                new PrvPurchaseListener(onFinished, payments, allSubs, premiumTapped));
    }
}
