/*
 * Runs a password reset request for a user through the network-action helper, with the stored flag
 * inverted.
 */
package account.ui;

import app.connect.NetworkActions;

public final class LoginRunnable implements Runnable {
    public final ForgotPasswordDialog dialog;
    public final String userName;
    public final boolean checked;

    public LoginRunnable(ForgotPasswordDialog resetRequest, String userName, boolean checked) {
        this.dialog = resetRequest;
        this.userName = userName;
        this.checked = checked;
    }

    @Override
    public final void run() {
        SignUpDialog signUpDialog = this.dialog;
        String str = this.userName;
        // The request receives the opposite of checked.
        boolean z = !this.checked;
        NetworkActions.runNetworkAction(signUpDialog.getConnectActivity(), new PasswordResetRequest(signUpDialog, str, z));
    }
}
