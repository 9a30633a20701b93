/*
 * Runs a PasswordResetRequest for the stored address through NetworkActions on the dialog's
 * connect activity, flagging whether SignUpDialog.isPhone treats the address as a phone number.
 */
package account.ui;

import app.connect.NetworkActions;

public final class EmailCheckRunnable implements Runnable {
    public final BaseSignUpDialog dialog;
    public final String email;

    public EmailCheckRunnable(BaseSignUpDialog dialog, String email) {
        this.dialog = dialog;
        this.email = email;
    }

    @Override
    public final void run() {
        BaseSignUpDialog dialog = this.dialog;
        String email = this.email;
        PasswordResetRequest networkAction = new PasswordResetRequest(
                dialog, email,
                SignUpDialog.isPhone(email)
        );
        NetworkActions.runNetworkAction(dialog.getConnectActivity(), networkAction);
    }
}
