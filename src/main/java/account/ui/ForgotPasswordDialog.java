/*
 * Forgot-password screen. The submit button accepts an email or a phone number, asks for
 * confirmation with a message that depends on which one it is, and then hands the input to
 * LoginRunnable. Errors come back through handleResetError. A phone still pending verification
 * opens the SMS dialog, an unknown account offers sign-up, and a bad country code shows a hint.
 * Everything else falls to the base handling. The username field is prefilled from the caller,
 * from the saved phone, or from the credential hint picker.
 */
package account.ui;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.auth.api.credentials.Credential;
import com.fenlerel.connect.client.connect.ConnectManager;
import com.fenlerel.connect.common.io.ApiErrorCode;
import com.fenlerel.connect.common.io.ApiException;
import com.fenlerel.soldatra.R;

import app.remote.ApiResult;
import app.util2.DialogUtils;
import com.fenlerel.android.SmsRetrieverReceiver;

public final class ForgotPasswordDialog extends ConnectDialog {

    public ForgotPasswordDialog(ConnectManager userManager, SignUpDialog parent, String trimPhone, CharSequence enteredUser) {
        super(userManager, parent, "DialogForgotPassword", R.string.forgot_password_screen_title, true);
        this.userInput = trimPhone;
        LayoutInflater.from(getContext()).inflate(R.layout.connect_dialog_forgot_pass, container);

        View submit = findViewById(R.id.submit);
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String input = getUsernameField().getText().toString();
                boolean validEmail = isEmail(input);
                if (validEmail || isPhone(input)) {
                    int messageId = validEmail ? R.string.forgot_pass_description_new_msg : R.string.forgot_pass_phone_description;
                    Context context = getContext();
                    showAlert(context, 0, context.getString(messageId), R.string.continue_btn, new LoginRunnable(ForgotPasswordDialog.this, input, validEmail), R.string.cancel);
                } else {
                    showMessageRes(R.string.invalid_email_phone_string);
                }
            }
        });

        // Prefill order is: the text passed in, then the saved phone while the stored expiration
        // time has not yet passed, otherwise the hint picker.
        if (!TextUtils.isEmpty(enteredUser)) {
            getUsernameField().setText(enteredUser);
        } else if (isCodeExpired()) {
            getUsernameField().setText(getSavedPhone());
        } else {
            openSignInScreen();
        }
    }

    public String userInput;

    @Override
    public final void handleResetError(final String usernameStr, ApiException e, boolean offline) {
        ApiErrorCode errorCode = ApiResult.toErrorCode(e);
        // For a phone still pending verification, the timeout from the error is stored with
        // request type 1, SMS retrieval starts, and the send time and phone are saved. Only then
        // does the SMS dialog open.
        if ((errorCode == ApiErrorCode.pendingVerification) && isPhone(usernameStr)) {
            storeVerificationState(e, 1);
            SmsRetrieverReceiver.requestSmsRetrieval();
            saveSendSmsTime();
            savePhone(usernameStr);
            String enteredUser = getUsernameField().getText().toString();
            DialogUtils.show(new ForgotPasswordSmsDialog(connectClient, this, userInput, enteredUser));
        } else if (errorCode != null && errorCode.in(ApiErrorCode.identityNotFound, ApiErrorCode.accountNotFound)) {
            // The failed identity and the original user input go to the sign-up step offered by
            // the message button.
            final String identityStr = usernameStr;
            final String userInputStr = userInput;
            showMessageWithAction(R.string.error_account_not_exist, R.string.signup_button, new SignUpRunnable(ForgotPasswordDialog.this, identityStr, userInputStr));
        } else if (errorCode == ApiErrorCode.phoneWrongCountryCode || errorCode == ApiErrorCode.phoneMissingCodeOrWrongFormat) {
            showMessageRes(R.string.invalid_country_code_msg);
        } else {
            super.handleResetError(usernameStr, e, offline);
        }
    }

    @Override
    public final void cancel() {
        // Cancelling wipes the stored sign-up data before the dialog closes.
        clearEnteredData();
        super.cancel();
    }

    public final TextView getUsernameField() {
        return findViewById(R.id.username);
    }

    @Override
    public final void onCredentialRetrieved(Credential credential) {
        // The hint picker result fills the username field with the credential id.
        getUsernameField().setText(credential.getId());
    }
}
