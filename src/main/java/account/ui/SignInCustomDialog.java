/*
 * Shows the custom account sign-in form: username, password, forgot-password and sign-up links.
 * Submitting checks that both fields are filled, then runs the sign-in as a network action with an
 * AccountErrorHandler for failures. If no username is given, the dialog asks a CredentialActions
 * activity for stored credentials. A retrieved credential with a password is submitted
 * automatically, and a cancelled or failed request clears the username field.
 */
package account.ui;

import android.content.DialogInterface;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import app.connect.NetworkActions;
import app.credential.CredentialActions;
import prefs.PrefsStore;
import app.util2.DialogUtils;
import com.google.android.gms.auth.api.credentials.Credential;
import com.fenlerel.connect.client.connect.ConnectManager;
import com.fenlerel.login.LoginActivity;
import com.fenlerel.soldatra.R;

public final class SignInCustomDialog extends ConnectDialog {

    /**
     * Passed on to the forgot-password dialog, the sign-up flow and signIn.
     */
    public String email;

    public SignInCustomDialog(final ConnectManager connectClient, SignUpDialog prev, String email, String username, DialogInterface.OnDismissListener onDismissListener) {
        super(connectClient, prev, "DialogSignInCustom", R.string.signin_title, true);
        applySecureFlag();
        this.email = email;
        LayoutInflater.from(getContext()).inflate(R.layout.connect_dialog_signin_custom, container);
        findViewById(R.id.sign_in).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                submit();
            }
        });
        TextView tv = (TextView) findViewById(R.id.forgot_password);
        SpannableString spannable = new SpannableString(tv.getText());
        spannable.setSpan(new UnderlineSpan(), 0, spannable.length(), 0);
        tv.setText(spannable);
        tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                // The username typed so far is handed over so the reset form starts with it.
                DialogUtils.showDialog(new ForgotPasswordDialog(SignInCustomDialog.this.connectClient, SignInCustomDialog.this, SignInCustomDialog.this.email, ((TextView) findViewById(R.id.username)).getText()));
            }
        });

        findViewById(R.id.signup_wrapper).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                SignUpDialog.continueSignUp(SignInCustomDialog.this, null, email);
            }
        });

        ((EditText) findViewById(R.id.password)).setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public final boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // If triggered by an enter key, this is the event; otherwise, this is null.
                if (event != null) {
                    // Key-up is ignored, so one Enter press submits once, on
                    // key-down.
                    if (event.getAction() == KeyEvent.ACTION_UP) {
                        return false;
                    }
                    if (event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
                        submit();
                        return true;
                    }
                }

                // The keyboard's Done action.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    submit();
                    return true;
                }
                return false;
            }
        });

        tv = (TextView) findViewById(R.id.sign_up_here_label);
        spannable = new SpannableString(tv.getText());
        spannable.setSpan(new UnderlineSpan(), 0, spannable.length(), 0);
        tv.setText(spannable);

        // Keeps the soft keyboard hidden when the dialog opens.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        // With a known username, focus goes straight to the password.
        if (username != null) {
            setUsername(username);
            findViewById(R.id.password).requestFocus();
        } else {
            LoginActivity activity = this.connectClient.getLoginActivity();
            if (activity instanceof CredentialActions) {
                // Before asking for stored credentials, any pending settings dialog is marked
                // inactive.
                AccountSettingsDialog settings = this.connectClient.pendingDialog;
                if (settings != null) {
                    settings.active = false;
                }
                ((CredentialActions) activity).requestCredentials(2, this);
            }
        }
        if (onDismissListener != null) {
            setOnDismissListener(onDismissListener);
        }
    }

    @Override
    public final void onCredentialRetrieved(Credential credential) {
        setUsername(credential.getId());
        String passw = credential.getPassword();
        // A credential without a password only moves focus to the password field; one with a
        // password fills it and signs in at once.
        if (passw == null || passw.length() <= 0) {
            findViewById(R.id.password).requestFocus();
        } else {
            ((TextView) findViewById(R.id.password)).setText(credential.getPassword());
            submit();
        }
    }

    @Override
    public final int getDialogType() {
        // Type 2 matches the value passed to requestCredentials.
        return 2;
    }

    public final void setUsername(String username) {
        ((TextView) findViewById(R.id.username)).setText(username);
    }

    public final void submit() {
        // Stops here, with the credentials message shown, if either field is empty.
        if (!checkFieldsNotEmpty(R.string.please_fill_your_credentials, R.id.username, R.id.password)) {
            return;
        }

        NetworkActions.runNetworkAction(getConnectActivity(), new NetworkActions.NetworkAction() {
            @Override
            public final void execute() throws Throwable {
                // Both fields are read when the action runs, not when submit was called.
                String login = ((TextView) findViewById(R.id.username)).getText().toString();
                String password = ((TextView) findViewById(R.id.password)).getText().toString();

                // The login is saved under the sign-up-with-email preferences as "email".
                PrefsStore.putString(PrefsStore.forName("DialogSignUpWithEmail"), "email", login);

                connectClient.signIn(login, password, new AccountErrorHandler(SignInCustomDialog.this, login, password), email);
            }
        });
    }

    @Override
    public final void onRequestCancelled() {
        // A cancelled credential request leaves the username field empty for manual entry.
        setUsername("");
    }

    @Override
    public final void onRequestFailed() {
        setUsername("");
    }
}
