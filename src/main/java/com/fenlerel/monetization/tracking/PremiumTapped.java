/*
 * Extends the premium-screen event into the event sent when the user taps a product. It adds the
 * tapped product id, its price and currency, and any old purchase being replaced. On report it
 * also derives two labels from the product id: a billing option (monthly, yearly, oneoff) and a
 * personal tier, found by matching the id against the plan keys that loadInAppConfigs stored in
 * PremiumScreenShown. setInAppProductId must be called before report or describe, because both
 * read the id without a null check.
 */
package com.fenlerel.monetization.tracking;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.premium.config.InAppConfig;

import com.fenlerel.android.ui.Debug;
import com.fenlerel.registration2.InAppPurchaseApi;

import java.util.Objects;

public class PremiumTapped extends PremiumScreenShown {

    public static final PremiumTappedCompanion Companion = new PremiumTappedCompanion();
    @SuppressWarnings("NullableProblems") @NonNull
    private String inAppProductId;
    @Nullable
    private String currency;
    @Nullable
    private Double priceValue;

    @Nullable
    private String oldInAppProductId;
    @Nullable
    private String oldPaymentId;

    /**
     * Copies this class's fields after the superclass copies the screen-level ones, so the copy
     * reports the same values as the source.
     */
    public PremiumTapped(@NonNull PremiumTapped premiumTapped) {
        super(premiumTapped);
        inAppProductId = premiumTapped.inAppProductId;
        oldInAppProductId = premiumTapped.oldInAppProductId;
        oldPaymentId = premiumTapped.oldPaymentId;

        currency = premiumTapped.currency;
        priceValue = premiumTapped.priceValue;
    }

    /**
     * Leaves the product, price and old-purchase fields empty, so the product id has to be set
     * before the event is reported.
     */
    public PremiumTapped(@NonNull PremiumScreenShown premiumScreenShown) {
        super(premiumScreenShown);
    }

    @Override
    public void report(@NonNull PremiumTracking.AnalyticsEditor prefs) {
        super.report(prefs);
        // purchase_option and purchase_type are recomputed on each report, so an unrecognised id
        // raises a debug report every time the event is sent.
        prefs.putString("in_app_product_id", inAppProductId);
        prefs.putString("purchase_option", getPurchaseOption());
        prefs.putString("purchase_type", getPurchaseType());
        putIfNotEmpty(prefs, "currency", currency);
        if (priceValue != null)
            prefs.putDouble("value", priceValue);
        putIfNotEmpty(prefs, "old_in_app_product_id", oldInAppProductId);
        putIfNotEmpty(prefs, "old_payment_id", oldPaymentId);
    }

    @NonNull
    @Override
    public String getEventName() {
        return "premium_tapped";
    }

    @NonNull
    @Override
    public String describe() {
        return super.describe()
                + "\nin_app_product_id = " + inAppProductId
                + "\npurchase_option = " + getPurchaseOption()
                + "\npurchase_type = " + getPurchaseType()
                + "\nold_in_app_product_id = " + oldInAppProductId
                + "\nold_payment_id = " + oldPaymentId;
    }

    @NonNull
    public final String getPurchaseType() {
        // strip the duration suffix, then compare with the product part of each personal tier config
        String sku = inAppProductId;
        // Only the first matching suffix is removed, because of the break. Example: if a suffix is
        // ".monthly" and the id is "pro.monthly", then sku becomes "pro".
        for (String it : InAppConfig.durationSuffixes) {
            if (sku.endsWith(it)) {
                sku = sku.substring(0, sku.length() - it.length());
                break;
            }
        }

        // The tier key is compared up to its first "|"; a key with no "|" is compared whole. An
        // unset tier gives null, which never equals the non-null sku. Tiers are checked 1, 2, 3,
        // so if two keys share the same product part, the lower tier wins.
        boolean equals = Objects.equals(sku, getInAppConfigPersonal1() != null
                ? getInAppConfigPersonal1().split("\\|", -1)[0] : null);
        if (equals)
            return "personalTier1";

        equals = Objects.equals(sku, getInAppConfigPersonal2() != null
                ? getInAppConfigPersonal2().split("\\|", -1)[0] : null);
        if (equals)
            return "personalTier2";

        equals = Objects.equals(sku, getInAppConfigPersonal3() != null
                ? getInAppConfigPersonal3().split("\\|", -1)[0] : null);
        if (equals)
            return "personalTier3";

        // An id that matches no tier is reported through Debug and labelled "N/A" instead of
        // failing the event.
        Debug.reportAssertCauseWith(new Exception(), inAppProductId + " not recognized");
        return "N/A";
    }

    @NonNull
    public final String getPurchaseOption() {
        // Monthly is tested before yearly, so an id that both checks accept is labelled monthly.
        if (InAppConfig.isMonthlySku(inAppProductId)) {
            return "monthly";
        } else if (InAppConfig.isYearlySku(inAppProductId)) {
            return "yearly";
        } else if (inAppProductId.endsWith(".oneoff")) {
            return "oneoff";
        } else {
            Debug.reportAssertCauseWith(new Exception(), inAppProductId + " not recognized");
            return "N/A";
        }
    }

    private static final long serialVersionUID = 1L;

    public static final class PremiumTappedCompanion {

    }

    @NonNull
    public final String getInAppProductId() {
        return inAppProductId;
    }

    @NonNull
    public final <T extends PremiumTapped> T setInAppProductId(@NonNull String inAppProductId) {
        this.inAppProductId = inAppProductId;
        return (T) this;
    }

    @NonNull
    public final <T extends PremiumTapped> T setPriceInfo(@NonNull InAppPurchaseApi.Price priceInfo) {
        // Price and currency are always taken together from the same Price object, so the reported
        // value and currency match.
        this.priceValue = priceInfo.getPrice();
        this.currency = priceInfo.getCurrency();
        return (T) this;
    }

    @NonNull
    public final <T extends PremiumTapped> T setOldPurchase(@NonNull String oldInAppProductId, @NonNull String oldPaymentId) {
        this.oldInAppProductId = oldInAppProductId;
        this.oldPaymentId = oldPaymentId;
        return (T) this;
    }
}
