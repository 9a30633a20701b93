/*
 * Dismiss listener for the trial popup's ActivityResumeDismisser. It does not act at once. It
 * queues a TrackingRunnable, built from the trial step, the activity and the tracking event, on
 * the license manager's runWhenReloadFinished.
 */
package firstflow;

import android.app.Activity;

import com.fenlerel.monetization.tracking.PremiumScreenShown;
import com.fenlerel.registration2.LicenseManager;

import app.accounts.ActivityResumeDismisser;
import app.tasks.TrackingRunnable;

public final class PremiumFlowCallback implements ActivityResumeDismisser.DismissListener {

    public final TrialPopupFlow flow;

    public final Activity activity;

    public final PremiumScreenShown premiumScreenShown;

    public PremiumFlowCallback(TrialPopupFlow trialPopupFlow, Activity activity, PremiumScreenShown premiumScreenShown) {
        this.flow = trialPopupFlow;
        this.activity = activity;
        this.premiumScreenShown = premiumScreenShown;
    }

    @Override
    public final void onDismissed(final ActivityResumeDismisser activityResumeDismisser) {
        TrialPopupFlow flow = this.flow;
        Activity activity = this.activity;
        PremiumScreenShown premiumScreenShown = this.premiumScreenShown;
        LicenseManager licenseManager = LicenseManager.getInstance();
        // The fields are read into locals only to pass them to the runnable, which runs later
        // through the license manager rather than inside this callback.
        licenseManager.runWhenReloadFinished(new TrackingRunnable(flow, activity, premiumScreenShown, 1));
    }
}
