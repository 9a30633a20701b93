/*
 * Handles the store's one-off purchase list on a path that ends in a single fallback step rather
 * than result codes. On a store error, or when nothing is found, it runs the fallback at once.
 * Otherwise it saves the found purchases through GooglePlayInAppPurchases.enhanceAndSavePayments
 * and passes the fallback as that call's last argument, where OneOffPurchaseListener passes its
 * result callback. Active debug payments are added first when payment debugging is on.
 */
package app.premium.config;

import app.accounts.PaymentLog;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.PurchasesResponseListener;
import com.fenlerel.monetization.tracking.PremiumTapped;
import com.fenlerel.registration2.DebugPaymentsDialog;
import com.fenlerel.registration2.GooglePlayInAppPurchases;
import com.fenlerel.registration2.LicenseManager;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import com.android.billingclient.api.Purchase;

public final class PrvPurchaseListener implements PurchasesResponseListener {
    public final Runnable fallback;
    public final ArrayList purchasedItems;
    public final ArrayList pendingItems;
    public final PremiumTapped premiumTapped;

    public PrvPurchaseListener(Runnable fallback, ArrayList purchasedItems, ArrayList pendingItems, PremiumTapped premiumTapped) {
        this.fallback = fallback;
        this.purchasedItems = purchasedItems;
        this.pendingItems = pendingItems;
        this.premiumTapped = premiumTapped;
    }

    @Override
    public void onQueryPurchasesResponse(BillingResult responseCode, List<Purchase> list) {
        String logMsg = "GooglePlayInApp.handleResponsePrv -> checkItems: ONEOFFS";

        PaymentLog.log(logMsg);

        if (responseCode.getResponseCode() != 0) {
            fallback.run();
        } else {
            GooglePlayInAppPurchases.checkItems(list, purchasedItems, pendingItems, premiumTapped);
            if (LicenseManager.paymentsDebugEnabled) { // Debug
                ArrayList<DebugPaymentsDialog.PaymentItem> tempList = new ArrayList<>();
                DebugPaymentsDialog.loadPayments(tempList);
                Date now = Calendar.getInstance().getTime();
                for (DebugPaymentsDialog.PaymentItem payment : tempList) {
                    // This uses the same active-window rule as OneOffPurchaseListener: start
                    // strictly before now, and end absent or strictly after now.
                    if (payment.validIntFrom != null && payment.validIntFrom.compareTo(now) < 0) {
                        if (payment.validIntTo == null || now.compareTo(payment.validIntTo) < 0)
                            purchasedItems.add(payment);
                    }
                }
            }
            // Unlike OneOffPurchaseListener, there is no flag filter and no forced license here,
            // so an empty list only runs the fallback.
            if (purchasedItems.size() > 0) {
                GooglePlayInAppPurchases.enhanceAndSavePayments(purchasedItems, GooglePlayInAppPurchases::requestPrices, fallback);
            } else {
                fallback.run();
            }
        }
    }

}
