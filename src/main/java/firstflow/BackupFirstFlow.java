/*
 * First-flow step that offers the backup bottom sheet when backup is off and the remote TagManager
 * flag "keepYourMemoriesShowOnFirstStart" is on. The controller calls shouldShow and then show.
 * Both outcomes of the sheet, accepting or dismissing, mark the step shown under its preference
 * key and then call onClose. onClose clears the running flag and starts the controller again, so
 * the walk moves on to the next step.
 */
package firstflow;

import android.app.Activity;

import androidx.fragment.app.FragmentActivity;

import com.fenlerel.fc_common.backup.BackupController;
import com.fenlerel.files.backup.BackupBottomSheet;

import app.log.DebugLog;
import app.prefs.AppPreferences;
import prefs.PrefsStore;
import app.tagmanager.TagManager;

public final class BackupFirstFlow extends FirstFlowStep {

    public BackupFirstFlow() {

    }

    @Override
    public final boolean shouldShow(Activity activity) {
        boolean show = false;
        if (!this.isDone()) {
            // Both conditions must hold, and the remote flag counts as false when TagManager
            // returns its default, so without the flag the step is never offered.
            if (!BackupController.INSTANCE.isBackUpOn() && TagManager.getBoolean("keepYourMemoriesShowOnFirstStart", false)) {
                show = true;
            }
        }

        return show;
    }

    @Override
    public final void show(Activity activity) {
        // A destroyed or finishing activity cannot host the sheet. onError clears the running
        // flag without marking the step shown, so it is tried again on a later start.
        if (!activity.isDestroyed() && !activity.isFinishing()) {
            BackupBottomSheet.Companion.showIfAllowed(
                    (FragmentActivity) activity,
                    new FirstFlowController.ConfirmCallback() {

                        @Override
                        public void onPositiveClick() {
                            DebugLog.logLine(-1, "FirstFlowController", " -> onPositiveBtnClick()=" + this.getClass().getName());
                            // Only accepting sets "allowStartPermissionScreen" in the default
                            // preferences; a plain dismiss leaves it as it was.
                            PrefsStore.putBoolean(AppPreferences.getDefault(), "allowStartPermissionScreen", true);
                            // setShown must come before onClose: onClose restarts the controller,
                            // and without the done mark shouldShow would pick this step again.
                            BackupFirstFlow.this.setShown(true);
                            BackupFirstFlow.this.onClose(activity);
                        }

                        @Override
                        public void onDismiss() {
                            DebugLog.logLine(-1, "FirstFlowController", " -> onDismiss()=" + this.getClass().getName());
                            BackupFirstFlow.this.setShown(true);
                            BackupFirstFlow.this.onClose(activity);
                        }
                    }
            );
        } else {
            this.onError();
        }
    }

    @Override
    public final String getPrefKey() {
        return "backupShownInFlow";
    }
}
