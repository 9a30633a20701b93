/*
 * Opens sign-up dialogs from a sign-in screen, passing on its connect client and email: the email
 * dialog when isSignUp is false, otherwise the phone dialog followed at once by an SMS
 * verification dialog.
 */
package com.fenlerel.connect.client.ui;

import com.fenlerel.connect.client.utils.NetworkActionRunner;
import com.fenlerel.soldatra.R;

import account.dialogs.EmailSignUpDialog;
import account.dialogs.PhoneSignUpDialog;
import account.dialogs.SignInDialog;
import account.dialogs.SignUpDialog2;
import account.dialogs.SmsVerificationDialog;

import wc.DeviceUtils;

public class SignUpAction implements NetworkActionRunner.NetworkAction {
    public final SignInDialog screen;
    public final boolean isSignUp;

    public SignUpAction(SignInDialog screen, boolean isSignUp) {
        this.screen = screen;
        this.isSignUp = isSignUp;
    }

    @Override
    public void execute() throws Throwable {
        if (!isSignUp) {
            DeviceUtils.showDialog(new EmailSignUpDialog(screen.connectClient, screen, screen.email, false, screen.dismissListener));
        } else {
            PhoneSignUpDialog phoneDialog = new PhoneSignUpDialog(screen.connectClient, screen, screen.email, false);
            DeviceUtils.showDialog(phoneDialog);

            // The number is built from the country code and phone read through SignUpDialog2's
            // static getters at this moment, right after the phone dialog is shown.
            String phoneNumber = SignUpDialog2.withCountryCode(SignUpDialog2.getEnteredCountryCode(), SignUpDialog2.getEnteredPhone());
            DeviceUtils.showDialog(new SmsVerificationDialog(screen.connectClient, phoneDialog, screen.email, R.string.signup_title, phoneNumber));
        }
    }
}
