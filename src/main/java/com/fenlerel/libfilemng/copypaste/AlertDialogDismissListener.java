/*
 * Show listener that dismisses the AlertDialog passed at construction as soon as the dialog it is
 * registered on is shown, so that dialog closes right after appearing.
 */
package com.fenlerel.libfilemng.copypaste;

import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

public final class AlertDialogDismissListener implements DialogInterface.OnShowListener
{
    public final AlertDialog dialog;

    public AlertDialogDismissListener(AlertDialog dialog)
    {
        this.dialog = dialog;
    }

    @Override
    public final void onShow(DialogInterface dialogInterface)
    {
        dialog.dismiss();
    }
}
