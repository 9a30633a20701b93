/*
 * Step that offers a premium trial popup on first start. It needs the account-refresh feature, a
 * storage tier of 1 or lower, and the remote flag "trialPopupShowOnFirstStart". show builds a
 * tracked popup with two listeners: PremiumFlowCallback for the ActivityResumeDismisser's
 * dismissal and PermissionFlowCallback for the dialog's dismissal. The second of these closes the
 * step and restarts the controller. Unlike the base class, onClose here only clears the running
 * flag.
 */
package firstflow;

import android.app.Activity;

import com.fenlerel.monetization.tracking.PremiumScreenShown;
import com.fenlerel.monetization.tracking.PremiumTracking;
import com.fenlerel.registration2.LicenseManager;

import app.accounts.ActivityResumeDismisser;
import app.features.FeatureFlags;
import app.tagmanager.TagManager;
import app.log.DebugLog;

public final class TrialPopupFlow extends FirstFlowStep{
    public static final TrialPopupCompanion Companion = new TrialPopupCompanion();

    @Override
    public final boolean shouldShow(Activity activity) {
        boolean show = false;
        // The check uses <= 1, so tiers 0 and 1 qualify and tier 2 and above never see the popup.
        if (FeatureFlags.refreshAccount() && LicenseManager.getInstance().pricingPlan.storageTier <= 1 && !isDone()) {
            if (TagManager.getBoolean("trialPopupShowOnFirstStart", false))
                show = true;
        }

        return show;
    }

    @Override
    public final void show(final Activity activity) {
        // A destroyed or finishing activity cannot host the popup; onError leaves the step to be
        // retried.
        if (!activity.isDestroyed() && !activity.isFinishing()) {
            PremiumScreenShown premiumScreenShown = new PremiumScreenShown();
            // The tracking event records that the screen was opened automatically on EULA.
            premiumScreenShown.setSource(PremiumTracking.Source.AUTO_ON_EULA);
            ActivityResumeDismisser dialogAndSub = new ActivityResumeDismisser(new PremiumFlowCallback(this, activity, premiumScreenShown), activity);
            // The dialog-dismiss listener is set after construction; the resume-dismiss listener
            // went in through the constructor.
            dialogAndSub.listener = new PermissionFlowCallback(this, activity);
            // show posts the popup to the main handler instead of showing it inline.
            dialogAndSub.show(activity);
        } else {
            this.onError();
        }
    }

    @Override
    public final String getPrefKey() {
        return "trialPopupShownInFlow";
    }

    @Override
    public final void onClose(Activity activity) {
        DebugLog.logLine(-1, "FirstFlowController", " -> onClose()=" + this.getClass().getName());
        // There is no restart here: whoever calls this must call FirstFlowController.start, as
        // PermissionFlowCallback does.
        FirstFlowController.instance.setScreenRunning(false);
    }

    public static final class TrialPopupCompanion {
    }

}
