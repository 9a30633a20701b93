/*
 * Receives the reloaded price catalog for an upgrade-or-buy request, finds the catalog entry for
 * the requested product ID and starts the matching Play flow. With a positive upgradeMode it
 * launches the upgrade flow using the first stored payment record; otherwise it launches a plain
 * purchase flow. A load error, a missing match or a price without original JSON reports result 6
 * instead.
 */
package com.fenlerel.registration2;

import android.app.Activity;
import android.content.SharedPreferences;
import android.text.TextUtils;

import app.log.DebugLog;

import com.android.billingclient.api.BillingClient;
import com.fenlerel.connect.common.api.Payments;

import java.util.ArrayList;
import java.util.Iterator;

public final class UpgradeOrBuyCallback implements InAppPurchaseApi.PurchaseFlowListener {
    public final InAppPurchaseApi.Price price;
    public final InAppPurchaseApi.IntResultCallback resultCallback;
    public final int upgradeMode;
    public final Activity activity;
    public final BillingClient billingClient;
    public final ArrayList paymentIns;

    public UpgradeOrBuyCallback(InAppPurchaseApi.Price price, InAppPurchaseApi.IntResultCallback resultCallback, int upgradeMode, Activity activity, BillingClient billingClient, ArrayList paymentIns) {
        this.price = price;
        this.resultCallback = resultCallback;
        this.upgradeMode = upgradeMode;
        this.activity = activity;
        this.billingClient = billingClient;
        this.paymentIns = paymentIns;
    }

    @Override
    public void onConnected() {
    }

    @Override
    public void onError(int errorCode) {
        this.resultCallback.onResult(6);
    }

    @Override
    public void onPricesLoaded(InAppPurchaseApi.PriceCatalog priceCatalog) {
        InAppPurchaseApi.Price price = this.price;
        SharedPreferences sharedPreferences = GooglePlayInAppPurchases.priceCache;
        InAppPurchaseApi.Price matchedPrice = null;
        // The keyed map takes precedence: when it has entries, the single-price fields below are
        // never checked, even if the ID would match one of them.
        if (!priceCatalog.pricesByTypeAndDuration.isEmpty()) {
            // The requested price is kept only if the catalog lists its ID
            Iterator<InAppPurchaseApi.Price> it = priceCatalog.pricesByTypeAndDuration.values().iterator();
            while (true) {
                if (it.hasNext()) {
                    InAppPurchaseApi.Price next = it.next();
                    if (!price.getID().equals(next.getID())) {
                        continue;
                    }
                } else {
                    // The iteration ended without a match, so the value assigned next is null.
                    price = null;
                }
                // On a match this is the requested price object itself, not the catalog entry with
                // the same ID.
                matchedPrice = price;
                break;
            }
        } else if (priceCatalog.oneTimePrice != null && price.getID().equals(priceCatalog.oneTimePrice.getID())) {
            matchedPrice = priceCatalog.oneTimePrice;
        } else if (priceCatalog.fontsJapanesePrice != null && price.getID().equals(priceCatalog.fontsJapanesePrice.getID())) {
            matchedPrice = priceCatalog.fontsJapanesePrice;
        } else if (priceCatalog.fontsExtendedPrice != null && price.getID().equals(priceCatalog.fontsExtendedPrice.getID())) {
            matchedPrice = priceCatalog.fontsExtendedPrice;
        } else if (priceCatalog.fontsExtendedJapanesePrice != null && price.getID().equals(priceCatalog.fontsExtendedJapanesePrice.getID())) {
            matchedPrice = priceCatalog.fontsExtendedJapanesePrice;
        }
        DebugLog.logLine(-1, "GooglePlayInApp", "requestInAppUpgradeOrBuy getPrice finished starting requestUpgrade sku = " + matchedPrice);
        // A price is launchable only if it is non-null and carries original JSON from the store.
        if ((matchedPrice == null || TextUtils.isEmpty(matchedPrice.getOriginalJson())) ? false : true) {
            if (this.upgradeMode > 0) {
                // The upgrade needs paymentIns to hold at least one element; get(0) throws
                // IndexOutOfBoundsException on an empty list.
                GooglePlayInAppPurchases.launchUpgradeFlow(this.activity, this.billingClient, matchedPrice, this.resultCallback, (Payments.PaymentIn) this.paymentIns.get(0));
                return;
            } else {
                GooglePlayInAppPurchases.launchPurchaseFlow(this.activity, this.billingClient, matchedPrice, this.resultCallback);
                return;
            }
        }
        this.resultCallback.onResult(6);
    }

    @Override
    public void onRetry(long delay) {
    }
}
