/*
 * Show listener that dismisses whichever dialog reports being shown, closing it immediately.
 */
package com.fenlerel.libfilemng.copypaste;

import android.content.DialogInterface;

public final class DialogDismissListener implements DialogInterface.OnShowListener
{
    @Override
    public final void onShow(DialogInterface dialogInterface)
    {
        dialogInterface.dismiss();
    }
}
