/*
 * Handles the email form of sign-up on top of BaseSignUpDialog. It fills fields from a retrieved
 * credential, accepts only email usernames, saves the typed email for restoring the form, and
 * remembers the account as the next default. On a successful sign-up it shows a toast, then either
 * closes the file browser and the dialog chain for a signed-in client or clears entered data, and
 * offers to save the credential. A link switches to phone sign-up when the session allows it.
 */
package account.ui;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.google.android.gms.auth.api.credentials.Credential;
import com.fenlerel.android.BaseApplication;
import com.fenlerel.connect.client.connect.ConnectManager;
import com.fenlerel.connect.common.io.ApiErrorCode;
import com.fenlerel.connect.common.io.ApiException;
import com.fenlerel.login.LoginSession;
import com.fenlerel.soldatra.R;

import prefs.PrefsStore;
import app.remote.ApiResult;

public final class SignUpEmailDialog extends BaseSignUpDialog {

    /**
     * A null dismiss listener skips the setOnDismissListener call.
     */
    public SignUpEmailDialog(ConnectManager connectClient, SignUpDialog rootDialog,
                             String name, boolean partialCredential,
                             DialogInterface.OnDismissListener onDismissListener) {
        super(connectClient, rootDialog, "DialogSignUpWithMail",
                R.layout.connect_dialog_signup_email, name, partialCredential);

        View phoneLayout = findViewById(R.id.show_sign_up_with_phone);
        boolean enabled = ((LoginSession) connectClient.loginProvider).isPhoneSignUpEnabled();
        if (enabled) {
            phoneLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    saveEnteredData();
                    SignUpWithPhoneDialog dialog = new SignUpWithPhoneDialog(
                            SignUpEmailDialog.this.connectClient, getRootDialog(), accountName, false);
                    showNextDialog(dialog);
                }
            });
        } else {
            phoneLayout.setVisibility(View.GONE);
        }

        if (onDismissListener != null) {
            setOnDismissListener(onDismissListener);
        }

    }

    @Override
    public final void onCredentialRetrieved(Credential credential) {
        // When the credential has no name, the id's text before the first '@' becomes the full
        // name, e.g. '@' at index 3 gives the first three characters; an id with no '@' keeps the
        // empty or null name. The overload then learns whether the name came from the credential.
        String email = credential.getId();
        usernameView().setText(email);
        String name = credential.getName();
        boolean enteredName = !TextUtils.isEmpty(name);
        if (!enteredName) {
            int pos = email.indexOf('@');
            if (pos != -1) {
                name = email.substring(0, pos);
            }
        }
        fullNameView().setText(name);

        onCredentialRetrieved(credential, enteredName);
    }

    @Override
    public final boolean isValidUsername(String username) {
        boolean valid = isEmail(username);
        if (!valid) {
            showMessageRes(R.string.invalid_email_v2);
            usernameView().requestFocus();
        }
        return valid;
    }

    @Override
    public final void restoreFields(boolean wasLayoutRecreated) {
        // A saved email that passes isEmail refills the field; otherwise login options open only
        // on a fresh layout, and a recreated layout is left as it is.
        super.restoreFields(wasLayoutRecreated);
        String email = SignUpDialog.getEnteredEmail();

        if (!TextUtils.isEmpty(email) && isEmail(email)) {
            usernameView().setText(email);
        } else if (!wasLayoutRecreated) {
            openLoginOptions();
        }
    }

    @Override
    public final void onSignUpError(String email, String fullName, String password,
                                 ApiException exception, boolean networkError) {
        ApiErrorCode error = ApiResult.toErrorCode(exception);
        // A null error code is the success path.
        if (error == null) {
            Toast.makeText(BaseApplication.get(), R.string.validation_resend_success_2_short,
                    Toast.LENGTH_SHORT).show();

            // A signed-in client closes the file browser and the whole chain; otherwise only
            // entered data is cleared. The credential prompt follows in both cases.
            if (connectClient.isSignedIn()) {
                finishFileBrowser();
                dismissChain();
            } else {
                SignUpDialog.clearEnteredData();
            }

            showCredentialPrompt(email, password);
        } else if (error == ApiErrorCode.invalidEmail) {
            showMessageRes(R.string.invalid_email_v2);
            usernameView().requestFocus();
        } else {
            super.onSignUpError(email, fullName, password, exception, networkError);
        }
    }

    @Override
    public final void saveEnteredData() {
        super.saveEnteredData();
        String email = usernameView().getText().toString();
        SignUpDialog.saveEmail(email);
    }

    @Override
    public final int getLoginStyle() {
        return 1;
    }

    @Override
    public final String getSignUpName() {
        return usernameView().getText().toString();
    }

    @Override
    public final String getDefaultUsername() {
        // getDefaultUsername and rememberAccount share this preference file and key, so a
        // remembered email becomes the next default; when nothing is stored the result is an empty
        // string.
        SharedPreferences prefs = PrefsStore.getPrefs("DialogSignUpWithEmail");
        return prefs.getString("email", "");
    }

    @Override
    public final void rememberAccount(String email) {
        SharedPreferences prefs = PrefsStore.getPrefs("DialogSignUpWithEmail");
        PrefsStore.putString(prefs, "email", email);
    }
}
