/*
 * Dismiss handler for a PasswordDialog that hands the entered password to a waiting
 * PasteDialogController. Under the controller's monitor it stores the password in pendingTag,
 * clears the first element of both shown flags, and wakes every waiting thread with notifyAll.
 */
package app.filebrowser.actions;

import android.content.DialogInterface;

import com.fenlerel.libfilemng.copypaste.PasteDialogController;

public final class CopyPasteDismissListener implements DialogInterface.OnDismissListener {
    public final PasswordDialog.Callback2 listener;

    public CopyPasteDismissListener(PasswordDialog.Callback2 listener2) {
        this.listener = listener2;
    }

    @Override
    public final void onDismiss(DialogInterface dialogInterface) {
        PasteDialogController passwordAsync2 = (PasteDialogController) this.listener;
        String password = ((PasswordDialog) dialogInterface).password;

        synchronized (passwordAsync2) {
            passwordAsync2.pendingTag = password;
            passwordAsync2.noticeShown[0] = false;
            passwordAsync2.pendingShown[0] = false;

            passwordAsync2.notifyAll();
        }

    }
}
