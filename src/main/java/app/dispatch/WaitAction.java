package app.dispatch;

import androidx.appcompat.app.AppCompatActivity;

import com.fenlerel.libfilemng.copypaste.PasteDialogController;

import app.privovia.ActivityAttachable;

/**
 * Handed to the task's notifier while a paste waits for the user: once an activity is attached,
 * the controller shows the dialog it is waiting for on that activity.
 */
public final class WaitAction implements ActivityAttachable {
    public final PasteDialogController controller;

    public WaitAction(PasteDialogController controller) {
        this.controller = controller;
    }

    @Override
    public void attachActivity(AppCompatActivity activity) {
        controller.restoreDialog(activity);
    }
}
