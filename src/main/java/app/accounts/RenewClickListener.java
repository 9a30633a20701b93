/*
 * Renew button handler. It records the tap, linked to the earlier hint event, and opens the
 * go-premium screen with a screen-shown event built from that tap.
 */
package app.accounts;

import android.app.Activity;
import android.content.DialogInterface;

import app.premium2.GoPremiumActivity;

import com.fenlerel.monetization.tracking.PremiumHintShown;
import com.fenlerel.monetization.tracking.PremiumHintTapped;
import com.fenlerel.monetization.tracking.PremiumScreenShown;

public final class RenewClickListener implements DialogInterface.OnClickListener {
    public final PremiumHintShown hintShown;
    public final Activity activity;

    public RenewClickListener(PremiumHintShown premiumHintShown, Activity activity) {
        this.hintShown = premiumHintShown;
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        PremiumHintTapped premiumHintTapped = new PremiumHintTapped(this.hintShown);
        premiumHintTapped.track();
        // No screen is set on the screen-shown event here, unlike ExtendLicenseClickListener,
        // which marks it APP_SCREEN_GO_PREMIUM.
        GoPremiumActivity.startGoPremium(this.activity, new PremiumScreenShown(premiumHintTapped));
    }
}
