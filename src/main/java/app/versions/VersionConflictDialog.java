/*
 * Shows the version-conflict message with an OK button and a versions button, both handled by
 * VersionChoiceListener. The dialog has no title.
 */
package app.versions;

import android.app.Activity;

import androidx.appcompat.app.AlertDialog;

import com.fenlerel.android.BaseApplication;
import com.fenlerel.soldatra.R;

import app.util2.DialogUtils;

public final class VersionConflictDialog implements SendMessageTask.ActivityCallback {
    public final SendMessageTask owner;

    public VersionConflictDialog(SendMessageTask owner) {
        this.owner = owner;
    }

    @Override
    public void onActivity(Activity activity) {
        // A dialog still showing from an earlier call is dismissed before owner.notifyDialog is
        // replaced.
        if (owner.notifyDialog != null && owner.notifyDialog.isShowing())
           owner.notifyDialog.dismiss();

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setMessage(getConflictMessage());
        builder.setOnCancelListener(owner);

        VersionChoiceListener choiceListener = new VersionChoiceListener(this, activity);
        builder.setPositiveButton(R.string.ok, choiceListener);
        builder.setNegativeButton(R.string.versions_context_menu_title_v2, choiceListener);

        // Unlike the other upload dialogs, this one is not set to ignore touches outside it.
        owner.notifyDialog = builder.create();
        DialogUtils.showDialog(owner.notifyDialog);
    }

    public CharSequence getTitle() {
        return owner.getFileName();
    }

    public CharSequence getConflictMessage() {
        BaseApplication app = BaseApplication.get();
        return app.getString(R.string.file_versions_conflict_message);
    }
}
