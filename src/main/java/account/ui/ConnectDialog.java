/*
 * Sign-up dialog that is also its own credential callback. When the login activity implements the
 * credential actions, the dialog asks it to show a hint picker or to save a login and password.
 * The whole dialog chain closes once a save succeeds or fails. Subclasses can override the login
 * style, the dialog type and the keyboard hook that runs after show.
 */
package account.ui;

import android.view.WindowManager;

import com.google.android.gms.auth.api.credentials.Credential;
import com.fenlerel.connect.client.connect.ConnectManager;
import com.fenlerel.login.LoginActivity;

import app.credential.CredentialActions;
import app.credential.CredentialCallback;

public class ConnectDialog extends SignUpDialog implements CredentialCallback {

    public ConnectDialog(ConnectManager connectClient, SignUpDialog parent, String trackingAction, final int titleId, boolean showCancel) {
        super(connectClient, trackingAction, titleId, showCancel, parent);
    }

    @Override
    public void onSaveSucceeded() {
        dismissChain();
    }

    @Override
    public void onSaveFailed() {
        dismissChain();
    }

    public final void openLoginOptions() {
        LoginActivity activity = connectClient.getLoginActivity();
        if (activity instanceof CredentialActions) {
            ((CredentialActions) activity).showHintPicker(getDialogType(), this, getLoginStyle());
        }
    }

    /**
     * Opens the same hint picker as openLoginOptions. First it marks any pending account settings
     * dialog inactive and sets this window's soft input state to hidden.
     */
    public final void openSignInScreen() {
        LoginActivity activity = connectClient.getLoginActivity();
        if (activity instanceof CredentialActions) {
            AccountSettingsDialog settingsDialog = connectClient.pendingDialog;
            if (settingsDialog != null) {
                settingsDialog.active = false;
            }
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
            ((CredentialActions) activity).showHintPicker(getDialogType(), this, getLoginStyle());
        }
    }

    @Override
    public void onRequestFailed() {
        // no-op
    }

    @Override
    public void onCredentialRetrieved(Credential credential) {
        // no-op
    }

    @Override
    public void onRequestCancelled() {
        // no-op
    }

    /**
     * When the activity cannot save credentials, the failure path runs at once, so the chain is
     * dismissed in either case.
     */
    public final void showCredentialPrompt(String login, String pass) {
        LoginActivity activity = connectClient.getLoginActivity();
        if (activity instanceof CredentialActions) {
            ((CredentialActions) activity).saveCredential(login, pass, this);
        } else {
            onSaveFailed();
        }
    }

    /**
     * This value and getDialogType are handed to showHintPicker, and subclasses may override both.
     */
    public int getLoginStyle() {
        return 3;
    }

    public int getDialogType() {
        return 1;
    }

    /**
     * Shows the soft keyboard for the dialog's main field; the dialogs with a text field to start
     * from override it. Called once the dialog is shown.
     */
    public void showKeyboard() {
    }

    @Override
    public void show() {
        // The keyboard hook runs only after super.show has put the window on screen.
        super.show();
        showKeyboard();
    }
}
