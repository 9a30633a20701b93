/*
 * Defines a subheader entry keyed "gopremium" whose isNotNativeAd returns false.
 */
package com.fenlerel.libfilemng.entry;

public class GoPremiumSubheader extends SubheaderListGridEntry {

    public GoPremiumSubheader() {
        super("gopremium", 0);
    }

    @Override
    public final boolean isNotNativeAd() {
        return false;
    }
}
