/*
 * Handles the buttons of a yes/no checkbox dialog for a permission prompt. The negative button
 * reports a denial through the presenter's callback, and any other button asks the presenter to
 * request the permission.
 */
package app.core;

import android.content.DialogInterface;

import com.fenlerel.android.ui.Debug;

import java.util.Objects;

import app.dialog.YesNoCheckboxDialog;

public final class ConfirmDialogClickListener implements DialogInterface.OnClickListener {
    public final PermissionRequester presenter;

    public ConfirmDialogClickListener(PermissionRequester presenter) {
        this.presenter = presenter;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        PermissionRequester presenter = this.presenter;
        Objects.requireNonNull(presenter);

        YesNoCheckboxDialog checkboxDialog = null;
        if (dialog instanceof YesNoCheckboxDialog) {
            checkboxDialog = (YesNoCheckboxDialog) dialog;
        }
        // The dialog passed in must be a YesNoCheckboxDialog; any other kind trips this assertion.
        Debug.checkAssert(checkboxDialog != null);

        if (which == DialogInterface.BUTTON_NEGATIVE) {
            PermissionCallback callback = presenter.callback;
            // With no callback set, a negative press does nothing further.
            if (callback != null) {
                callback.onPermissionResult(false);
            }
        }

        else {
            presenter.requestPermission(false);
        }
    }
}
