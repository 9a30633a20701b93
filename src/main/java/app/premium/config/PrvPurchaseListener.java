package app.premium.config;

import app.accounts.PaymentLog;

import com.android.billingclient.api.g_2;
import com.android.billingclient.api.k_2;
import com.fenlerel.monetization.tracking.PremiumTapped;
import com.fenlerel.registration2.DebugPayments;
import com.fenlerel.registration2.GooglePlayInAppPurchases;
import com.fenlerel.registration2.LicenseManager;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * One-off purchase check that reports through fallback instead of a result code. On an error or an
 * empty list it runs fallback directly. Otherwise it passes fallback to enhanceAndSavePayments.
 */
public final class PrvPurchaseListener implements k_2 {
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
    public void a(g_2 responseCode, List list) {
        String logMsg = "GooglePlayInApp.handleResponsePrv -> checkItems: ONEOFFS";

        PaymentLog.log(logMsg);

        // A billing error runs fallback without touching the lists.
        if (responseCode.a != 0) {
            fallback.run();
        } else {
            GooglePlayInAppPurchases.checkItems(list, purchasedItems, pendingItems, premiumTapped);
            if (LicenseManager.paymentsDebugEnabled) { // Debug
                ArrayList<DebugPayments.DebugPayment> tempList = new ArrayList<>();
                DebugPayments.load(tempList);
                Date now = Calendar.getInstance().getTime();
                for (DebugPayments.DebugPayment payment : tempList) {
                    // Same window as OneOffPurchaseListener: validFrom set and before now, validTo
                    // absent or after now.
                    if (payment.validFrom != null && payment.validFrom.compareTo(now) < 0) {
                        if (payment.validTo == null || now.compareTo(payment.validTo) < 0)
                            purchasedItems.add(payment);
                    }
                }
            }
            // Unlike OneOffPurchaseListener there is no filtering and no forced payment, so an
            // empty list just runs fallback.
            if (purchasedItems.size() > 0) {
                GooglePlayInAppPurchases.enhanceAndSavePayments(purchasedItems, androidx.room.h_2.g, fallback);
            } else {
                fallback.run();
            }
        }
    }

}
