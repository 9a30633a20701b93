/*
 * Cancels the notification posted under the upload's task id when a dialog is dismissed, whether
 * by a button, a cancel or code.
 */
package app.versions;

import android.content.DialogInterface;

public final class UploadDismissListener implements DialogInterface.OnDismissListener {
    public final int taskId;
    public UploadDismissListener(int taskId) {
        this.taskId = taskId;
    }

    @Override
    public void onDismiss(DialogInterface dialogInterface) {
        SendMessageTask.cancelNotification(taskId);
    }
}
