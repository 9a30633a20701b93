package account.ui;

import app.util2.DialogUtils;

/**
 * Offered when a sign-up names an identity that already exists: opens the password reset for it.
 */
public final class ResetPasswordRunnable implements Runnable {

    public ResetPasswordRunnable(SignUpDialog dialog, String identity) {
        this.dialog = dialog;
        this.identity = identity;
    }

    public final SignUpDialog dialog;
    public final String identity;

    @Override
    public final void run() {
        DialogUtils.showDialog(new ForgotPasswordDialog(dialog.connectClient, dialog, identity, identity));
    }
}
