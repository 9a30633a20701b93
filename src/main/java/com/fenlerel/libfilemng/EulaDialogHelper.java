/*
 * Shows the EULA dialog as a ShowableDialog, with its checkbox checked and its positive button
 * enabled, and passes the dialog's dismissal to one registered listener together with an accepted
 * flag.
 */
package com.fenlerel.libfilemng;

import android.app.Activity;
import android.content.DialogInterface;
import android.widget.CheckBox;

import app.util2.DialogUtils;

import com.fenlerel.office.EulaDialog;

/**
 * Handles showing the EULA dialog.
 */

@Deprecated
public final class EulaDialogHelper implements ShowableDialog,
        DialogInterface.OnDismissListener {
    public EulaDialog eulaDialog;

    public DialogDismissListener dismissListener;

    // Reported to the dismiss listener; cleared when dismiss() closes the dialog.
    public boolean accepted = true;

    @Override
    public final void show(final Activity activity) {
        eulaDialog = new EulaDialog(activity);
        eulaDialog.setOnDismissListener(this);

        EulaDialog.Callback onComplete = new EulaDialog.Callback() {
        };

        eulaDialog.callback = onComplete;
        DialogUtils.showDialog(eulaDialog);

        CheckBox checkEula = eulaDialog.getCheckBox();
        checkEula.setChecked(true);
        // Button -1 is DialogInterface.BUTTON_POSITIVE; it is enabled to match the checked box set
        // just above.
        eulaDialog.getButton(-1).setEnabled(true);
        eulaDialog.refresh();
    }

    /**
     * Dismisses the EULA dialog, if it was created.
     */
    @Override
    public final void dismiss() {
        if (eulaDialog != null) {
            accepted = false;
            eulaDialog.dismiss();
        }
    }

    @Override
    public final void onDismiss(final DialogInterface dialog) {
        // The listener is cleared after the call, so each registration is notified at most once
        // even if the dialog is dismissed again.
        if (dismissListener != null) {
            dismissListener.onDialogDismissed(this, accepted);
            dismissListener = null;
        }
    }

    @Override
    public final void setDismissListener(final DialogDismissListener listener) {
        dismissListener = listener;
    }
}
