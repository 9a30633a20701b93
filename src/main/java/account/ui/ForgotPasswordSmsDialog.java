/*
 * Handles the final step of a password reset by SMS: the user enters the code received and a new
 * password. It builds on SmsVerificationDialog, which supplies the phone number, account name and
 * code helpers. submitCode checks the two fields, then sends phone, code and password in one reset
 * call shown behind a wait dialog. On success it offers to save the credentials and clears the
 * saved sign-up data; any error code goes to the shared onVerificationError.
 */
package account.ui;

import android.text.TextUtils;
import android.widget.EditText;
import android.widget.TextView;

import app.connect.ConnectLog;
import app.connect.WaitDialogWrapper;
import app.remote.ApiCall;
import app.remote.ApiClient;
import app.remote.ApiResult;
import app.remote.ErrorCallback;
import com.fenlerel.android.BaseApplication;
import com.fenlerel.connect.client.connect.ConnectManager;
import com.fenlerel.connect.common.api.Auth;
import com.fenlerel.connect.common.io.ApiErrorCode;
import com.fenlerel.connect.common.io.ApiException;
import com.fenlerel.soldatra.R;

import java.util.Objects;

public final class ForgotPasswordSmsDialog extends SmsVerificationDialog {

    public ForgotPasswordSmsDialog(ConnectManager connectClient, SignUpDialog signUpDialog, String userName, final String phoneNumber) {
        super(connectClient, "DialogForgotPasswordVerificationSMS", R.string.forgot_password_screen_title, signUpDialog, userName,
                phoneNumber, R.layout.connect_dialog_forgot_pass_verification_sms);
        applySecureFlag();
        ((TextView) findViewById(com.facebook.R.id.title)).setText(BaseApplication.get().getString(R.string.forgot_password_phone_verification_title, phoneNumber));
    }

    @Override
    public final void onEditPhoneNumber() {
        // Editing the number returns to the forgot-password dialog with the same account and phone
        // filled in.
        showNextDialog(new ForgotPasswordDialog(connectClient, parentDialog, accountName, phoneNumber));
    }

    @Override
    public final void onCodeAutofilled() {
        ((EditText) findViewById(R.id.password)).requestFocus();
    }

    @Override
    public final void submitCode() {
        boolean isCodeEmpty = TextUtils.isEmpty(getEditTextValue(R.id.code_field));
        boolean isPasswordEmpty = TextUtils.isEmpty(getEditTextValue(R.id.password));

        // A missing code with a password typed gets the code-only message. Every other case with
        // an empty field, including both empty, gets the combined message.
        if (isCodeEmpty && !isPasswordEmpty) {
            showMessageRes(R.string.please_enter_reset_code);
            return;
        } else if (isCodeEmpty || isPasswordEmpty) {
            showMessageRes(R.string.please_enter_reset_code_password);
            return;
        }

        final String s = getCode();
        final String password = ((EditText) findViewById(R.id.password)).getText().toString();
        // Marks a request in flight before the call is built.
        sending = true;
        ConnectManager connectClient = this.connectClient;
        final String phone = phoneNumber;
        ErrorCallback localCallback = new ErrorCallback() {
            @Override
            public final void onResult(ApiException error, boolean signOut) {
                ApiErrorCode errorCode = ApiResult.toErrorCode(error);
                // A null error code means the reset succeeded, so the new password is offered for
                // saving under this phone number.
                if (errorCode == null) {
                    showCredentialPrompt(phoneNumber, password);
                    SignUpDialog.clearEnteredData();
                } else {
                    ForgotPasswordSmsDialog.this.onVerificationError(errorCode, signOut);
                }
            }
        };
        final String name = accountName;
        Objects.requireNonNull(connectClient);
        ConnectLog.log("resetPasswordWithToken");
        ApiClient client = connectClient.createRequest();
        client.getService(Auth.class).resetPasswordAttempt(phone, s, password);
        ApiCall call = client.createCall();
        // The token callback receives the account name and wraps the local callback, which runs
        // only after the wait dialog's call completes.
        WaitDialogWrapper.wrap(connectClient.getLoginActivity(), call).dispatch(connectClient.new ApiTokenCallback("sign in forget password", localCallback, name));
    }

    @Override
    public final int getVerificationType() {
        // Type 1 marks this as the password-reset verification.
        return 1;
    }
}
