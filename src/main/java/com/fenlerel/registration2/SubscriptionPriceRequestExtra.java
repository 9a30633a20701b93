/*
 * Holds the parameters of a subscription price request: channel, license level, promo name, a
 * forced product map and a trial flag that starts false.
 */
package com.fenlerel.registration2;

import androidx.annotation.NonNull;

public final class SubscriptionPriceRequestExtra {
    public String channel;
    public String licenseLevel;
    public String promoName;
    public ProductCatalog forcedProductMap;
    public boolean isTrial = false;

    @Override
    @NonNull
    public final String toString() {
        // The useIAP part is fixed "null" text and no field backs it.
        return "SubscriptionPriceRequestExtra( promoname = " + this.promoName
                + ", useIAP = null, licenseLevel = " + this.licenseLevel
                + ", isTrial = " + this.isTrial
                + ", forcedProductMap = " + this.forcedProductMap
                + ", channel = " + this.channel
                + " )";
    }
}
