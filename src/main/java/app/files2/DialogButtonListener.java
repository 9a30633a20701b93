/*
 * Dialog button handler whose meaning depends on mode: mode 0 starts emptying the bin through the
 * task manager of the dialog's activity, and any other mode resolves an upload name conflict and
 * resumes the upload. The target is cast to the type the mode expects, so a mismatched target
 * throws ClassCastException on click.
 */
package app.files2;

import android.content.DialogInterface;

import app.privovia.BaseTaskHandle;
import app.task.EmptyBinTask;
import app.versions.SendMessageTask;
import app.versions.UploadingDialog;

import com.fenlerel.connect.common.api.Files;
import com.fenlerel.libfilemng.copypaste.PrivoViaManager;

public final class DialogButtonListener implements DialogInterface.OnClickListener {

    public final int mode;
    public final Object target;

    @Override
    public final void onClick(DialogInterface dialog, int which) {

        // Mode 0 expects a PrivoViaManager as target. Any other mode expects an UploadingDialog.
        switch (mode) {

            case 0:

                PrivoViaManager mtm = (PrivoViaManager) target;

                if (which == DialogInterface.BUTTON_POSITIVE) {

                    // The manager is looked up from the activity, and the new EmptyBinTask is
                    // queued as its pending task with progress shown.
                    PrivoViaManager attachedTaskManager = PrivoViaManager.fromActivity(mtm.opActivity);
                    attachedTaskManager.pendingTask = new EmptyBinTask();
                    attachedTaskManager.setShowProgress(true);
                }

                break;

            default:

                UploadingDialog ud = (UploadingDialog) target;

                // Positive keeps both files by duplicating; negative overrides the existing one
                // and sets hasDelegate. Either clears the pending conflict and reattaches the
                // task.
                if (which == DialogInterface.BUTTON_POSITIVE) {

                    ud.owner.conflictPending = false;
                    ud.owner.dedupStrategy = Files.DeduplicateStrategy.duplicate;
                    ((BaseTaskHandle) ud.owner.taskRunner).attachTask();

                }
                else if (which == DialogInterface.BUTTON_NEGATIVE) {

                    ud.owner.dedupStrategy = Files.DeduplicateStrategy.override;
                    ud.owner.conflictPending = false;
                    ud.owner.hasDelegate = true;
                    ((BaseTaskHandle) ud.owner.taskRunner).attachTask();
                }

                // Runs for any button, including one that leaves the strategy untouched.
                SendMessageTask.wakeUi(ud.owner);

                break;
        }
    }

    public DialogButtonListener(Object target, int mode) {

        this.mode = mode;
        this.target = target;
    }
}
