/*
 * Base for first-flow steps. Each subclass names a preference key whose boolean records whether
 * the step is done, and decides when and how it shows itself. onClose clears the controller's
 * running flag and restarts the controller. onError only clears the flag, so the flow stays
 * stopped until something calls start again.
 */
package firstflow;

import android.app.Activity;

import app.log.DebugLog;
import app.prefs.AppPreferences;
import prefs.PrefsStore;

public abstract class FirstFlowStep {
    public abstract String getPrefKey();
    public abstract boolean shouldShow(Activity activity);
    public abstract void show(Activity activity);
    public final boolean isDone() {
        String prefKey = this.getPrefKey();
        return AppPreferences.getDefault().getBoolean(prefKey, false);
    }

    public void onClose(Activity activity) {
        DebugLog.logLine(-1, "FirstFlowController", " -> onClose()=" + this.getClass().getName());
        FirstFlowController.instance.setScreenRunning(false);
        FirstFlowController.start(activity);
    }

    public final void onError() {
        DebugLog.logLine(-1, "FirstFlowController", " -> onError()=" + this.getClass().getName());
        FirstFlowController.instance.setScreenRunning(false);
    }

    public final void setShown(boolean shown) {
        String prefKey = this.getPrefKey();
        PrefsStore.putBoolean(AppPreferences.getDefault(), prefKey, shown);
    }

}
