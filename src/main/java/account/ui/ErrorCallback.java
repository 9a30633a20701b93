package account.ui;

import com.fenlerel.connect.common.io.ApiException;

import remote.ErrorHandler;

/**
 * Forwards reset and resend errors to the dialog, so subclasses such as ForgotPasswordDialog can
 * override the handling.
 */
public final class ErrorCallback implements ErrorHandler {

    public ErrorCallback(SignUpDialog dialog, String email) {
        this.dialog = dialog;
        this.email = email;
    }

    public final SignUpDialog dialog;
    public final String email;

    @Override
    public final void onError(ApiException e, boolean offline) {
        dialog.handleResetError(email, e, offline);
    }
}
