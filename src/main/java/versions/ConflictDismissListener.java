package versions;

import android.content.DialogInterface;

/**
 * Forgets the pending conflict of a task once its dialog is closed.
 */
public final class ConflictDismissListener implements DialogInterface.OnDismissListener {
    public final int taskId;

    public ConflictDismissListener(int taskId) {
        this.taskId = taskId;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        VersionsManager.PENDING_CONFLICTS.remove(taskId);
    }
}
