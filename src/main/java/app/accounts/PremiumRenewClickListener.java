/*
 * Handles the renew button of the expired-premium dialog. It chains tracking events from the shown
 * hint to a tap event and then a screen event, opens the subscriptions screen with that screen
 * event, and finally sends an analytics click event tagged as coming from expired premium.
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

public final class PremiumRenewClickListener implements DialogInterface.OnClickListener {
    public final PremiumHintShown shown;
    public final Activity activity;

    public PremiumRenewClickListener(final PremiumHintShown shown, final Activity activity) {
        this.shown = shown;
        this.activity = activity;
    }

    @Override
    public void onClick(final DialogInterface dialog, final int which) {
        // The tap event is built from the hint event and tracked before the subscriptions screen
        // starts.
        final PremiumHintTapped event = new PremiumHintTapped(this.shown);
        event.track();
        final PremiumScreenShown event2 = new PremiumScreenShown(event);

        event2.setScreen(PremiumTracking.Screen.APP_SCREEN_GO_PREMIUM);
        GoPremiumActivity.startFcSubscriptions(this.activity, event2);

        final LicenseManager license = LicenseManager.getInstance();
        // The event name comes from the current license provider, so it may differ between
        // providers.
        final AnalyticsEvent event3 = Analytics.createEvent(license.getMdpProvider().getEventClickGoPremium());
        event3.putParam("clicked_by", "expired_premium");
        event3.sendMsEvent();
    }
}
