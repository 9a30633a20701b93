/*
 * Calls track on the given premium hint each time the dialog this listener is set on reports that
 * it is shown.
 */
package com.fenlerel.android.ui;

import android.content.DialogInterface;

import com.fenlerel.monetization.tracking.PremiumHintShown;

public final class PremiumHintShownListener implements DialogInterface.OnShowListener {
    public final PremiumHintShown premiumHintShown;

    public PremiumHintShownListener(PremiumHintShown premiumHintShown) {
        this.premiumHintShown = premiumHintShown;
    }

    @Override
    public final void onShow(DialogInterface dialog) {
        premiumHintShown.track();
    }
}
