/*
 * Adapter for the remote error callback. It hands each result's exception and offline flag,
 * together with the email it was built with, to the dialog's handleResetError.
 */
package account.ui;

import com.fenlerel.connect.common.io.ApiException;


public final class ErrorCallback implements app.remote.ErrorCallback {

    public ErrorCallback(SignUpDialog dialog, String email) {
        this.dialog = dialog;
        this.email = email;
    }

    public final SignUpDialog dialog;
    public final String email;

    @Override
    public final void onResult(ApiException e, boolean offline) {
        dialog.handleResetError(email, e, offline);
    }
}
