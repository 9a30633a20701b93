/*
 * Click listener that closes the InternalAdDialog it was built with whenever its view is tapped.
 */
package com.fenlerel.libfilemng.fragment;

import android.view.View;

public final class DismissDialogListener implements View.OnClickListener {

    public final InternalAdDialog dialog;

    public DismissDialogListener(InternalAdDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View v) {
        dialog.dismiss();
    }
}
