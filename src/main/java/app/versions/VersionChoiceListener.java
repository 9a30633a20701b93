/*
 * Handles the version-conflict dialog. OK only clears the conflict notification, and the other
 * button also opens the versions screen for the upload's destination.
 */
package app.versions;

import android.app.Activity;
import android.content.DialogInterface;
import android.net.Uri;

import com.fenlerel.libfilemng.fragment.versions.VersionsFragment;

public final class VersionChoiceListener implements DialogInterface.OnClickListener {
    public final VersionConflictDialog parent;
    public final Activity activity;

    public VersionChoiceListener(VersionConflictDialog parent, Activity activity) {
        this.parent = parent;
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, final int which) {
        if (which == DialogInterface.BUTTON_POSITIVE) {
            SendMessageTask.cancelNotification(parent.owner.taskId);
        } else if (which == DialogInterface.BUTTON_NEGATIVE) {
            // The destination string is parsed as a Uri; the notification is cancelled only after
            // the versions screen has been requested.
            VersionsFragment.showVersions(activity, Uri.parse(parent.owner.chatBundle.getDestinationUri()));
            SendMessageTask.cancelNotification(parent.owner.taskId);
        }
        // The owner's UI is woken for any button, including values neither branch handles.
        SendMessageTask.wakeUi(parent.owner);
    }
}
