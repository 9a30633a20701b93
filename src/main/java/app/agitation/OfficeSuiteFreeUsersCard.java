/*
 * Defines a go-premium card for free-tier users, with its own timeout and dismiss tags and prefs
 * keys. onShow builds, stores and tracks a PremiumHintShown event. onClick stores the click time,
 * tracks a PremiumHintTapped built from that event, starts GoPremiumActivity with a
 * PremiumScreenShown chained to the tap, then dismisses the bar through the controller.
 * isTimeToShow measures the remote timeout in days from the stored time.
 */
package app.agitation;

import android.content.Context;
import android.view.ViewGroup;

import android.app.Activity;
import androidx.core.content.ContextCompat;

import com.google.android.material.button.MaterialButton;
import com.fenlerel.soldatra.R;
import com.fenlerel.monetization.tracking.PremiumHintShown;
import com.fenlerel.monetization.tracking.PremiumHintTapped;
import com.fenlerel.monetization.tracking.PremiumScreenShown;
import com.fenlerel.monetization.tracking.PremiumTracking;
import com.fenlerel.office.monetization.agitation.bar.LannoVioData;
import com.fenlerel.office.monetization.agitation.bar.LannoVio;
import com.fenlerel.office.monetization.agitation.bar.GoPremiumMDCardsFeature;
import com.fenlerel.registration2.LicenseManager;
import com.fenlerel.registration2.types.LicenseLevel;

import app.tagmanager.TagManager;
import prefs.PrefsStore;
import app.premium2.GoPremiumActivity;

public final class OfficeSuiteFreeUsersCard extends GoPremiumMDCardsFeature {
    public static final OfficeSuiteCardCompanion Companion;
    /**
     * Null until onShow runs, and each onShow replaces it; onClick passes whatever is here to
     * PremiumHintTapped.
     */
    public PremiumHintShown hintShown;

    public final GoPremiumMDCardsFeature.PremiumCardInfo getCardInfo() {
        return PremiumCardInfo.CARD_OFFICE_SUITE_FREE_USERS;
    }

    public boolean isEligible() {
        return LicenseManager.getInstance().pricingPlan.licenseLevel == LicenseLevel.free;
    }

    public boolean isTimeToShow() {
        float timeoutDays = TagManager.getFloat("premium-card-officesuite-free-users-timeout", 3.0F);
        // -1 hides the card and 0 shows it at every check; other values are days.
        if (timeoutDays == -1.0F) {
            return false;
        } else {
            boolean noTimeout;
            if (timeoutDays == 0.0F) {
                noTimeout = true;
            } else {
                noTimeout = false;
            }

            if (noTimeout) {
                return true;
            } else {
                // Zero means no time is stored yet, so the card shows.
                if (prefs.getLong("premiumCardOfficeSuiteFreeUsersShownTime", 0L) == 0L) {
                    return true;
                } else {
                    long now = System.currentTimeMillis();
                    long shownTime = prefs.getLong("premiumCardOfficeSuiteFreeUsersShownTime", 0L);
                    // Both sides are floats. With a timeout of 0.5 the threshold is 43200000 ms,
                    // so a click 6 hours ago (21600000 ms) keeps the card hidden.
                    return !((float) (now - shownTime) < timeoutDays * (float) 86400000);
                }
            }
        }
    }

    public boolean isDismissedOnce() {
        return prefs.getBoolean("premiumCardOfficeSuiteFreeUsersDismissedOnce", false);
    }

    public void setDismissedOnce() {
        PrefsStore.putBoolean(prefs, "premiumCardOfficeSuiteFreeUsersDismissedOnce", true);
    }

    /**
     * The card's texts and picture come with its layout; it binds nothing of its own.
     */
    @Override
    public void bindView(ViewGroup root) {
    }

    /**
     * Gives the action button this card's own background color and white text.
     */
    public void styleButton(MaterialButton actionButton, Context context) {
        actionButton.setBackgroundColor(ContextCompat.getColor(context, R.color.color_017AE9));
        actionButton.setTextColor(ContextCompat.getColor(context, R.color.white));
    }

    /**
     * Called from onClick, so the stored time is the last click, which restarts the timeout.
     */
    public void markShown() {
        PrefsStore.putLong(prefs, "premiumCardOfficeSuiteFreeUsersShownTime", System.currentTimeMillis());
    }

    public void onShow() {
        PremiumTracking.Source source = PremiumTracking.Source.HOME_CARD_OFFICE_SUITE;
        PremiumHintShown shown = new PremiumHintShown();
        shown.setCta(PremiumTracking.CTA.TRY_FOR_FREE);
        shown.setSource(source);
        this.hintShown = shown;
        shown.track();
    }

    public boolean isDismissEnabled() {
        return TagManager.getBoolean("premium-card-officesuite-free-users-dismiss-enable", true);
    }

    public void onClick() {
        // Stored first, so the timeout restarts before tracking and navigation run.
        markShown();
        PremiumHintTapped tapped = new PremiumHintTapped(hintShown);
        tapped.track();
        PremiumScreenShown premiumScreenShown = new PremiumScreenShown(tapped);
        Activity activity = null;
        if (this.controller != null) {
            activity = ((LannoVio) this.controller).activity;
        }

        // activity stays null when no controller is set, and is passed to startGoPremium as it is.
        GoPremiumActivity.startGoPremium(activity, premiumScreenShown);
        LannoVioData.Controller controller = this.controller;
        if (controller != null) {
            ((LannoVio) controller).dismiss();
        }

    }

    static {
        OfficeSuiteCardCompanion companion = new OfficeSuiteCardCompanion();
        Companion = companion;
    }

    public static final class OfficeSuiteCardCompanion {
    }
}
