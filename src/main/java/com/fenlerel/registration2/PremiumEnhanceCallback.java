/*
 * Handles the price lookup for one purchased item. On success it picks the matching price from the
 * catalog and attaches its details to the payment record; on error it only logs. The counter, list
 * and completion runnable are passed in from outside, so several callbacks can share them. Both
 * outcomes end in the same savePaymentsWhenAllDone call, so a lookup reaches that step whether it
 * succeeds or fails.
 */
package com.fenlerel.registration2;

import app.log.DebugLog;
import app.premium.config.InAppConfig;
import app.premium.config.SubscriptionProduct;

import com.fenlerel.android.ui.Debug;
import com.fenlerel.connect.common.api.Payments;

import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

public final class PremiumEnhanceCallback implements InAppPurchaseApi.PurchaseFlowListener {
    public final String sku;
    public final InAppPurchaseApi.SubscriptionPriceRequest promoParams;
    public final Payments.PaymentIn paymentIn;
    public final AtomicInteger pendingCount;
    public final List remaining;
    public final Runnable onDone;
    public final int retryLimit = 6;

    public PremiumEnhanceCallback(String str, InAppPurchaseApi.SubscriptionPriceRequest subscriptionPriceRequest, Payments.PaymentIn paymentIn, AtomicInteger atomicInteger, List list, Runnable runnable) {
        this.sku = str;
        this.promoParams = subscriptionPriceRequest;
        this.paymentIn = paymentIn;
        this.pendingCount = atomicInteger;
        this.remaining = list;
        this.onDone = runnable;
    }

    @Override
    public void onConnected() {
    }

    @Override
    public void onError(int errorCode) {
        String responseCodeName = GooglePlayInAppPurchases.responseCodeName(errorCode);
        // Code 60 is only written to the debug log, while any other code is raised through
        // Debug.reportAssertWith.
        if (errorCode == 60) {
            StringBuilder message = new StringBuilder("Cannot get price on ");
            message.append(this.promoParams.forcedProductDef);
            message.append(" ");
            message.append(responseCodeName);
            DebugLog.logLine(3, "GooglePlayInApp", message.toString());
        } else {
            StringBuilder message = new StringBuilder("Cannot get price on ");
            message.append(this.promoParams.forcedProductDef);
            message.append(" ");
            message.append(responseCodeName);
            Debug.reportAssertWith(message.toString());
        }
        // Both logging branches reach this call, so a failed lookup still proceeds through the
        // shared completion step.
        GooglePlayInAppPurchases.savePaymentsWhenAllDone(this.pendingCount, this.remaining, this.onDone, this.retryLimit);
    }

    @Override
    public void onPricesLoaded(InAppPurchaseApi.PriceCatalog priceCatalog) {
        StringBuilder message = new StringBuilder("enhanceAndSetPremiumPurchasedWithInApp -> getInAppPurchasePrice.onSuccess ");
        message.append(this.sku);
        DebugLog.logLine(3, "GooglePlayInApp", message.toString());
        InAppConfig inAppConfig = this.promoParams.forcedProductDef;
        // The price stays null when the premium plan is monthly or yearly, and addPriceDetails
        // then receives null. For example, a config whose premium plan is yearly skips every
        // branch below.
        InAppPurchaseApi.IapType iapType = InAppPurchaseApi.IapType.premium;
        SubscriptionProduct product = inAppConfig.plans.get(iapType);
        InAppPurchaseApi.Price price = null;
        if ((product == null || !product.isMonthly()) && (product == null || !product.isYearly())) {
            // The checks run in order, so a config holding both fontsExtended and fontsJapanese
            // plans takes the fontsExtended price. The one-off branch applies only when a premium
            // plan exists and none of the three font plans do.
            if (this.promoParams.forcedProductDef.plans.containsKey(InAppPurchaseApi.IapType.fontsExtended)) {
                price = priceCatalog.fontsExtendedPrice;
            } else if (this.promoParams.forcedProductDef.plans.containsKey(InAppPurchaseApi.IapType.fontsJapanese)) {
                price = priceCatalog.fontsJapanesePrice;
            } else if (this.promoParams.forcedProductDef.plans.containsKey(InAppPurchaseApi.IapType.fontsExtendedJapanese)) {
                price = priceCatalog.fontsExtendedJapanesePrice;
            } else if (product != null && product.productType.matchesDuration(InAppPurchaseApi.IapDuration.oneoff)) {
                price = priceCatalog.oneTimePrice;
            } else {
                // No branch matched, so the config is reported and price remains null for
                // addPriceDetails.
                StringBuilder unknownMessage = new StringBuilder("enhanceAndSetPremiumPurchasedWithInApp -> Unknown price ");
                unknownMessage.append(this.promoParams.forcedProductDef);
                Debug.reportAssertWith(unknownMessage.toString());
            }
        }
        GooglePlayInAppPurchases.addPriceDetails(this.paymentIn, price);
        GooglePlayInAppPurchases.savePaymentsWhenAllDone(this.pendingCount, this.remaining, this.onDone, this.retryLimit);
    }

    @Override
    public void onRetry(long delay) {
    }
}
