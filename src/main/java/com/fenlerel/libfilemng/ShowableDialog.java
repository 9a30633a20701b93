package com.fenlerel.libfilemng;

import android.app.Activity;

import androidx.annotation.Nullable;

/**
 * A dialog which can be shown/dismissed.
 * Provides a DialogDismissListener to detect when the dialog was dismissed.
 */
public interface ShowableDialog {

    /**
     * Called when the dialog is dismissed.
     */

    interface DialogDismissListener {

        /**
         * accepted tells whether the dialog ended accepted. The dialog argument may be null.
         */
        boolean onDialogDismissed(@Nullable ShowableDialog dialog, boolean accepted);
    }

    /**
     * Show the dialog.
     */
    void show(Activity activity);

    /**
     * Dismiss (close) the dialog.
     */
    void dismiss();

    /**
     * The dismiss listener to notify when the dialog is dismissed.
     */

    void setDismissListener(DialogDismissListener listener);
}
