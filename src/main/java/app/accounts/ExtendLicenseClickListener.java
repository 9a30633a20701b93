/*
 * Handles the extend-license button. It records the tap against the earlier hint event, opens the
 * subscription purchase screen and sends an analytics click event.
 */
package app.accounts;

import android.app.Activity;
import android.content.DialogInterface;

import analytics2.Analytics;
import analytics2.AnalyticsEvent;

import app.premium2.GoPremiumActivity;

import com.fenlerel.monetization.tracking.PremiumHintShown;
import com.fenlerel.monetization.tracking.PremiumHintTapped;
import com.fenlerel.monetization.tracking.PremiumScreenShown;
import com.fenlerel.monetization.tracking.PremiumTracking;
import com.fenlerel.registration2.LicenseManager;

public final class ExtendLicenseClickListener implements DialogInterface.OnClickListener {
    public final PremiumHintShown hintShown;
    public final Activity activity;

    public ExtendLicenseClickListener(PremiumHintShown premiumHintShown, Activity activity) {
        this.hintShown = premiumHintShown;
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        // The events form a chain (hint shown, then tapped, then screen shown), and each is built
        // from the one before.
        PremiumHintTapped premiumHintTapped = new PremiumHintTapped(this.hintShown);
        premiumHintTapped.track();
        PremiumScreenShown premiumScreenShown = new PremiumScreenShown(premiumHintTapped);
        premiumScreenShown.setScreen(PremiumTracking.Screen.APP_SCREEN_GO_PREMIUM);
        GoPremiumActivity.startFcSubscriptions(this.activity, premiumScreenShown);
        // The event name comes from LicenseManager's getMdpProvider. The clicked_by parameter
        // marks this expired-premium button as the source.
        AnalyticsEvent createEvent = Analytics.createEvent(LicenseManager.getInstance().getMdpProvider().getEventClickGoPremium());
        createEvent.putParam("clicked_by", "expired_premium");
        createEvent.sendMsEvent();
    }
}
