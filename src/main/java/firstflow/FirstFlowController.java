/*
 * Runs the first-start flow by walking a fixed, ordered list of steps and showing the first one
 * whose shouldShow is true. While a screen is up, a persisted running flag blocks other starts.
 * Each step finishes by clearing the flag and calling start again, so the walk begins again from
 * the top and skips steps now marked done. When no step wants to show, the optional finish
 * listener is called. The flag and each step's done state are kept in the default preferences, so
 * they last across app restarts.
 */
package firstflow;

import android.app.Activity;

import com.fenlerel.android.BaseApplication;
import com.fenlerel.files.firstflow.AskPermissionsScreen;

import app.log.DebugLog;
import app.prefs.AppPreferences;
import prefs.PrefsStore;

import java.util.ArrayList;

public final class FirstFlowController {

    public static FinishListener finishListener;

    public static final FirstFlowController instance = new FirstFlowController();

    public static final ArrayList<FirstFlowStep> flows;

    static {
        // The order matters: start tries the steps from first to last, so no-internet is checked
        // before backup, permissions and the trial popup.
        flows = new ArrayList<>();
        flows.add(new NoInternetFlow());
        flows.add(new BackupFirstFlow());
        flows.add(new AskPermissionsScreen());
        flows.add(new TrialPopupFlow());
    }

    public static final boolean isActive2() {
        for (FirstFlowStep flow : flows) {
            // only a pending backup or trial popup step keeps the flow active
            if (!(flow instanceof BackupFirstFlow) && !(flow instanceof TrialPopupFlow) || flow.isDone()) {
                continue;
            }

            DebugLog.logLine(-1, "FirstFlowController", " -> isActive=" + flow.getClass().getName());
            return true;
        }

        DebugLog.logLine(-1, "FirstFlowController", " -> isActive()=false");
        return false;
    }

    public static void start(Activity activity) {
        // The flag is persisted, so while it stays true no step is shown until onClose, onError,
        // reset or a dismiss handler clears it.
        if (!AppPreferences.getDefault().getBoolean("firstFlowScreenRunning", false)) {
            if (BaseApplication.getLoginInstance().isLoggedIn()) {
                DebugLog.logLine(-1, "FirstFlowController", " -> run");
                for (FirstFlowStep flow : flows) {
                    if (flow.shouldShow(activity)) {
                        DebugLog.logLine(-1, "FirstFlowController", " -> show()=" + flow.getClass().getName());
                        // The flag is set before show, so a step that fails at once can clear it
                        // again through onError.
                        FirstFlowController.instance.setScreenRunning(true);
                        flow.show(activity);
                        return;
                    }
                    // A step that declines is marked shown right away, so a later start never
                    // offers it again, even if its condition changes, until reset.
                    flow.setShown(true);
                }
                // Reached only when no step wanted to show on this pass.
                if (finishListener != null) {
                    finishListener.onFinish();
                }
            }
        }
    }

    /**
     * Marks every step that was shown as not shown, so the flow runs again (for a new account).
     * Returns whether any step was reset.
     */
    public static boolean reset() {
        boolean reset = false;
        for (FirstFlowStep flow : flows) {
            if (flow.isDone()) {
                flow.setShown(false);
                reset = true;
            }
        }
        if (reset) {
            // The running flag is cleared only when at least one step was reset.
            instance.setScreenRunning(false);
        }
        return reset;
    }

    public final void setScreenRunning(boolean running) {
        PrefsStore.putBoolean(AppPreferences.getDefault(), "firstFlowScreenRunning", running);
    }

    public interface ConfirmCallback {

        void onPositiveClick();

        void onDismiss();
    }

    public interface FinishListener {

        void onFinish();
    }
}
