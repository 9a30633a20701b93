/*
 * Serves two unrelated callback roles from four untyped fields, whose meaning depends on which
 * interface method runs. As a billing listener, it checks one-off purchases and reports ownership
 * to the PurchaseCallback in target, with purchases, ancestor list and tracking object in the
 * other fields. As a Box pager, target is the search API, query the search text, ancestorIds the
 * folder ids, and extensions an optional extension filter.
 */
package com.fenlerel.box;

import app.config.ProductConfig;
import app.converter.SwitchRunnable;
import app.transport.GenericProvider;

import com.android.billingclient.api.j_2;
import com.box.androidsdk.content.BoxApiSearch;
import com.box.androidsdk.content.BoxException;
import com.box.androidsdk.content.models.BoxIterator;
import com.box.androidsdk.content.requests.BoxRequestsSearch;
import com.fenlerel.debug_logging.DebugLogger;
import com.fenlerel.monetization.tracking.PremiumTapped;
import com.fenlerel.registration2.BillingResponse;
import com.fenlerel.registration2.BillingStatusListener;
import com.fenlerel.registration2.ForcedPremiumPayment;
import com.fenlerel.registration2.GooglePlayInAppManager;
import com.fenlerel.registration2.PaymentsDialog;
import com.fenlerel.registration2.PremiumType;
import com.fenlerel.registration2.PurchaseCallback;
import com.fenlerel.registration2.SerialNumber2;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public final class OwnedItemsChecker implements BoxApiHelper.ItemPager, j_2 {

    public final Object target;
    public final Serializable query;
    public final Object ancestorIds;
    public final Serializable extensions;

    public OwnedItemsChecker(Object target, Serializable query, Object ancestorIds, Serializable extensions) {
        this.target = target;
        this.query = query;
        this.ancestorIds = ancestorIds;
        this.extensions = extensions;
    }

    @Override
    public void a(com.android.billingclient.api.f billingResult, List list) {
        DebugLogger.log("PAYMENTS", "GooglePlayInApp.checkItems: ONEOFFS");
        PurchaseCallback purchaseCallback = (PurchaseCallback) target;
        // A non-zero billing response code means the query failed, so the callback gets ERROR and
        // premium state is left unchanged.
        if (billingResult.a != 0) {
            purchaseCallback.onResult(BillingResponse.ERROR);
            return;
        }
        ArrayList purchases = (ArrayList) query;
        GooglePlayInAppManager.checkPurchases(list, purchases, (ArrayList) ancestorIds, (PremiumTapped) extensions);
        // When forced premium is on, stored payment records whose device window contains the
        // current time are added. A record needs a start before now and either no end or an end
        // after now.
        if (SerialNumber2.forcedPremium) {
            ArrayList<PaymentsDialog.PaymentRecord> payments = new ArrayList<>();
            PaymentsDialog.loadPayments(payments);
            Date time = Calendar.getInstance().getTime();
            for (PaymentsDialog.PaymentRecord paymentRecord : payments) {
                if (paymentRecord.deviceFrom != null && paymentRecord.deviceFrom.compareTo(time) < 0 && (paymentRecord.deviceTo == null || time.compareTo(paymentRecord.deviceTo) < 0)) {
                    purchases.add(paymentRecord);
                }
            }
        }
        // Only a BillingStatusListener callback gets filtering, and other callbacks see the full
        // list.
        ArrayList filtered = purchaseCallback instanceof BillingStatusListener ? GooglePlayInAppManager.filterPayments(purchases, (BillingStatusListener) purchaseCallback) : purchases;
        // There are three outcomes. Owned purchases set premium and report through the
        // SwitchRunnable. With no purchases but the feature enabled, premium is applied and
        // ITEM_ALREADY_OWNED is reported. Otherwise PLAY_IAP premium is cleared and ITEM_NOT_OWNED
        // is reported.
        if (!filtered.isEmpty()) {
            GooglePlayInAppManager.saveOrderInfo(filtered);
            PremiumType.Companion companion = PremiumType.Companion;
            GooglePlayInAppManager.enhanceAndSetPremium(filtered, new GenericProvider(17), new SwitchRunnable(purchaseCallback, 16));
        } else if (ProductConfig.isFeatureEnabled()) {
            if (!ProductConfig.isAdsEnabled()) {
                filtered.add(new ForcedPremiumPayment());
            }
            SerialNumber2.getInstance().applyPremium(PremiumType.PACKAGE_NAME, filtered);
            purchaseCallback.onResult(BillingResponse.ITEM_ALREADY_OWNED);
        } else {
            SerialNumber2.getInstance().clearPremium(PremiumType.PLAY_IAP);
            purchaseCallback.onResult(BillingResponse.ITEM_NOT_OWNED);
        }
    }

    @Override
    public BoxIterator getPage(int offset) throws BoxException {
        BoxApiSearch boxApiSearch = (BoxApiSearch) target;
        String string = (String) query;
        // Each page holds up to 200 results starting at offset, limited to the given ancestor
        // folders and content types.
        BoxRequestsSearch.Search search = boxApiSearch.getSearchRequest(string).setFields(BoxApiHelper.DEFAULT_FIELDS).setOffset(offset).setLimit(200).limitAncestorFolderIds((String[]) ancestorIds).limitContentTypes(BoxApiHelper.CONTENT_TYPE_FILTER);
        String[] fileExtensions = (String[]) extensions;
        // A null extension array leaves the search unfiltered by extension.
        if (fileExtensions != null) {
            search.limitFileExtensions(fileExtensions);
        }
        return (BoxIterator) search.send();
    }
}
