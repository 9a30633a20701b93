/*
 * Holds loaded in-app prices. There are named one-time and font-pack prices, a loaded flag, and a
 * map of prices keyed by type and duration. Cloning gives the copy its own map so plans can be
 * added or removed without touching the original.
 */
package com.fenlerel.registration2;

import android.util.Pair;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.fenlerel.android.ui.Debug;

import java.util.HashMap;

public final class PriceSet implements Cloneable {
    public InAppPurchaseApi.Price monthlyPrice;
    public InAppPurchaseApi.Price oneTimePrice;
    public InAppPurchaseApi.Price fontsExtendedPrice;
    public InAppPurchaseApi.Price fontsJapanesePrice;
    public InAppPurchaseApi.Price fontsExtendedJapanesePrice;
    public boolean isLoaded;
    @Nullable
    public InAppPurchaseApi.Price yearlyWithFontsPrice = null;
    public HashMap<Pair<InAppPurchaseApi.IapType, InAppPurchaseApi.IapDuration>, InAppPurchaseApi.Price> pricesByPlan = new HashMap<>();

    @NonNull
    @Override
    public final String toString() {
        // The monthly, yearly and yearly_with_fonts parts are fixed "null" text whatever
        // monthlyPrice or yearlyWithFontsPrice hold.
        return "monthly:null; yearly:null"
                + "; onetime:" + oneTimePrice
                + "; fonts_extended:" + fontsExtendedPrice
                + "; fonts_japanese:" + fontsJapanesePrice
                + "; fonts_extended_japanese:" + fontsExtendedJapanesePrice
                + "; yearly_with_fonts:null"
                + "; ";
    }

    @Override
    @NonNull
    public final Object clone() throws CloneNotSupportedException {
        PriceSet clone = null;

        try {
            clone = (PriceSet) super.clone();
            // HashMap.clone is shallow: the new map has its own entries, but the Pair keys and
            // Price objects stay shared, as do the named Price fields copied by super.clone.
            HashMap<Pair<InAppPurchaseApi.IapType, InAppPurchaseApi.IapDuration>, InAppPurchaseApi.Price> newPricesByPlan = (HashMap<Pair<InAppPurchaseApi.IapType, InAppPurchaseApi.IapDuration>, InAppPurchaseApi.Price>) this.pricesByPlan.clone();
            clone.pricesByPlan = newPricesByPlan;
        } catch (CloneNotSupportedException e) {
            // PriceSet implements Cloneable, so super.clone does not throw here; a throw would be
            // rethrown as the exception from Debug.getWtf.
            throw Debug.getWtf(e);
        }
        return clone;
    }

}
