/*
 * Lookup arrays that turn an IapDuration or IapType ordinal into a small case number, starting at
 * 1, for use in switch statements. Any slot that is never assigned stays 0.
 */
package com.fenlerel.registration2;

// Switch tables mapping IAP enum ordinals to case labels.
public final class IapSwitchMap {
    /**
     * Sized from values().length so every duration ordinal has a slot: monthly maps to 1, yearly
     * to 2 and oneoff to 3.
     */
    public static final int[] $SwitchMap$com$fenlerel$registration2$InAppPurchaseApi$IapDuration = new int[InAppPurchaseApi.IapDuration.values().length];
    public static final int[] $SwitchMap$com$fenlerel$registration2$InAppPurchaseApi$IapType;

    static {
        // Each assignment has its own try, so a constant missing at run time (NoSuchFieldError)
        // leaves only that slot at 0 while the others still fill.
        try {
            $SwitchMap$com$fenlerel$registration2$InAppPurchaseApi$IapDuration[InAppPurchaseApi.IapDuration.monthly.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$fenlerel$registration2$InAppPurchaseApi$IapDuration[InAppPurchaseApi.IapDuration.yearly.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$fenlerel$registration2$InAppPurchaseApi$IapDuration[InAppPurchaseApi.IapDuration.oneoff.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        $SwitchMap$com$fenlerel$registration2$InAppPurchaseApi$IapType = new int[InAppPurchaseApi.IapType.values().length];
        try {
            // Slots are set by literal index, not by ordinal(), so they follow IapType's
            // declaration order: ordinal 0 maps to 1, 3 to 2, 1 to 3 and 2 to 4.
            $SwitchMap$com$fenlerel$registration2$InAppPurchaseApi$IapType[0] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$fenlerel$registration2$InAppPurchaseApi$IapType[3] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$fenlerel$registration2$InAppPurchaseApi$IapType[1] = 3;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$fenlerel$registration2$InAppPurchaseApi$IapType[2] = 4;
        } catch (NoSuchFieldError e) {}
    }
}
