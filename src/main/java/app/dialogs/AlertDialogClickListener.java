/*
 * Dialog button listener that holds an AlertDialogFragment. A click only checks that the fragment
 * reference is non-null, throwing NullPointerException if it is null, and does nothing else.
 */
package app.dialogs;

import android.content.DialogInterface;

import com.fenlerel.libfilemng.fragment.dialog.AlertDialogFragment;

import java.util.Objects;

public final class AlertDialogClickListener implements DialogInterface.OnClickListener {
    public final AlertDialogFragment fragment;

    public AlertDialogClickListener(AlertDialogFragment alertDialogFragment, int id) {
        this.fragment = alertDialogFragment;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        AlertDialogFragment alertDialogFragment = this.fragment;
        int defaultId = AlertDialogFragment.DEFAULT_ID;
        Objects.requireNonNull(alertDialogFragment);
    }
}
