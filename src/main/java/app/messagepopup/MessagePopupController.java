/*
 * Wraps a message popup dialog so it can be shown and dismissed through the ShowableDialog
 * interface. The constructor registers the controller as the dialog's dismiss listener. Each
 * dismissal is then passed on to the callback set through setDismissListener.
 */
package app.messagepopup;

import android.app.Activity;
import android.app.DialogFragment;
import android.app.FragmentTransaction;
import android.content.DialogInterface;

import com.fenlerel.libfilemng.ShowableDialog;

/**
 * Controller for {@link MessagePopupDialog}
 */
public final class MessagePopupController implements ShowableDialog, DialogInterface.OnDismissListener {

    public ShowableDialog.DialogDismissListener callback;
    public MessagePopupDialog dialog;

    public MessagePopupController(MessagePopupDialog dialog) {
        this.dialog = dialog;
        this.dialog.dismissListener = this;
    }

    @Override
    public void show(Activity activity) {
        MessagePopupDialog dialog = this.dialog;
        FragmentTransaction transaction = activity.getFragmentManager().beginTransaction();
        // Both show and dismiss allow state loss, so calling them after the activity saved its
        // state does not throw.
        transaction.add(dialog, "dialogMessagePopup");
        transaction.commitAllowingStateLoss();
    }

    @Override
    public void dismiss() {
        DialogFragment dialog = this.dialog;
        if (dialog != null) {
            dialog.dismissAllowingStateLoss();
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        ShowableDialog.DialogDismissListener callback = this.callback;
        if (callback != null) {
            callback.onDialogDismissed(this, false);
            // Clearing the callback makes it fire once per setDismissListener call.
            this.callback = null;
        }
    }

    @Override
    public void setDismissListener(ShowableDialog.DialogDismissListener callback) {
        this.callback = callback;
    }
}
