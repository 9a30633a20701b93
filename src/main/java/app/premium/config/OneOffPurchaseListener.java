/*
 * Handles the store's list of one-off purchases as the second stage after
 * SubscriptionPurchaseListener, sharing its purchased and pending lists. It sorts the purchases,
 * adds active debug payments when payment debugging is on, and applies the caller's flag filter if
 * there is one. It then either saves the found payments or takes the forced-license path. Result
 * codes go to the callback: 6 for a store error, 7 for a forced license, 8 when nothing is owned.
 * Otherwise the answer is left to a PurchaseCallback built with 1.
 */
package app.premium.config;


import app.accounts.PaymentLog;
import app.features.FeatureFlags;
import app.premium2.PurchaseCallback;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.PurchasesResponseListener;
import com.fenlerel.monetization.tracking.PremiumTapped;
import com.fenlerel.registration2.DebugPaymentsDialog;
import com.fenlerel.registration2.GooglePlayInAppPurchases;
import com.fenlerel.registration2.InAppPurchaseApi;
import com.fenlerel.registration2.LicenseManager;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import com.android.billingclient.api.Purchase;

public final class OneOffPurchaseListener implements PurchasesResponseListener {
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
    public void onQueryPurchasesResponse(BillingResult responseCode, List<Purchase> list) {
        String logMsg = "GooglePlayInApp.checkItems: ONEOFFS";
        PaymentLog.log(logMsg);

        if (responseCode.getResponseCode() != 0) {
            callback.onResult(6);
            return;
        }

        GooglePlayInAppPurchases.checkItems(list, purchasedItems, pendingItems, premiumTapped);

        if (LicenseManager.paymentsDebugEnabled) { // Debug
            ArrayList<DebugPaymentsDialog.PaymentItem> tempList = new ArrayList<>();
            DebugPaymentsDialog.loadPayments(tempList);
            Date now = Calendar.getInstance().getTime();
            for (DebugPaymentsDialog.PaymentItem payment : tempList) {
                // A debug payment counts only while it is active: its start is strictly before
                // now, and its end is absent or strictly after now. A payment with no start is
                // never added.
                if (payment.validIntFrom != null && payment.validIntFrom.compareTo(now) < 0) {
                    if (payment.validIntTo == null || now.compareTo(payment.validIntTo) < 0) {
                        purchasedItems.add(payment);
                    }
                }
            }
        }
        ArrayList items = purchasedItems;
        InAppPurchaseApi.IntResultCallback temp = callback;
        // Only a flag callback gets filtering. After that, items may be a different list from
        // purchasedItems, and the steps below work on items.
        if (temp instanceof InAppPurchaseApi.FlagResultCallback) {
            items = GooglePlayInAppPurchases.filterPayments(items, (InAppPurchaseApi.FlagResultCallback) temp);
        }

        // The emptiness check runs after filtering, so purchases that the flags remove count as
        // none.
        if (items.size() == 0) { // No 1-off oneoffs
            boolean forced = FeatureFlags.isLicenseValid();
            if (forced) {
                if (!FeatureFlags.isPremiumBlocked()) {
                    // When premium is blocked, no forced payment is added. The license is still
                    // set with 18 from the possibly empty list, and the result is still 7.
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
            GooglePlayInAppPurchases.saveOrderInfo(items);
            GooglePlayInAppPurchases.enhanceAndSavePayments(items,
                    GooglePlayInAppPurchases::requestPrices, new PurchaseCallback(callback, 1));
        }
    }

}
