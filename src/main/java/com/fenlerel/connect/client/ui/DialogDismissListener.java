/*
 * Shows the sign-in dialog's progress view again when a dialog it listens to is dismissed, undoing
 * the hiding done before EmailSignInDialog opens; it acts only for a dialog that is not an
 * AnimatedDismissDialog, and only while online.
 */
package com.fenlerel.connect.client.ui;

import android.content.DialogInterface;
import android.view.View;

import com.fenlerel.util.net.NetworkStatus;

public final class DialogDismissListener implements DialogInterface.OnDismissListener
{
    public final SignInDialog dialog;

    public DialogDismissListener(SignInDialog dialog)
    {
        this.dialog = dialog;
    }

    @Override
    public final void onDismiss(DialogInterface dialogInterface)
    {
        if (!(dialog instanceof AnimatedDismissDialog) && NetworkStatus.isConnected())
        {
            View progress = dialog.findViewById(R.id.progress);
            progress.setVisibility(View.VISIBLE);
        }
    }
}
