/*
 * Switches from the phone sign-up dialog to the email one: it saves the phone dialog's entered
 * data, shows a SignUpEmailDialog with the same root dialog and account name and no dismiss
 * listener, then dispatches a switch analytics event.
 */
package account.ui;

import android.view.View;

import analytics2.Analytics;
import com.fenlerel.login.LoginSession;

public final class SwitchToEmailClickListener implements View.OnClickListener {
    public final SignUpWithPhoneDialog signUpDialog;

    public SwitchToEmailClickListener(SignUpWithPhoneDialog signUpDialog) {
        this.signUpDialog = signUpDialog;
    }

    @Override
    public final void onClick(View view) {
        signUpDialog.saveEnteredData();
        SignUpDialog dialog;
        SignUpEmailDialog nextDialog = new SignUpEmailDialog(
                signUpDialog.connectClient, (dialog = signUpDialog).getRootDialog(), signUpDialog.accountName, false, null);
        signUpDialog.showNextDialog(nextDialog);

        LoginSession session = (LoginSession) signUpDialog.connectClient.loginProvider;
        Analytics.createEvent("sign_up_with_phone_switch_to_email").dispatch();
    }
}
