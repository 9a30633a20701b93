package com.fenlerel.registration2;

/**
 * Both methods default to no-ops, so implementors override only what they need.
 */
public interface BillingCallback {
    default void onBillingResponse(BillingResponse response) {
        // ignore by default
    }

    default void onPricesLoaded(PriceSet priceSet) {
        // ignore by default
    }
}
