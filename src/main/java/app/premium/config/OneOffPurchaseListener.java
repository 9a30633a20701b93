package app.premium.config;

import androidx.room.w;

import app.accounts.PaymentLog;
import app.features.FeatureFlags;
import app.premium2.PurchaseCallback;

import com.android.billingclient.api.g_2;
import com.android.billingclient.api.k_2;
import com.fenlerel.monetization.tracking.PremiumTapped;
import com.fenlerel.registration2.DebugPayments;
import com.fenlerel.registration2.GooglePlayInAppPurchases;
import com.fenlerel.registration2.InAppPurchaseApi;
import com.fenlerel.registration2.LicenseManager;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * Handles the one-off ("inapp") purchase query. When created by SubscriptionPurchaseListener it
 * shares that listener's lists, so subscription results already collected stay in purchasedItems.
 */
public final class OneOffPurchaseListener implements k_2 {
    public final InAppPurchaseApi.IntResultCallback callback;
    public final ArrayList purchasedItems;
    public final ArrayList pendingItems;
    public final PremiumTapped premiumTapped;

    public OneOffPurchaseListener(InAppPurchaseApi.IntResultCallback callback,
                                  ArrayList purchasedItems,
                                  ArrayList pendingItems,
                                  PremiumTapped premiumTapped) {
        this.callback = callback;
        this.purchasedItems = purchasedItems;
        this.pendingItems = pendingItems;
        this.premiumTapped = premiumTapped;
    }

    @Override
    public void a(g_2 responseCode, List list) {
        String logMsg = "GooglePlayInApp.checkItems: ONEOFFS";
        PaymentLog.log(logMsg);

        // Any non-zero billing response reports 6 and leaves the license state untouched.
        if (responseCode.a != 0) {
            callback.onResult(6);
            return;
        }

        GooglePlayInAppPurchases.checkItems(list, purchasedItems, pendingItems, premiumTapped);

        if (LicenseManager.paymentsDebugEnabled) { // Debug
            ArrayList<DebugPayments.DebugPayment> tempList = new ArrayList<>();
            DebugPayments.load(tempList);
            Date now = Calendar.getInstance().getTime();
            for (DebugPayments.DebugPayment payment : tempList) {
                // A debug payment counts only if validFrom is set and strictly before now, and
                // validTo is absent or strictly after now.
                if (payment.validFrom != null && payment.validFrom.compareTo(now) < 0) {
                    if (payment.validTo == null || now.compareTo(payment.validTo) < 0) {
                        purchasedItems.add(payment);
                    }
                }
            }
        }
        ArrayList items = purchasedItems;
        InAppPurchaseApi.IntResultCallback temp = callback;
        // Only a FlagResultCallback gets the filtered list. The empty check, the forced payment
        // and the saving below all use what filterPayments returns.
        if (temp instanceof InAppPurchaseApi.FlagResultCallback) {
            items = GooglePlayInAppPurchases.filterPayments(items, (InAppPurchaseApi.FlagResultCallback) temp);
        }

        // With no purchases, a valid license still grants premium and reports 7, adding a
        // ForcedPaymentIn unless premium is blocked. Otherwise in-app premium is unset and 8 is
        // reported.
        if (items.size() == 0) { // No 1-off oneoffs
            boolean forced = FeatureFlags.isLicenseValid();
            if (forced) {
                if (!FeatureFlags.isPremiumBlocked()) {
                    items.add(new ForcedPaymentIn());
                }
                LicenseManager.getInstance().setPremiumPurchasedWithInApp
                        (18, items);
                callback.onResult(7);
            } else {
                LicenseManager.getInstance().unsetPremiumPurchaseWithInApp
                        (6);
                callback.onResult(8);
            }
        } else {
            // Order info is saved before the payments are enhanced. PurchaseCallback wraps
            // callback so that step reports the result.
            GooglePlayInAppPurchases.saveOrderInfo(items);
            GooglePlayInAppPurchases.enhanceAndSavePayments(items,
                    w.n, new PurchaseCallback(callback, 1));
        }
    }

}
