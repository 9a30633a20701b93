/*
 * Dismiss listener for the trial popup. On any dismissal it closes the trial step and starts the
 * controller again.
 */
package firstflow;

import android.app.Activity;

import com.fenlerel.libfilemng.ShowableDialog;

public final class PermissionFlowCallback implements ShowableDialog.DialogDismissListener {

    public final TrialPopupFlow flow;

    public final Activity activity;

    public PermissionFlowCallback(TrialPopupFlow trialPopupFlow, Activity activity) {
        this.flow = trialPopupFlow;
        this.activity = activity;
    }

    @Override
    public final boolean onDialogDismissed(final ShowableDialog showableDialog, final boolean complete) {
        final TrialPopupFlow flow = this.flow;
        final Activity activity = this.activity;
        // TrialPopupFlow.onClose only clears the running flag, so the flow is started again here.
        flow.onClose(activity);
        // complete is not checked, so the controller restarts on every dismissal; the method
        // always returns false.
        FirstFlowController.start(activity);
        return false;
    }
}
