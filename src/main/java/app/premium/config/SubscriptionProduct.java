/*
 * Value type naming one subscription product by a base id and a duration filter. It derives the
 * monthly and yearly store ids from the base id and builds a key from the id and the filter code.
 * Equality and hashing both use the two fields, so equal products hash alike.
 */
package app.premium.config;

import androidx.annotation.NonNull;

import app.log.DebugLog;

import com.fenlerel.registration2.InAppPurchaseApi;

public final class SubscriptionProduct {
    @NonNull
    public final String productId;

    @NonNull
    public final InAppPurchaseApi.DurationFilter productType;

    public SubscriptionProduct(@NonNull String productId, @NonNull InAppPurchaseApi.DurationFilter type) {
        this.productId = productId;
        this.productType = type;
        String message = "StringLoaded: " + productId;
        DebugLog.logLine(3, "SubscrStringLoader", message);
        message = "StringLoaded: type = " + type;
        DebugLog.logLine(3, "SubscrStringLoader", message);
    }

    public boolean isMonthly() {
        return productType.matchesDuration(InAppPurchaseApi.IapDuration.monthly);
    }

    public boolean isYearly() {
        return productType.matchesDuration(InAppPurchaseApi.IapDuration.yearly);
    }

    @NonNull
    public String getKey() {
        // The key uses the filter's code, while toString uses the filter's own string form.
        return productId + "|" + productType.code;
    }

    /**
     * The suffix depends on the filter's enabled flag. For example, id "pro" gives "pro.m" when
     * enabled and "pro.monthly" otherwise. The result is null when the filter does not match
     * monthly.
     */
    public String getMonthlyId() {
        return (isMonthly())
                ? (productId + (productType.enabled ? ".m" :
                ".monthly"))
                : null;
    }

    /**
     * This follows the same rule for yearly: "pro.y" when enabled, "pro.yearly" otherwise, and
     * null when the filter does not match yearly.
     */
    public String getYearlyId() {
        return (isYearly())
                ? (productId + (productType.enabled ? ".y" : ".yearly"))
                : null;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof SubscriptionProduct)) return false;

        SubscriptionProduct other = (SubscriptionProduct) o;

        if (!kotlin.jvm.internal.Intrinsics.areEqual(this.productId, other.productId)) return false;
        if (!kotlin.jvm.internal.Intrinsics.areEqual(this.productType, other.productType)) return false;

        return true;
    }

    @Override
    public int hashCode() {
        // Multiplying by 31 before adding mixes the two field hashes. This stays consistent with
        // equals because both use the same two fields.
        int hash = productId.hashCode() * 31;
        return productType.hashCode() + hash;
    }

    @NonNull
    @Override
    public String toString() {
        return productId + "|" + productType;
    }

}
