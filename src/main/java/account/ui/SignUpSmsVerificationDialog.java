/*
 * The last step of phone sign-up: the user types or autofills the SMS code, which goes to
 * ConnectManager.verifyAccount with the phone number and account name. The reply becomes an error
 * code for onVerificationError. On success it offers to save the credential and dismisses the
 * chain, also finishing the file browser when signed in or clearing entered data when not. Buttons
 * switch to email sign-up, edit the number or confirm discarding.
 */
package account.ui;

import android.view.View;
import android.widget.TextView;

import com.fenlerel.android.BaseApplication;
import com.fenlerel.connect.client.connect.ConnectManager;
import com.fenlerel.connect.common.io.ApiErrorCode;
import com.fenlerel.connect.common.io.ApiException;
import com.fenlerel.login.LoginSession;
import com.fenlerel.soldatra.R;

import analytics2.Analytics;
import app.remote.ApiResult;
import app.remote.ErrorCallback;

public final class SignUpSmsVerificationDialog extends SmsVerificationDialog {

    public SignUpSmsVerificationDialog(ConnectManager connectClient, SignUpDialog rootDialog, String name,
                                String phoneNumber) {
        super(connectClient, "DialogSignUpVerificationSMS", R.string.signup_title, rootDialog,
                name, phoneNumber, R.layout.connect_dialog_signup_verification_sms);

        // The phone number is formatted into the localized ownership message.
        String smsNumberBelongsYou = BaseApplication.get().getString(
                R.string.phone_number_belongs_to_you_message, phoneNumber);
        TextView textView = (TextView) findViewById(R.id.number_belongs_text);
        textView.setText(smsNumberBelongsYou);
    }

    @Override
    public final void bindButtons() {
        super.bindButtons();

        findViewById(R.id.signup_with_email).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                showNextDialog(new SignUpEmailDialog(connectClient, getRootDialog(),
                        accountName, false, null));

                LoginSession session = (LoginSession) connectClient.loginProvider;
                // The switch event is dispatched after the email dialog is shown.
                Analytics.createEvent("sign_up_with_phone_switch_to_email").dispatch();
            }
        });

        findViewById(R.id.show_signin).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmDiscard();
            }
        });
    }

    @Override
    public final void onVerificationError(ApiErrorCode error, boolean networkError) {
        if (error == null) {
            // The prompt pairs the phone number with the saved entered password.
            showCredentialPrompt(phoneNumber, SignUpDialog.getEnteredPass());
            if (connectClient.isSignedIn()) {
                finishFileBrowser();
                dismissChain();
            } else {
                SignUpDialog.clearEnteredData();
                // The chain is dismissed in this branch too, so success always closes it here,
                // whether or not the client is signed in.
                dismissChain();
            }
        } else {
            // Other codes and network failures fall through to the base class handling.
            super.onVerificationError(error, networkError);
        }
    }

    @Override
    public final void submitCode() {
        // Only a non-empty code field proceeds. sending is set before the request, and the
        // callback passes the mapped code, null on success, to onVerificationError.
        if (checkFieldsNotEmpty(R.string.please_enter_reset_code, R.id.code_field)) {
            sending = true;

            String code = getCode();
            connectClient.verifyAccount(phoneNumber, code,
                    new ErrorCallback() {
                        @Override
                        public void onResult(ApiException e, boolean networkError) {
                            ApiErrorCode errorCode = ApiResult.toErrorCode(e);
                            onVerificationError(errorCode, networkError);
                        }
                    }, accountName);
        }
    }

    @Override
    public final void onEditPhoneNumber() {
        SignUpWithPhoneDialog dialog = new SignUpWithPhoneDialog(
                connectClient, getRootDialog(), accountName, true);
        showNextDialog(dialog);
    }

    @Override
    public final void completeAndDismiss() {
        LoginSession session = (LoginSession) connectClient.loginProvider;
        // Exit tracking runs before the base completion.
        session.trackSignUpExit();
        super.completeAndDismiss();
    }

    @Override
    public final int getVerificationType() {
        return 2;
    }

    @Override
    public final void onCodeAutofilled() {
        submitCode();
    }
}
