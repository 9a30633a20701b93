/*
 * Turns a dismissal of an AppleSignInDialog that has not yet delivered a result into a failure
 * carrying CanceledException, then clears the dialog's callback so no further result is sent.
 */
package account.ui;

import android.content.DialogInterface;

import com.fenlerel.office.exceptions.CanceledException;

public final class CancelOnDismissListener implements DialogInterface.OnDismissListener {
    public final AppleSignInDialog dialog;

    public CancelOnDismissListener(AppleSignInDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void onDismiss(DialogInterface dialogInterface) {
        AppleSignInDialog activity = dialog;

        if (activity.callback != null) {
            activity.callback.onFailure(new CanceledException(false));
        }
        activity.callback = null;
    }
}
