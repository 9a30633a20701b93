/*
 * Handles the promo's main button: it clears the install CTA flag, refreshes the premium screen,
 * and then either opens the store page for the office app or launches one that is already
 * installed.
 */
package app.analytics;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.fenlerel.monetization.MonetizationUtils;

import app.agitation.InstallOfficeFeature;
import app.features.FeatureFlags;
import app.util.ActivityHelper;
import app.premium.GoPremiumContract;
import app.util2.AppUtils;

public final class InstallClickListener implements View.OnClickListener {
    public final InstallOsPromoView promoView;
    public final View root;
    public final GoPremiumContract ui;
    public final String installedPkg;

    public InstallClickListener(InstallOsPromoView promoView, View $root, GoPremiumContract $ui, String $installedPkg) {
        this.promoView = promoView;
        this.root = $root;
        this.ui = $ui;
        this.installedPkg = $installedPkg;
    }

    @Override
    public final void onClick(View it) {
        View $root = this.root;
        GoPremiumContract $ui = this.ui;
        String $installedPkg = this.installedPkg;
        Context context = $root.getContext();
        InstallOfficeFeature.Companion.setCtaClicked(false);
        $ui.refresh();
        Intent intent;
        // installedPkg is resolved when the view is bound; null means none of the known office
        // packages was found, so the store URL with UTM parameters is opened instead of a launcher
        // component.
        if ($installedPkg == null) {
            intent = AppUtils.createViewIntent(Uri.parse(MonetizationUtils.addUtmParams(FeatureFlags.getOfficeAppUrl(), "SoldaTraPremiumPlusOfficeSuite")));
        } else {
            intent = new Intent().setComponent(AppUtils.getLauncherComponent($installedPkg));
        }
        ActivityHelper.startContextSafe(context, intent);
    }
}
