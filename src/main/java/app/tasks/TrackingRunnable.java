/*
 * Decides, when run, whether to show the trial premium popup for an activity. If the flow agrees,
 * it sets the default screen on the tracking record and starts the premium screen. It then marks
 * the flow as shown and stores the current time under "goPremiumTrialLaunchedTimestamp". Otherwise
 * the flow's onClose is called. The switch has only a default case, so every type value takes this
 * path.
 */
package app.tasks;

import android.app.Activity;

import com.fenlerel.files.GoPremium.GoPremiumMD;
import com.fenlerel.monetization.tracking.PremiumScreenShown;
import com.fenlerel.registration2.SerialNumber2MD;

import firstflow.TrialPopupFlow;

import app.premium2.GoPremiumActivity;

import java.util.Objects;

import kotlin.jvm.internal.Intrinsics;
import app.prefs.AppPreferences;
import prefs.PrefsStore;

public final class TrackingRunnable implements Runnable {
    public final Object payload;
    public final Object screenShown;
    public final Object target;
    public final int type;

    public TrackingRunnable(Object targetObject, Object payloadObject, Object screenObject, int runnableType) {
        this.type = runnableType;
        this.target = targetObject;
        this.payload = payloadObject;
        this.screenShown = screenObject;
    }

    @Override
    public final void run() {
        int runnableType = this.type;
        Object targetObject = this.target;
        Object payloadObject = this.payload;
        Object screenObject = this.screenShown;
        switch (runnableType) {
            default:
                TrialPopupFlow trialPopupFlow = (TrialPopupFlow) targetObject;
                Activity activity = (Activity) payloadObject;
                PremiumScreenShown premiumScreenShown = (PremiumScreenShown) screenObject;
                // These checks throw if any of the three objects is null, before the flow is asked
                // anything.
                Intrinsics.checkNotNullParameter(trialPopupFlow, "this$0");
                Intrinsics.checkNotNullParameter(activity, "$activity");
                Intrinsics.checkNotNullParameter(premiumScreenShown, "$premiumScreenShown");
                // If the flow declines to show, onClose runs instead and no timestamp is stored.
                if (trialPopupFlow.shouldShow(activity)) {
                    Objects.requireNonNull(GoPremiumActivity.Companion);
                    // The screen is set on the tracking record before startScreen receives that
                    // record.
                    premiumScreenShown.setScreen(SerialNumber2MD.getDefaultScreen());
                    GoPremiumMD.Companion.startScreen(activity, premiumScreenShown);
                    // The flow is marked shown before the timestamp is written.
                    trialPopupFlow.setShown(true);
                    // Wall-clock milliseconds since the epoch, so a change to the device clock
                    // shifts the stored value.
                    long currentTimeMillis = System.currentTimeMillis();
                    PrefsStore.putLong(AppPreferences.getPreferences(), "goPremiumTrialLaunchedTimestamp", currentTimeMillis);
                    return;
                }
                trialPopupFlow.onClose(activity);
                return;
        }
    }
}
