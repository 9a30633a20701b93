/*
 * Click handler for the promo's close button; a click just calls refresh on the GoPremiumContract
 * it was built with.
 */
package app.analytics;

import android.view.View;

import app.premium.GoPremiumContract;

public final class CloseClickListener implements View.OnClickListener {
    public final InstallOsPromoView promoView;
    public final GoPremiumContract ui;

    public CloseClickListener(InstallOsPromoView promoView, GoPremiumContract $ui) {
        this.promoView = promoView;
        this.ui = $ui;
    }

    @Override
    public final void onClick(View it) {
        GoPremiumContract $ui = this.ui;
        $ui.refresh();
    }
}
